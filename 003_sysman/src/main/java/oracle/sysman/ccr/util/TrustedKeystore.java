package oracle.sysman.ccr.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import oracle.sysman.ccr.common.AgentConfig;

/**
 * The keystore of the certificates the collector trusts: the CA of the
 * service endpoint, the repeater's key and the signers of update kits.
 * It is the file trusted.jks in the default config folder of the CCR root
 * (ORACLE_HOME/ccr/config/default), or, when the ocm.keystore_resource system
 * property is set (to any value), the resource config/default/trusted.jks on
 * the system classpath.
 */
public class TrustedKeystore
{
  private static final String KEYSTORE_RESOURCE_PROP = "ocm.keystore_resource";
  private static final String FILENAME = "trusted.jks";
  private static final String KEYSTORE_RESOURCE = "config/default/" + FILENAME;
  private static final String KEYSTORE_TYPE = "JKS";
  /** The store password; the script that builds trusted.jks uses the same. */
  private static final String KEYSTORE_PASSWORD = "ccrtrust";

  private static KeyStore s_instance = null;

  /**
   * Returns the default trusted keystore, loading it on the first call. A
   * failed load is not kept, so the next call tries again.
   */
  public static synchronized KeyStore getInstance() throws TrustedKeystoreException
  {
    if ( s_instance == null )
      s_instance = createKeyStore( null );
    return s_instance;
  }

  /**
   * Loads a keystore.
   *
   * @param location the keystore's file, or null for the default trusted keystore
   * @exception TrustedKeystoreException the keystore is missing or cannot be read
   */
  public static KeyStore createKeyStore( String location ) throws TrustedKeystoreException
  {
    InputStream is = null;
    boolean fromResource = ( location == null && System.getProperty( KEYSTORE_RESOURCE_PROP ) != null );

    if ( fromResource )
      location = KEYSTORE_RESOURCE;
    else if ( location == null )
      location = FileSpec.catfile( new String[]{ AgentConfig.getCCRRootConfigDir(),
                                                 UplinkPath.DEFAULT_CONFIG_PATH, FILENAME } );
    try
    {
      if ( fromResource )
      {
        is = ClassLoader.getSystemResourceAsStream( location );
        if ( is == null )
          throw new FileNotFoundException( "Resource not found: " + location );
      }
      else
        is = new FileInputStream( location );

      KeyStore keyStore = KeyStore.getInstance( KEYSTORE_TYPE );
      keyStore.load( is, KEYSTORE_PASSWORD.toCharArray() );
      return keyStore;
    }
    catch ( IOException e )
    {
      throw new TrustedKeystoreException( "Unable to load the trusted keystore " + location, e );
    }
    catch ( GeneralSecurityException e )
    {
      throw new TrustedKeystoreException( "Unable to load the trusted keystore " + location, e );
    }
    finally
    {
      try { if ( is != null ) is.close(); }
      catch ( IOException e ) { ; }
    }
  }
}
