/*
 * Finds install directories by reading a pipe-separated install registry file and keeping the
 * lines whose type field starts with the subclass's pattern. On Windows the file lives under the
 * Windows directory; elsewhere it has a fixed path. getInstallDir reads the registry, has the
 * subclass's findInstallDir choose one entry, and caches that choice. getBinDir and getAdminDir
 * build subdirectory paths from the cached entry.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import oracle.sysman.siebel.management.emagent.discovery.Discoverer;
import oracle.sysman.siebel.management.emagent.discovery.DiscoveryResult;

abstract public class DiscovererBase implements Discoverer
{
  static final String UNIX_REGISTRY = "/var/adm/siebel/vpd.properties";
  protected DiscoveryResult installDir = null;
  protected int port = 0;
  private String pattern = null;
  /**
   * Zero-based indexes of the type, directory and version fields in a line split on "|".
   */
  static final int INSTALL_TYPE = 6;
  static final int INSTALL_DIR = 12;
  static final int INSTALL_VERSION = 5;

  protected DiscovererBase(String pattern, int port)
  {
    // Lowercased here to match the lowercased type in extractDir, so matching ignores case.
    this.pattern = pattern.toLowerCase();
    this.port = port;
  }


  private String getRegistry()
  {
    if (getOSType().toLowerCase().startsWith("win"))
    {
      String win = System.getProperty("windir");

      // For example, a windir of C:\WINDOWS gives C:\WINDOWS\vpd.properties.
      return win + getFileSeparator() + "vpd.properties";
    }
    return UNIX_REGISTRY;
  }


  public static String getOSType()
  {
    return System.getProperty("os.name").toLowerCase();
  }


  public String getFileSeparator()
  {
    return System.getProperty("file.separator");
  }


  public String getBinDir() throws Exception
  {
    return getDir("bin");
  }


  public String getAdminDir() throws Exception
  {
    if (getOSType().startsWith("win"))
      return getDir("admin");
    else {
      return getDir("sys");
    }
  }


  private String getDir(String subdir) throws Exception
  {
    // The path ends with a separator; on Unix, install dir /opt/app with subdir "sys" gives
    // /opt/app/sys/.
    return getInstallDir().getDir() +
            getFileSeparator() +
            subdir + getFileSeparator();
  }


  private BufferedReader getRegistryStream()
    throws FileNotFoundException
  {
    return new BufferedReader(new FileReader(getRegistry()));
  }


  public DiscoveryResult getInstallDir()
    throws Exception
  {
    // Only a non-null choice is cached, so if no entry is chosen, the next call rereads the
    // registry.
    if (installDir == null)
    {
      ArrayList installDirs = getInstallDirs();
      this.installDir = findInstallDir(installDirs);
    }

    return installDir;
  }



  protected abstract DiscoveryResult findInstallDir(ArrayList installDirs);



  protected ArrayList getInstallDirs()
    throws IOException
  {
    ArrayList result = new ArrayList();
    BufferedReader reader = getRegistryStream();
    try
    {

    String line;

    while ((line = reader.readLine()) != null)
    {
      DiscoveryResult dir = extractDir(line);
      if (dir!=null) result.add(dir);
    }
    }
    finally
    {
      reader.close();
    }

    return result;
  }


  // Parses one "|"-separated registry line; type field is "<installcount>=<type>"
  private DiscoveryResult extractDir(String line)
  {
    String[] fields = line.split("\\|");

    // At least 13 fields are needed for index 12 to exist; shorter lines are skipped.
    if (fields.length <= INSTALL_DIR) return null;
    String typefield = fields[INSTALL_TYPE];
    String dir = fields[INSTALL_DIR];
    String version = fields[INSTALL_VERSION];
    String[] subtype = typefield.split("=");


    // A type field "3=gateway server" gives install count 3 and type "gateway server". A field
    // without "=" or with a non-numeric count throws, and getInstallDirs does not catch it.
    int installcount = Integer.parseInt(subtype[0]);
    String type = subtype[1];

    if(!type.toLowerCase().startsWith(pattern)) {
      return null;
    }

    DiscoveryResult result = new DiscoveryResult(dir, version, 0, installcount);
    return result;
  }


}
