package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.jar.JarFile;

import com.sun.net.httpserver.HttpServer;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.cmd.CollectCmd;
import oracle.sysman.ccr.collector.cmd.CollectorCmd;
import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiscoverCmd;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;
import oracle.sysman.ccr.collector.cmd.TestCmd;
import oracle.sysman.ccr.collector.cmd.UploadCmd;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The collector's jobs in turn, each through its command class as Collector's dispatcher runs
 * it, in a home whose licence agreement was accepted, against the support server stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollectorJobsTest
{
   /**
    * One home serves the whole class, so state left by earlier tests carries over to later ones.
    */
   private static TestHome s_home;
   private static File s_state;

   @BeforeClass
   public static void start() throws Exception
   {
      s_home = TestHome.start();
      s_home.acceptLicence();
      s_state = new File(s_home.ccr(), "state");
      // Each line maps a user to a password and an org; the CSI line ties support id 12345 to
      // user1, which is how test2's older-release settings end up in org1.
      s_home.serverFile("accounts.properties", "user1=pw1 org1\nuser2@example.com=pw2 org2\nCSI.12345=user1 840\n");
      Collector.configLogging();
   }

   @AfterClass
   public static void stop()
   {
      s_home.stop();
   }

   /** Runs a command with the qualifiers given, as Collector.main passes them. */
   static int run(CollectorCmd cmd, String... qualifiers) throws Exception
   {
      // The qualifier table is static and outlives a command, so without clearing it a qualifier
      // from an earlier call would still apply.
      Collector.s_hashQualifiers.clear();
      for (String q : qualifiers)
         Collector.s_hashQualifiers.put(new CommandQualifier(q).getQualifierName(), new CommandQualifier(q));
      Collector.setDisconnected();
      return cmd.processRequest();
   }

   /** @return the messages of the exception's cause chain */
   static String refusal(CollectorCmd cmd, String... qualifiers) throws Exception
   {
      try
      {
         run(cmd, qualifiers);
         // fail throws AssertionError, which the catch below does not take, so a command that
         // succeeds fails the test instead of returning.
         fail(cmd + " was not refused");
      }
      catch (CommandException e)
      {
         String text = "";
         // Walks the cause chain, one message per line, so a caller's contains check matches a
         // message from any level.
         for (Throwable t = e; t != null; t = t.getCause())
            text += t.getMessage() + "\n";
         return text;
      }
      return null;
   }

   /** Sets (or, with null, removes) ccr.properties settings. */
   static void settings(String... kv) throws Exception
   {
      ConfigWriter w = UplinkSystemConfigWriter.getInstance();
      for (int i = 0; i < kv.length; i += 2)
      {
         // Arguments come as key, value pairs; an odd count runs past the end of the array.
         if (kv[i + 1] == null)
            w.removeProperty(kv[i]);
         else
            w.setProperty(kv[i], kv[i + 1]);
      }
      w.persistProperties();
   }

   private static String read(File f) throws Exception
   {
      return new String(Files.readAllBytes(f.toPath()), "UTF-8");
   }

   private static File[] xmlFiles(String dir)
   {
      // listFiles gives null when the folder is missing, which is why test5 makes upload again
      // after deleting it.
      return new File(s_state, dir).listFiles((d, n) -> n.endsWith(".xml"));
   }

   @Test
   public void test1RefusalsBeforeRegistration() throws Exception
   {
      try
      {
         CommandDispatcher.getInstance().addCommand("frobnicate", true);
         fail();
      }
      catch (CommandException e)
      {
         assertTrue(e.getMessage().startsWith("Invalid collector command specified"));
      }
      // Nothing is registered yet, since test1 sorts first, so both jobs refuse.
      assertTrue(refusal(new CollectCmd(true)).contains("not registered"));
      assertTrue(refusal(new UploadCmd(true)).contains("not registered"));
   }

   @Test
   public void test2RegisterInEachMode() throws Exception
   {
      String ct = new OCMEndPoint(UplinkSystemConfig.getOCMServiceEndPoint())
         .authenticateUser("user2@example.com", "pw2".getBytes());
      settings("ccr.registration_mode", "email", "ccr.metalink_email.address", "user2@example.com",
               "ccr.registration_ct", ct);
      assertEquals(0, run(new RegisterCmd(true)));
      assertEquals("org2", SecurityMgr.getInstance().getCustomerOrgId());

      settings("ccr.registration_mode", "anon", "ccr.metalink_email.address", "nobody@example.com");
      assertEquals(0, run(new RegisterCmd(true)));
      assertTrue(SecurityMgr.getInstance().getCustomerOrgId().startsWith("ANON"));

      // settings of an older release: authenticated with the CSI and rewritten without the user
      settings("ccr.registration_mode", null, "ccr.support_id", "12345", "ccr.metalink_id", "user1",
               "ccr.country_code", "US");
      // TestCmd with -register registers again from the older settings; the checks after it
      // confirm the rewrite to csi mode without ccr.metalink_id and the saved uplinkreg.bin.
      assertEquals(0, run(new TestCmd(true), "-register"));
      assertEquals("org1", SecurityMgr.getInstance().getCustomerOrgId());
      String ccr = read(new File(s_home.ccr(), "config/ccr.properties"));
      assertTrue(ccr, ccr.contains("ccr.registration_mode=csi") && !ccr.contains("ccr.metalink_id"));
      assertTrue(new File(s_home.ccr(), "config/default/uplinkreg.bin").isFile());
   }

   @Test
   public void test3Discover() throws Exception
   {
      assertEquals(0, run(new DiscoverCmd(true)));
      String targets = read(new File(s_home.ccr(), "config/default/targets.xml"));
      assertTrue(targets, targets.contains("<Target TYPE=\"host\" NAME=\"" + Hostname.getHostname() + "\""));
   }

   @Test
   public void test4Collect() throws Exception
   {
      assertEquals(0, run(new CollectCmd(true), "-collection=" + Hostname.getHostname() + ",host",
                          "-annotation=before the upgrade"));
      File[] upload = xmlFiles("upload");
      // One collection gives one xml in upload, a copy with the same name in review and a .ser
      // with the same base name; a first collection is not filtered.
      assertEquals(1, upload.length);
      assertTrue(new File(s_state, "review/" + upload[0].getName()).isFile());
      assertTrue(new File(s_state, "upload/" + upload[0].getName().replace(".xml", ".ser")).isFile());
      String xml = read(upload[0]);
      assertTrue(xml, xml.contains("FILTERED=\"false\"") && xml.contains("MGMT_ECM_SNAPSHOT_ANNOTATION")
                 && xml.contains("before the upgrade"));
   }

   @Test
   public void test5Upload() throws Exception
   {
      File external = new File(s_state, "upload/external/3/gc.xml");
      external.getParentFile().mkdirs();
      // A second file under upload/external is sent along with the collected one, so the server
      // folder ends with 2 entries and the external copy is removed.
      Files.copy(xmlFiles("upload")[0].toPath(), external.toPath());
      assertEquals(0, run(new UploadCmd(true)));
      assertEquals(0, xmlFiles("upload").length);
      assertFalse(external.exists());
      assertEquals(1, new File(s_state, "previous").list().length);
      assertEquals(2, new File(s_home.m_serverState, "uploads/org1/" + Hostname.getHostname()).list().length);

      // the next collection marks only what changed since
      run(new CollectCmd(true));
      assertTrue(read(xmlFiles("upload")[0]).contains("FILTERED=\"true\""));

      // no upload folder: nothing to send
      for (File f : new File(s_state, "upload").listFiles())
         f.delete();
      // The upload folder is removed to check that a missing folder is not an error, then made
      // again for the tests that follow.
      new File(s_state, "upload").delete();
      assertEquals(0, run(new UploadCmd(true)));
      new File(s_state, "upload").mkdir();
   }

   @Test
   public void test6NoWordRunsEveryJob() throws Exception
   {
      CommandDispatcher dispatcher = CommandDispatcher.getInstance();
      // An empty word list selects every job; the qualifiers are cleared by hand because run is
      // not used here.
      dispatcher.addCommand(new String[0]);
      Collector.s_hashQualifiers.clear();
      assertEquals(0, dispatcher.processRequests());
      assertEquals(0, xmlFiles("upload").length);
      // One more upload than test5 left, since test5's second collection was deleted before it
      // could be sent.
      assertEquals(3, new File(s_home.m_serverState, "uploads/org1/" + Hostname.getHostname()).list().length);
   }

   @Test
   public void test7DisconnectedCollectWritesTheJar() throws Exception
   {
      UplinkHomeConfigWriter.getInstance().setProperty("ccr.disconnected", "true");
      // With ccr.disconnected true, the results go into upload/ocmconfig.jar and the upload after
      // them sends nothing, so the server count stays at 3.
      assertEquals(0, run(new CollectCmd(true)));
      // the default run's upload leaves it to the jar
      assertEquals(0, run(new UploadCmd()));
      assertEquals(3, new File(s_home.m_serverState, "uploads/org1/" + Hostname.getHostname()).list().length);
      JarFile jar = new JarFile(new File(s_state, "upload/ocmconfig.jar"));
      assertEquals(s_home.m_oracleHome.getPath(), jar.getManifest().getMainAttributes().getValue("OracleHome"));
      assertTrue(jar.stream().anyMatch(e -> e.getName().endsWith("-host_os.xml")));
      jar.close();
      UplinkHomeConfigWriter.getInstance().setProperty("ccr.disconnected", "false");
   }

   @Test
   public void test8ServerWithoutTestPageOrUnreachable() throws Exception
   {
      // Port 0 picks a free port; no handler is added, so the collector reaches the server but
      // finds no test page.
      HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      other.start();
      System.setProperty("ocm.endpoint", "http://127.0.0.1:" + other.getAddress().getPort());
      UplinkSystemConfig.reload();
      assertTrue(refusal(new TestCmd(true)).contains("The test page was not found on the server."));
      other.stop(0);
      // Once the server is stopped, nothing listens on the port and the refusal changes to a
      // connection failure.
      assertTrue(refusal(new TestCmd(true)).contains("Unable to connect to the server."));
   }
}
