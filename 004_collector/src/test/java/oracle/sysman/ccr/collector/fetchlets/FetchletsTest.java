/*
 * Calls two fetchlets directly with a Properties request: OSFetchlet running a shell command, and
 * VersionRangeComputerFetchlet picking a named version range. value reads the first column of the
 * first row of a metric result.
 */
package oracle.sysman.ccr.collector.fetchlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

public class FetchletsTest
{
   private static String value(MetricResult r)
   {
      return ((ValueRow) r.getValueRows().get(0)).getValue(0);
   }

   @Test
   public void osFetchletRunsCommandWithItsEnvironmentAndInput() throws Exception
   {
      Properties p = new Properties();
      // The command reads one line from its input and prints the GREETING variable followed by
      // that line.
      p.setProperty("command", "/bin/sh -c 'read line; echo \"$GREETING $line\"'");
      p.setProperty("ENVGREETING", "hello");
      p.setProperty("STDINname", "world");
      // The ENV-prefixed key becomes the environment variable GREETING, and the STDIN-prefixed key
      // reaches the command's input as name=value, which gives the output hello name=world.
      assertEquals("hello name=world", value(new OSFetchlet().getMetric(p)).trim());

      // A non-zero exit must fail the metric with FetchletException, and its message must mention
      // exit 4.
      p.setProperty("command", "/bin/sh -c 'exit 4'");
      try
      {
         new OSFetchlet().getMetric(p);
         fail("a failing command must fail the metric");
      }
      catch (FetchletException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("exit 4"));
      }
   }

   @Test
   public void versionRangeIsPickedOrDefaulted() throws Exception
   {
      Properties p = new Properties();
      p.setProperty("Version", "10.2.0.4.0");
      p.setProperty("DefaultRange", "OTHER");
      p.setProperty("R10_1", "10.1.0.0.0;10.2.0.0.0");
      p.setProperty("R10_2", "10.2.0.0.0;10.3.0.0.0");
      p.setProperty("R11", "11.1.0.0.0;");
      // 10.2.0.4.0 lies within R10_2's bounds and above R10_1's upper bound, so R10_2 is picked.
      // R11 has no upper bound.
      assertEquals("R10_2", value(new VersionRangeComputerFetchlet().getMetric(p)));
      p.setProperty("Version", "9.2.0.1.0");
      // 9.2.0.1.0 falls in no range, so the DefaultRange value OTHER is returned.
      assertEquals("OTHER", value(new VersionRangeComputerFetchlet().getMetric(p)));
      p.setProperty("R9_2_0_1", "9.2.0.1.0");
      // A range with a single version that equals the Version matches it, so it wins over the
      // default.
      assertEquals("R9_2_0_1", value(new VersionRangeComputerFetchlet().getMetric(p)));
   }
}
