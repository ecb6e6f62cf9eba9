/*
 * Base of the registration keys: it reads and writes the registration properties file
 * config/default/uplinkreg.bin under the configuration home and holds the fields common to every
 * key. instantiate loads that file and picks a subclass from key.registration_method, and that
 * subclass's properties constructor restores the common fields through initFromProps, as
 * CSIAuthenticationKey's does. A new registration instead goes through setProperties, which builds
 * the property set from the server document, and then through persistKeyFile, which validates the
 * state and overwrites the file. Subclasses supply the version and method strings written with
 * each key and extend validateKey for their own fields. In disconnected mode no file is read.
 */
package oracle.sysman.ccr.collector.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;
import oracle.sysman.ccr.util.FileSpec;

public  abstract class AuthenticationKey
{

  /**
   * instantiate uses this version only for files with no recorded registration method, which it
   * restores as CSIV2AuthenticationKey.
   */
  static final String KEY_VERSION_V2 = "2.0";
  static final String KEY_VERSION_V3 = "3.0";
  static final String LIVELINK_REGISTRATION_STORE = "uplinkreg.bin";

  protected static final String KEY_VERSION       = "key.version";
  protected static final String KEY_STR = "key.value";
  protected static final String KEY_GCID = "key.id";
  protected static final String KEY_DATE = "key.registered";
  protected static final String KEY_REG_METHOD   = "key.registration_method";

  protected static final String KEY_UNIQUE_CSI = "key.registered_w_uniqueCSI";

  static final Logger s_log = Logger.getInstance(AuthenticationKey.class);

  /**
   * Pattern for the date written under key.registered: two-digit day, abbreviated month name,
   * four-digit year and 24-hour time.
   */
  static final SimpleDateFormat s_dateFormatRegistration = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

  private String  m_strKeyVersion     = "";
  private String  m_strClientKey      = "";
  private String  m_strGCID           = "";
  private String  m_strRegistrationDate  = null;
  /**
   * Defaults to true, but a key restored by initFromProps with no key.registered_w_uniqueCSI entry
   * ends up false.
   */
  private Boolean m_booleanUniqueCSI  = new Boolean(true);

  /**
   * Creates the key matching the registration method stored in the
   * registration file, or a disconnected key in disconnected mode.
   */
  public static AuthenticationKey instantiate() throws AuthenticationFailure
  {
    AuthenticationKey key = null;

    s_log.debug("AuthenticationKey ctor");

    // Disconnected mode never touches the registration file, so it works before any registration
    // exists.
    if (!Collector.isDisconnected())
    {
      // Throws UnregisteredException if the file does not exist.
      Properties propsClientKey = loadKeyFile();

      String strRegType = propsClientKey.getProperty(KEY_REG_METHOD);

      if (null != strRegType)
      {
        if (strRegType.equals(CSIAuthenticationKey.getRegistrationMethodConst()))
        {
          key = new CSIAuthenticationKey(propsClientKey);
        }
        else if (strRegType.equals(EmailAuthenticationKey.getRegistrationMethodConst()))
        {
          key = new EmailAuthenticationKey(propsClientKey);
        }
        else if (strRegType.equals(AnonAuthenticationKey.getRegistrationMethodConst()))
        {
          key = new AnonAuthenticationKey(propsClientKey);
        }
        else
        {
          throw new AuthenticationFailure("Unknown registration method - " +
              strRegType);
        }
      }
      else if (propsClientKey.getProperty(KEY_VERSION).equals(KEY_VERSION_V2))
      {
        key = new CSIV2AuthenticationKey(propsClientKey);
      }
    }
    else
    {
      s_log.debug(" in disconnected mode");
      key = new DisconnectedAuthenticationKey();
    }

    return key;
  }

  /**
   * Fills the common fields from the server's registration document, stamps the current time as
   * the registration date, and returns all six entries as properties for persistKeyFile.
   * Properties rejects null values, so the document's key and GCID must be non-null. Subclasses
   * override this, call super first, and add their own entries to the returned set.
   */
  protected Properties setProperties(RegistrationKeyDoc doc, RegistrationInfo regInfo)
  throws AuthenticationFailure
  {
    m_strClientKey = doc.getKey();
    m_strGCID = doc.getGCID();
    m_booleanUniqueCSI = doc.holdsUniqueCSI();
    m_strRegistrationDate = s_dateFormatRegistration.format(new Date());

    Properties propsClientKey = new Properties();

    propsClientKey.put(KEY_STR, m_strClientKey);

    propsClientKey.put(KEY_GCID, m_strGCID);
    propsClientKey.put(KEY_DATE, m_strRegistrationDate);
    // The version and method come from the subclass, so instantiate can later pick the same
    // subclass when it reads the file back.
    propsClientKey.put(KEY_VERSION, getKeyVersion());
    propsClientKey.put(KEY_REG_METHOD, getRegistrationMethod());
    propsClientKey.put(KEY_UNIQUE_CSI, m_booleanUniqueCSI.toString());

    return propsClientKey;
  }

