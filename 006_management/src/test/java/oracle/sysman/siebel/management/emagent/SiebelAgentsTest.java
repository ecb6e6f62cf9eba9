/*
 * Runs each agent program end to end on the sample enterprise under SAMPLES and checks what it
 * prints or returns. The system property siebel.stub.config is set once for the class. Tests that
 * read the Siebel registry first call useWindowsRegistry, which writes vpd.properties into the
 * temporary folder and points os.name and windir at it; restoreOS puts os.name back after each
 * test. The stdout helper captures what a program prints, and xpath queries that XML.
 */
package oracle.sysman.siebel.management.emagent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.xml.xpath.XPathFactory;

import oracle.sysman.siebel.management.emagent.discovery.WebServerDiscoverer;
import oracle.sysman.siebel.management.ocmconfigcollector.discovery.OCMEMGatewayAgent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * Runs each agent program on the made-up enterprise under src/test/resources/siebel, whose server
 * the stand-in serves from enterprise.properties.
 */
public class SiebelAgentsTest {

	static final String SAMPLES = "src/test/resources/siebel/";
	static final String HOME = "../home";
	/**
	 * Gateway, enterprise, server, user and password options; args joins them with further
	 * options, before or after them.
	 */
	static final String[] CONNECT = { "-g", "localhost:2320", "-e", "siebel", "-s", "srv1", "-u", "sadmin", "-p", "pw" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when JUnit creates the instance for a test, before useWindowsRegistry changes os.name,
	 * so restoreOS can put the real value back.
	 */
	private String m_osName = System.getProperty("os.name");

	@BeforeClass
	public static void useStandIn() {
		// Set once for the whole class and never cleared.
		System.setProperty("siebel.stub.config", SAMPLES + "enterprise.properties");
	}

	@After
	public void restoreOS() {
		System.setProperty("os.name", m_osName);
	}

	/**
	 * The registry is read from /var/adm/siebel on Unix, so the tests take the Windows way:
	 * %windir%\vpd.properties, here in the temporary folder, names a gateway install with the
	 * sample siebns.dat in admin, and the sample web server. The collector's Windows path
	 * "<dir>\admin\siebns.dat" is a plain file name on Unix, so it gets a copy too.
	 */
	private File useWindowsRegistry() throws IOException {
		// newFolder makes gtwysrvr/admin in the temporary folder; its parent, gtwysrvr, is the
		// install directory the registry names.
		File gw = tmp.newFolder("gtwysrvr", "admin").getParentFile();
		File dat = new File(SAMPLES + "gtwysrvr/sys/siebns.dat");
		Files.copy(dat.toPath(), new File(gw, "admin/siebns.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// On Unix the backslashes are part of the name, so this makes one file in the temporary
		// folder next to gtwysrvr. On Windows both copies land on the same path, and
		// REPLACE_EXISTING keeps the second copy from failing.
		Files.copy(dat.toPath(), new File(gw.getPath() + "\\admin\\siebns.dat").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Two pipe-separated entries, a gateway and a web server; the last test expects
		// installcount = 2 for the sweapp entry.
		String registry = "siebel|gtwysrvr|8|1|1|8.1.1.11|1=gateway|-|-|-|-|-|" + gw + "|\n"
				+ "siebel|sweapp|8|1|1|8.1.1.11|2=eappweb|-|-|-|-|-|" + new File(SAMPLES + "sweapp").getAbsolutePath() + "|\n";
		Files.write(new File(tmp.getRoot(), "vpd.properties").toPath(), registry.getBytes());
		// windir is not reset after the test; only os.name is.
		System.setProperty("os.name", "Windows");
		System.setProperty("windir", tmp.getRoot().getPath());
		return gw;
	}

	private static String stdout(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// System.out is put back in the finally block even when the program throws, so later tests
		// print to the real output.
		System.setOut(new PrintStream(buffer, true));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	private static String xpath(String xml, String expr) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(expr, new InputSource(new StringReader(xml)));
	}

	private static String[] args(String[] first, String... rest) {
		// For example, args(CONNECT, "-c", "SCCObjMgr_enu", "start") gives the 10 CONNECT entries
		// followed by the 3 others.
		String[] result = new String[first.length + rest.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(rest, 0, result, first.length, rest.length);
		return result;
	}

	@Test
	public void gatewayAgentComparesTopologyWithThePreviousOne() throws Exception {
		useWindowsRegistry();
		// -t names the earlier topology; the output marks each target's SIEBEL_DISCOVERY_STATE
		// against it.
		String xml = stdout(() -> EMGatewayAgent.main(new String[] { "-g", "localhost", "-e", "siebel", "-u", "sadmin",
				"-p", "pw", "-x", HOME + "/sysman/config/siebelcompdef.xml", "-t", SAMPLES + "previous-topology.xml" }));
		String state = "/Property[@NAME='SIEBEL_DISCOVERY_STATE']/@VALUE";
		assertEquals("CHANGED", xpath(xml, "/Targets/Target[@NAME='siebel']" + state));
		assertEquals("NEW", xpath(xml, "//Target[@NAME='srv1']" + state));
		// A component missing from the new discovery is still written under srv0, marked REMOVED.
		assertEquals("REMOVED", xpath(xml, "//Target[@NAME='srv0']//Target[@NAME='SCCObjMgr_enu']" + state));
		assertEquals("Siebel Universal Agent", xpath(xml, "//Target[@NAME='srv1']//Target[@NAME='SCCObjMgr_enu']/Property[@NAME='SIEBEL_APPNAME']/@VALUE"));
		assertEquals("siebel_DSN", xpath(xml, "//Target[@TYPE='siebel_dbstore']/Property[@NAME='SIEBEL_DB_CONNECTSTRING']/@VALUE"));
		// SystemAux is excluded by the component definitions; srv9 was reported as removed before
		assertEquals("0", xpath(xml, "count(//Target[@NAME='SystemAux' or @NAME='srv9'])"));
	}

	@Test
	public void collectorListsEveryEnterpriseOnStdoutAndInTheConfigFile() throws Exception {
		File gw = useWindowsRegistry();
		// Makes agent/state/temp and returns agent, the folder passed with -l, under which the
		// collector writes state/temp/siebel_config.cfg.
		File agent = tmp.newFolder("agent", "state", "temp").getParentFile().getParentFile();
		String out = stdout(() -> OCMEMGatewayAgent.main(new String[] { "-l", agent.getPath(), "-o", gw.getPath(), "-s", "localhost" }));
		String cfg = new String(Files.readAllBytes(new File(agent, "state/temp/siebel_config.cfg").toPath()));
		// The output and the file differ: ON_HOST appears only on stdout, rootdir only in the
		// config file.
		assertTrue(out.contains("<Target TYPE=\"siebel_server\" NAME=\"srv1\" ON_HOST=\"localhost\">"));
		assertTrue(out.contains("<Target TYPE=\"siebel_enterprise\" NAME=\"test\">"));
		assertTrue(cfg.contains("<Property NAME=\"rootdir\" VALUE=\"src/test/resources/siebel/siebsrvr\" />"));
		assertFalse(out.contains("rootdir"));
		assertFalse(cfg.contains("ON_HOST"));
	}

	@Test
	public void webServerAgentTypesApplicationsBySvcDef() throws Exception {
		useWindowsRegistry();
		String xml = stdout(() -> EMWebServerAgent.main(new String[] { "-e", "siebel", "-w", "localhost", "-o", HOME }));
		assertEquals("80", xpath(xml, "//Target[@NAME='localhost_siebel_web_server']/Property[@NAME='HTTPPort']/@VALUE"));
		assertEquals("siebel_callcenter_svc", xpath(xml, "//Target[@NAME='callcenter_enu']/@TYPE"));
		assertEquals("siebel_generic_svc", xpath(xml, "//Target[@NAME='sales_enu']/@TYPE"));
	}

	@Test
	public void serverAgentStopsAndStartsComponentsAndReadsAppConfig() throws Exception {
		Properties p = new Options(CONNECT).getProperties();
		p.put("SIEBEL_COMPNAME", "sccobjmgr_enu");
		EMServerAgent.main(args(new String[] { "stop", "-c", "ServerMgr/SCCObjMgr_enu" }, CONNECT));
		assertEquals("0", EMServerAgent.isComponentAvailable(p)[0][0]);
		EMServerAgent.main(args(CONNECT, "-c", "SCCObjMgr_enu", "start"));
		assertEquals("1", EMServerAgent.isComponentAvailable(p)[0][0]);
		// Reading an application config needs only -a and -i, no connection options.
		String app = stdout(() -> EMServerAgent.main(new String[] { "-a", "uagent.cfg", "-i", SAMPLES + "siebsrvr" }));
		assertTrue(app.contains("<application name=\"Siebel Universal Agent\" type=\"HI\">"));
	}

	@Test
	public void metricsOfServerGroupComponentAndProcesses() throws Exception {
		Properties p = new Options(args(CONNECT, "-i", SAMPLES + "siebsrvr", "-l", SAMPLES + "siebsrvr/log", "-o", HOME)).getProperties();
		Properties other = (Properties) p.clone();
		other.put("SIEBEL_SERVER", "srv2");
		assertEquals("1", EMServerAgent.isServerAvailable(p)[0][0]);
		// Same options with SIEBEL_SERVER set to srv2, a server that is not available, so the
		// check gives "0".
		assertEquals("0", EMServerAgent.isServerAvailable(other)[0][0]);
		p.put("SIEBEL_COLUMNS", "SV_DISP_STATE;RespTime");
		// SIEBEL_COLUMNS is a semicolon-separated list; each row holds one value per column, in
		// that order.
		assertArrayEquals(new String[] { "Running", "100" }, ComponentMetric.getMetric(p)[0]);
		p.put("SIEBEL_COMPGROUP", "CallCenter");
		assertEquals("1", EMServerAgent.isCompGroupAvailable(p)[0][0]);
		p.put("SIEBEL_COLUMNS", "CG_NUM_COMPONENTS;ReqSize;SIEBEL_STARTTIME");
		assertArrayEquals(new String[] { "1", "2048", "2023-11-14 22:13:20" }, ComponentMetric.getMetric(p)[0]);
		p.remove("SIEBEL_COMPGROUP");
		p.put("SIEBEL_COMPNAME", "SCCObjMgr_enu");
		// SARM rows of the sample log: 15 requests, 2100 ms response and 450 ms CPU in all
		p.put("SIEBEL_COLUMNS", "SIEBEL_MAXTASKS;SIEBEL_TASKS;RespTime;Requests;AvgRespTime;AvgCPUTime;Unknown");
		// From the SARM sums: AvgRespTime 2100 / 15 = 140 and AvgCPUTime 450 / 15 = 30, as
		// SarmMetrics divides totals by requests. RespTime 120 differs from that average, and the
		// unknown column gives "0".
		assertArrayEquals(new String[] { "20", "3", "120", "15", "140", "30", "0" }, ComponentMetric.getMetric(p)[0]);
		assertArrayEquals(new String[] { "1" }, ComponentMetric.getProcessIDs(p)[0]);
		p.put("SIEBEL_COLUMNS", "RealMemory;CPU");
		String[] resources = ProcessStats.getResourceStats(p)[0];
		assertTrue(Double.parseDouble(resources[0]) > 0);
		// The CPU value only has to parse as a number, since it may be 0.
		Double.parseDouble(resources[1]);
	}

	@Test
	public void webServerDiscovererPrintsTheInstall() throws Exception {
		useWindowsRegistry();
		// The discoverer prints the dir and installcount of the web server entry from
		// vpd.properties.
		String out = stdout(() -> WebServerDiscoverer.main(new String[0]));
		assertTrue(out.contains("dir = " + new File(SAMPLES + "sweapp").getAbsolutePath()));
		assertTrue(out.contains("installcount = 2"));
	}
}
