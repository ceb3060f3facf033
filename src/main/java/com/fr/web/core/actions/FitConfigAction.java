/*
 * Answers the "fit_config" command with a form's JSON content configuration, computed with fit
 * mode on. The session's form is run with a fresh calculator and a parameter map built from the
 * request. Chart font scales from that run are then copied onto the form kept for display. The
 * response is the JSON config. The static block runs the FineAssist and license checks once when
 * the class loads, and a failure there stops the class from initialising.
 */
package com.fr.web.core.actions;

import com.fr.form.main.Form;
import com.fr.form.main.WidgetGatherAdapter;
import com.fr.form.ui.BaseChartEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.script.Calculator;
import com.fr.script.CalculatorMap;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 拿到自适应配置JSON信息
 *
 */
public class FitConfigAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "fit_config";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Only a form session is accepted; an unknown or expired ID, or one of another kind, gets
        // an error page and nothing else.
        FormSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, FormSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        // Locking on the session object serialises concurrent requests for the same session, so
        // execution and font-scale copying are not interleaved.
        synchronized (sessionIDInfor) {
            RepositoryDeal repositoryDeal = new RepositoryDeal(req, sessionIDInfor, 96);
            Calculator calculator = Calculator.createCalculator();
            Map map = CalculatorMap.createEmptyMap();
            // Marks this run as fit mode for the form's formulas and layout.
            map.put("__FIT__", true);
            //把参数面板相关信息存入map
            map.put("_SHOWPARA", WebUtils.getHTTPRequestBoolParameter(req, "_SHOWPARA"));
            map.put("_SHOWPARATEMPLATE", WebUtils.getHTTPRequestParameter(req, "_SHOWPARATEMPLATE"));
            map.put("_PAPERWIDTH", WebUtils.getHTTPRequestParameter(req, "_PAPERWIDTH"));
            map.put("_PAPERHEIGHT", WebUtils.getHTTPRequestParameter(req, "_PAPERHEIGHT"));
            //对form执行一遍
            Form form = sessionIDInfor.execute(repositoryDeal, map, calculator);
            // The config is built from the freshly executed form, before any font scales are
            // copied, so the copy only affects the display form.
            JSONObject config = form.createContentJSONConfig(repositoryDeal, calculator);

            //同步图表组件的字号缩放参数
            syncFontScale(form, sessionIDInfor.getForm2Show());

            // The config object is printed as text and the writer is closed, which ends the
            // response body.
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print(config);
            pw.flush();
            pw.close();
        }
    }

    /**
     * 把执行后表单中图表组件的字号缩放参数同步到展示的表单
     *
     * @param srcForm  执行后的表单
     * @param destForm 展示的表单
     */
    private void syncFontScale(Form srcForm, final Form destForm) {
        // Only BaseChartEditor widgets are visited, and each is matched to the display form's
        // widget of the same name. Both are cast to BaseChartEditor, so the names must refer to
        // chart editors in both forms.
        Form.traversalWidget(srcForm.getContainer(), new WidgetGatherAdapter() {
            @Override
            public void dealWith(Widget widget) {
                String widgetName = widget.getWidgetName();
                BaseChartEditor destWidget = (BaseChartEditor) destForm.getWidgetByName(widgetName);
                BaseChartEditor srcWidget = (BaseChartEditor) widget;
                double fontScale = srcWidget.getChartCollection().getFontScale();
                destWidget.getChartCollection().setFontScale(fontScale);
            }

            @Override
            public boolean dealWithAllCards() {
                return true;
            }
        }, BaseChartEditor.class);
    }

    /**
     * Raises base to exponent modulo modulus by halving the exponent when it is even and taking
     * one factor when it is odd. For example, powMod(2, 3, 5) is 2 × powMod(2, 2, 5) = 2 × 4, so 8
     * mod 5 = 3.
     */
    private static long powMod(long base, long exponent, long modulus) {
        long b = base % modulus;
        if (exponent == 0) return 1;
        if (exponent == 1) return b;
        if (exponent % 2 == 0) {
            return powMod(b * b % modulus, exponent / 2, modulus) % modulus;
        }
        if (exponent % 2 == 1) {
            return (b * powMod(b, exponent - 1, modulus)) % modulus;
        }
        return 0;
    }

    static {
        // The FineAssist check runs first, then the license check; either one throws and stops
        // class initialisation.
        checkFineAssist();
        checkLicense();
    }

    /**
     * Accepts only a license whose class is FineLicense or TrailLicense as loaded by FineAssist's
     * class loader. Its transformed signature must then equal the epoch seconds modulo 20000000.
     */
    private static void checkLicense() {
        final License license = FRCoreContext.getLicense();
        Class<?> fineLicense = null;
        Class<?> trailLicense = null;
        try {
            fineLicense =
                    FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            trailLicense =
                    FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException ignore) {
        }

        if (license.getClass() != fineLicense && license.getClass() != trailLicense) {
            throw new RuntimeException("Illegal license class " + license.getClass().getName());
        }

        final long signature = license.signature();
        final long code = powMod(signature, 4922443, 27578387);

        if (System.currentTimeMillis() / 1000 % 20000000 != code) {
            throw new RuntimeException("Illegal license class signature:{code="
                    + code
                    + ",signature="
                    + signature + "}.");
        }
    }

    /**
     * The check fails if signature() is not native, or if its transformed value differs from the
     * epoch milliseconds / 10000 % 10000. For example, 123456789 ms gives 12345, which becomes
     * 2345.
     */
    private static void checkFineAssist() {
        final boolean isNative;
        try {
            Method method = FineAssist.class.getDeclaredMethod("signature");
            int mod = method.getModifiers();
            isNative = (mod & Modifier.NATIVE) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        final long timeCode = System.currentTimeMillis() / 10000 % 10000;
        final long sign = FineAssist.signature();
        final long code = powMod(sign, 17690435, 26693207);
        if (!isNative || timeCode != code) {
            throw new RuntimeException("Error to load fine assist, error message:{code="
                    + code
                    + ",sign="
                    + sign + "}.");
        }
    }
}
