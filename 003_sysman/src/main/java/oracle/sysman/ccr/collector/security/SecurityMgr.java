package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Holds the registration key of this installation for the life of the JVM.
 * The key is read from the registration file on first use; a new
 * registration replaces it through setAuthenticationKey.
 */
public class SecurityMgr
{
  private static final Logger s_log = Logger.getInstance(SecurityMgr.class);

  private static SecurityMgr s_instance = new SecurityMgr();

  private AuthenticationKey m_key = null;

  public static SecurityMgr getInstance()
  {
    return s_instance;
  }

  /**
   * Returns the registration key, reading it on the first call.
   *
   * @exception AuthenticationFailure the key could not be read, or there is
   *            none (UnregisteredException)
   */
  public synchronized AuthenticationKey getAuthenticationKey()
  throws AuthenticationFailure
  {
    if (null == m_key)
    {
      m_key = AuthenticationKey.instantiate();
    }

    return m_key;
  }

  /**
   * Replaces the key held, e.g. after a new registration.
   */
  public synchronized void setAuthenticationKey(AuthenticationKey key)
  {
    m_key = key;
  }

  /**
   * @return the opaque key issued at registration, or null if there is no
   *         usable key
   */
  public String getAuthenticationKeyString()
  {
    AuthenticationKey key = getKeyOrNull();

    return (null == key) ? null : key.getKey();
  }

  /**
   * @return the customer organisation id (GCID) issued at registration, or
   *         null if there is no usable key
   */
  public String getCustomerOrgId()
  {
    AuthenticationKey key = getKeyOrNull();

    return (null == key) ? null : key.getGCID();
  }

  private AuthenticationKey getKeyOrNull()
  {
    try
    {
      return getAuthenticationKey();
    }
    catch (AuthenticationFailure ex)
    {
      s_log.error(ex);
      return null;
    }
  }
}
