package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertTrue;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.cmd.CollectCmd;
import oracle.sysman.ccr.collector.cmd.DiscoverCmd;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.Test;

/**
 * collect -collection naming a target of a type nothing discovered (the qualifier is read once
 * a run, hence a run of its own).
 */
public class CollectUnknownTargetTest
{
   @Test
   public void unknownTargetIsReported() throws Exception
   {
      TestHome home = TestHome.start();
      try
      {
         home.acceptLicence();
         CollectorJobsTest.settings("ccr.registration_mode", "anon", "ccr.metalink_email.address", "nobody@example.com");
         CollectorJobsTest.run(new RegisterCmd(true));
         CollectorJobsTest.run(new DiscoverCmd(true));
         String c = Hostname.getHostname() + ",nosuchtype";
         assertTrue(CollectorJobsTest.refusal(new CollectCmd(true), "-collection=" + c)
                    .contains("Unknown target specified in -collection=" + c));
      }
      finally
      {
         home.stop();
      }
   }
}
