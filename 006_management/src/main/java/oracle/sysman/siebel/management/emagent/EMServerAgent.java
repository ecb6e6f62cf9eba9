package oracle.sysman.siebel.management.emagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import oracle.sysman.siebel.management.serveraccess.objinterfaces.Component;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.ComponentGroup;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.SiebelServer;
import oracle.sysman.siebel.management.util.FileUtils;

/**
 * This class provides static agent-side methods, both for discovery of individual Siebel Servers/components
 * as well as for the management of Siebel servers and components.
 */

public class EMServerAgent extends EMAgent
{

	public static void main(String[] args)
	{
		Options opts = new Options(args);
		if (opts.isError())
		{
			System.err.println("Invalid arguments: " + opts.getError());
		}
		else
		{
			// In config-file mode the application XML is printed and the method returns. If that
			// fails, it falls through to command handling.
			if (opts.getAppConfig() != null)
			{
				try
				{
					Properties props = new Properties();
					props.put("configfile", opts.getAppConfig());
					props.put("filesystem:installdir", opts.getInstallDir());
					System.out.println(getApplicationData(props));
					return;
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			Properties base = opts.getProperties();
			String cmd = opts.getCommand();
			String components = opts.getComponent();
			if (cmd != null)
			{
				try
				{
					// Without a component list the command applies to the whole server.
					if (components == null)
					{
						handleServerCmd(base, cmd);
					}
					else
					{
						handleComponentCommand(base, cmd, components);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @param p Properties representing connection to server
	 * @param cmd Command to run on the components (start, stop, pause or resume)
	 * @param components Component names separated by '/'
	 * @throws Exception
	 */
	private static void handleComponentCommand(Properties p, String cmd,
												String components) throws Exception
	{
		SiebelServer s = getSiebelServer(p);
		Set compSet = getCompSet(components);
		// If the server is unavailable, nothing is done and nothing is reported.
		if (s.isAvailable())
		{
			Component[] comps = s.getComponents();
			for (int i = 0; i < comps.length; i++)
			{
				Component c = comps[i];
				// Matching ignores case because getCompSet stores lower-case names.
				String compName = c.getName().toLowerCase();
				if (compSet.contains(compName))
				{
					if (cmd.equalsIgnoreCase("start"))
					{
						c.startup();
					}
					else if (cmd.equalsIgnoreCase("stop"))
					{
						c.shutdown();
					}
					else if (cmd.equalsIgnoreCase("pause"))
					{
						c.pause();
					}
					else if (cmd.equalsIgnoreCase("resume"))
					{
						c.resume();
					}
					else
					{
						// An unknown command only exits with status 5 once a listed component is
						// found. If no component matches, it is silently ignored.
						System.err.println("Unknown command >" + cmd + "< !");
						System.exit(5);
					}
				}
			}
		}
	}

	/**
	 * @param p Properties representing connection to server
	 * @param cmd Command received to run on the server (start or stop)
	 * @throws Exception
	 */
	private static void handleServerCmd(Properties p, String cmd) throws Exception
	{
		if (cmd.equalsIgnoreCase("start"))
		{
			startServer(p);
		}
		else if (cmd.equalsIgnoreCase("stop"))
		{
			stopServer(p);
		}
		else
		{
			System.err.println("Unknown command >" + cmd + "< !");
			System.exit(5);
		}
	}

	/**
	 * @param components Component names separated by '/'
	 * @return Set of lower-case component names
	 */
	private static Set getCompSet(String components)
	{
		// "CompA/CompB" gives {"compa", "compb"}. Trailing empty names are dropped by split.
		String[] compNames = components.split("/");
		Set compSet = new HashSet();
		for (int i = 0; i < compNames.length; i++)
		{
			compSet.add(compNames[i].toLowerCase());
		}
		return compSet;
	}

	/**
	 * @param p Properties holding the config file name and install directory
	 * @return XML describing the application
	 * @throws Exception
	 */
	public static String getApplicationData(Properties p) throws Exception
	{
		String configFile = p.getProperty("configfile");
		String installDir = p.getProperty("filesystem:installdir");
		SiebelServer.getBinDirectory(installDir);
		String configDir = FileUtils.getFileLocation(installDir, configFile);
		// The file name is joined to its directory with the platform separator.
		configFile = configDir + System.getProperty("file.separator") + configFile;
		return getEntries(new File(configFile));
	}

	/**
	 * @param file Application config file
	 * @return XML describing the application
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static String getEntries(File file) throws FileNotFoundException,
														IOException
	{
		String line;
		String[] split;
		boolean isHI = false;
		String value;
		// This placeholder is kept when no ApplicationName line is found.
		String appName = "????";
		// Counts the two keys still wanted. Reading stops once it reaches zero, so a key seen
		// twice also ends the scan.
		int todo = 2;
		BufferedReader r = new BufferedReader(new FileReader(file));
		try
		{
		while ((line = r.readLine()) != null && todo > 0)
		{
			line = line.trim();
			if (line.startsWith("HighInteractivity"))
			{
				// A matched line must contain "=" followed by a value, otherwise split[1] throws.
				split = line.split("=");
				value = split[1].trim().toLowerCase();
				// Only "true" gives high interactivity; any other value means SI.
				isHI = Boolean.valueOf(value).booleanValue();
				todo--;
			}
			else if (line.startsWith("ApplicationName"))
			{
				split = line.split("=");
				value = split[1].trim();
				appName = value;
				todo--;
			}
		}
		}
		finally
		{
			r.close();
		}
		return getXML(appName, isHI);
	}

	/**
	 * @param appName Application name
	 * @param isHI Whether the application is high interactivity
	 * @return XML describing the application
	 */
	private static String getXML(String appName, boolean isHI)
	{
		StringBuffer result = new StringBuffer();
		result.append("<?xml version=\"1.0\" standalone=\"yes\"?>\n");
		result.append("<application name=\"" + appName + "\" type=\""
						+ ((isHI) ? "HI" : "SI") + "\">\n");
		result.append("</application>\n");
		return result.toString();
	}

	/**
	 * @param p Properties representing connection to server and component name
	 * @return "1" if the component is available, "0" otherwise
	 */
	public static String[][] isComponentAvailable(Properties p)
	{
		// The result is a 1x1 table holding "1" or "0", and defaults to "0".
		String[][] result = new String[1][1];
		result[0][0] = "0";
		String component = p.getProperty("SIEBEL_COMPNAME");
		ServerSnapshot snapshot;
		Component[] comps = null;
		try
		{
			snapshot = ServerSnapshot.getServerSnapshot(p);
			if (!snapshot.isAvailable())
				return result;
			comps = snapshot.getComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure taking the snapshot reports the component as unavailable.
			return result; // give up here, one failure ends it all
		}
		for (int i = 0; comps != null && i < comps.length; i++)
		{
			Component c = comps[i];
			// SIEBEL_COMPNAME must be set whenever components are returned.
			if (component.equalsIgnoreCase(c.getName()))
			{
				if (c.isAvailable())
					result[0][0] = "1";
				break; // found it, get out
			}
		}
		return result;
	}

	/**
	 * @param p Properties representing connection to server
	 * @throws Exception
	 */
	public static void stopServer(Properties p) throws Exception
	{
		SiebelServer s = getSiebelServer(p);
		s.shutdown();
	}

	/**
	 * @param p Properties representing connection to server
	 * @throws Exception
	 */
	public static void startServer(Properties p) throws Exception
	{
		SiebelServer s = getSiebelServer(p);
		s.startup();
	}

	public static String[][] isCompGroupAvailable(Properties p)
	{
		String[][] result = new String[1][1];
		result[0][0] = "0";
		String compgroup = p.getProperty("SIEBEL_COMPGROUP");
		try
		{
			SiebelServer s = getSiebelServer(p);
			if (s.isAvailable())
			{
				ComponentGroup[] g = s.getComponentGroups(compgroup);
				// Only the first returned group decides availability.
				if (g.length > 0 && g[0].isAvailable())
				{
					result[0][0] = "1";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	public static String[][] isServerAvailable(Properties p)
	{
		String[][] result = new String[1][1];
		result[0][0] = "0";
		try
		{
			SiebelServer myserver = getSiebelServer(p);
			if (myserver.isAvailable())
			{
				result[0][0] = "1";
			}
			else
			{
				result[0][0] = "0";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
}
