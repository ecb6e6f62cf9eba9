/*
 * Discovers a gateway install from registry entries whose type starts with "gateway". On Windows
 * it takes the entry with the highest install count; elsewhere it takes the first directory whose
 * siebenv.sh sets the default gateway port. Static helpers parse a port from a host string and
 * build the path to siebns.dat. getInstallDirectories returns every matching registry directory
 * without duplicates.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import oracle.sysman.siebel.management.emagent.discovery.DirectoryChecker;
import oracle.sysman.siebel.management.emagent.discovery.Discoverer;
import oracle.sysman.siebel.management.emagent.discovery.DiscoveryResult;
import oracle.sysman.siebel.management.emagent.discovery.SimpleDirectoryChecker;

public class GatewayServerDiscoverer extends DiscovererBase implements Discoverer
{
 private static final String GATEWAY_KEY_STRING = "gateway";
 private int port = 0;

 static final String PORT_SEPARATOR = ":";


 public GatewayServerDiscoverer(int port)
 {
  super(GATEWAY_KEY_STRING, port);
  this.port = port;
 }



 protected DiscoveryResult findInstallDir(ArrayList installDirs)
 {
  DirectoryChecker dc;

  if (getOSType().startsWith("win"))
  {
   dc = new SimpleDirectoryChecker();
  }
  else
  {
   dc = new GatewayDirectoryChecker();
  }
  return dc.findInstallDir(installDirs, port);
 }


 public static int getPort(String gateway)
 {
  String[] split = gateway.split(PORT_SEPARATOR);

  // "gw" gives 2320 and "gw:3000" gives 3000; a non-numeric suffix throws NumberFormatException.
  if (split.length == 1) {return 2320;}

  return new Integer(split[1]).intValue();
 }


 public String[] getInstallDirectories()
  throws IOException
 {
  ArrayList dirs = getInstallDirs();
  Iterator dirIterator = dirs.iterator();
  // The set removes directories listed more than once, so the returned array has no fixed order.
  HashSet files = new HashSet();

  DiscoveryResult dr;
  String dir;

   while (dirIterator.hasNext())
   {
    dr  = (DiscoveryResult)dirIterator.next();
    dir = dr.getDir();
    files.add(dir);
   }

  String[] result = new String[files.size()];
  Iterator fileIterator = files.iterator();
  int index = 0;

  while(fileIterator.hasNext())
  {
   result[index++] = (String)fileIterator.next();
  }

  return result;
 }


 public static String getDataFile(String dir)
 {
  if (getOSType().startsWith("win"))
  {
   // Windows keeps the data file under admin and other systems under sys, matching getAdminDir in
   // the base class.
   return dir + "\\admin\\siebns.dat";
  }
  else
    return dir + "/sys/siebns.dat";
 }
}
