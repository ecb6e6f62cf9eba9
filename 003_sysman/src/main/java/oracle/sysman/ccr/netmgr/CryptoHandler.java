package oracle.sysman.ccr.netmgr;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;

/** 
 * Handle encryption/decryption interface
 *
 */
public interface CryptoHandler {

   /**
    * Get IV+encoded SymmetricKey as byte[]
    * @return byte array containing IV+encoded SymmetricKey
    */
   public byte[] getIvAndKey();

   /**
    * Set Symmetric key + IV from byte array
    * @param iv_key  symmetric key + IV
    */
   public void setSymmetricKey(byte[] iv_key);
   /**  
    * Create random symmetric key
    * @throws GeneralSecurityException
    */
   public void generateSymmetricKey()
      throws GeneralSecurityException;

   /**
    * Get buffer encrypted using set symmetric key
    * @param src data to be encrypted
    * @return encrypted bytes
    */
   public byte[] encrypt(byte[] src)
      throws GeneralSecurityException;

   /**
    * Get buffer decrypted using set symmetric key
    * @param src data to be decrypted
    * @return decrypted bytes
    */   
   public byte[] decrypt(byte[] src)
      throws GeneralSecurityException;
   
   /**
    * Encrypt buffer  using public key 
    * @param src data to be encrypted
    * @param pub public key
    * @return encrypted bytes
    */
   public byte[] publicEncrypt(byte[] src, PublicKey pub)
      throws GeneralSecurityException;
   
   /**
    * Counterpart of publicEncrypt. src is data encrypted for the public key that matches prv.
    */
   public byte[] privateDecrypt(byte[] src, PrivateKey prv)
      throws GeneralSecurityException;
   
   /**
    * Returns a stream that reads src through this handler's cipher. It does not take a key, so a
    * symmetric key is expected to be set or generated first.
    */
   public InputStream getCipherInputStream(InputStream src)
      throws GeneralSecurityException;
}
