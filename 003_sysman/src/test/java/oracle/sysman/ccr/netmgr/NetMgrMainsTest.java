/*
 * Runs the main methods of several netmgr classes in child JVMs and checks their combined output
 * and exit code. run builds a java command line from the test class path plus the home's ccr
 * directory, ORACLE_HOME and any extra -D settings. It waits for the process and returns the
 * output file's text. The exit code is left in the shared s_exit, so each check of it must come
 * right after the run it belongs to. Before the tests, the home's server gets one account with one
 * CSI.
 */
package oracle.sysman.ccr.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.sysman.ccr.TestHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The self-check mains of the network layer, each run as its own program with ORACLE_HOME/ccr on
 * the class path (for the trusted keystore resource), against the support server stand-in.
 */
public class NetMgrMainsTest
{
   private static TestHome s_home;
   /**
    * Exit code of the latest run only; each run overwrites it.
    */
   private static int s_exit;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      s_home.serverFile("accounts.properties", "ML1=pw1 ORG1\nCSI.12345=ML1 1\n");
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   /** Runs the main of netmgr class c with the given -D settings; returns its output. */
   private static String run(String c, String... props) throws Exception
   {
      // The home's ccr directory is added to the class path after the test's own class path.
      List cmd = new ArrayList(Arrays.asList(new String[] {TestHome.java(), "-cp",
         System.getProperty("java.class.path") + File.pathSeparator + s_home.ccr(),
         "-DORACLE_HOME=" + s_home.m_oracleHome}));
      for (int i = 0; i < props.length; i++)
         cmd.add("-D" + props[i]);
      cmd.add("oracle.sysman.ccr.netmgr." + c);
      // One output file per class name; a second run of the same class truncates and rewrites it.
      File out = new File(s_home.m_dir, c + ".out");
      // stderr is merged into the same file, so exception text printed there can be matched too.
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out).start();
      s_exit = p.waitFor();
      return new String(Files.readAllBytes(out.toPath()));
   }

   @Test
   public void cryptoSelfChecks() throws Exception
   {
      String out = run("OCMTunnelCommon");
      assertTrue(out, out.contains("Decrypted = 'This is a test message'"));

      out = run("MessageEnvelopeHandler");
      assertTrue(out, out.contains("Parsing:\n<Main>\n  <Tag1 attr1=\"val1\""));
      assertTrue(out, out.contains("Body size is: 0\nParams are  null\nKey is  null"));
      assertFalse(out, out.contains("mismatch"));

      out = run("EncryptionKeysManager");
      // This main is expected to print a KeyStoreException and still exit 0; the s_exit check
      // below covers only this last run.
      assertTrue(out, out.contains("Exception e:java.security.KeyStoreException: Unable to load"));
      assertTrue(out, out.contains("Array:  { 0001DE7D7F00000B0B9C9C0062 }"));
      assertFalse(out, out.contains("mismatch"));
      assertEquals(0, s_exit);
   }

   /** The certificate must name the host connected to. */
   @Test
   public void endPointConnects() throws Exception
   {
      String out = run("EndPoint", "ocm.endpoint=" + s_home.m_https);
      assertTrue(out, out.contains("Comparing DB host CN=localhost with localhost"));
      assertFalse(out, out.contains("Exception"));

      out = run("EndPoint", "ocm.endpoint=" + s_home.m_https.replace("localhost", "127.0.0.1"));
      assertTrue(out, out.contains("SSLPeerUnverifiedException: The server certificate does not match"));
   }

   @Test
   public void ouiTestCommsAuthenticates() throws Exception
   {
      // CSI 12345 belongs to ML1 in accounts.properties, so this run over https exits 0 and the
      // server records a cipher for ML1.
      String out = run("OuiTestComms", "CCR.endPoint=" + s_home.m_https, "CSI=12345", "METALINK=ML1", "CC=1");
      assertEquals(out, 0, s_exit);
      assertTrue(out, new String(Files.readAllBytes(new File(s_home.m_serverState, "ciphers.properties")
         .toPath())).contains("=ML1"));

      // CSI 999 is not in accounts.properties, so this run over http exits 1 with the
      // invalid-credentials message.
      out = run("OuiTestComms", "CCR.endPoint=" + s_home.m_http, "CSI=999", "METALINK=ML1", "CC=1");
      assertEquals(out, 1, s_exit);
      assertTrue(out, out.contains("The registration credentials are not valid."));
   }
}
