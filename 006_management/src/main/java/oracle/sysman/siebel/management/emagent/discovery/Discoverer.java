package oracle.sysman.siebel.management.emagent.discovery;

/**
 * Finds the install of one kind of Siebel program on this host from the Siebel registry.
 */
public interface Discoverer
{
 /**
  * Returns the install found, or null if there is none.
  */
 public DiscoveryResult getInstallDir() throws Exception;

 /**
  * Returns the bin directory of the install found.
  */
 public String getBinDir() throws Exception;
}
