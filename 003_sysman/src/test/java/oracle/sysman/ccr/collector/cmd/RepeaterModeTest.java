/*
 * Runs test, register, getupdates, collect and upload in that order, in one test. The home has a
 * support ID, an account and ccr.endpoint.is_repeater=true. The test command's output is captured
 * to confirm that it reached the repeater. Every command must return 0. Afterwards the server must
 * hold exactly one host directory under the organisation's uploads, containing 1.xml.
 */
package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.sysman.ccr.TestHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * With ccr.endpoint.is_repeater=true, test, register, getupdates, collect's check and upload go
 * through the repeater of the support server stand-in.
 */
public class RepeaterModeTest
{
   private static TestHome s_home;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      s_home.acceptLicence();
      // Account ml maps to ORG1, and CSI 12345 is tied to ml; these match the support_id and
      // metalink_id written below.
      s_home.serverFile("accounts.properties", "ml=secret ORG1\nCSI.12345=ml 840\n");
      Files.write(new File(s_home.ccr(), "config/ccr.properties").toPath(),
         ("ccr.support_id=12345\nccr.metalink_id=ml\nccr.country_code=US\n"
          + "ccr.endpoint.is_repeater=true\n").getBytes());
      // One host target gives collect something to upload.
      Files.write(new File(s_home.ccr(), "config/default/targets.xml").toPath(),
         "<Targets>\n<Target TYPE=\"host\" NAME=\"localhost\"/>\n</Targets>\n".getBytes());
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   @Test
   public void jobsThroughRepeater() throws Exception
   {
      // Restored in the finally block so a failing command does not leave output redirected.
      PrintStream out = System.out;
      ByteArrayOutputStream test = new ByteArrayOutputStream();
      System.setOut(new PrintStream(test, true));
      try
      {
         assertEquals(0, new TestCmd().processRequest());
      }
      finally
      {
         System.setOut(out);
      }
      assertTrue(test.toString(), test.toString().contains("The repeater is available"));

      assertEquals(0, new RegisterCmd().processRequest());
      assertEquals(0, new UpdateCmd().processRequest());
      assertEquals(0, new CollectCmd().processRequest());
      assertEquals(0, new UploadCmd().processRequest());
      // Uploads are stored under uploads/ORG1 with one directory per host, so one host and its
      // first file, 1.xml, are expected.
      File[] hosts = new File(s_home.m_serverState, "uploads/ORG1").listFiles();
      assertEquals(1, hosts.length);
      assertTrue(new File(hosts[0], "1.xml").isFile());
   }
}
