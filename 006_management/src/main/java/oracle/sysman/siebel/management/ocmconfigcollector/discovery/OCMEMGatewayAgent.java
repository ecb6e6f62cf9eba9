/*
 * Builds a Siebel topology description, either for a gateway or for a single server found among
 * Windows services, and emits it as Target and Property XML. When the search-server option is not
 * "yes", generateDescription walks every install directory that prefixes the Oracle home, writes
 * the gateway, then each enterprise parsed from the name-server data file, its servers, their
 * component groups and components, nesting start and end calls on one writer. Property sets are
 * cloned at each level, so a child adds keys without changing its parent's set. Two static fields
 * carry state between steps: buffOut, opened in generateDescription and closed in main's finally,
 * and agentOracleHome, set per matched install directory and read by generateServer. Otherwise
 * main runs sc.exe to list services and writes the one server whose binary path contains the
 * install directory.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.siebel.management.emagent.Options;
import oracle.sysman.siebel.management.emagent.SiebelNames;
import oracle.sysman.siebel.management.emagent.discovery.SiebNSDatParser;
import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

public class OCMEMGatewayAgent  implements SiebelNames
{
	/**
	 * Name of the file written under <logdir>/state/temp, next to the console output.
	 */
	static private String SIEBEL_OUTPUT_FILE = "siebel_config.cfg";

	/**
	 * Stays null on the service-search path, so the finally block in main only flushes and closes
	 * it after generateDescription has opened it.
	 */
	private static BufferedOutputStream buffOut = null;
	/**
	 * Holds the install directory being processed; it must be set before generateServer runs,
	 * which copies it into every server's properties as agentOracleHome.
	 */
	private static String agentOracleHome = null;

	public static void main(String[] args)
	{
		// Get the command line options
		Options opts = new Options(args, true);

		try
		{
			// Any value other than exactly "yes", case included, takes the gateway branch.
			if (!opts.getSearchServer().equals("yes"))
			{
				String sTemp;
				sTemp = opts.getLogDir();
				String configFile = sTemp;
				sTemp = opts.getOracleHome();
				String oraHome = sTemp;
				sTemp = opts.getServer();
				String host = sTemp;

				generateDescription(oraHome, configFile, host);
			}
			else
			{
				// The Windows directory is used to build the full path to sc.exe in both helper
				// methods.
				String l_windir = System.getProperty("windir");
				ArrayList serviceNames = getServiceNames(l_windir);
				// The install directory is lowercased here and again inside getServerName, so the
				// path match ignores case.
				String serverName = getServerName(serviceNames, opts.getInstallDir().toLowerCase(),l_windir);

				// A null or empty name means no service's binary path matched, and nothing is
				// written.
				if (serverName != null && !"".equals(serverName))
				{
					// This writer has no file stream, so the server Target goes to standard output
					// only.
					OCMSiebelXMLWriter writer = new OCMSiebelXMLWriter(System.out);
					writer.startServer(serverName);
					Properties props = new Properties();
					props.put("filesystem:installdir", opts.getInstallDir());
					writer.writeProps(props);
					writer.endServer();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs after success or failure, so a partly written config file is still flushed and
			// closed.
			if (buffOut != null)
			{
				try
				{
					buffOut.flush();
					buffOut.close();
				}
				catch (Exception ex)
				{

				}
			}
		}
	}

	/**
	 * Opens the output file, then for each matching install directory writes the gateway and every
	 * enterprise found in that directory's data file.
	 */
	public static void generateDescription(String oracleHome, String configFile, String host) throws Exception
	{
		GatewayServerDiscoverer gdis = getDiscoverer();
		String[] installDirs = gdis.getInstallDirectories();

		String pathSep = System.getProperty("file.separator");
		// For example, a log directory of /var/log on Unix gives
		// /var/log/state/temp/siebel_config.cfg.
		String filePath = configFile + pathSep + "state" + pathSep + "temp" + pathSep + SIEBEL_OUTPUT_FILE;
		buffOut = new BufferedOutputStream(new FileOutputStream(filePath));
		OCMSiebelXMLWriter writer = new OCMSiebelXMLWriter(System.out, buffOut);
		writer.writeHeader();


		for (int i = 0; i < installDirs.length; i++)
		{
			String dir = installDirs[i];
			// Prefix match: an Oracle home of /u01/siebel/gtwy/agent selects the install directory
			// /u01/siebel/gtwy; if several directories are prefixes, each is processed and
			// agentOracleHome ends as the last one.
			if (oracleHome.startsWith(dir))
			{
				agentOracleHome = dir;
				String file = GatewayServerDiscoverer.getDataFile(dir);

				Properties gatewayprops = new Properties();
				gatewayprops.put("SIEBEL_GATEWAY", getHostname());

				String port = (Integer.toString(GatewayDirectoryChecker.getGatewayPort(dir)));
				gatewayprops.put("SIEBEL_PORT", port);

				// Cloned before the install-directory keys are added, so enterprise and server
				// properties start with only SIEBEL_GATEWAY and SIEBEL_PORT.
				Properties enterpriseprops = (Properties) gatewayprops.clone();

				gatewayprops.put("filesystem:installdir", dir);
				gatewayprops.put("OcmProxyOracleHome", dir);
				gatewayprops.put("host", getHostname());

				generateGateway(writer, gatewayprops);

				SiebNSDatParser parser = new SiebNSDatParser();
				// A fresh parser is used to read each enterprise from the same file.
				String enterprises[] = parser.getEnterpriseNames(file);

				for (int j = 0; j < enterprises.length; j++)
				{
					String name = enterprises[j];
					SiebNSDatParser entparser = new SiebNSDatParser();
					SiebelEnterprise ent = entparser.parseFile(file, name);
					generateEnterprise(writer, ent, enterpriseprops, name, dir, host);
				}
			}

		}
		writer.writeFooter();
	}

	private static void generateEnterprise(OCMSiebelXMLWriter writer, SiebelEnterprise ent, Properties enterpriseprops,
			String enterprise, String installDir, String host) throws Exception
	{
		// Taken before host and OcmProxyOracleHome are added below, so servers get
		// SIEBEL_ENTERPRISE but not those two keys from the enterprise.
		Properties serverprops = (Properties) enterpriseprops.clone();

		serverprops.put("SIEBEL_ENTERPRISE", enterprise);
		// User and password are null, which writeParam prints as the text "null".
		writer.startEnterprise(enterprise, null, null);
		// These puts change the caller's shared enterpriseprops, overwriting the same keys for
		// each enterprise.
		enterpriseprops.put("host", getHostname());
		enterpriseprops.put("OcmProxyOracleHome", installDir);
		writer.writeProps(enterpriseprops);
		writer.writeOCMParams(ent.getParameters());
		writer.writeOCMParams(ent.getAttributes());
		writer.endEnterprise();

		Map serverMap = ent.getServers();
		Iterator i = serverMap.keySet().iterator();
		while (i.hasNext())
		{
			String serverName = (String) i.next();
			SiebelServer s = (SiebelServer) serverMap.get(serverName);

			// Each server gets its own clone, so keys set for one server do not carry over to the
			// next.
			generateServer(writer, s, (Properties) serverprops.clone(), host);
		}
	}

	public static GatewayServerDiscoverer getDiscoverer()
	{
		GatewayServerDiscoverer gdis = new GatewayServerDiscoverer(-1);
		return gdis;
	}

	public static SiebelEnterprise getEnterprise(String enterprise, String datFile) throws FileNotFoundException,
			IOException, Exception
	{
		SiebNSDatParser p = new SiebNSDatParser();
		SiebelEnterprise ent = p.parseFile(datFile, enterprise);
		return ent;
	}

	/**
	 * Generates an XML description of the Gateway server topology.
	 * 
	 * @param writer
	 *            The TopologyWriter for writing the topology XML.
	 */

	private static void generateGateway(OCMSiebelXMLWriter writer, Properties props) throws Exception
	{
		// The clone lets SIEBEL_PORT be replaced by the port looked up for the gateway host
		// without altering the caller's properties.
		Properties gatewayprops = (Properties) props.clone();
		String gateway = props.getProperty("SIEBEL_GATEWAY");

		gatewayprops.put("SIEBEL_PORT", Integer.toString(GatewayServerDiscoverer.getPort(gateway)));

		writer.startGateway(gateway);
		writer.writeProps(gatewayprops);
		writer.endGateway();
	}

	private static void generateServer(OCMSiebelXMLWriter writer, SiebelServer s, Properties props, String hostName)
			throws Exception
	{
		// Server host comes from the host parameter, else target, and is resolved to a fully
		// qualified name that overrides the inherited host key.
		String host = s.getParam("host");
		if (host == null)
		{
			host = s.getParam("target");
		}
		if (host != null)
		{
			host = getFQDN(host);
			props.put("host", host);
		}

		// ON_HOST uses the host passed in from the command line, not the server's own host
		// parameter.
		hostName = getFQDN(hostName);
		writer.startServer(s.getName(), hostName);
		props.put("agentOracleHome", agentOracleHome);
		String installDir = s.getInstalldir();
		if (installDir != null)
		{
			props.put("filesystem:installdir", installDir);
			// OcmProxyOracleHome is lowercased while filesystem:installdir keeps the original
			// case.
			props.put("OcmProxyOracleHome", installDir.toLowerCase() );
		}
		String binDir = s.getParam("SIEBEL_BINDIR");
		// When no bin directory is given it is derived from the install directory, e.g.
		// /opt/siebel gives /opt/siebel/bin and C:\siebel gives C:\siebel\bin.
		if (binDir == null && installDir != null)
		{
			binDir = getBinDir(installDir);
		}
		if (binDir != null)
		{
			props.put("SIEBEL_BINDIR", binDir);
		}
		// Log directory is taken from filesystem:logdir, then logdir, then derived as installDir
		// plus log.
		String logDir = s.getParam("filesystem:logdir");
		if (logDir == null)
		{
			logDir = s.getParam("logdir");
		}
		if (logDir == null && installDir != null)
		{
			logDir = getLogDir(installDir);
		}
		if (logDir != null)
		{
			props.put("filesystem:logdir", logDir);
		}
		props.put("SIEBEL_SERVER", s.getName());

		props.remove("SIEBEL_DISCOVERY_STATE");
		props.put("SIEBEL_DISCOVERY_STATE", s.getStateString());

		writer.writeProps(props);

		// printParam drops a null, empty or CHANGE_ME value instead of writing it.
		printParam(writer, "dschartserver", s.getParam("dschartserver"));

		String version = s.getParam("version");
		if (version == null)
		{
			version = s.getAttribute("version");
		}
		if (version != null)

		{
			writer.writeParam("version", version);
		}
		Map tempMap = s.getParameters();
		// The host key is dropped so the raw parameter is not written after the resolved host
		// already written from props.
		tempMap.remove("host");
		writer.writeOCMParams(tempMap);
		writer.endServer();

		// Only component groups that are enabled on both server and enterprise, or in state 3, are written
		Iterator group_iter = s.getCompGroups().keySet().iterator();
		while (group_iter.hasNext())
		{
			String groupname = (String) group_iter.next();
			SiebelCompGroup server_cg = (SiebelCompGroup) s.getCompGroups().get(groupname);
			// The enterprise's group with the same name is looked up through the server's parent;
			// its enabled flag is only read when the server group's state is not 3.
			SiebelCompGroup ent_cg = (SiebelCompGroup) ((SiebelEnterprise) s.getParent()).getCompGroups().get(groupname);

			if (server_cg.getState() == 3 || (server_cg.isEnabled() && ent_cg.isEnabled()))
			{
				// Each group gets its own clone so SIEBEL_COMPGROUP does not leak to the next
				// group or back into the server properties.
				Properties groupprops = (Properties) props.clone();
				groupprops.put("SIEBEL_COMPGROUP", groupname);
				generateCompGroup(writer, server_cg, groupprops, hostName);
			}
		}
	}

	private static String getHostname() throws Exception
	{
		return getFQDN(InetAddress.getLocalHost().getHostName());
	}

	private static String getFQDN(String host) throws Exception
	{
		// Name lookup can throw, and the exception propagates out through every generate method to
		// main.
		InetAddress ia = InetAddress.getByName(host);
		return ia.getCanonicalHostName();
	}

	private static String getBinDir(String installDir)
	{
		// Any forward slash in the path selects Unix separators; otherwise a backslash is used.
		if (installDir.indexOf("/") >= 0)
		{
			return installDir + "/bin";
		}
		return installDir + "\\bin";
	}

	private static String getLogDir(String installDir)
	{
		if (installDir.indexOf("/") >= 0)
		{
			return installDir + "/log";
		}
		return installDir + "\\log";
	}

	/**
	 * Generates an XML description of a Siebel component group.
	 * 
	 * @param writer
	 *            The TopologyWriter for writing the topology XML.
	 */
	private static void generateCompGroup(OCMSiebelXMLWriter writer, SiebelCompGroup compgroup, Properties groupprops,
			String onHost) throws Exception
	{
		String compGroupName = compgroup.getName();
		String host = (String) groupprops.get("host");
		writer.startCompGroup(compGroupName, onHost);

		writer.writeProps(groupprops);
		writer.writeOCMParams(compgroup.getParameters());
		writer.endCompGroup();

		Iterator comp_iter = compgroup.getComponents().keySet().iterator();
		while (comp_iter.hasNext())
		{
			String compname = (String) comp_iter.next();
			SiebelComponent c = (SiebelComponent) compgroup.getComponents().get(compname);
			// A component is written when it is enabled or its state is 3, regardless of the
			// group's flags.
			if (c.isEnabled() || c.getState() == 3)
			{
				String runMode = c.getRunMode();
				String compType = c.getType();
				Properties compprops = (Properties) groupprops.clone();
				compprops.put("SIEBEL_COMPNAME", compname);
				writer.startComponent(compname, onHost);
				writer.writeParam("SIEBEL_DISCOVERY_STATE", c.getStateString());
				writer.writeProps(compprops);
				writer.writeParam("SIEBEL_RUNMODE", runMode);
				writer.writeParam("SIEBEL_COMPTYPE", compType);
				// Parameter keys are looked up in lowercase, so these read cfgapplicationname and
				// highinteractivity.
				writer.writeParam("SIEBEL_APPNAME", c.getParam("CFGApplicationName".toLowerCase()));
				writer.writeParam("SIEBEL_HIGHINTERACTIVITY", c.getParam("HighInteractivity".toLowerCase()));
				if (compType != null && compType.equalsIgnoreCase("AppObjMgr"))
				{
					printParam(writer, "configfile", c.getParam("configfile"));
					printParam(writer, "actuatereportserverhost", c.getParam("actuatereportserverhost"));
				}
				writer.writeOCMParams(c.getParameters());
				writer.endComponent();
			}
		}
	}

	private static void printParam(OCMSiebelXMLWriter writer, String param, String value) throws Exception
	{
		// The null check comes first so the later calls never run on a null value.
		if (value != null && !value.equalsIgnoreCase("CHANGE_ME") && value.length() > 0)
		{
			writer.writeParam(param, value);
		}
	}

	/* This method executes the "sc query state= all" command and parses the output
	 * in order to get the different service names.
	 * The SERVICE_NAME entries in the output identify the services that are associated
	 * with the given machine. All the service names identified in the output are stored inside an ArrayList
	 * which is returned.
	 */
	private static ArrayList getServiceNames(String l_windir)
	{
		ArrayList serviceNames = new ArrayList();
		;
		try
		{
			// Runtime.exec splits the command on whitespace, so state= and all reach sc as
			// separate arguments.
			Process p = Runtime.getRuntime().exec(l_windir + "\\system32\\" + "sc query state= all");
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String obj = null;
			while ((obj = input.readLine()) != null)
			{
				if (obj.startsWith("SERVICE_NAME"))
				{
					// A line like "SERVICE_NAME: foo" splits on colons; the first token is dropped
					// and the rest, " foo" with its leading space, is added.
					StringTokenizer tokens = new StringTokenizer(obj, ":");
					int i = 0;
					while (tokens.hasMoreTokens())
					{
						if (i == 0)
						{
							tokens.nextToken();
							i++;
						}
						else
						{
							serviceNames.add(tokens.nextToken());
						}
					}
				}
			}
			input.close();
			// On an exception the names gathered so far are still returned.
			return serviceNames;
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
		return serviceNames;
	}

	/* This method takes all the service names as input (the ArrayList) together with the "installDir".
	 * The "BINARY_PATH_NAME" line is extracted from the service properties using the "sc qc" command.
	 * That line is then parsed to extract the value of "-s" (server name) and the value associated with BINARY_PATH_NAME.
	 * Then the value of BINARY_PATH_NAME is matched against the installDir. If the installDir
	 * matches the path name, the extracted server name is returned.
	 */
	private static String getServerName(ArrayList serviceNames, String installDir, String l_windir)
	{
		String line = null;
		String output = null;
		boolean found = false;

		try
		{
			for (int i = 0; i < serviceNames.size(); i++)
			{
				String serviceName = (String) serviceNames.get(i);

				Process p = Runtime.getRuntime().exec(
						l_windir + "\\system32\\" + "sc.exe qc " + serviceName);
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

				// Once found is set, each later service has only one line read before its loop
				// ends, so output keeps the first match.
				while ((line = input.readLine()) != null && !found)
				{
					int endIndex, l_length,  beginIndex;

					l_length = 0;

					// A result greater than zero needs the label to start after column zero, as in
					// sc's indented output.
					if (line.indexOf("BINARY_PATH_NAME") > 0)
					{
						// l_length is the length of the text before the first colon, so the
						// substring starts after that colon and keeps a drive letter's colon in
						// the path.
						StringTokenizer tokens = new StringTokenizer(line, ":");
						for (int j = 0; tokens.hasMoreTokens() && j == 0; j++)
						{
							l_length = tokens.nextToken().length();
						}

						String l_tempInstallDir = line.substring(l_length + 1,
								line.length());

						if (l_tempInstallDir.toLowerCase().indexOf(
								installDir.toLowerCase()) >= 0)
						{
							// The name starts three characters after the last -s and runs to the
							// next space, e.g. "-s srv1 -a" gives srv1.
							beginIndex = line.lastIndexOf("-s");
	
							// continue moves on to the next output line of the same service
							// without setting found.
							if (beginIndex == -1)
								continue;
							endIndex = line.indexOf(" ", (beginIndex + 3));
							if (endIndex == -1)
								continue;
							output = line.substring(beginIndex + 3, endIndex);
						
							found = true;
						}
					}
				}
				input.close();
			}
			return output;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return output;
	}
	
	
	


}
