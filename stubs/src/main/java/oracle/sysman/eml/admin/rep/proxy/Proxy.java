// Stand-in for Grid Control's proxy settings, as kept in its repository
// (here the stand-in table mgmt_oms_proxy, see gcrepository/schema.sql).
package oracle.sysman.eml.admin.rep.proxy;

/**
 * A proxy the management server reaches the support server through.
 */
public class Proxy
{
  private String m_host;
  private int m_port;
  private String m_user;
  private String m_passwd;

  public Proxy(String host, int port, String user, String passwd)
  {
    m_host = host;
    m_port = port;
    m_user = user;
    m_passwd = passwd;
  }

  public String getHost()
  {
    return m_host;
  }

  public int getPort()
  {
    return m_port;
  }

  public String getProxyUser()
  {
    return m_user;
  }

  public String getProxyPasswd()
  {
    return m_passwd;
  }
}
