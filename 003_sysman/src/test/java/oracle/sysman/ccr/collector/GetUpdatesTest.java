/*
 * Tests the update command against a server that offers newer kits of the two installed
 * components. Setup puts installed jars of version 10.3.0.0.0 in the inventory and builds
 * 10.3.1.0.0 kits in the server's kits directory. Alpha is marked mandatory and signed with the
 * server keystore's key; beta is signed by a newly generated, unrelated key. Registration runs
 * once before the tests. One test expects the mandatory kit to be reported while automatic update
 * is off; the other expects only alpha to be downloaded to the pending directory.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.cmd.CollectCmd;
import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;
import oracle.sysman.ccr.collector.cmd.UpdateCmd;
import oracle.sysman.ccr.collector.cmd.UpdateCommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * getupdates against a server offering two newer kits of the two deployed components: alpha,
 * mandatory and signed by the key the trusted keystore holds, and beta, signed by another key.
 * (The answer is asked for once a run, hence a run of its own.)
 */
public class GetUpdatesTest
{
   private static TestHome s_home;

   @BeforeClass
   public static void start() throws Exception
   {
      s_home = TestHome.start();
      s_home.acceptLicence();
      // The server offers the kits it finds in this directory under its state.
      File kits = new File(s_home.m_serverState, "kits");
      kits.mkdirs();
      // These installed copies are unsigned and not mandatory; their version is the one the
      // offered kits must be newer than.
      kit(new File(s_home.ccr(), "inventory/alpha.jar"), "alpha", "10.3.0.0.0", false);
      kit(new File(s_home.ccr(), "inventory/beta.jar"), "beta", "10.3.0.0.0", false);
      // Uses the jarsigner of the running Java home, so the tool does not need to be on the path.
      String jarsigner = System.getProperty("java.home") + "/bin/jarsigner";
      File alpha = kit(new File(kits, "alpha-10.3.1.jar"), "alpha", "10.3.1.0.0", true);
      // Signs alpha with the kitsigner entry of the server's keystore; the store password must
      // match that keystore.
      TestHome.exec(new String[] {jarsigner, "-keystore", new File(s_home.m_serverState, "keys.p12").getPath(),
         "-storepass", "supportserver", alpha.getPath(), "kitsigner"});
      File other = new File(s_home.m_dir, "other.p12");
      // Creates a separate PKCS12 keystore holding a new RSA pair, so beta's signature belongs to
      // a key unrelated to the trusted one.
      TestHome.exec(new String[] {System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
         other.getPath(), "-storetype", "PKCS12", "-storepass", "otherkey", "-keyalg", "RSA", "-alias", "other",
         "-dname", "CN=other"});
      File beta = kit(new File(kits, "beta-10.3.1.jar"), "beta", "10.3.1.0.0", false);
      TestHome.exec(new String[] {jarsigner, "-keystore", other.getPath(), "-storepass", "otherkey",
         beta.getPath(), "other"});
      Collector.configLogging();
      // Anonymous registration with an email address, followed by register, so the update and
      // collect commands run in a registered home.
      CollectorJobsTest.settings("ccr.registration_mode", "anon", "ccr.metalink_email.address", "nobody@example.com");
      CollectorJobsTest.run(new RegisterCmd(true));
   }

   @AfterClass
   public static void stop()
   {
      s_home.stop();
   }

   /** Writes a component package. */
   private static File kit(File f, String name, String version, boolean mandatory) throws Exception
   {
      // The manifest's main attributes describe the package; the header is the fixed prefix plus
      // the upper-cased name, so alpha gives a header ending in ALPHA.
      Manifest mf = new Manifest();
      Attributes a = mf.getMainAttributes();
      a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      a.putValue("package-name", name);
      a.putValue("package-version", version);
      a.putValue("package-header", "X-ORCL-" + name.toUpperCase());
      a.putValue("package-platform", "generic");
      a.putValue("package-metadata-version", "1.1");
      a.putValue("package-description", name);
      a.putValue("package-date", "2026-01-01T00:00:00Z");
      // Written as the text true or false.
      a.putValue("package-mandatory", String.valueOf(mandatory));
      JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf);
      out.putNextEntry(new JarEntry(name + ".txt"));
      // The one entry holds the version, so installed and offered kits differ in content.
      out.write(version.getBytes());
      out.close();
      return f;
   }

   @Test
   public void mandatoryKitIsReportedWhenAutomaticUpdateIsOff() throws Exception
   {
      // With automatic update off, the pending mandatory kit must be reported rather than fetched.
      UplinkHomeConfigWriter.getInstance().setProperty("ccr.autoupdate", "false");
      CommandDispatcher dispatcher = CommandDispatcher.getInstance();
      // Queues a request from an empty argument list; processing it must throw
      // UpdateCommandException, so reaching fail() means the run was not stopped.
      dispatcher.addCommand(new String[0]);
      try
      {
         dispatcher.processRequests();
         fail();
      }
      catch (UpdateCommandException e)
      {
         // The cause's message lists the pending mandatory kit by name.
         assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("mandatory updates are pending download: alpha"));
      }
      // collect is refused as well while the mandatory kit is pending.
      assertTrue(CollectorJobsTest.refusal(new CollectCmd(true)).contains("Mandatory updates are pending download."));
   }

   @Test
   public void getupdatesTakesTheKitsSignedByTheTrustedKey() throws Exception
   {
      // The outcome is checked by where the files land: alpha, signed with the trusted key, lands
      // under inventory/pending, and beta does not.
      assertEquals(5, CollectorJobsTest.run(new UpdateCmd(true)));
      assertTrue(new File(s_home.ccr(), "inventory/pending/alpha.jar").isFile());
      assertFalse(new File(s_home.ccr(), "inventory/pending/beta.jar").exists());
   }
}
