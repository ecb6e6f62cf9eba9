package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.AnonRegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * The key of an anonymous registration.
 */
public class AnonAuthenticationKey extends AuthenticationKey
{
  private static final String KEY_REGISTRATION_METHOD_VAL = "ANON";

  /**
   * Restores an anonymous key from the persisted registration properties.
   */
  AnonAuthenticationKey(Properties props)
  throws UnregisteredException, AuthenticationFailure
  {
    initFromProps(props);

    validateKey();
  }

  /**
   * Creates an anonymous key from a new registration and persists it.
   */
  public AnonAuthenticationKey(RegistrationKeyDoc doc, AnonRegistrationInfo regInfo)
        throws AuthenticationFailure
  {
    persistKeyFile(setProperties(doc, regInfo));
  }

  protected String getKeyVersion()
  {
    return KEY_VERSION_V3;
  }

  static String getRegistrationMethodConst()
  {
    return KEY_REGISTRATION_METHOD_VAL;
  }

  String getRegistrationMethod()
  {
    return getRegistrationMethodConst();
  }
}
