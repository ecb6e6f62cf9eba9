/*
 * Chooses a gateway install by reading each candidate's siebenv.sh and returning the first whose
 * SIEBEL_GATEWAY setting resolves to port 2320. getGatewayPort scans the file with GATEWAY_PATTERN
 * and treats a missing port suffix as 2320. When the file separator is a backslash, it returns
 * 2320 without reading any file, so the first candidate is accepted.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.siebel.management.emagent.discovery.DirectoryChecker;
import oracle.sysman.siebel.management.emagent.discovery.DiscoveryResult;

public class GatewayDirectoryChecker implements DirectoryChecker
{
 /**
  * Group 5 holds the digits after the colon. "SIEBEL_GATEWAY=gw:2321;export" gives 2321, while
  * "SIEBEL_GATEWAY=gw;export" leaves group 5 null. A semicolon must follow the host or port for a
  * line to match.
  */
 protected static final Pattern GATEWAY_PATTERN = Pattern.compile("^(SIEBEL_GATEWAY=)([a-zA-Z0-9\\.]+)((:)([0-9]+))?(;.*)($)");
 private static final int GATEWAY_DEFAULT_PORT = 2320;



 public GatewayDirectoryChecker()
 {
 }


 public DiscoveryResult findInstallDir(ArrayList installDirs, int port)
 {

  Iterator i = installDirs.iterator();
  DiscoveryResult dir;

  while(i.hasNext())
  {
   dir = (DiscoveryResult)i.next();
   if(checkDir(dir, port)) {return dir;}
  }

  // Null when no candidate's file yields the default port.
  return null;
 }


 private boolean checkDir(DiscoveryResult dir, final int port)
 {
  int portno = getGatewayPort(dir.getDir());
  if (portno == GATEWAY_DEFAULT_PORT) {return true;}
  else return false;
 }





 // Reads the gateway port from siebenv.sh; -1 if not found or unreadable
 public static int getGatewayPort(String dir)
 {
  BufferedReader r = null;
  String line;

  try
  {
   char separator = File.separatorChar;

   if (separator == '\\') return GATEWAY_DEFAULT_PORT;

   r = new BufferedReader(new FileReader(dir + separator + "siebenv.sh"));

   while((line = r.readLine()) != null)
   {

    Matcher m = GATEWAY_PATTERN.matcher(line);
    // Only the first matching line counts; later SIEBEL_GATEWAY lines are never read.
    if (m.find())
    {
     if (m.groupCount() >= 5)
     {
      if (m.group(5) == null) return GATEWAY_DEFAULT_PORT;
      int port = new Integer(m.group(5)).intValue();
      return port;
     }
     else return GATEWAY_DEFAULT_PORT;
    }
   }

   return -1;
  }

  catch (Exception e){return -1;}
  finally
  {
   if (r != null)
   {
    try {r.close();} catch (Exception e) {}
   }
  }
 }
}
