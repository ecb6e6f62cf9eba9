/*
 * Models one server in the discovered tree, holding its component groups in a map, and compares
 * itself with an older snapshot of the same server. compare first runs the parent's comparison and
 * then compareCompGroups, which stamps a state on each enabled group in the new map and copies
 * groups that have vanished into that map marked deleted. setState passes a new or deleted state
 * down to every group. The install directory comes from the "rootdir" parameter, falling back to
 * "filesystem:installdir".
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.sysman.siebel.management.emagent.SiebelNames;

public class SiebelServer extends SiebelObject implements SiebelNames
{

 /**
  * Keyed by string; compareCompGroups can put entries from an older snapshot into this map, so
  * after a comparison it may hold deleted groups.
  */
 private Map compGroups = new HashMap(); 


 public SiebelServer(SiebelObject parent, String name)
 {
  super(parent, name);
 }

 public Map getCompGroups()
 {
  return compGroups;
 }

 public String getInstalldir()
 {
  String dir = getParam("rootdir");
  if (dir == null) {dir = getParam("filesystem:installdir");}
  return sanitize(dir);
 }

 // States: 0 = same, 1 = new, 2 = changed, 3 = deleted
 static boolean compareCompGroups(Map newCompGroups, Map oldCompGroups)
 {
  boolean result = true;
  String key;
  SiebelCompGroup cNow;
  SiebelCompGroup cOld;

  Iterator newIterator = (newCompGroups.keySet()).iterator();

  while (newIterator.hasNext())
  {
   key = (String)newIterator.next();
   cNow= (SiebelCompGroup)newCompGroups.get(key);

   // Groups that are disabled, or disabled at enterprise level, keep whatever state they had; the
   // second loop treats them as absent.
   if ((cNow == null) || !cNow.isEnabled() || !cNow.isEnterpriseEnabled())
   {
    continue;
   }
   else
   {
    cOld = (SiebelCompGroup)oldCompGroups.get(key);
    if (cOld == null)
    {
     result = false;
     cNow.setState(1);
    }
    else
    {
     boolean comp = cNow.compare(cOld);
     if (comp) cNow.setState(0);
     else 
     {
      cNow.setState(2);
      result = false;
     }
    }
   }
  }


  // Groups no longer present or enabled are carried over as deleted
  Iterator oldIterator = (oldCompGroups.keySet()).iterator();
  while (oldIterator.hasNext())
  {
   key = (String)oldIterator.next();
   cNow= (SiebelCompGroup)newCompGroups.get(key);
   cOld = (SiebelCompGroup)oldCompGroups.get(key);

   // A group becomes deleted only if it was enabled in the old map. For example, a group enabled
   // before but disabled now is replaced in the new map by the old object with state 3.
   if (((cNow == null) || !cNow.isEnabled() || !cNow.isEnterpriseEnabled())
       && cOld.isEnabled() && cOld.isEnterpriseEnabled())
   {
    result = false;
    cOld.setState(3);
    newCompGroups.put(key, cOld);
   }
  }



  return result;
 }


 public boolean compare(SiebelServer old)
 {
  boolean result = super.compare(old);

  boolean compGroupsResult = compareCompGroups(compGroups, old.getCompGroups());
  // The server counts as the same only if both its own fields and every group match.
  result &= compGroupsResult;

  if (result)
  {
   setState(0);
   return true;
  }

  setState(2);
  return false;
 }


 public void setState(int state)
 {
  super.setState(state);

  // Same and changed are not cascaded, because compareCompGroups has already given each group its
  // own state.
  if (state == 1 || state == 3)
  {
   SiebelCompGroup cg;
   String cgKey;
   Map groups = getCompGroups();
   Iterator it = groups.keySet().iterator();

   while (it.hasNext())
   {
    cgKey = (String)it.next();
    cg = (SiebelCompGroup)groups.get(cgKey);
    cg.setState(state);
   }
  }
 }
}
