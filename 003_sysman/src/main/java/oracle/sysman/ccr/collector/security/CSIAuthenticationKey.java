/*
 * A registration key that adds a CSI, an MLID and a country code to the common key fields. The
 * package-private constructor restores a key chosen by AuthenticationKey.instantiate, turning the
 * stored country code back into its integer through CountryCodeMap and validating the result. The
 * public constructor builds properties from a new registration and persists them through the base
 * class, whose calls to setProperties and validateKey dispatch to this class's overrides.
 */
package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.collector.countryCodes.CountryCode;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.collector.countryCodes.NoSuchCountryCodeException;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

public class CSIAuthenticationKey extends CipherTextAuthenticationKey
{
  /**
   * Written as key.registration_method; instantiate compares the stored method against it to
   * choose this class.
   */
  private static final String KEY_REGISTRATION_METHOD_VAL = "CSI";
  private static final String KEY_REGISTRATION_CSI        = "key.registration.CSI";
  private static final String KEY_REGISTRATION_MLID       = "key.registration.CSI.metalinkId";
  private static final String KEY_REGISTRATION_COUNTRY    = "key.registration.CSI.countryCode";

  private String m_strCSI;
  private String m_strMLID;
  /**
   * -1 marks a missing code and fails validateKey.
   */
  private int m_nCountryCode;

  /**
   * Restores a CSI key from the persisted registration properties.
   */
  CSIAuthenticationKey(Properties props)
  throws UnregisteredException, AuthenticationFailure
  {

    // The base fields are read first, and the final validateKey checks both them and the CSI
    // fields.
    super.initFromProps(props);

    m_strCSI = props.getProperty(KEY_REGISTRATION_CSI);
    m_strMLID = props.getProperty(KEY_REGISTRATION_MLID);
    String countryCode = props.getProperty(KEY_REGISTRATION_COUNTRY);

    CountryCode code;
    try
    {
      // A country code that is missing from the file or unknown to the map ends construction with
      // AuthenticationFailure.
      code = CountryCodeMap.getInstance().getCountryCode(countryCode);
    }
    catch (NoSuchCountryCodeException ex)
    {
      throw new AuthenticationFailure("Invalid country code found.", ex);
    }
    catch (CountryCodeException ex)
    {
      throw new AuthenticationFailure("Invalid country code found.", ex);
    }

    m_nCountryCode = code.getValue();

    validateKey();

    return;
  }

  /**
   * Creates a CSI key from a new registration and persists it.
   */
  public CSIAuthenticationKey(RegistrationKeyDoc doc, CSIRegistrationInfo regInfo)
        throws AuthenticationFailure
  {

    // Calls this class's override, which fills the CSI fields that persistKeyFile's validation
    // then checks.
    Properties props = setProperties(doc, regInfo);

    persistKeyFile(props);

    return;
  }

  protected Properties setProperties(RegistrationKeyDoc doc, RegistrationInfo regInfo)
  throws AuthenticationFailure
  {
    // Throws ClassCastException if the registration info is not the CSI-specific type.
    CSIRegistrationInfo csiRegInfo = (CSIRegistrationInfo)regInfo;

    // The base entries are built first; the three CSI entries are then added to the same set.
    Properties props = super.setProperties(doc, regInfo);

    m_strCSI = csiRegInfo.getCSI();
    m_strMLID = csiRegInfo.getMLID();
    m_nCountryCode = csiRegInfo.getCountryCode();

    try
    {
      CountryCodeMap map = CountryCodeMap.getInstance();

      props.put(KEY_REGISTRATION_CSI, m_strCSI);
      props.put(KEY_REGISTRATION_MLID, m_strMLID);
      // Stores the map's form of the integer code; the properties constructor reads it back as a
      // string and resolves it with the map again.
      props.put(KEY_REGISTRATION_COUNTRY,
          map.getCountryCode(m_nCountryCode));
    }
    catch (CountryCodeException e)
    {
      throw new AuthenticationFailure("Failed to save registration information.",
          e);
    }

    return props;
  }

  protected void  validateKey() throws AuthenticationFailure
  {
    super.validateKey();

    if (null == m_strCSI)
    {
      throw new AuthenticationFailure("Incomplete registration. " +
          "Please register again. Keystate missing CSI");
    }

    if (null == m_strMLID)
    {
      throw new AuthenticationFailure("Incomplete registration. " +
          "Please register again. Keystate missing MetaLinkID");
    }

    if (-1 == m_nCountryCode)
    {
      throw new AuthenticationFailure("Incomplete registration. " +
          "Please register again. Keystate missing CountryCode");
    }
  }

  protected String getKeyVersion()
  {
    // Stored as key.version; since it is not 2.0, instantiate finds these keys through the method
    // entry rather than the version fallback.
    return KEY_VERSION_V3;
  }

  static String getRegistrationMethodConst()
  {
    return KEY_REGISTRATION_METHOD_VAL;
  }

  protected String getRegistrationMethod()
  {
    return getRegistrationMethodConst();
  }
}
