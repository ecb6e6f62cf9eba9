package oracle.sysman.ccr.util;

/**
 * The paths of the collector's install tree. The first group is relative to
 * ORACLE_HOME; DEFAULT_CONFIG_PATH is relative to the CCR root config folder
 * (ORACLE_HOME/ccr); the rest are relative to the root state folder
 * (CCR_CONFIG_HOME, or EMSTATE under a management agent).
 */
public class UplinkPath
{
  public static final String LIVE_LINK_PATH = "ccr";
  public static final String BIN_PATH = "ccr/bin";
  public static final String LIB_PATH = "ccr/lib";
  public static final String DOC_PATH = "ccr/doc";
  public static final String METADATA_PATH = "ccr/sysman/admin/metadata";
  public static final String DEFAULT_COLLECTION_PATH = "ccr/sysman/admin/default_collection";
  public static final String DISCOVER_PATH = "ccr/sysman/admin/discover";
  public static final String DTD_HOME_PATH = "ccr/sysman/admin/dtd";
  public static final String INVENTORY_PATH = "ccr/inventory";
  public static final String INVENTORY_PENDING_DEPLOYMENT_PATH = "ccr/inventory/pending";

  public static final String DEFAULT_CONFIG_PATH = "config/default";

  public static final String CONFIG_PATH = "config";
  public static final String HOST_CONFIG_PATH = "config";
  public static final String HOST_DEFAULT_CONFIG_PATH = "config/default";
  public static final String STATE_PATH = "state";
  public static final String STATE_UPLOAD_PATH = "state/upload";
  public static final String STATE_REVIEW_PATH = "state/review";
  public static final String STATE_PREVIOUS_PATH = "state/previous";
  public static final String STATE_TEMP_PATH = "state/temp";
  public static final String STATE_DIAGNOSTIC_PATH = "state/diagnostic";
  public static final String LOG_PATH = "log";
  public static final String AGENT_EMD_PATH = "sysman/emd";
  public static final String AGENT_CONFIG_PATH = "sysman/config";

  /** Set by the harvester, which runs inside Grid Control's job system. */
  private static boolean s_GCMode = false;

  /**
   * @return true when the collector runs under a management agent (EMSTATE set)
   */
  public static boolean gridAgentMode()
  {
    return System.getProperty( "EMSTATE" ) != null;
  }

  /**
   * @return true when the collector runs in the management server's home
   */
  public static boolean omsMode()
  {
    return omsConfigDir() != null;
  }

  /**
   * @return the management server's configuration folder, or null
   */
  public static String omsConfigDir()
  {
    return System.getProperty( "OMS_CONFIG_DIR" );
  }

  public static boolean isGCMode()
  {
    return s_GCMode;
  }

  public static void setGCMode()
  {
    s_GCMode = true;
  }
}
