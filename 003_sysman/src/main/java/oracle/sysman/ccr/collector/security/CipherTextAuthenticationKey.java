package oracle.sysman.ccr.collector.security;

/**
 * Parent of the keys issued for a registration that was authenticated by a
 * cipher text (CSI or email). These keys are stored in the current key
 * version.
 */
public abstract class CipherTextAuthenticationKey extends AuthenticationKey
{
  protected String getKeyVersion()
  {
    return KEY_VERSION_V3;
  }
}
