package oracle.sysman.ccr.collector.cmd;

/**
 * Registration whose credentials were authenticated by the server beforehand;
 * the server's cipher text stands for them when the installation is
 * registered.
 */
public abstract class CipherTextRegistrationInfo extends RegistrationInfo
{
  /** Cipher text returned by the server when the credentials were authenticated. */
  private String m_strCipherText;

  CipherTextRegistrationInfo(String strCipherText)
  {
    m_strCipherText = strCipherText;
  }

  /**
   * @return the cipher text needed to perform registration operations
   */
  public String getCipherText()
  {
    return m_strCipherText;
  }
}
