/*
 * Runs two command-line entry points in the test's own process and checks what they produce. The
 * first is the discovery main, whose standard output is captured. The second is the upload
 * writer's main, which reads an instance-data file written by the test and writes an upload file.
 * Both tests share one test home, started before them and stopped after them, and its directory
 * holds both files.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.targets.DiscoveryEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The other mains of the collector's packages: discovery's, and the conversion of an instance-data
 * file into an upload file.
 */
public class CollectorMainsTest
{
   /**
    * Shared by both tests; its m_dir holds the instance-data input and the upload output.
    */
   private static TestHome s_home;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   @Test
   public void discoveryPrintsTargets() throws Exception
   {
      // Keeps the real standard output so the finally block can restore it even if main throws;
      // otherwise later output would keep going into the buffer.
      PrintStream out = System.out;
      ByteArrayOutputStream found = new ByteArrayOutputStream();
      // Autoflush is on so that everything printed is in the buffer before it is read.
      System.setOut(new PrintStream(found, true));
      try
      {
         DiscoveryEngine.main(new String[0]);
      }
      finally
      {
         System.setOut(out);
      }
      // The failure message is the whole captured text, so a failure shows exactly what discovery
      // printed.
      assertTrue(found.toString(), found.toString().startsWith("<Target TYPE=\"host\""));
   }

   @Test
   public void instanceDataBecomesUploadFile() throws Exception
   {
      File in = new File(s_home.m_dir, "inst.xml");
      File out = new File(s_home.m_dir, "upload.xml");
      // The input holds the timestamp and timezone as separate attributes, one target, and one
      // instance type with a single instance named core.
      Files.write(in.toPath(), ("<CmdbInstanceData TARGET_NAME=\"app1\" TARGET_TYPE=\"custom_app\""
         + " HOST_NAME=\"h1\" INSTALL_LOCATION=\"/opt/app1\" ORG_ID=\"ORG1\""
         + " COLLECTION_TIMESTAMP=\"2026-12-01 10:00:00\" TIMEZONE=\"Europe/Paris\">"
         + "<InstanceType NAME=\"app.Module\"><Instance><NAME>core</NAME></Instance></InstanceType>"
         + "</CmdbInstanceData>").getBytes());
      // The arguments are the input path followed by the output path.
      XMLUploadWriter.main(new String[] {in.getPath(), out.getPath()});
      String upload = new String(Files.readAllBytes(out.toPath()));
      // The writer joins the two attributes into one value, with the timestamp, a space, then the
      // timezone.
      assertTrue(upload, upload.contains("COLLECTION_TIMESTAMP=\"2026-12-01 10:00:00 Europe/Paris\""));
      // The target name moves from an attribute of the input into a CDATA element of the upload.
      assertTrue(upload, upload.contains("<TARGET_NAME><![CDATA[app1]]></TARGET_NAME>"));
      // (?s) lets .* cross line breaks, so the type and its instance's name only need to appear in
      // that order anywhere in the file.
      assertTrue(upload, upload.matches("(?s).*<INSTANCE_TYPE NAME=\"app.Module\".*<NAME>core</NAME>.*"));
   }
}
