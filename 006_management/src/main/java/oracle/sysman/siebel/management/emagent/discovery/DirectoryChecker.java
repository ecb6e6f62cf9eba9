package oracle.sysman.siebel.management.emagent.discovery;

import java.util.ArrayList;

/**
 * Chooses the install to use among the registry entries of one kind.
 */
public interface DirectoryChecker
{
 /**
  * @param installDirs the candidate DiscoveryResult entries, in registry order
  * @param port the port the install should serve
  * @return the chosen entry, or null if none fits
  */
 public DiscoveryResult findInstallDir(ArrayList installDirs, int port);
}
