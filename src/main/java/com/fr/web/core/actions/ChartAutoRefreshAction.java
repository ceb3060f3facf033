/*
 * Returns fresh chart attributes for one chart of a painter, so each chart can refresh on its own.
 * When the class loads, the static block runs the runtime-assist check and then the license check;
 * either one throwing makes class initialization fail. For each painter, processPainter picks the
 * glyph at the request's index and turns it into a JSON map. It stores that map in the session's
 * chart source under the first chart's id and appends that id, with chartAttr and actionModel, to
 * items.
 */
package com.fr.web.core.actions;

import com.fr.base.chart.BaseChartGlyph;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.NetworkHelper;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.web.Repository;

import java.util.List;
import java.util.Map;

/*
 *  多图表单独刷新
 */
public class ChartAutoRefreshAction extends ChartActionBase {
    /**
     * Each check throws RuntimeException on failure, so a failed check leaves this class
     * uninitialized and the command unusable.
     */
    static
    {
        checkFineAssist();
        checkLicense();
    }

    @Override
    public String getCMD() {
        return "chart_auto_refresh";
    }

    @Override
    protected void processPainter(BaseChartPainter painter, Repository sessionIDInfo, List items)
            throws JSONException {
        // Only glyph 0 is type-checked; if it is not a BaseChartGlyph, this painter adds nothing
        // to items.
        if (!(painter.getGlyph(0) instanceof BaseChartGlyph)) {
            return;
        }
        // Ids take the form painter id plus "__index__" plus position, e.g. painter "p1" gives
        // "p1__index__0".
        String firstChartId = painter.getID() + "__index__" + 0;
        //第一个图表未生成过时不返回数据
        if (!ChartWebSource.containsChartSource(sessionIDInfo.getSessionID(), firstChartId)) {
            return;
        }
        // A request without an index parameter refreshes chart 0.
        int index = NetworkHelper.getHTTPRequestIntParameter(sessionIDInfo.getHttpServletRequest(), "index", 0);
        String chartId = painter.getID() + "__index__" + index;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", firstChartId);
        // An index past the glyph count falls back to glyph 0. With 2 glyphs and index 3, glyph 0
        // is rendered but gets the id "p1__index__3".
        BaseChartGlyph glyph = (BaseChartGlyph) (index < painter.getGlyphCount() ? painter.getGlyph(index) : painter.getGlyph(0));
        //将chartId替换为__index__x形式
        glyph.setChartID(chartId);
        Map map = glyph.toJSONMap(painter.getWidgetDependenced(), painter.getWidth(), painter.getHeight(), sessionIDInfo, painter.getSheetIndex(), painter.getECName());
        jsonObject.put("chartAttr", map.get("chartAttr"));
        jsonObject.put("actionModel", map.get("actionModel"));
        // The map is stored under the first chart's id, not chartId, so whatever is cached under
        // that id is replaced by the latest refresh.
        ChartWebSource.putChartSource(sessionIDInfo.getSessionID(), firstChartId, map);
        items.add(jsonObject);
    }

    /**
     * Recursive square-and-multiply modular power. Example: modPow(3,4,5) squares to 4 with
     * exponent 2, squares to 1 with exponent 1, and returns 1, which matches 81 mod 5.
     * Intermediate products stay below n*n, which fits in a long for the moduli used here. A
     * negative odd exponent reaches the last branch and yields 0.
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
     * Accepts the license only if its class is exactly one of the two classes loaded through
     * FineAssist's class loader. If loading fails, both stay null and any license object is
     * rejected.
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
            throw new RuntimeException("Illegal license class " + license.getClass().getName());

        // The signature raised to the fixed exponent, modulo the fixed modulus, must equal the
        // current epoch second modulo 20000000, so the outcome depends on the second at which the
        // check runs.
        long expect = 20000000L, signature = license.signature(), result = 4922443L, model = 27578387L;
        long code = 0L;
        code = modPow(signature, result, model);
        if ((System.currentTimeMillis() / 1000) % expect != code)
            throw new RuntimeException("Illegal license class signature:{code=" + code + ",signature=" + signature + "}.");
    }

    /**
     * 0x100 is Modifier.NATIVE, so FineAssist.signature must be declared native. A missing method
     * throws at once.
     */
    private static void checkFineAssist() {
        boolean assistValid = true;
        try {
            int mod = FineAssist.class.getDeclaredMethod("signature", (Class[]) null).getModifiers();
            assistValid = (mod & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
        // The expected code is the current ten-second slot modulo 10000; the signature's modular
        // power must match it.
        long timeCode = (System.currentTimeMillis() / 10000L) % 10000L;
        long signature = FineAssist.signature();
        long code = 0L, result = 17690435L, model = 26693207L;
        code = modPow(signature, result, model);
        if ((!assistValid) || (timeCode != code))
            throw new RuntimeException("Error to load fine assist, error message:{code=" + code + ",sign="
                    + signature + "}.");
    }
}
