package oracle.sysman.ccr.collector.install;

import java.util.Vector;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 * AnonymousRegistrationPrincipal represents a completely anonymous registration
 */

public class AnonymousRegistrationPrincipal extends OCMRegistrationPrincipal
{
  /**
   * Changing this value stops instances serialized with the current one from being read back.
   */
  final static long serialVersionUID = 443119048280953835L;

  /**
   * Create an anonymous principal
   */
  public AnonymousRegistrationPrincipal()
  {
    // No base-class value is passed; this principal carries no state of its own.
    super(null);
  }

  /**
   * Return a vector containing the string that describes the registration
   * type for verbose mode
   */
  Vector verboseDisplay()
  {
    Vector vector = new Vector();

    // A single entry; unlike the email variant, there is no address line.
    vector.add(ConfigurationResponseInfo.s_msgBundle.getMessage(
        ConfigResponseMsgID.VERBOSE_REG_TYPE, false, new String[]
        { ConfigurationResponseInfo.s_msgBundle.getMessage(
            ConfigResponseMsgID.VERBOSE_REG_TYPE_ANON, false) }));
    return vector;
  }

  /**
   * Add the anon-specific configuration parameters for the given login
   * principal to the ocm configuration instance
   * 
   * @param ocmConfig
   *          the ocm configuration
   */
  void addConfigurationProperties(ConfigWriter ocmConfig, ConfigWriter dummy)
  {
    // Only the mode is written, and only to the first configuration; no address is recorded.
    ocmConfig.setProperty("ccr.registration_mode", "anon");
  }

  /**
   * validate the given login principal for correctness. At present, nothing to
   * validate
   */
  protected void validatePrincipal(EndPoint dummy1, NetworkConfiguration dummy2)
      throws NetworkException
  {
    // nothing to do
    return;
  }

}
