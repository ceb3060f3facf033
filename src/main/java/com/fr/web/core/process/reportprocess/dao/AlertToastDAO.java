/*
 * Supplies the alert-toast message type and its table name to the message DAO it extends, and
 * exposes a single shared instance. The static initializer runs checkFineAssist, then
 * checkLicense, and only then creates that instance. If either check throws, class initialization
 * fails and no instance is ever made. getInstance therefore only returns once both checks have
 * passed.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.platform.msg.Message;
import com.fr.data.core.db.dml.Table;
import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.web.core.process.reportprocess.AlertToast;

public class AlertToastDAO extends ProcessMessageDataAccessObject {
   /**
    * Assigned once, at the end of the static initializer.
    */
   private static AlertToastDAO instance;

   /**
    * Private, so the instance built in the static initializer is the only one.
    */
   private AlertToastDAO() {
   }

   @Override
   public Class<? extends Message> getDBClass() {
      return AlertToast.class;
   }

   @Override
   public Table getTable() {
      // A new Table object is built on every call; only the name is fixed.
      return new Table("FR_PROCESS_ALERT_TOAST");
   }

   public static AlertToastDAO getInstance() {
      // The first call triggers class initialization, so the checks and the construction finish
      // before this returns.
      return instance;
   }

   /**
    * Reduces the base first, then halves even exponents by squaring and strips one factor from odd
    * ones. For example, modPow(5, 3, 13) = 5 * modPow(12, 1, 13) % 13 = 60 % 13 = 8, matching 125
    * mod 13.
    */
   private static long modPow(long base, long exponent, long modulus) {
      base %= modulus;
      if(exponent == 0L) {
         return 1L;
      } else if(exponent == 1L) {
         return base;
      } else if(exponent % 2L == 0L) {
         return modPow(base * base % modulus, exponent / 2L, modulus) % modulus;
      } else {
         return exponent % 2L == 1L? base * modPow(base, exponent - 1L, modulus) % modulus:0L;
      }
   }

   // Verifies that the license is of an accepted class and that its signature matches the current time code.
   private static void checkLicense() {
      License license = FRCoreContext.getLicense();
      Class fineLicenseClass = null;
      Class trailLicenseClass = null;

      try {
         fineLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.FineLicense");
         trailLicenseClass = FineAssist.class.getClassLoader().loadClass("com.fr.license.entity.TrailLicense");
      } catch (ClassNotFoundException e) {
         ;
      }

      if(license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
         long signature = license.signature();
         // The seconds code wraps every twenty million seconds; 25,000,000,500 ms yields
         // 5,000,000.
         if(System.currentTimeMillis() / 1000L % 20000000L != modPow(signature, 4922443L, 27578387L)) {
            throw new RuntimeException("Illegal license class signature:{code=" + modPow(signature, 4922443L, 27578387L) + ",signature=" + signature + "}.");
         }
      } else {
         throw new RuntimeException("Illegal license class " + license.getClass().getName());
      }
   }

   // Verifies that FineAssist.signature is native and that its value matches the current time code.
   private static void checkFineAssist() {
      boolean isNative;
      try {
         // Tests the native bit (256) of the method's modifiers through reflection.
         isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
      } catch (NoSuchMethodException e) {
         throw new RuntimeException(e);
      }

      long timeCode = System.currentTimeMillis() / 10000L % 10000L;
      long signature = FineAssist.signature();
      // Fails when the method is not native or the code does not match, whichever comes first.
      if(!isNative || timeCode != modPow(signature, 17690435L, 26693207L)) {
         throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
      }
   }

   static {
      // Checks run before the instance is created, in this order.
      checkFineAssist();
      checkLicense();
      instance = new AlertToastDAO();
   }
}
