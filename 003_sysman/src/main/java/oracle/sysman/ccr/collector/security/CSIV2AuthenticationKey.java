package oracle.sysman.ccr.collector.security;

import java.util.Properties;

/**
 * A key persisted in version 2.0 of the registration file, which predates
 * the registration methods; such keys were always issued for a CSI. It is
 * only read, never written.
 */
public class CSIV2AuthenticationKey extends AuthenticationKey
{
  CSIV2AuthenticationKey(Properties props)
  throws UnregisteredException, AuthenticationFailure
  {
    initFromProps(props);

    validateKey();
  }

  protected String getKeyVersion()
  {
    return KEY_VERSION_V2;
  }

  String getRegistrationMethod()
  {
    return CSIAuthenticationKey.getRegistrationMethodConst();
  }
}
