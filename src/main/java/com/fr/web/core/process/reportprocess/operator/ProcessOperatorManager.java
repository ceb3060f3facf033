/*
 * Static entry point for process operators: each createOperator overload asks getCreator for the
 * creator registered under "ProcessOperatorCreator" in ExtraReportClassManager, and falls back to
 * a DefaultProcessOperatorCreator built once at class load. The other helpers classify an operator
 * string. A string holding a ReportDelimiter role delimiter is a role, and ReportDelimiter splits
 * out its id and type; any other string is one user id parsed by ProcessUtils. Class
 * initialization runs checkFineAssistSignature and then checkLicense, and if either throws, the
 * class fails to initialize and none of its methods can be used.
 */
package com.fr.web.core.process.reportprocess.operator;

import com.fr.base.FRContext;
import com.fr.json.JSONObject;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.utils.ReportDelimiter;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.operator.creator.DefaultProcessOperatorCreator;
import com.fr.web.core.process.reportprocess.operator.creator.ProcessOperatorCreator;

import java.lang.reflect.Method;

public abstract class ProcessOperatorManager {

    /**
     * Fallback creator, assigned in the static block only after both checks pass.
     */
    private static final ProcessOperatorCreator DEFAULT_OPERATOR;

    static {
        checkFineAssistSignature();
        checkLicense();
        // Loading DefaultProcessOperatorCreator here also runs the static checks of
        // AbstractProcessOperatorCreator and then its own, superclass first.
        DEFAULT_OPERATOR = new DefaultProcessOperatorCreator();
    }


    public static ProcessOperator createOperator() {
        return getCreator().createOperator();
    }


    public static ProcessOperator createOperator(String operatorXML) {
        return getCreator().createOperator(operatorXML);
    }

    public static ProcessOperator createOperator(String userName, String roleName) {
        return getCreator().createOperator(userName, roleName);
    }

    public static ProcessOperator createOperator(String ID, int operatorType) {
        return getCreator().createOperator(ID, operatorType);
    }

    private static ProcessOperatorCreator getCreator() {
        // Looked up on every call, so a creator registered after class load takes effect at once;
        // an object under this key that is not a ProcessOperatorCreator makes the cast throw
        // ClassCastException.
        ProcessOperatorCreator creator = (ProcessOperatorCreator) ExtraReportClassManager.getInstance().getSingle("ProcessOperatorCreator");
        if (creator == null) {
            creator = DEFAULT_OPERATOR;
        }
        return creator;
    }

    public static long[] getAllUserId(String userName) {
        if (userName == null) {
            // A null name yields an empty array, never null.
            return new long[0];
        }

        if (ReportDelimiter.containsRoleDelimiter(userName)) {
            return ProcessOperatorManager.getRoleUserId(userName);
        } else {
            return new long[]{ProcessUtils.getUserIdFromStr(userName)};
        }
    }

    public static long[] getRoleUserId(String userName) {
        if (userName == null || !ReportDelimiter.containsRoleDelimiter(userName)) {
            return new long[0];
        }
        // Starts empty, so a role type that is neither company nor custom returns an empty array.
        long[] userIdArr = new long[0];
        String roleId = ReportDelimiter.getRoleId(userName);//user, roleID, roleType
        if (isCompanyRole(userName)) {
            userIdArr = ArrayUtils.addAll(userIdArr, ProcessUtils.P().getUsersByCompanyRoleId(ProcessUtils.getIdFromStr(roleId)));
        } else if (isCustomRole(userName)) {
            userIdArr = ArrayUtils.addAll(userIdArr, ProcessUtils.P().getUsersByCustomRoleId(ProcessUtils.getIdFromStr(roleId)));
        }
        return userIdArr;
    }

