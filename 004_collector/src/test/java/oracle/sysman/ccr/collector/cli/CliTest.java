/*
 * Drives collector commands through Cli.getCollectorCmdInstance, with System.in replaced by a byte
 * stream, against one collector registered once for the whole class. register writes the server's
 * account file and the local ccr.properties before RegisterCmd runs, so every test starts
 * registered, and stop shuts the home down after all tests. Tests read config files back to check
 * what a command wrote. The tests that turn automatic update off turn it back on at the end, so
 * later tests find it on.
 */
package oracle.sysman.ccr.collector.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The target command line against a registered collector in a temporary
 * install tree. Cli.main exits the JVM, so the commands run as Cli picks them.
 */
public class CliTest
{
   /**
    * Shared by all tests: started in register and stopped in stop.
    */
   private static TestHome s_home;

   @BeforeClass
   public static void register() throws Exception
   {
      s_home = TestHome.start();
      // The support id and account here are the same ones written to ccr.properties below, so the
      // server's records and the collector's settings agree when RegisterCmd runs.
      s_home.serverFile("accounts.properties", "jane@example.com=secret ORG1\nCSI.1234567=jane@example.com 840\n");
      Files.write(new File(s_home.ccr(), "config/ccr.properties").toPath(),
         "ccr.support_id=1234567\nccr.metalink_id=jane@example.com\nccr.country_code=US\n".getBytes());
      new RegisterCmd().processRequest();
   }

   @AfterClass
   public static void stop()
   {
      s_home.stop();
   }

   /**
    * Sets System.in to the given text before the command reads it. The first argument picks the
    * command, and the whole array, name included, goes to executeCommand.
    */
   private static void run(String input, String... args) throws Exception
   {
      System.setIn(new ByteArrayInputStream(input.getBytes()));
      Cli.getCollectorCmdInstance(args[0]).executeCommand(args);
   }

   private static String customTargets() throws Exception
   {
      return new String(Files.readAllBytes(new File(s_home.ccr(), "config/targets.xml").toPath()));
   }

   @Test
   public void automaticUpdateSetsTheSettingOnce() throws Exception
   {
      run("", "automatic_update", "off");
      File props = new File(s_home.ccr(), "config/collector.properties");
      assertTrue(new String(Files.readAllBytes(props.toPath())).contains("ccr.autoupdate=false"));
      // Lower-case off is accepted above, while upper-case OFF and an arbitrary word must both
      // throw CommandException.
      for (String value : new String[] {"OFF", "maybe"})
      {
         try
         {
            run("", "automatic_update", value);
            fail(value + " must be refused");
         }
         catch (CommandException expected)
         {
         }
      }
      run("", "automatic_update", "on");
   }

   @Test
   public void disableThenEnableTarget() throws Exception
   {
      // a bad number and one out of range are asked again
      run("x\n7\n0\n", "disable_target");
      // x is not a number and 7 lies outside the choices, so only the final 0 is taken; the chosen
      // target is then marked DISABLED in config/targets.xml.
      assertTrue(customTargets().contains("DISABLED=\"true\""));
      run("0\n", "enable_target");
      assertFalse(customTargets().contains("DISABLED"));
      // Empty input ends a prompt with InterruptException. Whichever call throws first leaves the
      // try, and afterwards the targets file must still show nothing disabled.
      try
      {
         run("", "enable_target", "");
         run("", "disable_target");
         fail("the end of the input must end the command");
      }
      catch (InterruptException expected)
      {
      }
      assertFalse(customTargets().contains("DISABLED"));
   }

   @Test
   public void canUploadRefusesWhenAMandatoryUpdateIsPending() throws Exception
   {
      // Builds a manifest for a core kit marked mandatory and writes an otherwise empty jar
      // carrying it into the server's kits folder, so a mandatory update is pending.
      Manifest mf = new Manifest();
      Attributes a = mf.getMainAttributes();
      a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
      a.putValue("package-metadata-version", "1.1");
      a.putValue("package-name", "core");
      a.putValue("package-version", "99.0.0.0.0");
      a.putValue("package-header", "X-ORCL-CCR-CORE");
      a.putValue("package-platform", "generic");
      a.putValue("package-mandatory", "true");
      new File(s_home.m_serverState, "kits").mkdirs();
      new JarOutputStream(new FileOutputStream(new File(s_home.m_serverState, "kits/core.jar")), mf).close();
      // With automatic update off, the pending kit must make can_upload throw
      // MandatoryUpdatesException; the finally block turns automatic update back on for the other
      // tests.
      run("", "automatic_update", "off");
      try
      {
         run("", "can_upload");
         fail("a pending mandatory update must be reported");
      }
      catch (MandatoryUpdatesException expected)
      {
      }
      finally
      {
         run("", "automatic_update", "on");
      }
   }
}
