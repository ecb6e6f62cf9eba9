/*
 * Stand-in for the Siebel server access API: it serves the made-up enterprise of the properties
 * file named by the system property siebel.stub.config.
 */
package oracle.sysman.siebel.management.serveraccess.objinterfaces;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import oracle.sysman.siebel.management.serveraccess.ServerAdmin;

/**
 * One Siebel server. The enterprise file describes a single server with keys such as
 * <pre>
 * enterprise=siebel               server=srv1
 * server.available=true           server.version=8.1.1.11
 * comp.&lt;C&gt;.group=&lt;G&gt;          (one line per component C of group G)
 * comp.&lt;C&gt;.available, .starttime (epoch ms), .maxtasks, .tasks
 * comp.&lt;C&gt;.attr.&lt;KEY&gt;, comp.&lt;C&gt;.stat.&lt;NAME&gt;
 * proc.&lt;pid&gt;=&lt;C&gt;
 * list.server.&lt;COLUMN&gt;, list.compgroup.&lt;G&gt;.&lt;COLUMN&gt;   (rows of "list server", "list compgroup G")
 * stat.&lt;NAME&gt;, stat.for.compgroup.&lt;G&gt;.&lt;NAME&gt;          (server and group statistics)
 * </pre>
 * A server of another name or enterprise is unavailable. Starting and stopping change the state
 * held in memory and are reported on standard error.
 */
public class SiebelServer
{
    private static Properties s_data = null;

    private ServerAdmin m_admin;

    public SiebelServer(ServerAdmin admin)
    {
        m_admin = admin;
    }

    /**
     * The enterprise file, read on first use; without siebel.stub.config it is empty.
     */
    static synchronized Properties getData()
    {
        if (s_data == null)
        {
            s_data = new Properties();
            String file = System.getProperty("siebel.stub.config");
            if (file != null)
            {
                try
                {
                    InputStream in = new FileInputStream(file);
                    s_data.load(in);
                    in.close();
                }
                catch (IOException e)
                {
                    throw new IllegalStateException("Cannot read " + file + ": " + e.getMessage());
                }
            }
        }
        return s_data;
    }

    /**
     * The entries "prefix + NAME" whose NAME has no further dot, sorted by NAME.
     */
    static Map list(String prefix)
    {
        TreeMap result = new TreeMap();
        Iterator i = getData().keySet().iterator();
        while (i.hasNext())
        {
            String key = (String) i.next();
            if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) < 0)
            {
                result.put(key.substring(prefix.length()), getData().getProperty(key));
            }
        }
        return result;
    }

    static Statistic[] statistics(String prefix)
    {
        Map stats = list(prefix);
        Statistic[] result = new Statistic[stats.size()];
        Iterator i = stats.keySet().iterator();
        for (int n = 0; i.hasNext(); n++)
        {
            String name = (String) i.next();
            result[n] = new Statistic(name, (String) stats.get(name));
        }
        return result;
    }

    private static boolean matches(String key, String name)
    {
        String value = getData().getProperty(key);
        return value == null || value.equalsIgnoreCase(name);
    }

    public static String getBinDirectory(String installDir)
    {
        return installDir + "/bin";
    }

    public boolean isAvailable()
    {
        return matches("enterprise", m_admin.getEnterprise()) && matches("server", m_admin.getServer())
            && Boolean.valueOf(getData().getProperty("server.available", "true")).booleanValue();
    }

    public boolean is7xServer()
    {
        return getData().getProperty("server.version", "").startsWith("7");
    }

    public Component[] getComponents()
    {
        return getComponents(null, null);
    }

    /**
     * @param comp component name, or null for every component
     * @param group group name, or null for every group; names match in any case
     */
    public Component[] getComponents(String comp, String group)
    {
        ArrayList result = new ArrayList();
        Iterator keys = new TreeMap(getData()).keySet().iterator();
        while (keys.hasNext())
        {
            String key = (String) keys.next();
            if (!key.startsWith("comp.") || !key.endsWith(".group"))
            {
                continue;
            }
            String name = key.substring(5, key.length() - 6);
            if ((comp == null || comp.equalsIgnoreCase(name))
                && (group == null || group.equalsIgnoreCase(getData().getProperty(key))))
            {
                result.add(new Component(name));
            }
        }
        return (Component[]) result.toArray(new Component[0]);
    }

    /**
     * A group is there if one of its components is, and available if one of them is.
     */
    public ComponentGroup[] getComponentGroups(String group)
    {
        Component[] comps = getComponents(null, group);
        if (comps.length == 0)
        {
            return new ComponentGroup[0];
        }
        return new ComponentGroup[] { new ComponentGroup(comps) };
    }

    public Process[] getProcesses()
    {
        Map procs = list("proc.");
        Process[] result = new Process[procs.size()];
        Iterator i = procs.keySet().iterator();
        for (int n = 0; i.hasNext(); n++)
        {
            String pid = (String) i.next();
            result[n] = new Process((String) procs.get(pid), pid);
        }
        return result;
    }

    /**
     * Answers "list server" and "list compgroup G" with one row of String columns from the keys
     * "list.server.COLUMN" and "list.compgroup.G.COLUMN"; without such keys the table is empty.
     */
    public TabularData invoke(String cmd) throws OpenDataException
    {
        Map row = list(cmd.trim().replace(' ', '.') + ".");
        String[] names = (String[]) row.keySet().toArray(new String[0]);
        if (names.length == 0)
        {
            names = new String[] { cmd };
        }
        OpenType[] types = new OpenType[names.length];
        for (int n = 0; n < types.length; n++)
        {
            types[n] = SimpleType.STRING;
        }
        CompositeType rowType = new CompositeType("row", cmd, names, names, types);
        TabularDataSupport table = new TabularDataSupport(new TabularType("table", cmd, rowType, names));
        if (!row.isEmpty())
        {
            table.put(new CompositeDataSupport(rowType, names, row.values().toArray()));
        }
        return table;
    }

    public Statistic[] getStatistics()
    {
        return statistics("stat.");
    }

    /**
     * @param spec a qualifier such as " for compgroup G", read from "stat.for.compgroup.G.NAME"
     */
    public Statistic[] getStatistics(String spec)
    {
        return statistics("stat" + spec.replace(' ', '.') + ".");
    }

    public void startup()
    {
        change("server.available", "true", "start server " + m_admin.getServer());
    }

    public void shutdown()
    {
        change("server.available", "false", "stop server " + m_admin.getServer());
    }

    static void change(String key, String value, String what)
    {
        getData().setProperty(key, value);
        System.err.println("siebel stand-in: " + what);
    }
}
