package oracle.sysman.ccr.collector.install;

import java.util.Vector;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 * AnonymousMailRegistrationPrincipal represents an anonymous registration
 * that only carries an email address.
 */
public class AnonymousMailRegistrationPrincipal extends OCMRegistrationPrincipal
{

  /**
   * Stored as given, with no format check here; may be null.
   */
  private String m_strEmailAddress = null;

  /**
   * Create a principal for the given email address
   */
  public AnonymousMailRegistrationPrincipal(String strEmailAddress)
  {
    // No base-class value is passed; the email address is this principal's only state.
    super(null);
    m_strEmailAddress = strEmailAddress;
  }

  /**
   * validate the given login principal for correctness. For an anonymous
   * email registration, no validation is performed.
   * 
   * @param endPoint
   *          (IGNORED) the endpoint
   * @param netConfig
   *          (IGNORED) the network configuration
   */
  protected void validatePrincipal(EndPoint endPoint,
      NetworkConfiguration netConfig) throws NetworkException
  {
    // nothing to do
  }

  /**
   * Returns the address exactly as it was passed to the constructor.
   */
  protected String getEmailAddress()
  {
    return m_strEmailAddress;
  }

  /**
   * Add the registration mode and the email address of the given login
   * principal to the first configuration instance
   * 
   * @param repeaterConfig
   *          the configuration receiving the properties
   * @param systemConfig
   *          (IGNORED) the second configuration
   */
  void addConfigurationProperties(ConfigWriter repeaterConfig,
      ConfigWriter systemConfig)
  {
    // Both properties go to the first configuration only; the second one is never touched.
    repeaterConfig.setProperty("ccr.registration_mode", "anon");
    repeaterConfig.setProperty("ccr.metalink_email.address", m_strEmailAddress);
  }

  /**
   * Return a vector containing two strings that describe the login principal for
   * verbose mode: the registration type and the email address
   */
  Vector verboseDisplay()
  {
    Vector vector = new Vector();

    // Entry order is fixed: the registration type comes first, then the address.
    vector.add(ConfigurationResponseInfo.s_msgBundle.getMessage(
        ConfigResponseMsgID.VERBOSE_REG_TYPE, false, new String[]
        { ConfigurationResponseInfo.s_msgBundle.getMessage(
            ConfigResponseMsgID.VERBOSE_REG_TYPE_ANON, false) }));


    vector.add(ConfigurationResponseInfo.s_msgBundle.getMessage(
        ConfigResponseMsgID.VERBOSE_REG_MLID_VALUES, false, new String[]
        { getEmailAddress() }));
    return vector;
  }

}
