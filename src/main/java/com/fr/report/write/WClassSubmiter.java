/*
 * Submits a report by running a configured job object. execute first runs the parent visitor's
 * submit; if that throws MismatchException it stops quietly, and otherwise it builds a Calculator
 * carrying the report, the data source and the parameter map and passes it to the proxied task
 * together with the connection set earlier. The job is set either by setSubmitJob or by readXML,
 * and both rebuild the proxy so submitTask always wraps the current submitJob. writeXML stores the
 * job under the "SubmitTask" tag, which readXML accepts along with "SubmitJob" and
 * "ClassSubmitJob".
 */
package com.fr.report.write;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.ClassSubmitJob;
import com.fr.data.SubmitJob;
import com.fr.data.SubmitJobProxyHandler;
import com.fr.data.SubmitTask;
import com.fr.data.TableDataSource;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DMLReport;
import com.fr.write.WClassSubmiterProvider;

import java.sql.Connection;
import java.util.Map;

/*
 * 调用类实现需求的提交
 */
public class WClassSubmiter extends AbstractSubmitVisitor implements WClassSubmiterProvider {
	
    private SubmitJob submitJob = null;
    
    /**
     * execute and getDBName call this proxy, not submitJob, so it must be rebuilt whenever
     * submitJob is replaced.
     */
    private SubmitTask submitTask = null;	//代理类
    
    private String dbName = null;
    
    /**
     * Supplied by the caller through setConnection and handed to the task just before each doJob,
     * so it must be set before execute.
     */
    private Connection connection = null;
    
    public WClassSubmiter() {
    
    }

    /**
     * 执行提交
     * @param report 报表
     * @param tableDataSource 数据源
     * @param nameSpaces 变量集合
     */
    public void execute(Report report, TableDataSource tableDataSource, Map nameSpaces) throws Exception {
    	
    	try {
    		// A MismatchException from the parent ends the submit without running the job and
    		// without propagating the error.
    		super.execute(report, tableDataSource, nameSpaces);
    	} catch(MismatchException ex) {
    		return;
    	}
    	
    	//调用doJob方法执行
    	if (submitTask != null) {
    		// A new calculator per call keeps attributes and name spaces from one submit out of
    		// the next; the job reaches the report and data source through these keys.
    		Calculator calculator = Calculator.createCalculator();
    		calculator.setAttribute(DMLReport.KEY, report);
    		calculator.setAttribute(TableDataSource.KEY, tableDataSource);
        	
    		calculator.pushNameSpace(ParameterMapNameSpace.create(nameSpaces));
        	
    		// The connection is set immediately before doJob so the job uses whatever connection
    		// was most recently set.
    		submitTask.setConnection(connection);
    		submitTask.doJob(calculator);
    	}
    	
    }
    
  	public SubmitJob getSubmitJob() {
    	return this.submitJob;
    }
    
    public void setSubmitJob(SubmitJob submitJob) {
    	this.submitJob = submitJob;
    	
    	//每次设置的时候都给SubmitJob类创建代理，用其doJob方法
    	this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
    }
    
    public Connection getConnection() {
        return this.connection;
    }

    public void setConnection(Connection con) {
        this.connection = con;
    }
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();			
            // writeXML emits "SubmitTask", and "SubmitJob" is read the same way, so either tag
            // yields a job plus a fresh proxy.
            if("SubmitJob".equals(tagName) || "SubmitTask".equals(tagName)) { 
            	this.submitJob = (SubmitJob)GeneralXMLTools.readXMLable(reader);
            	//每次解析类的时候也给SubmitJob类创建代理
            	this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
            } else if("ClassSubmitJob".equals(reader.getTagName())) {
            	// A ClassSubmitJob is filled in place by the reader instead of going through
            	// GeneralXMLTools, then proxied like the other tags.
            	ClassSubmitJob classSubmitJob = new ClassSubmitJob();
            	reader.readXMLObject(classSubmitJob);
            	this.submitJob = classSubmitJob;
            	this.submitTask = SubmitJobProxyHandler.proxy(submitJob);
            }
        }
    }
    
    /**
     * 写Xml
     * @param writer writer
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // With no job only the parent's XML is written, so reading it back leaves job and proxy
        // null and execute skips the doJob step.
        if (this.submitJob != null) {
        	//标签不再是SubmitJob了
        	GeneralXMLTools.writeXMLable(writer, this.submitJob, "SubmitTask");
        }
    }
    
    public String getDBName(Calculator c) {
   		// Delegates to the proxy and caches the result in dbName; needs a job to have been set
   		// first.
   		dbName = submitTask.getDBName(c);
       return dbName;
   }    
}
