/*
 * Discovers a Siebel web server and prints an XML description of it and its applications to
 * standard output. generateDescription takes the install and bin directories from a
 * WebServerDiscoverer, then calls discoverApplications. That method reads eapps.cfg from the bin
 * directory and a service definition file under the Oracle home. It returns one application per
 * configured section and also fills the static port and protocol fields. Those fields are written
 * only after discoverApplications returns, so that call must come first.
 */
package oracle.sysman.siebel.management.emagent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.sysman.siebel.management.emagent.discovery.WebServerDiscoverer;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.SiebelApplication;

public class EMWebServerAgent extends EMAgent
{

	/**
	 * Static state shared between discoverApplications, which sets it from eapps.cfg, and
	 * generateDescription, which writes it; it stays null when the file has no matching line.
	 */
	static String httpPort = null;
	static String httpsPort = null;
	static String protocol = null;

	public static void main(String[] args)
	{
		try
		{
			Options opts = new Options(args);
			if (opts.isError())
			{
				System.err.println("Invalid arguments: " + opts.getError());
			}
			else
			{
				generateDescription(opts.getEnterprise(), opts.getWebserverHost(), opts
						.getOracleHome());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void generateDescription(String enterprise, String host, String oracleHome)
										throws Exception
	{
		WebServerDiscoverer wdis = new WebServerDiscoverer();
		String webserverPort = null;
		String installDir = wdis.getInstallDir().getDir();
		String binDir = wdis.getBinDir();
		/*
		 * Go ahead and create the XML Writer and start creating the output file
		 */
		SiebelTopologyWriter writer = new SiebelXMLWriter(System.out);
		writer.writeHeader();
		writer.startWebServer(host + "_siebel_web_server", host,
							webserverPort, protocol, installDir);

		// Must run before the HTTPPort, HTTPSPort and HTTPPROTOCOL params below, since it is what
		// assigns those static fields.
		ArrayList list = discoverApplications(binDir, oracleHome);
		writer.writeParam("HTTPPort", httpPort);
		writer.writeParam("HTTPSPort", httpsPort);
		writer.writeParam("HTTPPROTOCOL", protocol);
		writer.writeParam("INSTALLDIR", installDir);
		writer.writeParam("version", wdis.getInstallDir().getVersion());
		for (int i = 0; i < list.size(); i++)
		{
			SiebelApplication app = (SiebelApplication)list.get(i);
			writer.startApplication(app.getAppName(), app.getAppType(), app.getAppCategory(),
									app.getAppUri(), app.getComponentName());
			writer.endApplication();
		}
		writer.endWebServer();
		writer.writeFooter();
	}

	/**
	 * @param webServerBinDir Path to Siebel OHS Path
	 */
	private static ArrayList discoverApplications(String webServerBinDir, String oracleHome)
	{
		SiebelApplication app;
		ArrayList list = new ArrayList();
		// Defaults; the category stays "SI" for every application, and the type falls back to
		// "siebel_generic_svc" when a component has no entry in the critical-apps map.
		String name = null, type = "siebel_generic_svc", applicationCategory = "SI", uri = null;
		protocol = "HTTP";
		BufferedReader reader = null;
		FileInputStream fin = null;
		boolean doContinue = false;
		String componentName = null;
		HashMap criticalApps;
		try
		{
			// The service definition file maps component names to target types through
			// getCriticalApps.
			File file = new File(oracleHome + File.separator + "sysman" + File.separator
									+ "config" + File.separator + "siebel_svc_def.xml");
			ApplicationProcessor proc = new ApplicationProcessor(file);
			criticalApps = proc.getCriticalApps();
			fin = new FileInputStream(webServerBinDir + File.separator + "eapps.cfg");
			reader = new BufferedReader(new InputStreamReader(fin));
			// The loop reads a fresh line before testing anything, so the line read here is never
			// examined.
			String line = reader.readLine();
			while (line != null)
			{
				line = reader.readLine();
				if (line == null)
					continue;
				if (line.indexOf("HTTPPort") != -1)
				{
					// Everything after the first "=" is kept untrimmed, so "HTTPPort = 80" yields
					// " 80".
					httpPort = line.split("=")[1];
					continue;
				}
				else if (line.indexOf("HTTPSPort") != -1)
				{
					httpsPort = line.split("=")[1];
					continue;
				}
				else if (line.startsWith("[/"))
				{
					// A section header such as "[/callcenter_enu]" gives name and URI
					// "callcenter_enu" and arms the ConnectString match for this section.
					name = line.substring(2, line.indexOf(']'));
					uri = name;
					doContinue = true;
					continue;
				}
				else if (doContinue && line.indexOf("ConnectString") != -1)
				{
					// For "...//host:2321/ent/SCCObjMgr_enu" the last "/" token, "SCCObjMgr_enu",
					// becomes the component name looked up for the type.
					String[] tokens = line.split("/");
					componentName = tokens[tokens.length - 1];
					type = (String)criticalApps.get(componentName);
					if (type == null)
						type = "siebel_generic_svc";

				}
				else
					continue;
				app = new SiebelApplication(name, type, applicationCategory, uri, protocol,
											componentName);
				list.add(app);
				// Resetting the flag means only the first ConnectString after a header creates an
				// application.
				doContinue = false;
				app = null;
			}// end while loop
		}
		catch (FileNotFoundException fex)
		{
			throw new RuntimeException(fex);
		}
		catch (IOException ioex)
		{
			throw new RuntimeException(ioex);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			try
			{
				if (fin != null)
					fin.close();
			}// end try
			catch (Exception ex)
			{
				;
			}// end catch Exception
		}// end finally
		// A read error is passed on to the caller instead of returning a partial list.
		return list;
	}// end method discoverApplications()

	private static String getWebServerBinDir(String installDir)
	{
		// Forward slashes are used only when a "/" appears after the first character; otherwise a
		// backslash separator is assumed.
		if (installDir.indexOf("/") > 0)
		{
			return installDir + "/bin";
		}
		return installDir + "\\bin";
	}
}
