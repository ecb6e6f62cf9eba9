/*
 * Runs collect as a management agent would, with EMSTATE pointing at an agent state directory
 * under the test home. Setup writes a targets list with one host, a protocol file, an agent
 * fetchlet registry that maps OS to the nested fetchlet, and an empty collector registry. The test
 * collects into upload files named from an -uploadfile prefix, then checks for the host_os
 * collection and the fetchlet's row.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.cmd.CollectCmd;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * collect under a management agent (EMSTATE set): the agent's targets, the agent's fetchlets for
 * what the collector's registry lacks, and the agent's upload files named from -uploadfile.
 */
public class GridAgentModeTest
{
   private static TestHome s_home;
   /**
    * The agent state directory; every path given to write() is relative to it.
    */
   private static File s_state;

   /** The agent's fetchlet for the test: one row, the command it is given. */
   public static class AgentFetchlet implements Fetchlet
   {
      public MetricResult getMetric(Properties params)
      {
         MetricResult result = new MetricResult();
         // Column 0 of the single row holds the command parameter, so the upload shows which
         // command the metric passed.
         result.addValueRow().setValue(0, params.getProperty("command"));
         return result;
      }
   }

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      s_state = new File(s_home.m_dir, "agent");
      write("sysman/emd/targets.xml", "<Targets>\n<Target TYPE=\"host\" NAME=\"h1\"/>\n</Targets>\n");
      write("sysman/emd/protocol.ini", "OMS_VERSION=10.3.0.0.0\n");
      write("sysman/config/fetchlets.reg", "OS=" + AgentFetchlet.class.getName() + "\n");
      // The collector's own registry is left empty, so the OS fetchlet can come only from the
      // agent's registry.
      write("config/default/fetchlets.reg", "");
      new File(s_state, "state/upload").mkdirs();
      // Set after the files exist, so the collector finds a complete agent state.
      System.setProperty("EMSTATE", s_state.getPath());
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   private static void write(String name, String text) throws Exception
   {
      File f = new File(s_state, name);
      // Parent directories are made first because the names contain subdirectories.
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes());
   }

   @Test
   public void collectWritesAgentUploadFiles() throws Exception
   {
      new File(s_state, "up").mkdirs();
      // The prefix is up/x; the file checked below is up/x0.1, the prefix with 0.1 appended.
      assertEquals(0, CollectorJobsTest.run(new CollectCmd(), "-uploadfile=" + new File(s_state, "up/x")));
      String upload = new String(Files.readAllBytes(new File(s_state, "up/x0.1").toPath()));
      assertTrue(upload, upload.contains("COLLECTION=\"host_os\""));
      assertTrue(upload, upload.contains("<OS>/bin/uname -srm</OS>"));
   }
}
