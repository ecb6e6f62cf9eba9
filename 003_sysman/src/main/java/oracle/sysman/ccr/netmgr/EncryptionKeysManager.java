/*
 * Caches one keystore-backed key manager per keystore location and answers certificate, public-key
 * and private-key lookups from it. getInstanse builds and registers an instance the first time a
 * location is requested, and the constructor loads that keystore once. Every lookup then goes
 * through keyStore(). getPublicKeyAliasName reads the certificate stored under
 * OCM_REPEATER_PUBLIC_KEY_CERT_NAME and caches the common name taken from its issuer. main runs a
 * sample private-key lookup and a hex round trip through Utils.
 */
package oracle.sysman.ccr.netmgr;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.TrustedKeystore;
import oracle.sysman.ccr.util.TrustedKeystoreException;
import oracle.sysman.ccr.util.Utils;

public class EncryptionKeysManager {

   /**
    * This field is public and not final, so callers can reassign it, but only until the first
    * successful getPublicKeyAliasName call caches the alias.
    */
   public static String OCM_REPEATER_PUBLIC_KEY_CERT_NAME ="ocm_rpt_key";

   private static final Logger s_logger =
      Logger.getInstance(EncryptionKeysManager.class);  

   /**
    * Instances are keyed by keystore location; the synchronized map lets the unlocked first get in
    * getInstanse run alongside a put from another thread.
    */
   private static Map s_instances = Collections.synchronizedMap(new HashMap()); 

   private KeyStore m_keyStore    = null;
   private TrustedKeystoreException m_loadError = null;

   private String m_publicAliasName = null;

   /**
    * Double-checked lookup: the outer get skips the class lock once an instance exists, and the
    * inner get stops two threads racing on a new location from both building one. Because a failed
    * load still yields a cached instance, later calls for that location repeat the same error
    * without reloading.
    */
   public static EncryptionKeysManager getInstanse(String keystoreLocation)
   {
      EncryptionKeysManager instance = 
         (EncryptionKeysManager )s_instances.get(keystoreLocation);

      if(instance == null ){
         synchronized(EncryptionKeysManager.class) {
            instance = 
               (EncryptionKeysManager )s_instances.get(keystoreLocation);
            if(instance == null) {
               instance = new EncryptionKeysManager(keystoreLocation);
               if (s_logger.isDebugEnabled()) {
                  s_logger.debug("EncryptionKeysManager created for '" 
                                 + keystoreLocation +":\n" + instance);
               }
               s_instances.put(keystoreLocation, instance);
            }
         }
      }
      return instance;
   }

   private EncryptionKeysManager(String keystoreLocation) 
   {
      try {
         // If loading fails, the error is logged and kept. The instance is still cached with
         // m_keyStore null, and later lookups then throw it as a KeyStoreException.
         m_keyStore = TrustedKeystore.createKeyStore(keystoreLocation);
      }
      catch(TrustedKeystoreException ex) {
         s_logger.error(ex);         
         m_loadError = ex;
      }
   }

   /**
    * The load error is passed both as the message and as the cause, so callers can reach the
    * original TrustedKeystoreException.
    */
   private KeyStore keyStore() throws KeyStoreException
   {
      if(m_keyStore == null) {
         throw new KeyStoreException(m_loadError.getMessage(), m_loadError);
      }
      return m_keyStore;
   }
   
   /**
    * A missing alias is reported by throwing rather than returning null; an entry holding a
    * non-X.509 certificate would fail the cast with a ClassCastException.
    */
   public X509Certificate getPublicKeyCertificate(String keyName)
      throws KeyStoreException
   {
      X509Certificate cert = 
         (X509Certificate)keyStore().getCertificate(keyName);
      if(cert == null) {
         throw new KeyStoreException("alias: " + keyName +
                                     " Not found in KeyStore");
      }
      return cert;
   }
    
