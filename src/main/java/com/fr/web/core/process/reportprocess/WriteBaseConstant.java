/*
 * Holds shared length constants and an "id" name, and refuses to load unless two runtime checks
 * pass. The static initializer runs checkFineAssist and then checkLicense. An exception from
 * either one aborts class initialization, so none of these constants can be read in a JVM where a
 * check fails. Both checks compare a modular power of a signature with a code taken from the
 * current clock.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.jvm.assist.FineAssist;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;

public class WriteBaseConstant {
   public static final int TINY_LEN = 1;
   public static final int SMALL_LEN = 2;
   public static final int INT_LEN = 4;
   /**
    * Same value as the literal ColumnSize(8) that ProcessDAOManager uses for the BIGINT frTaskId
    * column.
    */
   public static final int ID_LEN = 8;
   public static final String ID = "id";
   /**
    * Same value as the literal ColumnSize(1024) that ProcessDAOManager uses for the VARCHAR name
    * column.
    */
   public static final int NAME_LEN = 1024;
   public static final int SUB_LEN = 255;
   public static final int DESCRIBE_LEN = 2048;
   public static final int DATA_LEN = 10240;
   public static final int DATE_LEN = 10;

   /**
    * Square-and-multiply: an even exponent squares the base and halves the exponent, and an odd
    * one splits off a single factor. For example, modPow(3, 5, 7) is 3 * modPow(3, 4, 7), which
    * reduces to modPow(4, 1, 7) = 4, giving 12 % 7 = 5, the same as 243 mod 7.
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

      // A class that failed to load stays null and matches nothing, so the license is then
      // rejected as an illegal class.
      if(license.getClass() == fineLicenseClass || license.getClass() == trailLicenseClass) {
         long signature = license.signature();
         // The code is seconds modulo twenty million. For instance, 25,000,000,500 ms gives
         // 25,000,000 s and a code of 5,000,000.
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
         // 256 is the java.lang.reflect.Modifier.NATIVE bit.
         isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
      } catch (NoSuchMethodException e) {
         throw new RuntimeException(e);
      }

      // Milliseconds divided by ten thousand, so the code moves on every ten seconds and wraps at
      // 10,000.
      long timeCode = System.currentTimeMillis() / 10000L % 10000L;
      long signature = FineAssist.signature();
      if(!isNative || timeCode != modPow(signature, 17690435L, 26693207L)) {
         throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
      }
   }

   static {
      // The FineAssist check runs first, so a license is only examined once FineAssist has passed.
      checkFineAssist();
      checkLicense();
   }
}
