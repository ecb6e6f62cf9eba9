package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.TestHome;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1's first step: the harvester finds its collector disconnected,
 * configures it through configCCR -R (GCConfigureCCR) against the support
 * server stand-in, then writes its files. The scripts take the classes and
 * PERL5LIB from the environment the pom gives the tests.
 */
public class GCConfigureCCRTest
{
  @Test
  public void configuresDisconnectedCollector() throws Exception
  {
    TestHome th = TestHome.start();
    File ccr = th.ccr();
    // the tree has no lib/: the harvester only checks that the jar is there
    new File(ccr, "lib").mkdirs();
    new File(ccr, "lib/emCCR.jar").createNewFile();
    new File(ccr, "state/upload/external").mkdirs();
    Files.write(new File(ccr, "config/collector.properties").toPath(),
      "ccr.disconnected=true\n".getBytes("UTF-8"));
    Files.write(new File(ccr, "config/ccr.properties").toPath(),
      ("ccr.endpoint=" + th.m_http + "\n").getBytes("UTF-8"));
    try
    {
      OmsJobExample.runJob(new File(th.m_dir, "rep"));
    }
    finally
    {
      th.stop();
    }
    assertTrue(new String(Files.readAllBytes(new File(th.m_serverState,
      "registrations.properties").toPath()), "UTF-8").contains(".org=ANON-"));
    assertEquals(3, Files.walk(new File(ccr, "state/upload/external").toPath())
      .filter(p -> p.toString().endsWith(".xml")).count());
  }
}
