/*
 * Holds the server-side state of one form viewed on the web: the form, the template path it came
 * from, the merged execute parameters and a cache of element case results keyed by upper-cased
 * widget name. The constructor stores the form and path, merges the incoming parameters and
 * applies them to the form. Later calls reload or clear the form, resolve formula names such as
 * block intervals against named element case widgets, and run the form through execute, which
 * clones it, hands this session to the clone and records a metrics message. Most changes to
 * form2Show and to the result map lock on this. A static initializer runs two load-time checks,
 * and a failure there makes class initialization fail.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.io.IOFile;
import com.fr.base.iofile.attr.TemplateIdAttrMark;
import com.fr.data.TableDataSource;
import com.fr.decision.log.ExecuteMessage;
import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.main.FormHelper;
import com.fr.form.main.FormIO;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.intelli.metrics.Compute;
import com.fr.intelli.metrics.SupervisoryConfig;
import com.fr.intelli.record.MeasureObject;
import com.fr.intelli.record.MeasureUnit;
import com.fr.jvm.assist.FineAssist;
import com.fr.license.exception.RegistEditionException;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.page.ResultReportProvider;
import com.fr.parser.BlockIntervalLiteral;
import com.fr.record.analyzer.EnableMetrics;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.util.TextUtils;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.stable.script.Atom;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.web.Session;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.cache.FormEntryManager;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单的sessionID
 *
 */
@EnableMetrics
public class FormSessionIDInfor extends WidgetSessionIDInfor {

    /**
     * Key under which apply4Parameters stores bookPath in the execute parameter map.
     */
    public static final String FORM_NAME = "formletName";

    static {
    	// Runs once, when the class is first initialized; an exception from either check aborts
    	// initialization, so no instance can be created.
    	checkFineAssistLoaded();
        verifyLicenseSignature();
    }
	private static final long serialVersionUID = -4118782575551871808L;
	/**
	 * Loaded lazily: null after clearPageSet, then refilled from FormEntryManager's cache by the
	 * next getForm2Show.
	 */
	private Form form2Show;
    /**
     * Directory prefix that FormIO.readForm uses when the form is read again from bookPath;
     * changed through setPathPrefix.
     */
    private String pathPrefix = "reportlets";
    /**
     * Created on demand by getMap and set back to null by clearResultElementCase(), so it can be
     * null between executions.
     */
    private ConcurrentHashMap<String, FormElementCaseResultProvider> resultMap; 

    /**
     * Order matters: bookPath must be set before apply4Parameters, which stores it under FORM_NAME
     * and applies the parameters to the form given here.
     */
    public FormSessionIDInfor(Form form2Show, String bookPath, Map<String, Object> parameterMap) {
        this.form2Show = form2Show;
        this.bookPath = bookPath;
        putParameterMap4ExecuteAll(parameterMap);
        apply4Parameters();
    	updateTime();
    }

    /**
     * Returns a table data source.
     *
     * @return Form
     */
    public Form getForm2Show() {
    	// Double-checked loading: the outer test skips the lock once a form is present, and the
    	// inner test stops two threads from loading it twice. If the cache lookup throws, the
    	// error is logged and null is returned.
    	if(form2Show == null) {
    		synchronized (this) {
    			if(form2Show == null){
					try {
						form2Show = FormEntryManager.getInstance().getFormFromCache(bookPath);
					} catch (Exception e) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
    			}
    		}
    	}
        return form2Show;
    }

    public void setForm2Show(Form form2Show) {
    	synchronized (this) {
    		this.form2Show = form2Show;
		}
    }
    
