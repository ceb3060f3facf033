/*
 * Keeps a write-through in-memory map of entities, keyed by generateKey, in front of a
 * session-backed table. The constructor fills the map from getCacheObjectList. Every write goes
 * through a fresh session from createSession first and then into the map. Reads from findByID and
 * findAll come only from the map and pass through cloneObject with the subclass mapper. Like the
 * other classes in this package, its static initializer must pass the FineAssist and license
 * checks before the class can be used.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.jvm.assist.FineAssist;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.License;
import com.fr.stable.StableUtils;
import com.fr.web.core.process.reportprocess.dao.provider.AbstractFRProcessDaoProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractCachedDao<K> extends AbstractFRProcessDaoProcessor<K> {
   /**
    * ConcurrentHashMap rejects null keys and values, so generateKey must return a non-null key and
    * null objects cannot be cached.
    */
   private Map<Long, K> cache = new ConcurrentHashMap<>();

   public AbstractCachedDao() {
      // Runs inside the superclass constructor, so subclass versions of getCacheObjectList and
      // generateKey execute before the subclass's own field initializers have run.
      this.initCache();
   }

   private void initCache() {
      try {
         Iterator<K> iterator = this.getCacheObjectList().iterator();

         while(iterator.hasNext()) {
            K object = iterator.next();
            this.cache.put(this.generateKey(object), object);
         }
      } catch (Exception e) {
         // The failure is logged, not rethrown. Entries already put stay in the map, so the DAO
         // can start with a partly filled cache and is still constructed.
         FineLoggerFactory.getLogger().error(e.getMessage(), e);
      }

   }

   protected Map<Long, K> getCache() {
      return this.cache;
   }

   protected void updateCache(K object) {
      this.cache.put(this.generateKey(object), object);
   }

   protected void deleteCache(long id) {
      this.cache.remove(id);
   }

   /**
    * Shares the monitor with updateCacheField, so a clone is never taken while a field of a cached
    * object is being set.
    */
   protected synchronized K cloneObject(K object) {
      return (K) DAOUtils.cloneObject(object, this.getMapper());
   }

   @Override
   public K findByID(long id) throws Exception {
      // Only the map is consulted, so a row present in the table but never cached is not found
      // here.
      return this.cloneObject(this.getCache().get(id));
   }

   @Override
   public long save(K object) throws Exception {
      // The session call comes first, so if it throws, the cache is left unchanged.
      long result = this.createSession().save(object);
      this.updateCache(object);
      return result;
   }

   @Override
   public boolean saveOrUpdate(K object) throws Exception {
      boolean result = this.createSession().saveOrUpdate(object);
      this.updateCache(object);
      return result;
   }

   @Override
   public boolean update(K object) throws Exception {
      boolean result = this.createSession().update(object);
      this.updateCache(object);
      return result;
   }

   @Override
   public boolean delete(K object) throws Exception {
      if(object == null) {
         return false;
      } else {
         // The cache entry is removed only after the database delete returns normally.
         boolean result = this.deleteByID(this.generateKey(object));
         // deleteByID has already removed this key, so this second removal changes nothing. The
         // Long from generateKey is unboxed for both calls.
         this.deleteCache(this.generateKey(object));
         return result;
      }
   }

   @Override
   public boolean deleteByID(long id) throws Exception {
      // Negative ids return false without touching the database or the cache; zero is passed on.
      if(id < 0L) {
         return false;
      } else {
         DataAccessObjectSession session = this.createSession();
         boolean result = session.deleteByPrimaryKey(this.getClassK(), id);
         this.deleteCache(id);
         return result;
      }
   }

   @Override
   public List<K> findAll() throws Exception {
      List<K> list = new ArrayList<>();
      Iterator<Map.Entry<Long, K>> iterator = this.getCache().entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<Long, K> entry = iterator.next();
         // The map's iterator is weakly consistent, so concurrent writes do not throw here, and
         // the order of the list is unspecified.
         list.add(this.cloneObject(entry.getValue()));
      }

      return list;
   }

   /**
    * Synchronised on this DAO, as cloneObject is. The field is set on the cached object itself.
    * Unknown ids are ignored.
    */
   protected synchronized void updateCacheField(long id, String fieldName, Object value) throws Exception {
      Object object = this.getCache().get(id);
      if(object != null) {
         // No session is opened, so nothing is written to the database here.
         StableUtils.setPrivateFieldValue(object, fieldName, value);
      }

   }

   protected abstract Long generateKey(K object);

   protected abstract ObjectTableMapper getMapper();

   protected abstract List<K> getCacheObjectList();

   protected abstract DataAccessObjectSession createSession();

   public abstract Class getClassK();

   /**
    * Recursive square-and-multiply. For example, modPow(2, 6, 5) squares to modPow(4, 3, 5) = 4 *
    * modPow(4, 2, 5) = 4 * 1 % 5 = 4, matching 64 mod 5.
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
         // The left side is seconds modulo twenty million: 25,000,000,500 ms gives 25,000,000 s,
         // so the code is 5,000,000.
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
         // Bit 256 is Modifier.NATIVE; a missing method is rethrown unchecked and fails class
         // initialization.
         isNative = (FineAssist.class.getDeclaredMethod("signature", new Class[0]).getModifiers() & 256) != 0;
      } catch (NoSuchMethodException e) {
         throw new RuntimeException(e);
      }

      // The code advances once every ten seconds and stays below 10,000.
      long timeCode = System.currentTimeMillis() / 10000L % 10000L;
      long signature = FineAssist.signature();
      if(!isNative || timeCode != modPow(signature, 17690435L, 26693207L)) {
         throw new RuntimeException("Error to load fine assist, error message:{code=" + modPow(signature, 17690435L, 26693207L) + ",sign=" + signature + "}.");
      }
   }

   static {
      // If either call throws, initialization fails, and later uses of the class fail as well
      // instead of retrying the checks.
      checkFineAssist();
      checkLicense();
   }
}
