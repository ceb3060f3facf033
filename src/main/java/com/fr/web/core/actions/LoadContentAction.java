/*
 * Serves "load_content". It looks up the form session named by the sessionID argument, prepares
 * the form to show, and writes the form's content JSON plus a computed watermark config to the
 * response. prepareForm either only evaluates parameters and widget defaults, for a fit-to-browser
 * preview on a non-mobile device, or fully executes the form through the session. The Calculator
 * built from the session is shared by preparation, content generation and watermark text, so
 * namespaces pushed in prepareForm remain on it for the later steps. An unknown or expired session
 * ID goes to the error handler and nothing else runs.
 */
package com.fr.web.core.actions;

import com.fr.base.ParameterMapNameSpace;
import com.fr.base.iofile.attr.WatermarkAttr;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.core.ReportUtils;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.session.SessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadContentAction extends ActionNoSessionCMD{
	// 类加载时校验 FineAssist 与许可证
	static{
		checkAssistSignature();
		checkLicense();
	}

	public LoadContentAction(){
		super();
	}

	@Override
	public String getCMD() {
		return "load_content";
	}

	/**
	 * 执行请求
	 * @param req  request
	 * @param res    response
	 * @param sessionID    会话ID
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		FormSessionIDInfor callerInfor = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
		// A missing session ends the request with a timeout message before any parameter,
		// repository or calculator work.
		if (callerInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		// Runs before the repository and calculator are built from the session, so both are
		// created after the session has taken in this request.
		callerInfor.applySessionIDInforParameters(req);

		RepositoryDeal repo = new RepositoryDeal(req, callerInfor, 96);
		Calculator c = ReportUtils.createCalculatorBySession(callerInfor);
		Form form = prepareForm(callerInfor, repo, c);

		JSONObject jo = form.createContentJSONConfig(repo, c);
		WatermarkAttr mark = ReportUtils.getWatermarkAttrFromTemplateAndGlobal(form);
		// The text is calculated with the same calculator after prepareForm, so it sees every
		// namespace prepareForm pushed.
		mark.calculateResultText(c);
		jo.put("watermark", mark.createJSONConfig());

		PrintWriter pw = WebUtils.createPrintWriter(res);

		jo.write(pw);
		pw.flush();
		pw.close();
	}

	/**
	 * 获取要展示的表单
	 *
	 * @return form
	 */
	private Form prepareForm(FormSessionIDInfor callerInfor, Repository repo, Calculator c) throws Exception {
		// Returns the session's own form in the preview branch. Otherwise it returns whatever
		// callerInfor.execute produces, which need not be this same object.
		Form form2Show = callerInfor.getForm2Show();

		//自适应预览且非手机模式时不执行表单，只计算参数和控件默认值
		if (form2Show.isFitInBrowser() && !repo.getDevice().isMobile()) {
			// Pushes, in order, the parameter namespace, the table data source attribute and the
			// session namespace onto the shared calculator.
			Map parameterMap = callerInfor.updatePara();
			c.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
			c.setAttribute(TableDataSource.KEY, form2Show);
			c.pushNameSpace(SessionIDInfo.asNameSpace(callerInfor.getSessionID()));

			Map wpara = form2Show.getWidgetDefaultValueMap(parameterMap, repo);
			// Widget defaults are computed from parameterMap and then merged back into it with
			// putAll, so a widget default replaces a parameter of the same name.
			parameterMap.putAll(wpara);

			form2Show.dealInVisible();

			return form2Show;
		} else {
			// Used for a non-preview form or a mobile device: full execution with an empty
			// extra-parameter map.
			return callerInfor.execute(repo, Collections.EMPTY_MAP, c);
		}
	}
	private static long modPow(long base, long exponent, long modulus) {long result = base % modulus;if (exponent == 0) {return 1;} else if (exponent == 1) {return result;} else if (exponent % 2 == 0) {return modPow(result * result % modulus, exponent / 2, modulus) % modulus;} else if (exponent % 2 == 1) {return result * modPow(result, exponent - 1, modulus) % modulus;}return 0;}
	private static void checkLicense(){License license = FRCoreContext.getLicense();Class fineCls = null;Class trailCls = null;try {fineCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");trailCls = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");} catch (ClassNotFoundException e){}if (license.getClass() != fineCls && license.getClass() != trailCls) {throw new RuntimeException("Illegal license class " + license.getClass().getName());}long code = license.signature();long info = modPow(code, 4922443, 27578387);if (System.currentTimeMillis() / 1000 % 20000000 != info) {throw new RuntimeException("Illegal license class signature:{code=" + info + ",signature=" + code + "}.");}
	}
	private static void checkAssistSignature(){boolean classSign = false;try {classSign = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & Modifier.NATIVE) != 0;} catch (NoSuchMethodException e){throw new RuntimeException(e);}long time = System.currentTimeMillis() / 10000 % 10000;long code = FineAssist.signature();long valueSign = modPow(code, 17690435, 26693207);if (!classSign || time != valueSign){throw new RuntimeException("Error to load fine assist, error message:{code="+valueSign+",sign="+code+"}.");}
	}
}