    public static JSONObject getOperatorJSON(String operatorXML) {
        JSONObject jsonObject = new JSONObject();

        if (operatorXML == null) {
            return jsonObject;
        }
        // desc is resolved before either put, so a lookup failure leaves the returned object empty
        // rather than half filled.
        try {
            String desc = "";
            if (ReportDelimiter.containsRoleDelimiter(operatorXML)) {
                desc = ProcessOperatorManager.getRoleName(operatorXML);
            } else {
                desc = ProcessUtils.getUserName(ProcessUtils.getUserIdFromStr(operatorXML));
            }
            jsonObject.put("value", operatorXML);
            jsonObject.put("text", desc);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jsonObject;
    }

    /**
     * 是否是公司角色名
     *
     * @param userName 名字
     * @return 是则返回true
     */
    public static boolean isCompanyRole(String userName) {
        if (userName == null) {
            return false;
        }

        if (!ReportDelimiter.containsRoleDelimiter(userName)) {
            return false;
        }

        // Integer.parseInt throws NumberFormatException if the role type part is not numeric, and
        // nothing here catches it.
        return Integer.parseInt(ReportDelimiter.getRoleType(userName)) == ProcessOperator.ROLE_COMPANY;
    }

    /**
     * 是否是自定义角色名
     *
     * @param userName 名字
     * @return 是则返回true
     */
    public static boolean isCustomRole(String userName) {
        if (userName == null) {
            return false;
        }

        if (!ReportDelimiter.containsRoleDelimiter(userName)) {
            return false;
        }

        return Integer.parseInt(ReportDelimiter.getRoleType(userName)) == ProcessOperator.ROLE_CUSTOM;
    }

    /**
     * 得到操作人名字 可以是角色与需要审批的人
     *
     * @param userName 名字
     * @return 名字
     */
    public static String getOperatorName(String userName) {
        if (userName == null) {
            return null;
        }

        if (!ReportDelimiter.containsRoleDelimiter(userName)) {
            return ProcessUtils.getUserName(ProcessUtils.getUserIdFromStr(userName));
        } else {
            return ProcessOperatorManager.getRoleName(userName);
        }
    }

    /**
     * 获取角色名 拆分字符串并判断角色基于公司还是用户定义
     *
     * @param userName 含角色分隔符的名字
     * @return 返回角色名
     */
    public static String getRoleName(String userName) {
        // No null or delimiter check here; both callers in this class test for the role delimiter
        // first. Any type that is not a company role is looked up as a custom role name.
        long roleId = ProcessUtils.getIdFromStr(ReportDelimiter.getRoleId(userName));

        return isCompanyRole(userName) ? ProcessUtils.getCompanyRoleName(roleId) : ProcessUtils.getCustomRoleName(roleId);
    }

    public static int getOperatorType(String operator) {
        // -1 marks a null operator; otherwise the role delimiter alone decides between TYPE_ROLE
        // and TYPE_USER.
        int operatorType = -1;
        if(operator != null) {
            operatorType = ReportDelimiter.containsRoleDelimiter(operator) ? ProcessOperator.TYPE_ROLE : ProcessOperator.TYPE_USER;
        }
        return operatorType;
    }

    /**
     * 计算模幂 x^y mod m
     */
    private static long modPow(long x, long y, long m) {
        // Recursive square-and-multiply: an even exponent squares the base and halves the
        // exponent, and an odd one peels off one factor. For example, modPow(3, 5, 7) becomes 3 *
        // modPow(3, 4, 7), then modPow(2, 2, 7), then modPow(4, 1, 7) = 4, giving 3 * 4 % 7 = 5,
        // which is 243 mod 7. Reducing a first keeps a * a below m squared, which fits in a long
        // for the moduli used here.
        long a = x, b = y;
        a %= m;
        if (b == 0) {
            return 1;
        } else if (b == 1) {
            return a % m;
        } else if (b % 2 == 0L) {
            return modPow(a * a % m, b / 2, m) % m;
        } else if (b % 2 == 1L) {
            return a * modPow(a, b - 1, m) % m;
        }
        // Reached only for a negative exponent, since b % 2 is then -1 or 0 and halving ends at
        // -1; the result is then 0.
        return 0L;
    }

    /**
     * 验证
     */
    private static void checkLicense(){
        // 和license有关，目前只支持FineLicense和TrailLicense
        License lic = FRCoreContext.getLicense();
        // Both stay null if loading throws ClassNotFoundException, so the comparison below cannot
        // match them and the check throws.
        Class clazz1 = null,clazz2 = null;

        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {}

        // lic must be non-null here, or getClass throws NullPointerException.
        Class classLic = lic.getClass();

        if( classLic != clazz1 && classLic != clazz2 ){
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        long sn = lic.signature() ;

        // The result is compared with the current time in whole seconds modulo 20000000, so it
        // must match at the moment the class is initialized.
        long temp = modPow(sn, 4922443, 27578387);

        if( (System.currentTimeMillis()/1000) % 20000000 != temp ){
            throw new RuntimeException("Illegal license class signature:{code=" +temp + "," + "signature=" + sn + "}.");
        }
    }

    /**
     * 检查fineassist的签名方法不会被重写
     */
    private static void checkFineAssistSignature(){
        // 检查方法没有被动过手脚
        long procTime,sign;

        boolean ok;

        try {
            // Null parameter types select the no-argument signature method; if it is absent, the
            // exception is rethrown unchecked.
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);

            // 判断方法必须是native方法
            ok = (method.getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // 现在的时间片,精确到10秒
        procTime = (System.currentTimeMillis() / 10000) % 10000;

        // The native-modifier result is kept in ok and tested only after signature has been
        // called.
        sign =  FineAssist.signature();

        long code = modPow(sign, 17690435, 26693207);

        // Either a non-native signature method or a code that differs from the current ten-second
        // slice modulo 10000 fails class loading.
        if( !ok || procTime != code ) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +code + ",sign=" + sign + "}.");
        }
    }
}
