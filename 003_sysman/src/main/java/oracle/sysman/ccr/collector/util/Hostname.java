package oracle.sysman.ccr.collector.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The name of the host the collector runs on.
 */
public class Hostname
{
  private static String s_hostname = null;

  /**
   * Returns the oracle.sysman.ccr.hostname system property if it is set, else
   * the canonical name of the local host. When the local host name does not
   * resolve, the name of the loopback address is used. The name is looked up
   * once.
   */
  public static synchronized String getHostname()
  {
    if ( s_hostname == null )
    {
      s_hostname = System.getProperty( UplinkSystemConfig.HOSTNAME_PROP );
      if ( s_hostname == null )
      {
        try
        {
          s_hostname = InetAddress.getLocalHost().getCanonicalHostName();
        }
        catch ( UnknownHostException e )
        {
          s_hostname = InetAddress.getLoopbackAddress().getHostName();
        }
      }
    }
    return s_hostname;
  }
}
