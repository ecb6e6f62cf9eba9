/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config (see SiebelServer).
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

import java.util.Date;
import java.util.Map;

/**
 * A server component, read from the keys "comp.NAME.*" of the enterprise file.
 */
public class Component
{
    private String m_name;

    Component(String name)
    {
        m_name = name;
    }

    private String get(String key, String dflt)
    {
        return SiebelServer.getData().getProperty("comp." + m_name + "." + key, dflt);
    }

    public String getName()
    {
        return m_name;
    }

    public boolean isAvailable()
    {
        return Boolean.valueOf(get("available", "true")).booleanValue();
    }

    public Date getStartTime()
    {
        return new Date(Long.parseLong(get("starttime", "0")));
    }

    public Object getAttribute(String key)
    {
        return getAttributesMap().get(key);
    }

    public Map getAttributesMap()
    {
        return SiebelServer.list("comp." + m_name + ".attr.");
    }

    public int getMaxNumTasks()
    {
        return Integer.parseInt(get("maxtasks", "0"));
    }

    public int getNumTasks()
    {
        return Integer.parseInt(get("tasks", "0"));
    }

    public Statistic[] getStatistics()
    {
        return SiebelServer.statistics("comp." + m_name + ".stat.");
    }

    public void startup()
    {
        SiebelServer.change("comp." + m_name + ".available", "true", "start component " + m_name);
    }

    public void shutdown()
    {
        SiebelServer.change("comp." + m_name + ".available", "false", "stop component " + m_name);
    }

    public void pause()
    {
        SiebelServer.change("comp." + m_name + ".available", "false", "pause component " + m_name);
    }

    public void resume()
    {
        SiebelServer.change("comp." + m_name + ".available", "true", "resume component " + m_name);
    }
}
