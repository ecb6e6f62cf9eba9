package oracle.sysman.ccr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Properties;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.util.crypt.Crypt;

/**
 * Conversions and file helpers shared by the collector's packages.
 */
public class Utils
{
  /** The digest of long text values, collected files and diagnostic packages. */
  private static final String DIGEST_ALGORITHM = "MD5";
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * @return the bytes as upper case hex, two digits a byte
   */
  public static String toHex( byte[] data )
  {
    return toHex( data, 0, data.length );
  }

  /**
   * @return len bytes of data from offset off as upper case hex, two digits a byte
   */
  public static String toHex( byte[] data, int off, int len )
  {
    StringBuffer buf = new StringBuffer( len * 2 );

    for ( int i = off; i < off + len; i++ )
    {
      buf.append( HEX_DIGITS[(data[i] >> 4) & 0x0F] );
      buf.append( HEX_DIGITS[data[i] & 0x0F] );
    }
    return buf.toString();
  }

  /**
   * The reverse of toHex; digits of either case are read. A text of odd
   * length throws ArrayIndexOutOfBoundsException.
   */
  public static byte[] fromHex( String hex )
  {
    char[] digits = hex.toCharArray();
    byte[] data = new byte[digits.length / 2];

    for ( int i = 0; i < digits.length; i += 2 )
    {
      data[i / 2] = (byte) ((Character.digit( digits[i], 16 ) << 4) |
                            Character.digit( digits[i + 1], 16 ));
    }
    return data;
  }

  /**
   * Each character of the text becomes one byte (its low 8 bits).
   */
  public static byte[] asciiStringToByteArray( String text )
  {
    byte[] data = new byte[text.length()];

    for ( int i = 0; i < data.length; i++ )
      data[i] = (byte) text.charAt( i );
    return data;
  }

  /**
   * @param dn a distinguished name, for example "CN=ccr.example.com, O=Example"
   * @return the value of its CN, or null when it has none or is not a valid name
   */
  public static String extractCName( String dn )
  {
    try
    {
      List rdns = new LdapName( dn ).getRdns();

      for ( int i = 0; i < rdns.size(); i++ )
      {
        Rdn rdn = (Rdn) rdns.get( i );
        if ( rdn.getType().equalsIgnoreCase( "CN" ) )
          return rdn.getValue().toString();
      }
    }
    catch ( InvalidNameException e )
    {
      ;
    }
    return null;
  }

  /**
   * @return the hex digest of the text's UTF-8 bytes
   */
  public static String getDigest( String text )
      throws NoSuchAlgorithmException, DigestException
  {
    MessageDigest md = MessageDigest.getInstance( DIGEST_ALGORITHM );
    byte[] digest = new byte[md.getDigestLength()];

    md.update( text.getBytes( StandardCharsets.UTF_8 ) );
    md.digest( digest, 0, digest.length );
    return toHex( digest );
  }

  /**
   * @return the hex digest of the file's content
   */
  public static String getDigest( File file )
      throws NoSuchAlgorithmException, IOException
  {
    MessageDigest md = MessageDigest.getInstance( DIGEST_ALGORITHM );
    InputStream is = new FileInputStream( file );
    byte[] buf = new byte[8192];
    int len;

    try
    {
      while ( (len = is.read( buf )) != -1 )
        md.update( buf, 0, len );
    }
    finally
    {
      is.close();
    }
    return toHex( md.digest() );
  }

  /**
   * @return the file's content as text, in the platform's charset
   */
  public static String getFileContent( File file ) throws IOException
  {
    return new String( Files.readAllBytes( file.toPath() ) );
  }

  /**
   * Copies the file, replacing the target if it exists.
   */
  public static void copyFile( File source, File target ) throws IOException
  {
    Files.copy( source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
  }

  /**
   * Reads a credentials (CRD) file: a properties file holding METALINK_USER and
   * METALINK_PSWD, encrypted with Crypt under CRYPT_SEED, and CRD_VERSION.
   *
   * @param path the CRD file
   * @exception CredentialsNotFoundException the file is missing or cannot be read
   */
  public static Properties getCredInfo( String path ) throws CredentialsNotFoundException
  {
    Properties props = new Properties();

    try
    {
      InputStream is = new FileInputStream( path );
      try
      {
        props.load( is );
      }
      finally
      {
        is.close();
      }
    }
    catch ( IOException e )
    {
      throw new CredentialsNotFoundException( "Could not read the credentials file " + path, e );
    }
    return props;
  }

  /**
   * Decrypts a value of a CRD file.
   *
   * @param encValue the value as Crypt.encrypt gave it
   * @param seed the seed it was encrypted with
   */
  public static char[] decryptValue( String encValue, String seed )
  {
    return new Crypt().decrypt( encValue, seed ).toCharArray();
  }
}
