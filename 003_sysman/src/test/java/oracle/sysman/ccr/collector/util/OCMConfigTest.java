/*
 * Lays out user-level and host-level settings files on a stopped test home and checks the merged
 * result in two ways. The first runs each dumper's main with System.out captured; the second
 * changes host collector settings through the writer, reads the file back and reloads. setUp sets
 * CCR_CONFIG_HOME to a host directory apart from the ccr tree and sets ccr.fail_on_error as a
 * system property. The expected values show the order in which the layers win.
 */
package oracle.sysman.ccr.collector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.ConfigWriter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The property dumpers and the writer on a copy of home/: the shipped defaults, the user
 * override in ORACLE_HOME/ccr/config, the host override in a separate CCR_CONFIG_HOME/config
 * and the system properties.
 */
public class OCMConfigTest
{
   /**
    * The CCR_CONFIG_HOME directory; tests read its config/collector.properties and expect the log
    * file path under it.
    */
   private static File s_host;

   @BeforeClass
   public static void setUp() throws Exception
   {
      // The home is stopped at once; only its directory tree is used here.
      TestHome th = TestHome.start();
      th.stop();
      s_host = new File(th.m_dir, "host");
      System.setProperty("CCR_CONFIG_HOME", s_host.getPath());
      // The user layer sets ccr.process.timeout and perlBin, and the host file below sets perlBin
      // again, so the dump shows timeout 100 but perlBin=/host/bin.
      write(new File(th.ccr(), "config/collector.properties"),
            "ccr.process.timeout=100\nperlBin=/user/bin\n");
      // ccr.disconnected is set here so that the writer test can remove it and then see false from
      // a lower layer.
      write(new File(s_host, "config/collector.properties"),
            "perlBin=/host/bin\nccr.fail_on_error=true\nccr.disconnected=true\n");
      write(new File(s_host, "config/ccr.properties"), "ccr.endpoint=http://127.0.0.1:1\n");
      // EMD_URL holds ${ORACLE_HOME}, which the agent dump is expected to show expanded from the
      // ORACLE_HOME system property.
      write(new File(s_host, "sysman/config/emd.properties"),
            "EMD_URL=https://${ORACLE_HOME}:3872/emd/main\nREPOSITORY_URL=http://oms:4889/em\n");
      // This second emd.properties under config/ sets REPOSITORY_URL to oms2, and the agent dump
      // expects that value rather than oms.
      write(new File(s_host, "config/emd.properties"), "REPOSITORY_URL=http://oms2:4889/em\n");
      // The system property value sys is expected in the dump over the host file's true.
      System.setProperty("ccr.fail_on_error", "sys");
   }

   private static void write(File f, String text) throws Exception
   {
      // config/ and sysman/config/ under the host directory do not exist yet, so the parent
      // directories are created first.
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes("UTF-8"));
   }

   /**
    * Swaps System.out for an in-memory stream, calls the class's static main, and restores
    * System.out in finally even if main throws. The leading newline lets every line, the first
    * included, be matched as "\nkey=value\n".
    */
   private static String dump(Class c) throws Exception
   {
      PrintStream old = System.out;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      System.setOut(new PrintStream(out, true));
      try
      {
         // The cast to Object passes the empty array as main's single argument instead of
         // spreading it as varargs.
         c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
      }
      finally
      {
         System.setOut(old);
      }
      return "\n" + out.toString();
   }

   @Test
   public void dumpersPrintMergedSettings() throws Exception
   {
      String home = dump(UplinkHomeConfig.class);
      assertTrue(home, home.contains("\nccr.autoupdate=true\n"));
      assertTrue(home, home.contains("\nccr.process.timeout=100\n"));
      assertTrue(home, home.contains("\nperlBin=/host/bin\n"));
      assertTrue(home, home.contains("\nccr.fail_on_error=sys\n"));
      assertTrue(home, home.contains("\nlog4j.appender.Rolling.File=" + s_host + "/log/collector.log\n"));
      // user.dir is a JVM system property, and the home dump must not list it.
      assertFalse(home, home.contains("\nuser.dir="));

      String system = dump(UplinkSystemConfig.class);
      assertTrue(system, system.contains("\nccr.endpoint=http://127.0.0.1:1\n"));
      // Running the system dumper leaves ccr.endpoint.is_repeater set to false as a system
      // property.
      assertEquals("false", System.getProperty("ccr.endpoint.is_repeater"));

      String agent = dump(AgentConfig.class);
      assertTrue(agent, agent.contains("\nEMD_URL=https://" + System.getProperty("ORACLE_HOME")
         + ":3872/emd/main\n"));
      assertTrue(agent, agent.contains("\nREPOSITORY_URL=http://oms2:4889/em\n"));
   }

   /** The writer keeps the host overrides it changes; removing one shows the layer below again. */
   @Test
   public void writerPersistsAndReloads() throws Exception
   {
      // Its changes go to the host collector.properties, as the file read below shows.
      ConfigWriter w = UplinkHomeConfigWriter.getInstance();
      w.setProperty("ccr.download_dest", "/dl");
      w.removeProperty("ccr.disconnected");
      // Must be true after the set and remove, before persistProperties runs.
      assertTrue(w.getSettingsChanged());
      w.persistProperties();

      Properties file = new Properties();
      file.load(new FileInputStream(new File(s_host, "config/collector.properties")));
      assertEquals("/dl", file.getProperty("ccr.download_dest"));
      // perlBin, which the writer did not touch, is still in the rewritten host file.
      assertEquals("/host/bin", file.getProperty("perlBin"));
      assertFalse(file.containsKey("ccr.disconnected"));

      // After reload, ccr.disconnected is no longer in the host file and comes from a lower layer
      // as false.
      UplinkHomeConfig.reload();
      assertEquals("/dl", UplinkHomeConfig.getInstance().getProperty("ccr.download_dest"));
      assertEquals("false", UplinkHomeConfig.getInstance().getProperty("ccr.disconnected"));
   }
}
