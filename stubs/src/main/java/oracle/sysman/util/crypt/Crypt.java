package oracle.sysman.util.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Crypt class of an outside utility library that cannot be
 * had here. It encrypts a text with a seed and decrypts it again: AES (CBC,
 * PKCS5 padding) keyed by the first 16 bytes of the SHA-256 digest of the
 * seed, with a random IV put before the cipher text, the whole in Base64, so
 * that the result can be kept in a .properties file.
 */
public class Crypt
{
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  private static final int KEY_LENGTH = 16;
  private static final int IV_LENGTH = 16;
  private static final SecureRandom s_random = new SecureRandom();

  /**
   * @param plain the text to encrypt
   * @param seed the seed the key is made from
   * @return the cipher text, in Base64
   */
  public String encrypt( String plain, String seed )
  {
    byte[] iv = new byte[IV_LENGTH];
    s_random.nextBytes( iv );
    try
    {
      byte[] cipherText = cipher( Cipher.ENCRYPT_MODE, seed.getBytes( StandardCharsets.UTF_8 ), iv )
                            .doFinal( plain.getBytes( StandardCharsets.UTF_8 ) );
      byte[] data = Arrays.copyOf( iv, IV_LENGTH + cipherText.length );
      System.arraycopy( cipherText, 0, data, IV_LENGTH, cipherText.length );
      return Base64.getEncoder().encodeToString( data );
    }
    catch ( GeneralSecurityException e )
    {
      throw new IllegalStateException( "Unable to encrypt", e );
    }
  }

  /**
   * The reverse of encrypt.
   *
   * @exception IllegalArgumentException the text is not a cipher text of this seed
   */
  public String decrypt( String cipherText, String seed )
  {
    return new String( decryptAsByteArray( cipherText.getBytes( StandardCharsets.US_ASCII ),
                                           seed.getBytes( StandardCharsets.UTF_8 ) ),
                       StandardCharsets.UTF_8 );
  }

  /**
   * @param cipherText the characters of a cipher text as encrypt gives it, one byte each
   * @param key the bytes of the seed
   * @return the bytes of the plain text
   * @exception IllegalArgumentException the text is not a cipher text of this seed
   */
  public byte[] decryptAsByteArray( byte[] cipherText, byte[] key )
  {
    byte[] data = Base64.getDecoder().decode( cipherText );
    try
    {
      return cipher( Cipher.DECRYPT_MODE, key, Arrays.copyOf( data, IV_LENGTH ) )
               .doFinal( data, IV_LENGTH, data.length - IV_LENGTH );
    }
    catch ( GeneralSecurityException e )
    {
      throw new IllegalArgumentException( "Unable to decrypt", e );
    }
  }

  private static Cipher cipher( int mode, byte[] seed, byte[] iv ) throws GeneralSecurityException
  {
    byte[] key = Arrays.copyOf( MessageDigest.getInstance( "SHA-256" ).digest( seed ), KEY_LENGTH );
    Cipher cipher = Cipher.getInstance( TRANSFORMATION );
    cipher.init( mode, new SecretKeySpec( key, "AES" ), new IvParameterSpec( iv ) );
    return cipher;
  }
}
