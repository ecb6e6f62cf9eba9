/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

/**
 * A named run-time statistic of a server, a component group or a component.
 */
public class Statistic
{
    private String m_name;
    private String m_value;

    Statistic(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }
}
