/*
 * Picks the candidate with the highest install count and ignores the port; an empty list gives
 * null.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.ArrayList;
import java.util.Iterator;

public class SimpleDirectoryChecker implements DirectoryChecker
{

 public SimpleDirectoryChecker()
 {
 }


 public DiscoveryResult findInstallDir(ArrayList installDirs, int port)
 {
  Iterator i = installDirs.iterator();
  DiscoveryResult result = null;
  DiscoveryResult dir;
  int ic = -1;

  while(i.hasNext())
  {
   dir =  (DiscoveryResult)i.next();
   // The strict comparison keeps the earliest of equal counts, and starting ic at -1 lets a count
   // of 0 win.
   if (dir.getInstallCount() > ic)
   {
    result = dir;
    ic = dir.getInstallCount();
   }
  }

  return result;
 }
}
