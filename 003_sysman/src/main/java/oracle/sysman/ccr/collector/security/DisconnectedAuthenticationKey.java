package oracle.sysman.ccr.collector.security;

/**
 * Stands for the key in disconnected mode, where the collector does not
 * register and nothing is read from or written to the registration file.
 * Its key and GCID are empty.
 */
public class DisconnectedAuthenticationKey extends AuthenticationKey
{
  private static final String KEY_REGISTRATION_METHOD_VAL = "DISCONNECTED";

  protected String getKeyVersion()
  {
    return KEY_VERSION_V3;
  }

  String getRegistrationMethod()
  {
    return KEY_REGISTRATION_METHOD_VAL;
  }
}
