/*
 * Runs the configCCR and emCCR scripts through TestHome.runScript. Each run gets the current
 * config home, the server's http address and a string as standard input. run() returns the exit
 * code and keeps the output in m_out, which the assertions use as their message. file() reads a
 * file from the current config home, or gives an empty string if it is absent. The tests make
 * response files at the prompts, display and query them, apply them with -R, check the files
 * written and then run collect; the last test checks the exit codes of bad command lines.
 */
package oracle.sysman.ccr.collector.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.TestHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start script configCCR as a user runs it: a response file made at its prompts, shown,
 * queried and applied with -R; then emCCR collect. Each case has its own CCR_CONFIG_HOME.
 */
public class ConfigCCRScriptTest
{
   private static TestHome s_home;

   /**
    * Set by newConfigHome; run and file both read it, so each test calls newConfigHome first.
    */
   private File m_config;
   /**
    * Output of the most recent run.
    */
   private String m_out;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      s_home.serverFile("accounts.properties", "me@example.com=secret ORG1\n");
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   /** Runs bin/script with the arguments on the input; returns its exit code, keeps its output. */
   private int run(String script, String input, String... args) throws Exception
   {
      // r[0] is the exit code as text and r[1] is the output.
      String[] r = s_home.runScript(script, m_config, s_home.m_http, input, args);
      m_out = r[1];
      return Integer.parseInt(r[0]);
   }

   private String file(String name) throws Exception
   {
      File f = new File(m_config, name);
      // A missing file reads as empty, so contains checks fail instead of throwing.
      return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
   }

   private void newConfigHome(String name)
   {
      m_config = new File(s_home.m_dir, name);
      m_config.mkdirs();
   }

   @Test
   public void appliedFileRegistersAndResumesThenCollectRuns() throws Exception
   {
      newConfigHome("connected");
      // The input answers n to the first prompt, then gives the email and password known to the
      // server.
      assertEquals(m_out, 0, run("configCCR", "n\nme@example.com\nsecret\n", "-output", "a.rsp"));
      // -verbose displays the file; its output must show the licence as accepted.
      assertEquals(0, run("configCCR", "", "-verbose", "a.rsp"));
      assertTrue(m_out, m_out.contains("License agreement: accepted"));

      // Applying the file must write the licence acceptance, email registration mode, the
      // registration file and a scheduled state.
      assertEquals(m_out, 0, run("configCCR", "", "-R", "a.rsp"));
      assertTrue(file("config/collector.properties").contains("ccr.agreement_signer=true"));
      assertTrue(file("config/ccr.properties").contains("ccr.registration_mode=email"));
      assertTrue(new File(m_config, "config/default/uplinkreg.bin").exists());
      assertTrue(file("state/sched.state").contains("sched_state=SCHEDULED"));
      assertEquals(m_out, 0, run("emCCR", "", "collect"));
   }

   @Test
   public void disconnectedFileIsAppliedWithoutLicenceOrRegistration() throws Exception
   {
      newConfigHome("disconnected");
      // The input is n, an empty line, then y, which gives a file without licence acceptance or
      // registration.
      assertEquals(m_out, 0, run("configCCR", "n\n\ny\n", "-output", "d.rsp"));
      // The exit code is not checked here; only the printed answer must be false.
      run("configCCR", "", "-query", "license", "-response_file", "d.rsp");
      assertEquals("false", m_out.trim());

      assertEquals(m_out, 0, run("configCCR", "", "-R", "d.rsp"));
      assertTrue(file("config/collector.properties").contains("ccr.disconnected=true"));
      assertFalse(file("config/collector.properties").contains("ccr.agreement_signer"));
      assertFalse(new File(m_config, "config/default/uplinkreg.bin").exists());
      // collect must fail because the licence was never accepted.
      assertTrue(run("emCCR", "", "collect") != 0);
      assertTrue(m_out, m_out.contains("The License Agreement has not been accepted."));
   }

   @Test
   public void badCommandLinesGiveTheirExitCodes() throws Exception
   {
      newConfigHome("usage");
      // Two modes at once is a usage error with code 1, as is an unknown option; exporting a
      // missing file gives 12, and an unknown query key gives 2.
      assertEquals(1, run("configCCR", "", "-output", "a.rsp", "-verbose", "b.rsp"));
      assertTrue(m_out, m_out.contains("Usage: configCCR"));
      assertEquals(1, run("configCCR", "", "-bogus"));
      assertTrue(m_out, m_out.contains("Usage: configCCR"));
      assertEquals(12, run("configCCR", "", "-export", "missing.rsp"));
      assertEquals(2, run("configCCR", "", "-query", "what"));
   }
}
