package oracle.sysman.siebel.management.emagent;

/**
 * Names of the request properties that describe a Siebel target to the agent code: the gateway,
 * enterprise, server and credentials, and the directories and component they concern. Each value
 * equals the constant's name. The metric column names are in SiebelMetric.
 */
public interface SiebelNames {

  /** Gateway as "host" or "host:port" */
  public static final String SIEBEL_GATEWAY = "SIEBEL_GATEWAY";

  /** Gateway port */
  public static final String SIEBEL_PORT = "SIEBEL_PORT";

  /** Siebel enterprise name */
  public static final String SIEBEL_ENTERPRISE = "SIEBEL_ENTERPRISE";

  /** Siebel server name */
  public static final String SIEBEL_SERVER = "SIEBEL_SERVER";

  public static final String SIEBEL_USER = "SIEBEL_USER";

  public static final String SIEBEL_PASSWORD = "SIEBEL_PASSWORD";

  /** bin directory of a Siebel install */
  public static final String SIEBEL_BINDIR = "SIEBEL_BINDIR";

  public static final String SIEBEL_COMPGROUP = "SIEBEL_COMPGROUP";

  public static final String SIEBEL_COMPNAME = "SIEBEL_COMPNAME";

  /** NEW, CHANGED, REMOVED or UNCHANGED against the previous discovery */
  public static final String SIEBEL_DISCOVERY_STATE = "SIEBEL_DISCOVERY_STATE";

  /** Home of the agent, which holds sysman/config and sysman/admin/scripts */
  public static final String ORACLE_HOME = "ORACLE_HOME";

}
