/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

/**
 * An application of a Siebel web server: one section of eapps.cfg and the component it connects
 * to.
 */
public class SiebelApplication
{
    private String m_name;
    private String m_type;
    private String m_category;
    private String m_uri;
    private String m_protocol;
    private String m_componentName;

    public SiebelApplication(String name, String type, String category, String uri,
                             String protocol, String componentName)
    {
        m_name = name;
        m_type = type;
        m_category = category;
        m_uri = uri;
        m_protocol = protocol;
        m_componentName = componentName;
    }

    public String getAppName()
    {
        return m_name;
    }

    public String getAppType()
    {
        return m_type;
    }

    public String getAppCategory()
    {
        return m_category;
    }

    public String getAppUri()
    {
        return m_uri;
    }

    public String getComponentName()
    {
        return m_componentName;
    }
}
