/*
 * Runs register, discover and collect end to end in a fresh install tree, then checks the host OS
 * upload file for this JVM's os.name and a MEMORY_SIZE_IN_MB column. The licence, the server's
 * account file and ccr.properties are set up before RegisterCmd. The collector is then put into
 * disconnected mode before discovery and collection run.
 */
package oracle.sysman.ccr.collector.fetchlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectCmd;
import oracle.sysman.ccr.collector.cmd.DiscoverCmd;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;

import org.junit.Test;

/**
 * discover and collect, with the fetchlets of fetchlets.reg, in a temporary
 * install tree (a JVM of its own: the collector's settings are singletons).
 */
public class CollectWithFetchletsTest
{
   @Test
   public void collectRunsTheHostMetricsThroughTheOsFetchlet() throws Exception
   {
      TestHome home = TestHome.start();
      try
      {
         home.acceptLicence();
         home.serverFile("accounts.properties", "jane@example.com=secret ORG1\nCSI.1234567=jane@example.com 840\n");
         Files.write(new File(home.ccr(), "config/ccr.properties").toPath(),
            "ccr.support_id=1234567\nccr.metalink_id=jane@example.com\nccr.country_code=US\n".getBytes());
         new RegisterCmd().processRequest();
         Collector.setDisconnected();
         assertEquals(0, new DiscoverCmd().processRequest());
         assertEquals(0, new CollectCmd().processRequest());
         // Keeps only files ending in -host_os.xml and reads the first one, so if collect wrote
         // none the test fails with an exception.
         File[] upload = new File(home.ccr(), "state/upload").listFiles((d, n) -> n.endsWith("-host_os.xml"));
         String xml = new String(Files.readAllBytes(upload[0].toPath()));
         assertTrue(xml, xml.contains(System.getProperty("os.name")));
         assertTrue(xml, xml.contains("MEMORY_SIZE_IN_MB"));
      }
      finally
      {
         // Stops the home even when an assertion fails, so no server or state outlives the test.
         home.stop();
      }
   }
}
