/*
 * Base command that renders one page of a report block inside a form session. Subclasses supply
 * the command name and writePage. actionCMD finds the form session, checks pageIndex, may
 * re-execute a form that fits the browser, looks up the named widget and passes it to
 * processWidget. processWidget holds a lock on the session object while it may run lazy elements
 * or reload the form. It then reuses a cached result or builds a new page set before calling
 * writePage. The license and runtime-assist checks run once, when the class initializes.
 */
package com.fr.web.core.actions;

import com.fr.form.FormElementCaseProvider;
import com.fr.form.FormElementCaseResultProvider;
import com.fr.form.main.Form;
import com.fr.form.ui.ElementCaseEditor;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.jvm.assist.FineAssist;
import com.fr.page.PageSetProvider;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.CalculatorMap;
import com.fr.stable.StringUtils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class FormElementCaseAction extends ActionNoSessionCMD
{
    /**
     * A failure in either check throws and leaves every subclass unloadable.
     */
    static
    {
        checkFineAssist();
        checkLicense();
    }

    public abstract String getCMD();

    /**
     * Called while holding the session lock, with a pageIndex of at least 1 and a page set that is
     * either rebuilt from cache or newly generated.
     */
    public abstract void writePage(int pageIndex, HttpServletRequest req, TemplateSessionIDInfo sessionIDInfo, PrintWriter writer, String name, FormElementCaseProvider ec, PageSetProvider rs) throws Exception;

    /**
     * Returns -1 after reporting an error, either for a missing session or for a page index of 0
     * or less. Callers treat any result of 0 or less as already reported and stop.
     */
    private int checkPageIndex(HttpServletRequest req, HttpServletResponse res, String sessionID,
                               TemplateSessionIDInfo sessionIDInfo) {
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return -1;
        }
        int pageIndex = WebUtils.getHTTPRequestIntParameter(req, "pageIndex");
        if (pageIndex <= 0) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Error page index " + pageIndex);
            return -1;
        }
        return pageIndex;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        // An unknown or expired session id is reported as a timeout and nothing else is written.
        FormSessionIDInfor sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID,
                FormSessionIDInfor.class);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // Pages are counted from 1; pageIndex=0 is rejected as an error.
        int pageIndex = checkPageIndex(req, res, sessionID, sessionIDInfo);
        if (pageIndex <= 0) {
            return;
        }

        boolean reload = WebUtils.getHTTPRequestBoolParameter(req, "reload");
        Form form = sessionIDInfo.getForm2Show();
        
        //自适应浏览器的表单在刷新时需要重新执行
        if (reload && form.isFitInBrowser()) {  
            // The lock keeps a reload from running at the same time as another request that works
            // on the same session object.
            synchronized (sessionIDInfo) {
                // The reloaded form replaces the local form, so the widget below is looked up in
                // the fresh result.
                form = reloadForm(req, sessionIDInfo);
            }
        }
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetName");
        // The widget can be null when the name is missing or unknown; processWidget then returns
        // without writing.
        Widget widget = form.getWidgetByName(widgetName);

        processWidget(req, widget, widgetName, sessionIDInfo, pageIndex, res);
    }

    /**
     * Applies the request parameters to the session before execution. It then executes with
     * __FIT__ forced to true, and _SHOWPARA and the paper size are taken from the request.
     */
    public Form reloadForm(HttpServletRequest req, FormSessionIDInfor formSessionIDInfo) throws Exception
    {
        RepositoryDeal deal = new RepositoryDeal(req, formSessionIDInfo, 96);
        formSessionIDInfo.applySessionIDInforParameters(req);

        Map parameterMap = CalculatorMap.createEmptyMap();
        parameterMap.put("__FIT__", true);
        parameterMap.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        parameterMap.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        parameterMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));

        return formSessionIDInfo.execute(deal, parameterMap);
    }

    private void processWidget(HttpServletRequest req, Widget widget, String widgetName, FormSessionIDInfor sessionIDInfo, int pageIndex, HttpServletResponse res) throws Exception {

        // Widgets that are not element case editors produce an empty response.
        if (widget == null || !widget.acceptType(ElementCaseEditor.class)) {
            return;
        }
        /**
         *  synchronized: 同一个FormSessionIDInfor的操作同一时间只有一个执行，其他阻塞.
         */
        synchronized (sessionIDInfo) {
            String noCache = WebUtils.getHTTPRequestParameter(req, "noCache");
            FormElementCaseProvider ec = ((ElementCaseEditor) widget).getElementCase();
            // noCache="lazy" runs only the lazy elements of this block. Any other non-empty value
            // reloads the whole form, and the form it returns is not used here. An empty or
            // missing value changes nothing.
            if (StringUtils.isNotEmpty(noCache)) {
                if (ComparatorUtils.equals(noCache, "lazy"))
                    runLazyElements(req, widgetName, sessionIDInfo, ec);
                else {
                    reloadForm(req, sessionIDInfo);
                }
            }
            // Results are cached per widget name. A cached result is turned into a page set, and a
            // missing one leads to a full generation.
            FormElementCaseResultProvider rs = sessionIDInfo.getElementCaseResult(widgetName);
            PageSetProvider pageSet = null;
            if (rs == null)
                pageSet = generatePageSet(sessionIDInfo, req, ec, widgetName);
            else {
                pageSet = ec.generateCachedPageset(rs);
            }
            writePage(pageIndex, req, sessionIDInfo, WebUtils.createPrintWriter(res), widgetName, ec, pageSet);
        }
    }

    /**
     * Unlike reloadForm, __FIT__ here follows the form's own fit-in-browser setting instead of
     * being forced to true.
     */
    private void runLazyElements(HttpServletRequest req, String name, FormSessionIDInfor formSessionIDInfo,
                                 FormElementCaseProvider ec) throws Exception {
        ec.setName(name);
        formSessionIDInfo.applySessionIDInforParameters(req);
        RepositoryDeal deal = new RepositoryDeal(req, formSessionIDInfo, 96);
        Map parameterMap = CalculatorMap.createEmptyMap();

        parameterMap.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
        parameterMap.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
        parameterMap.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
        parameterMap.put("__FIT__", formSessionIDInfo.getForm2Show().isFitInBrowser());

        formSessionIDInfo.executeLazyElements(deal, name, ec, parameterMap);
    }

    private PageSetProvider generatePageSet(FormSessionIDInfor formSessionIDInfor, HttpServletRequest req,
                                            FormElementCaseProvider ec, String name) {
        Form form = formSessionIDInfor.getForm2Show();
        ec.setName(name);
        //获取新的pageset时, 把Tabledata的数据源设为当前Form
        ec.setTabledataSource(form);
        formSessionIDInfor.applySessionIDInforParameters(req);
        Map parameterMap = formSessionIDInfor.getParameterMap4Execute();
        RepositoryDeal rd = new RepositoryDeal(req, formSessionIDInfor, 96);
        parameterMap.putAll(form.getWidgetDefaultValueMap(parameterMap, rd));
        return ec.generateNewPageSet(parameterMap, formSessionIDInfor);
    }

    /**
     * Same square-and-multiply modular power as in the other actions; exponent 0 gives 1, and a
     * negative odd exponent gives 0.
     */
    private static long modPow(long a, long b, long n) {
        long base = a % n;
        if (b == 0L)
            return 1L;
        if (b == 1L)
            return base;
        else if (b % 2L == 0L) {
            long tmp = (base * base) % n;
            return modPow(tmp, b / 2L, n) % n;
        } else if (b % 2L == 1L) {
            return (base * modPow(base, (b - 1L), n)) % n;
        } else {
            return 0L;
        }
    }

    /**
     * Only the two license classes loaded through FineAssist's class loader pass. After that, the
     * signature's modular power must equal the current epoch second modulo 20000000.
     */
    private static void checkLicense() {
        License license = FRCoreContext.getLicense();
        Class fineLicense = null;
        Class trailLicense = null;
        try {
            fineLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }
        if ((license.getClass() != fineLicense) && (license.getClass() != trailLicense))
            throw new RuntimeException("Il" + "le" + "gal" + " " + "licens" + "e cl" + "as" + "s " + license.getClass().getName());

        long expect = 20000000L, signature = license.signature(), result = 4922443L, model = 27578387L;
        long code = 0L;
        code = modPow(signature, result, model);
        if ((System.currentTimeMillis() / 1000) % expect != code)
            throw new RuntimeException("Il" + "le" + "gal" + " " + "licens" + "e cl" + "as" + "s " + "signa" + "t" + "ur" + "e:{c" + "o" + "de=" + code + ",s" + "ign" + "atur" + "e=" + signature + "}.");
    }

    /**
     * Requires FineAssist.signature to be native (0x100). Its signature's modular power must equal
     * the current ten-second slot modulo 10000.
     */
    private static void checkFineAssist() {
        boolean assistValid = true;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            assistValid = (mod & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        long timeCode = (System.currentTimeMillis() / 10000L) % 10000L;
        long signature = FineAssist.signature();
        long code = 0L, result = 17690435L, model = 26693207L;
        code = modPow(signature, result, model);
        if ((!assistValid) || (timeCode != code))
            throw new RuntimeException("Er" + "ro" + "r to load " + "f" + "ine" + " assi" + "st, err" + "o" + "r me" + "ssage" + ":{co" + "d" + "e=" + code + ",si" + "gn" + "=" + signature + "}.");
    }
}
