package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

/**
 * Answers a proxy's request for authorization with a user and password given up front.
 */
public class EndPointAuthHandler implements AuthorizationPrompter
{
    private String m_user = null;
    private String m_password = null;

    /**
     * @param user the proxy user, or null
     * @param password the proxy password, or null
     */
    public EndPointAuthHandler(String user, String password)
    {
        m_user = user;
        m_password = password;
    }

    /**
     * @return the user and password, or null unless both were given
     */
    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy)
    {
        if (m_user == null || m_password == null)
            return null;
        return new NVPair(m_user, m_password);
    }
}
