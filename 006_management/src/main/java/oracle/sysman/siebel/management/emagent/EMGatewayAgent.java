package oracle.sysman.siebel.management.emagent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.siebel.management.emagent.discovery.Discoverer;
import oracle.sysman.siebel.management.ocmconfigcollector.discovery.GatewayServerDiscoverer;
import oracle.sysman.siebel.management.emagent.discovery.RepositoryParser;
import oracle.sysman.siebel.management.emagent.discovery.SiebNSDatParser;
import oracle.sysman.siebel.management.emagent.discovery.SiebelCompGroup;
import oracle.sysman.siebel.management.emagent.discovery.SiebelComponent;
import oracle.sysman.siebel.management.emagent.discovery.SiebelEnterprise;
import oracle.sysman.siebel.management.emagent.discovery.SiebelServer;

import org.xml.sax.SAXException;

/**
 * This class encapsulates the agent-side functionality for Siebel Gateway Servers.
 * It gathers information about the topology of the Siebel enterprise which
 * this Gateway Server is managing and produces xml output for discovery.
 * All public methods are static.
 */
public class EMGatewayAgent extends EMAgent
{
	/**
	 * Created on the first generateDescription call and reused afterwards, so a later call with a
	 * different compdefs path still uses the first file's mappings.
	 */
	static ComponentProcessor proc = null;
	public static void main(String[] args)
	{
		Options opts = new Options(args, true);
		if (opts.isError())
		{
			System.err.println("Invalid arguments: " + opts.getError());
		}
		else
		{
			try
			{
				SiebelEnterprise oldEnt = null;
				if (opts.getTopologyFileName() != null)
				{
					File source = new File(opts.getTopologyFileName());
					// A previous topology file that cannot be read is only reported. Discovery
					// then goes on with oldEnt null, as if there had never been a discovery.
					try
					{
						oldEnt = constructEnterPrise(source);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				generateDescription(opts.getGateway(), opts.getEnterprise(), opts.getUser(),
									opts.getPassword(), opts.getXMLConfig(), oldEnt);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * @param sourceFile Previously written topology XML
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * @return Old Enterprise based on latest XML
	 */
	private static SiebelEnterprise constructEnterPrise(File sourceFile)
		throws ParserConfigurationException, SAXException, IOException
	{
		RepositoryParser rp = new RepositoryParser(sourceFile);
		SiebelEnterprise ent = rp.parseFile();
		return ent;
	}
	
	/**
	 * Generate an XML description of the Siebel Enterprise managed by
	 * the Gateway Server passed as a parameter.
	 * @param gateway The "<hostname>:<port>" name of the Siebel Gateway server
	 * @param enterprise Siebel Enterprise Name
	 * @param user Siebel User
	 * @param password Siebel Password
	 * @param compdefs Property file to map component types to component groups 
	 * and component classes.
	 * @param oldEnterprise Configuration from the last discovery,
	 * null if there was never a discovery
	 * @throws Exception
	 */
	
	public static void generateDescription(String gateway, String enterprise, String user,
											String password, String compdefs,
											SiebelEnterprise oldEnterprise) throws Exception
	{
		/** Properties sent to server, repeated for gateway, DBStore, Servers */
		Properties serverprops;
		Properties enterpriseprops;
		Properties gatewayprops;
		
		GatewayServerDiscoverer gdis = getDiscoverer(gateway);
		String binDir = gdis.getBinDir();
		String datFile = getSiebNSDatFile(gdis);
		SiebelEnterprise ent = getEnterprise(enterprise, datFile);
		// From here on the parsed name is used for every property and XML element, so a blank
		// argument still yields a named enterprise.
		enterprise = ent.getName(); // set enterprise name if they left it blank
		// Runs before anything is written. oldEnterprise may be null when there was no earlier
		// discovery.
		ent.compare(oldEnterprise);
		// The compdefs path is only read here, on the first call.
		if (proc == null)
			proc = new ComponentProcessor(new File(compdefs));
		serverprops = new Properties();
		/*
		 * Common properties which are copied into the gateway, server
		 * and DB store properties
		 */
		serverprops.put("SIEBEL_GATEWAY", gateway);
		serverprops.put("SIEBEL_ENTERPRISE", enterprise);
		serverprops.put("SIEBEL_USER", user);
		serverprops.put("SIEBEL_PASSWORD", password);
		// Taken before the gateway copy, so SIEBEL_NSBACKUP never reaches the DBStore. The DBStore
		// gets the gateway's bin directory instead.
		enterpriseprops = (Properties)serverprops.clone();
		enterpriseprops.put("SIEBEL_BINDIR", binDir);
		String filesystem = ent.getParam("filesystem");
		/*
		 * Go ahead and create the XML Writer and start creating the output file
		 */
		SiebelTopologyWriter writer = new SiebelXMLWriter(System.out);
		writer.writeHeader();
		writer.startEnterprise(enterprise, user, password);
		writer.writeParam("SIEBEL_DISCOVERY_STATE", ent.getStateString());
		/* Gateway specific properties */
		gatewayprops = (Properties)serverprops.clone();
		gatewayprops.put("SIEBEL_NSBACKUP", datFile);
		generateGateway(writer, gdis, gatewayprops);
		/* Get a list of servers that appear in the Siebel Enterprise */
		Map serverMap = ent.getServers();
		Iterator i = serverMap.keySet().iterator();
		while (i.hasNext())
		{
			String serverName = (String)i.next();
			SiebelServer s = (SiebelServer)serverMap.get(serverName);
			// Each server gets a fresh clone, so per-server entries such as host, bin dir and log
			// dir do not carry over to the next server.
			generateServer(writer, s, filesystem, (Properties)serverprops.clone());
		} /* servers */
		/* Now write the DBStore information */
		generateDBStore(writer, enterpriseprops, enterprise, ent.getParam("connect"), ent.getParam("tableowner"));
		writer.endEnterprise();
		writer.writeFooter();
	}
	/**
	 * Get a GatewayServerDiscoverer that allows for access to the Admin Directory
	 * which contains the siebns.dat file.
	 * @param gateway Gateway:port string or just gateway by itself
	 * @return GatewayServerDiscoverer
	 */
	public static GatewayServerDiscoverer getDiscoverer(String gateway)
	{
		// Only the port part of "<host>:<port>" is used to build the discoverer.
		GatewayServerDiscoverer gdis = new GatewayServerDiscoverer(GatewayServerDiscoverer.getPort(gateway));
		return gdis;
	}
	/**
	 * Get the name of the siebns.dat file by getting the administration directory
	 * from the discoverer.
	 * @param gdis A Discoverer that is Gateway Specific
	 * @return The name of the backup file out of the admin directory. May not exist!
	 * @throws Exception
	 */
	public static String getSiebNSDatFile(GatewayServerDiscoverer gdis) throws Exception
	{
		gdis.getInstallDir();
		String adminDir = gdis.getAdminDir();
		// adminDir is concatenated as is, so it must already end with a separator, e.g.
		// "/siebel/admin/" gives "/siebel/admin/siebns.dat".
		String datFile = adminDir + "siebns.dat";
		return datFile;
	}
	/**
	 * @param enterprise Enterprise name to look up
	 * @param datFile Path of the siebns.dat file
	 * @return The parsed enterprise
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws Exception
	 */
	public static SiebelEnterprise getEnterprise(String enterprise, String datFile)
		throws FileNotFoundException, IOException, Exception
	{
		/*
		 * Use parser/descriptor on siebns.dat contents to find the definition 
		 * of the enterprise and its servers.
		 */
		SiebNSDatParser p = new SiebNSDatParser();

		SiebelEnterprise ent = p.parseFile(datFile, enterprise);
		return ent;
	}
	/**
	 * Add info about the Gateway Server itself into the XML.
	 * This method is being passed a pre-built Discoverer for the particular Gateway Server
	 * which is being discovered.
	 * @param writer XML Writer
	 * @param gdis Gateway Discoverer
	 * @param props Previously built set of properties. This method adds some
	 * additional properties at the process level specific to the Gateway Server
	 * @throws Exception
	 */
	private static void generateGateway(SiebelTopologyWriter writer, Discoverer gdis, Properties props)
		throws Exception
	{
		Properties gatewayprops;
		gatewayprops = (Properties) props.clone();
		gatewayprops.put("SIEBEL_BINDIR", gdis.getBinDir());
		gatewayprops.put("filesystem:installdir", gdis.getInstallDir().getDir());
		String gateway = props.getProperty("SIEBEL_GATEWAY");
		// The port is parsed from the same gateway string that getDiscoverer used.
		gatewayprops.put("SIEBEL_PORT", Integer.toString(GatewayServerDiscoverer.getPort(gateway)));
		writer.startGateway(gateway);
		writer.writeProps(gatewayprops);
		/* Gateway does not get component information */
		writer.endGateway();
	}
	/**
	 * Write out the information about the Database Store
	 * @param writer XML Writer
	 * @param dbStoreProps A set of properties in which the information about the
	 * DBStore is stored.
	 * @param enterprise Enterprise name
	 * @param dataSource Database connect string
	 * @param tableOwner Database table owner
	 * @throws Exception
	 */
	private static void generateDBStore(SiebelTopologyWriter writer, Properties dbStoreProps, String enterprise,
										String dataSource, String tableOwner)
		throws Exception
	{
		writer.startDBStore(enterprise);
		/* Install dir is only written when present */
		String installDir = dbStoreProps.getProperty("filesystem:installdir");
		if (installDir != null)
			writer.writeParam("filesystem:installdir", installDir);
		writer.writeParam("SIEBEL_BINDIR", dbStoreProps.getProperty("SIEBEL_BINDIR"));
		writer.writeParam("SIEBEL_USER", dbStoreProps.getProperty("SIEBEL_USER"));
		writer.writeParam("SIEBEL_PASSWORD", dbStoreProps.getProperty("SIEBEL_PASSWORD"));
		writer.writeParam("SIEBEL_DB_CONNECTSTRING", dataSource);
		writer.writeParam("SIEBEL_DB_TABLEOWNER", tableOwner);
		writer.endDBStore();
	}
	/**
	 * Generate xml for an individual server. 
	 * @param writer XML stream writer
	 * @param s Siebel Server
	 * @param entFS Enterprise level File System Name. Used if the server has none
	 * @param props properties to use. Already includes enterprise properties
	 * @throws Exception
	 */
	private static void generateServer(SiebelTopologyWriter writer,
										SiebelServer s, String entFS, Properties props)
		throws Exception
	{
		String host;
		writer.startServer(s.getName());
		/* Look for filesystem in server. If not there use enterprise */
		String fileSystem = s.getParam("filesystem:filesystem");
		// If the server has no filesystem, entFS must not be null: Properties rejects a null value
		// with NullPointerException.
		if (fileSystem == null)
			props.put("filesystem:filesystem", entFS);
		else
			props.put("filesystem:filesystem", fileSystem);
		String installDir = s.getInstalldir();
		if (installDir != null)
		{
			props.put("filesystem:installdir", installDir);
		}
		// The bin dir is taken from the server parameter first, otherwise derived from the install
		// dir; with neither, SIEBEL_BINDIR is left out.
		String binDir = s.getParam("SIEBEL_BINDIR");
		if (binDir == null && installDir != null)
		{
			binDir = getBinDir(installDir);
		}
		if (binDir != null)
		{
			props.put("SIEBEL_BINDIR", binDir);
		}
		// Lookup order is filesystem:logdir, then logdir, then "<installdir>/log".
		String logDir = s.getParam("filesystem:logdir");
		if (logDir == null)
			logDir = s.getParam("logdir");
		if (logDir == null && installDir != null)
			logDir = getLogDir(installDir);
		if (logDir != null)
		{
			props.put("filesystem:logdir", logDir);
		}
		/* If server is not active host may be = target */
		host = s.getParam("host");
		if (host == null)
			host = s.getParam("target");
		if (host != null)
		{
			// This needs a full name with domain for OMS Target Discovery
			host = getFQDN(host);
			props.put("host", host);
		}
		props.put("SIEBEL_SERVER", s.getName());
		props.remove("SIEBEL_DISCOVERY_STATE");
		props.put("SIEBEL_DISCOVERY_STATE", s.getStateString());
		writer.writeProps(props);
		/* Write out non-required parameters. May or may not exist */
		printParam(writer, "dschartserver", s.getParam("dschartserver"));
		String version = s.getParam("version");
		/*
		 * Use the version parameter if set, otherwise the server's
		 * version attribute.
		 */
		if (version == null)
			version = s.getAttribute("version");
		if (version != null)
		{
			writer.writeParam("version", version);
		}
		/* Now deal with Component Groups, one at a time. */
		/*
		 * A component group in state 3 is always written. Otherwise it is
		 * skipped unless it is enabled in both the server and the enterprise.
		 */
		Iterator group_iter = s.getCompGroups().keySet().iterator();
		while (group_iter.hasNext())
		{
			String groupname = (String)group_iter.next();
			/* Get component group class. Skip if "excluded" */
			String compGroupClass = proc.getCompGroupType(groupname);
			if (compGroupClass.equalsIgnoreCase("excluded"))
				continue;
			/* OK, we got a group and it was not excluded */
			SiebelCompGroup server_cg = (SiebelCompGroup)s.getCompGroups().get(groupname);
			// ent_cg is only dereferenced when the server group is not in state 3. In that case
			// the parent enterprise must define a group of the same name, and the parent must be a
			// SiebelEnterprise.
			SiebelCompGroup ent_cg = (SiebelCompGroup)((SiebelEnterprise)s.getParent()).getCompGroups().get(
																											groupname);
			if (server_cg.getState() == 3
				|| (server_cg.isEnabled() && ent_cg.isEnabled()))
			{
				/* We put out this object */
				Properties groupprops = (Properties)props.clone();
				groupprops.put("SIEBEL_COMPGROUP", groupname);
				generateCompGroup(writer, server_cg, groupprops);
			}
		}
		/* All done with the server */
		writer.endServer();
	}
	
	private static String getFQDN(String host) throws Exception
	{
		InetAddress ia = InetAddress.getByName(host);
		return ia.getCanonicalHostName();
	}
	
	private static String getBinDir(String installDir)
	{
		// The separator follows the install dir: "/opt/siebsrvr" gives "/opt/siebsrvr/bin", and
		// "C:\sea\siebsrvr" gives "C:\sea\siebsrvr\bin".
		if (installDir.indexOf("/") >= 0)
			return installDir + "/bin";
		return installDir + "\\bin";
	}
	
	private static String getLogDir(String installDir)
	{
		if (installDir.indexOf("/") >= 0)
			return installDir + "/log";
		return installDir + "\\log";
	}
	
	private static void generateCompGroup(SiebelTopologyWriter writer,
											SiebelCompGroup compgroup, Properties groupprops)
		throws Exception
	{
		String compGroupName = compgroup.getName();
		writer.startCompGroup(compGroupName);
		// The group's own state is written first. The server state inherited through groupprops is
		// then removed, so writeProps does not write a second one. Components cloned from
		// groupprops inherit no state either.
		writer.writeParam("SIEBEL_DISCOVERY_STATE", compgroup.getStateString());
		groupprops.remove("SIEBEL_DISCOVERY_STATE");
		/* Pass on info we have gathered as properties (inherit) */
		writer.writeProps(groupprops);

		String compGroupClass = proc.getCompGroupType(compGroupName);
		if (!compGroupClass.equalsIgnoreCase("normal"))
		{
			writer.writeParam("SIEBEL_COMPCLASS", compGroupClass);
		}
		/*
		 * else we leave class blank and the server infers that class is normal
		 */

		Iterator comp_iter = compgroup.getComponents().keySet().iterator();
		while (comp_iter.hasNext())
		{
			String compname = (String)comp_iter.next();
			/* Look up the class of the component */
			String compClass = proc.getComponentType(compGroupName, compname);
			SiebelComponent c = (SiebelComponent)compgroup.getComponents().get(compname);
			/* Exclude disabled components not in state 3, and excluded classes */
			if (!(c.isEnabled() || c.getState() == 3)
				|| compClass.equalsIgnoreCase("excluded"))
				continue;
			/*
			 * With the run mode and type obtained we can write out
			 * the information for the component
			 */
			String runMode = c.getRunMode();
			String compType = c.getType();
			Properties compprops = (Properties)groupprops.clone();
			compprops.put("SIEBEL_COMPNAME", compname);
			writer.startComponent(compname);
			writer.writeParam("SIEBEL_DISCOVERY_STATE", c.getStateString());
			writer.writeProps(compprops);
			writer.writeParam("SIEBEL_RUNMODE", runMode);
			writer.writeParam("SIEBEL_COMPTYPE", compType);
			/* These are also parameter type things we want to discover */
			writer.writeParam("SIEBEL_APPNAME",
								c.getParam("CFGApplicationName".toLowerCase()));
			writer.writeParam("SIEBEL_HIGHINTERACTIVITY",
								c.getParam("HighInteractivity".toLowerCase()));
			// Add the component class if we have to
			if (!compClass.equalsIgnoreCase("normal"))
			{
				writer.writeParam("SIEBEL_COMPCLASS", compClass);
			}

			// Special Support for AppObjMgr
			if (compType != null && compType.equalsIgnoreCase("AppObjMgr"))
			{
				printParam(writer, "configfile", c.getParam("configfile"));
				printParam(writer, "actuatereportserverhost",
							c.getParam("actuatereportserverhost"));
			}
			writer.endComponent();
		}
		writer.endCompGroup();
	}
	/**
	 * Write out a parameter element, if it has a useful (not blank or 'CHANGE_ME') value
	 * @param writer XML Writer
	 * @param param Param Name
	 * @param value Param Value
	 * @throws Exception
	 */
	private static void printParam(SiebelTopologyWriter writer, String param, String value)
		throws Exception
	{
		// Null, empty and "CHANGE_ME" in any case are all skipped.
		if (value != null && !value.equalsIgnoreCase("CHANGE_ME") && value.length() > 0)
		{
			writer.writeParam(param, value);
		}
	}
}
