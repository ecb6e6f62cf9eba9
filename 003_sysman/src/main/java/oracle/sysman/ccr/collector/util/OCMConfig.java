package oracle.sysman.ccr.collector.util;

import java.io.IOException;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * A configuration of the collector's install tree. Its file is looked up,
 * lowest precedence first, in:
 * <ol>
 * <li>ORACLE_HOME/ccr/config/default, or the folder named by the override
 *     system property when that is set (the shipped defaults)
 * <li>USER_OVERRIDE_PATH = ORACLE_HOME/ccr/config
 * <li>HOST_OVERRIDE_PATH = CCR_CONFIG_HOME/config (where the writers save)
 * <li>the system properties
 * </ol>
 * The paths are taken from the ORACLE_HOME and CCR_CONFIG_HOME system
 * properties when this class is loaded. An unset one is left out of the path
 * (see FileSpec.catfile), so loading never fails for want of it.
 */
public abstract class OCMConfig extends Config
{
  private static String DEFAULT_PATH = null;
  public static String USER_OVERRIDE_PATH = null;
  public static String HOST_OVERRIDE_PATH = null;

  static {
    String oracleHome = System.getProperty( UplinkHomeConfig.ORACLE_HOME_PROP );

    DEFAULT_PATH = FileSpec.catfile( new String[]{ oracleHome, UplinkPath.LIVE_LINK_PATH,
                                                   UplinkPath.DEFAULT_CONFIG_PATH } );
    USER_OVERRIDE_PATH = FileSpec.catfile( new String[]{ oracleHome, UplinkPath.LIVE_LINK_PATH,
                                                         UplinkPath.CONFIG_PATH } );
    HOST_OVERRIDE_PATH = FileSpec.catfile( new String[]{
        System.getProperty( UplinkHomeConfig.CCR_CONFIG_HOME_PROP ), UplinkPath.CONFIG_PATH } );
  }

  /**
   * @param filename     the leaf name of the properties file
   * @param overrideProp the system property naming a folder to read the base
   *                     file from instead of the default one, or null
   */
  protected OCMConfig( String filename, String overrideProp ) throws IOException
  {
    this( filename, overrideProp, false );
  }

  /**
   * @param exportSystemProps whether every merged property is also set as a
   *                          system property
   */
  protected OCMConfig( String filename, String overrideProp, boolean exportSystemProps )
      throws IOException
  {
    super( filename, DEFAULT_PATH, USER_OVERRIDE_PATH, overrideProp,
           null, HOST_OVERRIDE_PATH, exportSystemProps );
  }
}
