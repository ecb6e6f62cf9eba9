/*
 * Runs the emCCR script in a test home's install tree and checks its exit code and output. Without
 * licence acceptance, each command word tried, an unknown one included, exits 3 with the licence
 * message. The underscore verbs _set, _get, _resume and _hold change schedule settings that
 * Scheduler.reload then reads, so the stopped state follows the last verb.
 */
package oracle.sysman.ccr.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.sysman.ccr.TestHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start script emCCR in a temporary install tree.
 */
public class StartScriptTest
{
   private static TestHome s_home;

   @BeforeClass
   public static void start() throws Exception
   {
      s_home = TestHome.start();
   }

   @AfterClass
   public static void stop()
   {
      s_home.stop();
   }

   /** Runs emCCR; returns its exit code and output. */
   private static String[] emCCR(String... args) throws Exception
   {
      // Runs the script with the ccr directory as its working directory and the http URL; r[0]
      // holds the exit code and r[1] the output.
      return s_home.runScript("emCCR", s_home.ccr(), s_home.m_http, "", args);
   }

   @Test
   public void everyCommandIsRefusedUntilTheLicenceIsAccepted() throws Exception
   {
      // nosuchword gets the same refusal, so the licence check comes before any check of the word.
      for (String word : new String[] {"collect", "register", "nosuchword"})
      {
         String[] r = emCCR(word);
         assertEquals(r[1], "3", r[0]);
         assertTrue(r[1], r[1].contains("License Agreement has not been accepted"));
      }
   }

   @Test
   public void scheduleVerbsKeepWhatSchedulerReads() throws Exception
   {
      // Everything after the first = is kept as the value, and _get prints it back as one
      // name=value line.
      emCCR("_set", "collection_interval=FREQ=WEEKLY;BYDAY=MON;BYHOUR=2;BYMINUTE=30");
      assertEquals("collection_interval=FREQ=WEEKLY;BYDAY=MON;BYHOUR=2;BYMINUTE=30\n",
                   emCCR("_get", "collection_interval")[1]);
      emCCR("_resume");
      assertEquals("STATE=scheduled\n", emCCR("_get", "STATE")[1]);
      // Reload makes Scheduler read the state the script wrote: scheduled means not stopped, and
      // hold means stopped.
      Scheduler.reload();
      assertFalse(Scheduler.isStopped());
      emCCR("_hold");
      assertEquals("STATE=hold\n", emCCR("_get", "STATE")[1]);
      Scheduler.reload();
      assertTrue(Scheduler.isStopped());
   }
}
