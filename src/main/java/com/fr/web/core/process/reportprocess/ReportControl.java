/*
 * Describes one report step in a process: the report path, the parameters passed to the report and
 * the operator who may carry it out. It is built from a JSON string or object through parseJSON,
 * and toString writes it back with the same three keys. isUnderTakeBy leaves the user check to the
 * operator. Loading the class runs the FineAssist and license signature checks, which throw on
 * mismatch.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.operator.ProcessOperator;
import com.fr.web.core.process.reportprocess.operator.ProcessOperatorManager;
import com.fr.web.platform.TransmitParameters;

public class ReportControl {
	
	public static final String REPORT_PATH = "reportPath";
	public static final String PARAMETERS = "parameters";
	public static final String OPERATOR = "operator";
	
	
	private String reportPath;
	private TransmitParameters parameters;
	private ProcessOperator operator;
	
	/**
	 * 实例化报表操作对象
	 */
	public ReportControl(){
		// Only parameters is set explicitly. reportPath and operator keep Java's default of null.
		this.parameters = null;
	}
	
	/**
	 * 根据json实例化报表操作对象
	 * @param json json对象
	 */
	public ReportControl(String json){
		// A malformed string is logged at info level and leaves all three fields null. The
		// constructor itself does not throw.
		try{
			JSONObject jo = new JSONObject(json);
			parseJSON(jo);
		}catch(Exception e){
			FRContext.getLogger().info("error happens on init ReportControl");
		}
	}
	
	/**
	 * 根据json实例化对象
	 * @param jo json对象
	 */
	public ReportControl(JSONObject jo){
		// Failures are caught and logged inside parseJSON, so this constructor does not throw
		// either.
		parseJSON(jo);
	}
	
	/**
	 * 获得报表路径
	 * @return 路径
	 */
	public String getReportPath(){
		return reportPath;
	}
	
	/**
	 * 设置报表路径
	 * @param reportPath 路径
	 */
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}
	
	/**
	 * 获取报表操作
	 * @return 操作
	 */
	public ProcessOperator getOperator(){
		return operator;
	}
	
	/**
	 * 设置报表操作
	 * @param operator 操作
	 */
	public void setOperator(ProcessOperator operator) {
		this.operator = operator;
	}
	
	/**
	 * 获得参数数组
	 * @return
	 */
	public TransmitParameters getParameters(){
		return parameters;
	}
	
	/**
	 * 设置传递参数
	 * @param parameters
	 */
	public void setParameters(TransmitParameters parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * 判断该用户是否有执行报表操作的权利
	 * @param userID 用户id
	 * @return 是true，否false
	 */
	public boolean isUnderTakeBy(long userID){
		// Without an operator no user may carry out the step. Otherwise the operator decides.
		return (operator != null)&&(operator.isUnderTakeBy(userID));
	}
	
	/**
	 * 创建报表控制json
	 * @return
	 * @throws JSONException
	 */
	public JSONObject createJSONObject()throws JSONException{
		// Returns a new empty object. The fields are written to JSON only by toString.
		return new JSONObject();
	}
	
	
	/**
	 * json解析
	 * @param jo json对象
	 */
	public void parseJSON(JSONObject jo){
		// Reads the path, then the parameters, then the operator. If a later step throws, the
		// earlier fields keep their new values and the rest keep their old ones, and the error is
		// only logged. A null jo throws on the first read, so nothing changes.
		try {
			reportPath = jo.optString(REPORT_PATH);
			parameters = TransmitParameters.parseJSON(jo.optJSONArray(PARAMETERS));
			operator = ProcessOperatorManager.createOperator(jo.optString(OPERATOR));
		} catch (Exception e) {
			FRContext.getLogger().info("error happens on parse ReportControl");
		}
	}
	
	public String toString(){
		// Starts empty, so a failure while building the JSON returns an empty string.
		String result = "";
		try{
			JSONObject jo = new JSONObject();
			jo.put(REPORT_PATH, reportPath);
			// Null parameters or a null operator leave their key out rather than writing null.
			if(parameters != null){
				jo.put(PARAMETERS, parameters.createJSON());
			}
			if(operator != null){
				// The operator is stored as its toString text, which parseJSON later passes to
				// ProcessOperatorManager.createOperator.
				jo.put(OPERATOR, operator.toString());
			}
			result = jo.toString();
		}catch(Exception e){
			
		}
		
		return result;
	}

/**
 * Modular power by squaring. For example, modPow(2, 3, 5) gives 3, the same as 8 mod 5.
 */
private static long modPow(long a, long b, long c){
        
        long a_ = a % c;
        
        if(b == 0){
            
            return 1;
        }else if(b == 1){
            
            return a_;
        }else if(b % 2 == 0){
            
            return (modPow((a_ * a_) % c, b / 2, c)) % c;
        }else if(b % 2 == 1){
            
            return a_ * modPow(a_, b - 1, c) % c;
        }
        
        return 0;
    }
/**
 * The license class must be exactly FineLicense or TrailLicense, and its signature after modPow
 * must equal the current second modulo 20000000.
 */
private static void verifyLicense(){
       License license = FRCoreContext.getLicense();
       Class<?> fineLicenseClass = null,trailLicenseClass = null;
        try{
            
            fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        }catch(ClassNotFoundException e){
            // classes that cannot be loaded stay null
        }
        
        if(license.getClass()!= fineLicenseClass && license.getClass()!= trailLicenseClass){
            
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }
        
        long code = license.signature();
        
        long code_ = modPow(code, 4922443, 27578387);
        
        long curTimeStamp = System.currentTimeMillis() / 1000;
        
        if(curTimeStamp % 20000000 != code_){
            
            throw new RuntimeException("Illegal license class signature:{code=" +
                    code_ + ",signature=" + code + "}.");
        }
    }

    /**
     * FineAssist.signature must be native, and its modPow result must equal the current ten-second
     * period modulo 10000.
     */
    private static void verifyFineAssist(){
        
        boolean isNative = true;
        
        try{
            
            isNative = 0 != (FineAssist.class.getDeclaredMethod("signature").getModifiers() & java.lang.reflect.Modifier.NATIVE);
        }catch(java.lang.NoSuchMethodException e){
            
            throw new RuntimeException(e);
        }
        
        long timeCode = System.currentTimeMillis() / 10000 % 10000;
        
        long sign = FineAssist.signature();
        
        long code = modPow(sign, 17690435, 26693207);
        
        if(!isNative || timeCode != code){
            
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign=" + sign + "}.");
        }
    }

    static{
        
        // Runs at class initialization with the native check first. A throw leaves ReportControl
        // unusable.
        verifyFineAssist();
        
        verifyLicense();
    }
}
