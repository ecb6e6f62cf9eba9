/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see objinterfaces.SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess;

/**
 * The connection to one Siebel server of an enterprise through its gateway. The stand-in keeps
 * the enterprise and server names, which SiebelServer checks against its enterprise file.
 */
public class ServerAdmin
{
    private String m_enterprise;
    private String m_server;

    public ServerAdmin(String installdir, String gateway, String enterprise, String server,
                       Integer sessions, Long timeout, String user, String password)
    {
        m_enterprise = enterprise;
        m_server = server;
    }

    public String getEnterprise()
    {
        return m_enterprise;
    }

    public String getServer()
    {
        return m_server;
    }
}
