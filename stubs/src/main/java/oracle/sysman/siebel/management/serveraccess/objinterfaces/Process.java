/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

/**
 * An operating system process of a component, from a key "proc.PID=COMPONENT".
 */
public class Process
{
    private String m_component;
    private String m_pid;

    Process(String component, String pid)
    {
        m_component = component;
        m_pid = pid;
    }

    public String getComponentName()
    {
        return m_component;
    }

    public String getTaskProcessId()
    {
        return m_pid;
    }
}
