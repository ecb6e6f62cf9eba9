/*
 * Holds the HTTP proxy settings while they are being edited. The constructor loads them from the
 * system configuration, the setters trim and check user input, and applyChanges stages the values
 * in the shared system config writer and then changes HTTPClient's process-wide proxy at once.
 * Whether a proxy and credentials are in use is inferred at load time from a non-empty host and
 * user. PageImpl.initialize must run before applyChanges, and PageImpl.save is what persists the
 * staged values.
 */
package oracle.sysman.ccr.impl;

import HTTPClient.AuthorizationInfo;
import HTTPClient.HTTPConnection;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;

public class ConnectionPageImpl extends PageImpl
{
  private MessageBundle s_bundle =
    MessageBundle.getInstance("oracle.sysman.ccr.impl.Impl");

  private boolean m_useProxy = false;
  private String m_proxyServer = "";
  private int m_proxyPort = 0;
  private boolean m_useCredentials = false;
  private String m_proxyUser = "";
  private String m_proxyPasswd = "";

  /**
   * Marks a port that is missing from the configuration; getProxyPort shows it as an empty string.
   */
  private static final int INVAL_PORT = -1;

  public ConnectionPageImpl()
  {
    loadCCRProperties();
  }

  private void loadCCRProperties()
  {
    Config collConfig = UplinkSystemConfig.getInstance();

    m_proxyServer = collConfig.getProperty("http.proxyHost", "");
    m_proxyPort = collConfig.getProperty("http.proxyPort", INVAL_PORT);
    m_proxyUser = collConfig.getProperty("http.proxyUser", "");
    m_proxyPasswd = collConfig.getProperty("http.proxyPassword", "");

    // Credentials are only switched on when a host is also present, so a stored user with no host
    // leaves both flags false.
    if (m_proxyServer.length() != 0) {
      m_useProxy = true;
      if (m_proxyUser.length() != 0)
        m_useCredentials = true;
    }
  }

  public boolean getUseProxy() { return m_useProxy; }

  public void setUseProxy(boolean useProxy)
  {
    m_useProxy = useProxy;
  }

  public String getProxyServer()
  {
    return m_proxyServer;
  }

  public void setProxyServer(String proxyServer) throws InvalValueException
  {
    proxyServer = proxyServer.trim();

    if (proxyServer.length() == 0)
    {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.PROXY_SERVER_ERR, false));
    }
    else
    {
      try
      {
        // A host name that does not resolve is rejected here through a name lookup, before any
        // value is stored.
        InetAddress.getByName(proxyServer);
      } catch (UnknownHostException uhe) {
        throw new InvalValueException(s_bundle.getMessage(ImplMsgID.RESOLVE_PROXY_ADDR_ERR, false, new String[] { proxyServer }));
      }

      m_proxyServer = proxyServer;
    }
  }

  public String getProxyPort()
  {
    if (m_proxyPort == INVAL_PORT) {
      return "";
    }
    return Integer.toString(m_proxyPort);
  }

  public void setProxyPort(String proxyPort) throws InvalValueException
  {
    int port = 0;

    proxyPort = proxyPort.trim();

    try
    {
      // Input is trimmed first, so " 8080 " gives 8080, while "80a" fails and raises the port
      // error.
      port = Integer.parseInt(proxyPort);
    } catch (NumberFormatException nfe) {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.PROXY_PORT_ERR, false));
    }

    // Zero passes this check, and there is no upper bound, so 70000 is stored as well.
    if (port < 0)
    {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.PROXY_PORT_NGTV_ERR, false));
    }
    else
    {
      m_proxyPort = port;
    }
  }

  public boolean getUseCredentials()
  {
    return m_useCredentials;
  }

  public void setUseCredentials(boolean useCredentials)
  {
    m_useCredentials = useCredentials;
  }

  public String getProxyUser()
  {
    return m_proxyUser;
  }

  public void setProxyUser(String proxyUser)
    throws InvalValueException
  {
    proxyUser = proxyUser.trim();

    if (proxyUser.length() == 0)
    {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.PROXY_USER_ERR, false));
    }

    m_proxyUser = proxyUser;
  }

  public void setProxyPasswd(String proxyPasswd) throws InvalValueException
  {
    proxyPasswd = proxyPasswd.trim();

    // Because of the trim, spaces at either end of a password are dropped, and a password made
    // only of spaces is rejected.
    if (proxyPasswd.length() == 0)
    {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.PROXY_PSWD_ERR, false));
    }

    m_proxyPasswd = proxyPasswd;
  }

  public void applyChanges()
  {
    if (m_useProxy) {
      systemConfigWriter.setProperty("http.proxyHost", m_proxyServer);

      systemConfigWriter.setProperty("http.proxyPort", Integer.toString(m_proxyPort));

      if (m_useCredentials)
      {
        systemConfigWriter.setProperty("http.proxyUser", m_proxyUser);

        // A new password drops the old seed, so that it is encrypted when saved
        if (!m_proxyPasswd.equals(systemConfigWriter.propertyValue("http.proxyPassword")))
          systemConfigWriter.removeProperty("ccr.proxypswd.seed");
        systemConfigWriter.setProperty("http.proxyPassword", m_proxyPasswd);
      }
      else
      {
        // Switching credentials off removes the stored user and password but keeps the proxy host
        // and port.
        systemConfigWriter.removeProperty("http.proxyUser");

        systemConfigWriter.removeProperty("http.proxyPassword");
      }

    }
    else
    {
      // Switching the proxy off removes all four proxy keys, whatever the credential flag says.
      systemConfigWriter.removeProperty("http.proxyHost");

      systemConfigWriter.removeProperty("http.proxyPort");

      systemConfigWriter.removeProperty("http.proxyUser");

      systemConfigWriter.removeProperty("http.proxyPassword");
    }

    // This runs whether or not save follows, so the running HTTPClient uses the new proxy even if
    // the values are never persisted.
    updateHTTPConnectionProxy();
  }

  private void updateHTTPConnectionProxy()
  {
    if (m_useProxy)
    {
      HTTPConnection.setProxyServer(m_proxyServer, m_proxyPort);

      // Clears the authorization info held in HTTPClient's default context, so credentials cached
      // for an earlier proxy are not sent to the new one.
      AuthorizationInfo.removeAuthorization(HTTPConnection.getDefaultContext());
    }
    else
    {
      // A null host with port 0 turns the proxy off for HTTPClient connections.
      HTTPConnection.setProxyServer(null, 0);
    }
  }
}