    /**
     * 重新读取
     */
    public Form reloadForm2Show(){
    	// Unlike getForm2Show this skips the cache and reads the file again; if reading fails,
    	// form2Show stays null and null is returned.
    	synchronized (this){
    		this.form2Show = null;
			try {
				form2Show = FormIO.readForm(bookPath, pathPrefix);
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
    		return form2Show;
    	}
	}

    /**
     * 返回数据源
     */
	@Override
	public TableDataSource getTableDataSource() {
		return getForm2Show();
	}

    /**
     * 获取报表webTitle
     * @return title名字
     */
	@Override
	public String getWebTitle() {
        // A WEBTITLE parameter takes precedence over both the context title and the file name.
        Object webTitle = getParameterMap4ExecuteAll().get("WEBTITLE");
        if (webTitle != null) {
            return webTitle.toString();
        }
        // With no context title, the file name without its last extension is used, e.g.
        // "demo/sales.frm" gives "sales".
        if (context.getTitle() == null && StringUtils.isNotBlank(bookPath)) {
            String name = new File(bookPath).getName();
            int pos;
            if ((pos = name.lastIndexOf('.')) != -1) {
                name = name.substring(0, pos);
            }
            return name;
        }
		// Reached with a context title set, or with no title and a blank bookPath, in which case
		// null is returned.
		return context.getTitle();
	}

    /**
     * 重新读取表单作为数据源
     */
    @Override
    public void updateTableDataSource() {
		// Replaces form2Show directly, without taking the lock or going through the cache.
		try {
			form2Show = FormIO.readForm(bookPath, pathPrefix);
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
    }
    
    /**
     * 检查并返回对应的控件.
     *
     * @param request 请求
     * @param response 响应
     * @return 控件
     * @throws Exception 异常时抛出
     */
    @Override
    public Widget inspectWidget(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The widget is found by the "widgetname" request parameter.
        String name = WebUtils.getHTTPRequestParameter(request, "widgetname");
        return getForm2Show().getWidgetByName(name);
    }
    
    public Object resolveVariable(Object name, CalculatorProvider cal) {
    	// "__reportlet__" resolves to the template path; names that are neither this nor a block
    	// interval resolve to null.
    	if(ComparatorUtils.equals(name, "__reportlet__")){
            return bookPath;
        } else if (name instanceof BlockIntervalLiteral) {
            return resolveBlockInterval(name, cal);
        }
        return null;
    }

    private Object resolveBlockInterval(Object name, CalculatorProvider cal) {
        BlockIntervalLiteral blockName = (BlockIntervalLiteral) name;
        Atom intervalBlockAtom = blockName.getBlockAtom();
        String name2Search = blockName.getBlockName();
        // A leading "$" is dropped before the lookup, e.g. "$report0" searches for the widget
        // "report0".
        if (name2Search.startsWith("$")) {
            name2Search = name2Search.substring(1);
        }
        // The named widget must be an ElementCaseEditor; its element case is given the plain name
        // before it is asked for values.
        ElementCaseEditor editor = (ElementCaseEditor) getForm2Show().getWidgetByName(name2Search);
        FormElementCaseProvider resultCellCase = editor.getElementCase();
        resultCellCase.setName(name2Search);
        // An atom whose text ends with "Dir" asks for expand attributes, with every "Dir" removed
        // from the text; any other atom asks for the values in its column-row range.
        if (intervalBlockAtom.toString().endsWith("Dir")) {
            return resultCellCase.resolveExpandAttr(this, intervalBlockAtom.toString().replaceAll("Dir", ""));
        }
        return resultCellCase.resolveVariable(this, intervalBlockAtom.toColumnRowRange(), cal);
    }

    /**
     * 返回持续时间的前缀之一
     */
    public String getDurationPrefix() {
        // Returns the last "/" segment of the path, e.g. "a/b/c.frm" gives "c.frm", or the web
        // title when there is no path.
        String path = null;

        if (bookPath != null) {
            String[] array = bookPath.split("/");
            path = array[array.length - 1];
        } else {
            path = this.getWebTitle();
        }

        return path;
    }

	@Override
	public IOFile getForm(){
		return getForm2Show();
	}

	@Override
	public IOFile getIOFile(boolean isUpdate) {
		// true forces a fresh read from disk through reloadForm2Show; false uses the cached or
		// lazily loaded form.
		return isUpdate ? this.reloadForm2Show() : this.getForm2Show();
	}

	@Override
	public void applySessionIDInforParameters(HttpServletRequest request) {
        applySessionIDInforParameters(WebUtils.parameters4SessionIDInfor(request));
	}

	public void applySessionIDInforParameters(Map<String, Object> paraMap) {
		// The merge and the apply share one lock, so two calls on the same session cannot
		// interleave them.
		synchronized (this){
            putParameterMap4ExecuteAll(paraMap);

            apply4Parameters();
    	}
	}

    /**
     * 重新执行
     */
	@Override
	public void clearPageSet() {
		synchronized (this){
			// Clearing the form makes the next getForm2Show load it again from the cache; results
			// and charts are dropped so that the next run recomputes them.
			this.form2Show = null;
    		clearResultElementCase();
    		clearChartMap();
    	}
	}


	/**
	 * 清除指定名字的result
	 * @param name result的名字
	 */
	public void clearResultElementCase(String name) {
        synchronized (this) {
            if(resultMap != null){
                // Keys are upper-cased when stored, so the removal upper-cases the name as well.
                resultMap.remove(name.toUpperCase());
            }
        }
	}

    /**
     * 清除所有result
     */
    public void clearResultElementCase() {
    	synchronized (this) {
            if(resultMap != null){
                resultMap.clear();
                // Setting the field to null lets getMap create a fresh map the next time it is
                // used.
                resultMap = null;
            }
		}
    }


    /**
     * 获取存放result的map
     * @return result的map
     */
    private synchronized ConcurrentHashMap<String, FormElementCaseResultProvider> getMap(){
        if(resultMap == null){
            resultMap = new ConcurrentHashMap<String, FormElementCaseResultProvider>();
        }
        return resultMap;
    }

    /**
     * 获取具体的result
     * @param name result的名字
     * @return result名字对应的result provider
     */
	@Override
	public FormElementCaseResultProvider getElementCaseResult(String name) {
		// A null name gives null. Lookups ignore case, e.g. "report0" and "REPORT0" find the same
		// entry.
		if (name == null) {
			return null;
		}
		return getMap().get(name.toUpperCase());
	}

    /**
     * 放入map
     * @param name result的名字
     * @param provider 具体的result
     */
	@Override
	public void putElementCaseResult(String name, FormElementCaseResultProvider provider) {
		// A null name is ignored and nothing is stored.
		if (name == null) {
			return;
		}
		getMap().put(name.toUpperCase(), provider);
	}
	
	@Deprecated
	public Map<String, Object> updatePara() {
		// Returns a new HashMap, so a caller can change the result without touching the session's
		// parameters.
		return new HashMap<String, Object>(getParameterMap4ExecuteAll());
	}
	
    /**
     *  表单失效处理方式
     */
    @Override
    public void handleUnregister(){
    	// Always throws, reporting the form edition as not registered.
    	throw new RegistEditionException(VT4FR.Form);
    }

    /**
     * 将模板参数与执行参数合并
     * @return 合并后的参数
     */
    @Override
    public Map<String, Object> getParameterMap(){
        return dealWithParameters(getParameterMap4Execute());
    }

	@Override
	public IOFileAttrMark getIOFileAttrMark(String attrMarkName) {
		// The first getForm2Show call may trigger the lazy load; the second then returns the same
		// form.
		return getForm2Show() != null ? getForm2Show().getAttrMark(attrMarkName) : null;
	}

	/**
	 * Starts from the form's declared parameters, if there are any, and puts the given map over
	 * them, so given values win. With no map and no declared parameters it returns the shared
	 * immutable empty map. It reads the form2Show field directly, so a form that has not been
	 * loaded adds no declared parameters.
	 */
	private Map dealWithParameters(Map<String,Object> parameterMap) {
        Parameter[] parameters = form2Show == null ? null : form2Show.getParameters();
        Map calcParameterMap;
        if(parameterMap == null) {
            if(parameters == null || parameters.length == 0) {
                return Collections.EMPTY_MAP;
            } else {
                calcParameterMap = CalculatorMap.create(parameters);
            }
        } else {
            if(parameters == null || parameters.length == 0) {
                calcParameterMap = new CalculatorMap();
            } else {
                calcParameterMap = CalculatorMap.create(parameters);
            }
            calcParameterMap.putAll(parameterMap);
        }

        return calcParameterMap;
    }
	
	private void dealWithCalculator(Calculator calculator, Map<String,Object> parameterMap) {
        // The parameter namespace is pushed first and the session namespace last; the form is also
        // set as the calculator's table data source.
        calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
        calculator.setAttribute(TableDataSource.KEY, getForm2Show());

        // sessionIdInfor
        calculator.pushNameSpace(SessionIDInfo.asNameSpace(getSessionID()));
    }

    /**
	 * 执行模板
	 *
	 * @param repository 环境
	 * @param defaultOrShowMap r传入的参数的map
	 * @return 模板
	 * @throws Exception
	 */
    public Form execute(Repository repository, Map<String, Object> defaultOrShowMap) throws Exception {
        FineLoggerFactory.getLogger().info("Start to execute form session {}.", sessionID);

		// The parameter map is filled in three steps: execute parameters, then widget default
		// values, then defaultOrShowMap. Each later putAll overwrites the earlier ones, so a key
		// in defaultOrShowMap beats a widget default.
		Form mold = getForm2Show();
        Map<String,Object> parameterMap = getParameterMap4Execute();
		Map defaultValueMap = mold.getWidgetDefaultValueMap(parameterMap, repository);
        parameterMap.putAll(defaultValueMap);

        parameterMap.putAll(defaultOrShowMap);

        // dealInVisible acts on the cached form before the private execute clones it, so the clone
        // gets the change.
        mold.dealInVisible();

		return execute(getSessionID(), parameterMap);
	}
    
    /**
     * Same steps as the overload above, except that the calculator receives the parameter and
     * session namespaces before hidden widgets are handled.
     */
    public Form execute(Repository repository, Map<String, Object> defaultOrShowMap, Calculator calculator) throws Exception {

        FineLoggerFactory.getLogger().info("Start to execute form session {}.", sessionID);

        Form mold = getForm2Show();
        Map<String,Object> parameterMap = getParameterMap4Execute();
		Map defaultValueMap = mold.getWidgetDefaultValueMap(parameterMap, repository);
        parameterMap.putAll(defaultValueMap);

        parameterMap.putAll(defaultOrShowMap);

        dealWithCalculator(calculator, parameterMap);

        mold.dealInVisible();

        return execute(getSessionID(), parameterMap);
    }

    /**
     * 执行远程控件的逻辑
     * @param repository  环境
     * @param name  控件名称
     * @param pro  资源提供者
     * @param defaultOrShowMap page的保存的params
     * @throws Exception
     */
	public void executeLazyElements(Repository repository, String name, FormElementCaseProvider pro, Map<String, Object> defaultOrShowMap) throws Exception{
		// Only this widget's cached result is dropped. Parameters are merged as in execute, and
		// the given element case runs against a clone resized for these parameters, so the cached
		// form's sizes stay as they are.
		clearResultElementCase(name);
		pro.setName(name);
        Form mold = getForm2Show();
		Map parameterMap = getParameterMap4Execute();
		Map defaultValMap = mold.getWidgetDefaultValueMap(parameterMap, repository);
        parameterMap.putAll(defaultValMap);
        parameterMap.putAll(defaultOrShowMap);
		Form cloneForm = (Form)mold.clone();
		cloneForm.resizeFormElems(parameterMap);
		pro.setTabledataSource(cloneForm);
		pro.executeGivenElements(pro.dependenceBlocks(), this, parameterMap);
	}

    /**
	 * 执行模板
	 * @param sessionId  sessionID
	 * @param parameterMap r传入的参数的map
	 * @return 模板
	 * @throws Exception
	 */
    @Compute(computeMemory = true, computeSql = true)
    private Form execute(@Session String sessionId, Map<String, Object> parameterMap) throws Exception {
        // Every cached result is cleared before the run. The element cases execute on a clone, and
        // the clone is returned.
        long start = System.currentTimeMillis();
        FineLoggerFactory.getLogger().info("Start to execute form session {}.", sessionId);
    	clearResultElementCase();
        Form clonedForm = (Form)getForm2Show().clone();
        
		clonedForm.executeElementCases(this, parameterMap);
		// the run is recorded in the log record database, as @Compute asks
		((ExecuteMessage) durableEntity(new MeasureObject(null, 0, System.currentTimeMillis() - start, 0), sessionId)).record();
		return clonedForm;
    }

    /**
     * Object
     * @param unit  MeasureObject
     * @param cause cause
     * @return Object
     */
    @Override
    public Object durableEntity(MeasureObject unit, Object... cause) {
	    // The session id is taken from the last cause argument. A form without a TemplateIdAttMark
	    // gets a random UUID, so its runs have a different template id each time. Unlike most
	    // readers, this reads the form2Show field directly.
	    String para = TextUtils.createParamString(updatePara());
	    TemplateIdAttrMark idMark = form2Show.getAttrMark("TemplateIdAttMark");
	    String templateId = idMark != null ? idMark.getTemplateId() : UUID.randomUUID().toString();
	    return ExecuteMessage.build((String)cause[cause.length - 1], getRelativePath(), DeclareRecordType.EXECUTE_TYPE_FORM,
			    para, unit.getSql(), unit.getSqlTime(), unit.getConsume(), templateId).memory(unit.getMemory());
    }

    /**
     * 构造记录单元对应的记录项
     *
     * @return MeasureUnit MeasureUnit
     */
    public MeasureUnit measureUnit() {
        // Sums columns times rows over the results that are ResultReportProvider, e.g. results of
        // 10x20 and 5x4 give 220 cells; other result types add nothing.
        long cellCount = 0;
        if (resultMap != null) {
            for (FormElementCaseResultProvider result : resultMap.values()) {
                if (result instanceof ResultReportProvider) {
                    ResultReportProvider report = (ResultReportProvider) result;
                    cellCount += (long) (report.getColumnCount() * report.getRowCount());
                }
            }
        }
        return MeasureUnit.build(cellCount, SupervisoryConfig.getInstance().getUnitMemory());
    }
    
    public void apply4Parameters() {
        // Adds bookPath under FORM_NAME, lets FormHelper apply the parameters to the form, then
        // stores the map back.
        Map<String, Object> paraMap = getParameterMap4ExecuteAll();
        paraMap.put(FormSessionIDInfor.FORM_NAME, bookPath);
        FormHelper.apply4Parameters(paraMap, getForm2Show());
        this.putParameterMap4ExecuteAll(paraMap);
    }

	public void setPathPrefix(String pathPrefix) {
		synchronized (this) {
			this.pathPrefix = pathPrefix;
		}
	}
	
	/**
	 * Computes raw to the power key, mod n, by recursion: an even key squares the base and halves
	 * the key; an odd key takes one factor out and lowers the key by one. Example: raw=3, key=4,
	 * n=5 squares to 4 with key 2, then to 1 with key 1, giving 1, which is 81 mod 5.
	 */
	private static long modPowSignature(long raw, long key, long n) {
		long prep = raw % n;
		if (key == 0) {
			return 1;
		} else if (key == 1) {
			return prep;
		} else if (key % 2 == 0) {
			return modPowSignature((prep * prep) % n, key / 2, n) % n;
		} else if (key % 2 == 1) {
			return (prep * modPowSignature(prep, key - 1, n)) % n;
		}

		return 0;
	}
	
	/**
	 * Two conditions must hold or a RuntimeException is thrown: the registered license object must
	 * be an instance of exactly one of two classes loaded through FineAssist's class loader, and
	 * the modPowSignature of its signature must equal the current epoch second mod 20000000. A
	 * class that cannot be loaded leaves its reference null, so that alternative cannot match.
	 */
	private static void verifyLicenseSignature() {
		License license = FRCoreContext.getLicense();
		
		//从ClassLoader中获取合法的License类
		Class fineLicenseClass = null;
		Class trailLicenseClass = null;
		try {
			fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
			trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
		} catch (ClassNotFoundException e) {
			//ignore
		}
		
		if (license.getClass() != fineLicenseClass && license.getClass() != trailLicenseClass) {
			throw new RuntimeException("Illegal license class " + license.getClass().getName());
		}

		long raw = license.signature();
		long key = 4922443;
		long n = 27578387;

		long code = modPowSignature(raw, key, n);

		long subCode = (System.currentTimeMillis() / 1000) % 20000000;
		if (subCode != code) {
			String msg = "Illegal license class signature:{code=" + code + ",signature=" + raw + "}.";
			throw new RuntimeException(msg);
		}
	}

	/**
	 * Requires FineAssist.signature to be declared native, and the modPowSignature of its result
	 * to equal the current count of ten-second intervals mod 10000; otherwise a RuntimeException
	 * is thrown, which fails class initialization.
	 */
	private static void checkFineAssistLoaded() {
		boolean isNative = false;
		try {
			isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[]{}).getModifiers() & Modifier.NATIVE) != 0;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		long subTime = (System.currentTimeMillis() / 10000) % 10000;
		long raw = FineAssist.signature();
		long key = 17690435;
		long n = 26693207;
		long code = modPowSignature(raw, key, n);
		if (isNative && subTime == code) {
			return;
		}
		String msg = "Error to load fine assist, error message:{code=" + code + ",sign=" + raw + "}.";
		throw new RuntimeException(msg);
	}

}
