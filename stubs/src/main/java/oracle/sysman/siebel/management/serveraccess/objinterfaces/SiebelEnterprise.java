/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

import oracle.sysman.siebel.management.serveraccess.EnterpriseAdmin;

/**
 * A Siebel enterprise, reached through its admin connection.
 */
public class SiebelEnterprise
{
    public SiebelEnterprise(EnterpriseAdmin admin)
    {
    }
}
