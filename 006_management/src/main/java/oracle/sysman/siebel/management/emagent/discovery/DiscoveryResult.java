package oracle.sysman.siebel.management.emagent.discovery;

/**
 * One install of a Siebel program as the registry lists it: its directory, its version and its
 * install count, which grows with each install on the host.
 */
public class DiscoveryResult
{
 private String m_dir;
 private String m_version;
 private int m_installCount;

 /**
  * @param dir install directory
  * @param version version string
  * @param port port of the install; the registry gives none, so it is not kept
  * @param installCount install count
  */
 public DiscoveryResult(String dir, String version, int port, int installCount)
 {
  m_dir = dir;
  m_version = version;
  m_installCount = installCount;
 }

 public String getDir()
 {
  return m_dir;
 }

 public String getVersion()
 {
  return m_version;
 }

 public int getInstallCount()
 {
  return m_installCount;
 }
}