  protected abstract String getKeyVersion();

  abstract String getRegistrationMethod();

  /**
   * Get the agent's opaque client key.
   *
   */
  public String getKey()
  {
    return m_strClientKey;
  }

  /**
   * Get GCID
   *
   */
  public String getGCID()
  {
    return m_strGCID;
  }

  /**
   * Indicates whether the registered configuration was accompanied
   * with a unique CSI or not.
   */
  public boolean holdsUniqueCSI()
  {
    return m_booleanUniqueCSI.booleanValue();
  }

  /**
   * Initialize the key state from the specified properties.
   *
   */
  protected void initFromProps( Properties props )
  throws UnregisteredException, AuthenticationFailure
  {

    m_strClientKey         = props.getProperty( KEY_STR );
    m_strGCID              = props.getProperty( KEY_GCID );
    m_strRegistrationDate  = props.getProperty( KEY_DATE );
    // new Boolean(String) is true only for "true", ignoring case; a missing entry gives false.
    m_booleanUniqueCSI     = new Boolean(props.getProperty(KEY_UNIQUE_CSI));

    s_log.debug("registration info: GCID:client_key:UniqueCSI" +
    m_strGCID + ":" + m_strClientKey + ":" + m_booleanUniqueCSI.toString());
  }

  /**
   * Reads the registration file in the Properties text format; the file path is built the same way
   * as in persistKeyFile, so both read and write the same file.
   */
  private static Properties loadKeyFile()
  throws UnregisteredException, AuthenticationFailure
  {
    Properties props = new Properties();

    String strPath = FileSpec.catfile(new String[] {
        Collector.getCCRConfigHome(),
        "config",
        "default",
        LIVELINK_REGISTRATION_STORE});

    FileInputStream fis = null;

    s_log.debug("reading authentication data from file " +
        strPath);

    try
    {
      fis = new FileInputStream(strPath);

      props.load( new BufferedInputStream(fis) );
    }
    catch (SecurityException ex)
    {
      throw new AuthenticationFailure("Unable to open Oracle Configuration Manager registration file",
          ex);
    }
    catch (FileNotFoundException ex)
    {
      throw new UnregisteredException();
    }
    catch (IOException ex)
    {
      throw new AuthenticationFailure("Unable to read Oracle Configuration Manager registration information",
          ex);
    }

    finally
    {
      if (null != fis)
      {
        try
        {
          fis.close();
        }
        catch( IOException ex ) {}
      }
    }

    return props;
  }

  protected void persistKeyFile(Properties props) throws AuthenticationFailure
  {
    // validate enough state to reconstitute registration
    validateKey();
    String strPath = FileSpec.catfile(new String[] {
        Collector.getCCRConfigHome(),
        "config",
        "default",
        LIVELINK_REGISTRATION_STORE});
    FileOutputStream fos = null;

    try
    {
      // Truncates any existing file, so the previous registration is replaced entirely by the
      // given properties.
      fos = new FileOutputStream(strPath);

      props.store(new BufferedOutputStream(fos ), "" );
    }
    catch( FileNotFoundException ex )
    {
      throw new AuthenticationFailure("Unable to persist the registration data",
          ex);
    }
    catch( SecurityException ex )
    {
      throw new AuthenticationFailure("Unable to persist the registration data",
          ex);
    }
    catch( IOException ex )
    {
      throw new AuthenticationFailure("Unable to persist the registration data",
          ex);
    }
    finally
    {
      if( null != fos )
      {
        try
        {
          fos.close();
        } catch( IOException ex ) {}
      }
    }

    s_log.debug("registration info (from XML): " +
        m_strGCID + ":" + m_strClientKey );

  }

  /**
   * Checks the fields in order and throws for the first one that is null. Subclasses override it
   * and call super first; because persistKeyFile calls it before writing, an override also decides
   * what may be written.
   */
  protected void  validateKey() throws AuthenticationFailure
  {
    if (null == m_strKeyVersion)
    {
      throw new  AuthenticationFailure("Incomplete registration. " +
          "Please register again. Keystate missing KeyID");
    }

    if (null == m_strClientKey)
    {
      throw new AuthenticationFailure("Incomplete registration. " +
          "Please register again. Keystate missing key");
    }

    if (null == m_strGCID)
    {
      throw new AuthenticationFailure("Incomplete registration. " +
          "Please register again. Keystate missing gcid");
    }
  }

}
