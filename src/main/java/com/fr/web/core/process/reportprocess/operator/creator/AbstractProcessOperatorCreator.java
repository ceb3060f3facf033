/*
 * Base for process operator creators: it fixes the API level at 1 and the layer index at -1, and
 * leaves the four createOperator variants to subclasses. Its static block runs
 * checkFineAssistSignature and then checkLicense when the class is initialized, which happens
 * before any subclass's own static block. A thrown RuntimeException stops this class and every
 * subclass from initializing.
 */
package com.fr.web.core.process.reportprocess.operator.creator;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.fun.mark.API;

import java.lang.reflect.Method;

@API(level = 1)
public abstract class AbstractProcessOperatorCreator implements ProcessOperatorCreator{
    static {
        checkFineAssistSignature();
        checkLicense();
    }
    @Override
    public int currentAPILevel() {
        return 1;
    }

    @Override
    public int layerIndex() {
        return -1;
    }

    /**
     * Same recursion as the manager's modPow: modPow(2, 10, 1000) becomes modPow(4, 5, 1000), then
     * 4 * modPow(4, 4, 1000), where modPow(16, 2, 1000) leads to modPow(256, 1, 1000) = 256, and 4
     * * 256 % 1000 = 24, which is 1024 mod 1000.
     */
    private static long modPow(long x, long y, long m) {
        long  a = x, b = y;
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
        return 0L;
    }

    /**
     * 验证
     */
    private static void checkLicense(){
        // 和license有关，目前只支持FineLicense和TrailLicense
        License lic = FRCoreContext.getLicense();
        Class clazz1 = null,clazz2 = null;

        try {
            clazz1 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
            clazz2 = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
        } catch (ClassNotFoundException e) {}

        // Matching is by class identity, so a subclass of either license class fails, as does any
        // license when its class could not be loaded.
        Class classLic = lic.getClass();

        if( classLic != clazz1 && classLic != clazz2 ){
            throw new RuntimeException("Illegal license class " + lic.getClass().getName());
        }

        long sn = lic.signature() ;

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
            Method method = FineAssist.class.getDeclaredMethod("signature", (Class[]) null);

            // 判断方法必须是native方法
            ok = (method.getModifiers() & 0x100) != 0;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

        // 现在的时间片,精确到10秒
        procTime = (System.currentTimeMillis() / 10000) % 10000;

        sign =  FineAssist.signature();

        long code = modPow(sign, 17690435, 26693207);

        // Only a native signature method whose result maps onto the current ten-second slice
        // modulo 10000 lets initialization continue.
        if( !ok || procTime != code ) {
            throw new RuntimeException("Error to load fine assist, error message:{code=" +code + ",sign=" + sign + "}.");
        }
    }
}
