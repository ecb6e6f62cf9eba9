package oracle.sysman.ccr.common;

/**
 * Names one message: the bundle it lives in and its key there. The
 * *MsgID classes hold the ResourceIDs of their bundle as constants.
 */
public class ResourceID
{
  private String m_bundle;
  private String m_key;

  public ResourceID( String bundle, String key )
  {
    m_bundle = bundle;
    m_key = key;
  }

  /**
   * @return the base name of the bundle, as MessageBundle.getInstance takes it
   */
  public String getBundle()
  {
    return m_bundle;
  }

  /**
   * @return the key of the message in its bundle
   */
  public String getKey()
  {
    return m_key;
  }

  public String toString()
  {
    return m_bundle + ":" + m_key;
  }
}
