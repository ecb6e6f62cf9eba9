package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.EmailRegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * The key of a registration authenticated by an email address and its
 * password.
 */
public class EmailAuthenticationKey extends CipherTextAuthenticationKey
{
  private static final String KEY_REGISTRATION_METHOD_VAL = "EMAIL";

  /**
   * Restores an email key from the persisted registration properties.
   */
  EmailAuthenticationKey(Properties props)
  throws UnregisteredException, AuthenticationFailure
  {
    initFromProps(props);

    validateKey();
  }

  /**
   * Creates an email key from a new registration and persists it.
   */
  public EmailAuthenticationKey(RegistrationKeyDoc doc, EmailRegistrationInfo regInfo)
        throws AuthenticationFailure
  {
    persistKeyFile(setProperties(doc, regInfo));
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
