package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host name checks.
 */
public class Host
{
  /**
   * @param hostname a host name or an IP address literal
   * @return true if the name resolves to an address
   */
  public static boolean isValidHostname( String hostname )
  {
    try
    {
      InetAddress.getByName( hostname );
      return true;
    }
    catch ( UnknownHostException e )
    {
      return false;
    }
  }
}