   /**
    * Synchronized so concurrent first calls compute the alias once; after that the cached value is
    * returned, and keystore changes are no longer seen.
    */
   public synchronized String getPublicKeyAliasName() throws KeyStoreException
   {
      if(m_publicAliasName == null) {
         X509Certificate publicCert = 
            getPublicKeyCertificate(OCM_REPEATER_PUBLIC_KEY_CERT_NAME);

         if(publicCert == null) {
            throw new KeyStoreException("Certicate: " + 
                                        OCM_REPEATER_PUBLIC_KEY_CERT_NAME + 
                                        " not found in keystore\n");
         }

         m_publicAliasName = getPrivateKeyAliasName(publicCert);

         if (s_logger.isDebugEnabled()) {
            s_logger.debug("PrivateKeyAlias = "+ m_publicAliasName);
         }
      }
      return  m_publicAliasName;
   }

   /**
    * Uses the issuer's distinguished name, not the subject's, and the common name
    * Utils.extractCName returns from it serves as the private-key alias.
    */
   public String getPrivateKeyAliasName(X509Certificate publicKeyCert) {
      return Utils.extractCName(publicKeyCert.getIssuerDN().getName());
   }
   

   public PublicKey getPublicKey(String keyName)
      throws KeyStoreException
   {
      Certificate cert = keyStore().getCertificate(keyName);
      if(cert == null) {
         throw new KeyStoreException("Keyname: " + keyName +" Not found in KeyStore");
      }
      return cert.getPublicKey();
   }

   /**
    * Both recovery failures become KeyStoreException with only a text message, dropping the
    * original cause; a null from KeyStore.getKey, as for a missing alias or a non-key entry, is
    * also reported as not found.
    */
   public Key getPrivateKey(String keyName, String keyPass)
      throws KeyStoreException 
   {
      char[] keypwd = keyPass.toCharArray();
      Key privKey = null;
      try {
         privKey = keyStore().getKey(keyName, keypwd);
      }
      catch(UnrecoverableKeyException uke) {
         throw new KeyStoreException(
            "UnrecoverableKeyException, "
            +"Keyname:"+keyName+" Not found");
      }
      catch(NoSuchAlgorithmException nsae) {
         throw new KeyStoreException(
            "NoSuchAlgorithException, "
            + "Keyname:"+keyName+" Not found");
      }
      
 
      if(privKey == null) {
         throw new KeyStoreException(
            "Keyname: " + keyName +" Not found in KeyStore");
      }
      return privKey;
   }


   /**
    * Tries a private-key lookup against a fixed keystore, then checks that Utils.toHex and
    * Utils.fromHex round-trip a byte array, printing any length or per-index mismatch.
    */
   public static void main(String args[]) 
   {
      byte[] arr 
         = new byte[]{0x00,0x01,(byte)0x0de,0x7d,0x7f,0x00,0x00,0x0b,0x0b,(byte)0x9c,(byte)0x9c,0x00,0x62};

      System.out.println("Starting \n");
      try {
         EncryptionKeysManager inst
            = EncryptionKeysManager.
            getInstanse("/scratch/user1/view_storage/user1_repeat/emll/certificates/livelink/repeaterKS.vfy");

         Key res = inst.getPrivateKey("ccrverify.oracle.com", "<KEY_PASSWORD>");
         if(res != null) {
            System.out.println("got a good key\n");
         }
      }
      catch(KeyStoreException ks_ex) {
            System.out.println("Exception e:"+ks_ex);
      }
      
      String res = Utils.toHex(arr);
      System.out.println("Array:  { " + res +" }");

      byte[] cv = Utils.fromHex(res);
         
      if(cv.length != arr.length )
         System.out.println("Size mismatch arr="+arr.length 
                            +", res="+cv.length);
      // Comparing only up to the shorter length keeps the loop inside both arrays when their sizes
      // differ.
      int count2cmp = Math.min(cv.length, arr.length);


      for(int i =0; i<count2cmp; i++ ) {
         if(arr[i] != cv[i]) {
            System.out.println("mismatch [" +i+"] - arr="+arr[i]
                               +", res=" +cv[i]);
         }
      }
         
      System.out.println("Result: { "+ Utils.toHex(cv) + " }");

   }
}
