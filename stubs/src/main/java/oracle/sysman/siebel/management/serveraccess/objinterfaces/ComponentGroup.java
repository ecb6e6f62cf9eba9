/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

/**
 * A component group, made of the components whose "comp.NAME.group" names it.
 */
public class ComponentGroup
{
    private Component[] m_components;

    ComponentGroup(Component[] components)
    {
        m_components = components;
    }

    /**
     * A group is available while one of its components is.
     */
    public boolean isAvailable()
    {
        for (int i = 0; i < m_components.length; i++)
        {
            if (m_components[i].isAvailable())
            {
                return true;
            }
        }
        return false;
    }
}
