/*
 * Discovers a web server install from registry entries whose type starts with "eappweb". Among
 * them it takes the entry with the highest install count. main runs the discovery once and prints
 * the chosen directory, version and install count.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.ArrayList;

import oracle.sysman.siebel.management.ocmconfigcollector.discovery.DiscovererBase;

public class WebServerDiscoverer extends DiscovererBase implements Discoverer
{
 static final int WEBSERVER_DEFAULT_PORT = 80;
 static final String WEBSERVER_KEY_STRING = "eappweb";


 public WebServerDiscoverer()
 {
  super(WEBSERVER_KEY_STRING, WEBSERVER_DEFAULT_PORT);

 }


 public static void main(String[] args)
 {
  WebServerDiscoverer wd = new WebServerDiscoverer();
  DiscoveryResult dr;

  try
  {
   dr = wd.getInstallDir();
   System.out.println("dir = " + dr.getDir());
   System.out.println("version = " + dr.getVersion());
   System.out.println("installcount = " + dr.getInstallCount());
  }
  catch (Exception e)
  {
   e.printStackTrace();
  }
 }


 protected DiscoveryResult findInstallDir(ArrayList installDirs)
 {
  SimpleDirectoryChecker dc = new SimpleDirectoryChecker();
  // The default port is passed only because the interface requires one; this checker decides on
  // install count alone.
  return dc.findInstallDir(installDirs, WEBSERVER_DEFAULT_PORT);
 }
}
