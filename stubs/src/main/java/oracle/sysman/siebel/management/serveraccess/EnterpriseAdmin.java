/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see objinterfaces.SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess;

/**
 * The connection to a Siebel enterprise through its gateway. The stand-in keeps nothing of it.
 */
public class EnterpriseAdmin
{
    public EnterpriseAdmin(String bindir, String gateway, String enterprise, Integer sessions,
                           Long timeout, String user, String password)
    {
    }
}
