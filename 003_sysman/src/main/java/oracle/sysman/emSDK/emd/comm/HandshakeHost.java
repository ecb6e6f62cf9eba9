package oracle.sysman.emSDK.emd.comm;

/**  A Central registry of constants and functions related to
 *   the Key Exchange Protocol (KEP)
 */

public interface HandshakeHost
{

  /**  The agent URL request property. */
  public static final String AGENT_URL_PROP = "X-ORCL-EMUR";

  /**  The The HTTP authorization key. */
  public static final String AGENT_KEY_PROP = "X-ORCL-EMAK";

  /** The XML version expected by the server. */
  public static final String SERVER_VERSION_PROP = "X-ORCL-EMSV";

  /** The XML version used by the client. */
  public static final String CLIENT_VERSION_PROP = "X-ORCL-EMCV";

  /** The Em Core Operations Bundle Version */
  public static final String OPER_VERSION_PROP = "X-ORCL-EMOV";

  /** The agent URL previously used by the client. */
  public static final String LAST_AGENT_URL_PROP = "X-ORCL-EMLU";

  /** Whether the Oracle Configuration Manger proxy target is available */
  public static final String IS_OCM_PROXY_TARGET = "X-ORCL-PROXY";

  /** The Configuration Manger proxy hostname:port */
  public static final String OCM_PROXY_HOST = "X-ORCL-PHOST";

  /** The Configuration Manger proxy Oracle Home  */
  public static final String OCM_PROXY_HOME = "X-ORCL-PHOME";

  /** The Configuration Manger proxy Oracle Config Home  */
  public static final String OCM_PROXY_CFGHOME = "X-ORCL-PCFGHOME";

  /** The unique customer organization ID*/
  public static final String CUST_ORG_ID = "X-ORCL-ORGI";
 
  /** The customer support identifier. */
  public static final String CUST_SUPPORT_ID = "X-ORCL-CUST";

  /** The electric hostname. */
  public static final String CUST_HOSTNAME = "X-ORCL-HOST";

  /** The Oracle home location. */
  public static final String ORACLE_HOME_LOC = "X-ORCL-HOME";

  /** The Oracle Config home location. */
  public static final String ORACLE_CONFIG_HOME_LOC = "X-ORCL-CFGHOME";


  /**  The GCS response code. Should be one of the constants
      defined below. */
  public static final String RESPONSE_STATUS_PROP = "X-ORCL-EMRS";


  /** Server request completion time in micro-seconds */
  public static final String COMPLETION_TIME_PROP = "X-ORCL-EMCT";


  /**  Request property specifying agent timezone. */
  public static final String AGENT_TZ = "AGENT_TZ";

  /**
   * Like AGENT_TZ, this property name is the constant's own text, without the X-ORCL- prefix that
   * the header names above carry.
   */
  public static final String REPO_NLS_LANG = "REPO_NLS_LANG";

  /** Possible values for RESPONSE_STATUS_PROP */

  public static final String SUCCESS = "SUCCESS";

  /**
   * A RESPONSE_STATUS_PROP value; the constant's text is the status string itself, so changing it
   * changes what is sent or compared.
   */
  public static final String UNSUPPORTED_VERSION = "UNSUPPORTED_VERSION";

  /**
   * Also a RESPONSE_STATUS_PROP value, kept distinct from UNSUPPORTED_VERSION.
   */
  public static final String VERSION_UPDATE = "VERSION_UPDATE";

  /**  No GCS key matches the key sent by the client. */
  public static final String KEY_MISMATCH = "KEY_MISMATCH";

  /**  Some smart GCS internal error. */
  public static final String INTERNAL_ERROR = "INTERNAL_ERROR";


  /** To indicate that the time zone setting on the agent is weird. */
  public static final String UNKNOWN_TIMEZONE = "UNK_TZ";


  /** Values for missing http headers **/
  public static final String MISSING = " MISSING";

  /**
   * MISSING begins with a space, so this yields "X-ORCL-EMUR MISSING": the header name, a space,
   * then MISSING. Each *_MISSING value below follows the same rule, so renaming a header constant
   * also renames its message.
   */
  public static final String AGENT_URL_MISSING = AGENT_URL_PROP+MISSING;

  public static final String AGENT_KEY_MISSING = AGENT_KEY_PROP+MISSING;

  public static final String SERVER_VERSION_MISSING = SERVER_VERSION_PROP+MISSING;

  public static final String CLIENT_VERSION_MISSING = CLIENT_VERSION_PROP+MISSING;

  public static final String OPER_VERSION_MISSING = OPER_VERSION_PROP+MISSING;

  public static final String RESPONSE_STATUS_MISSING = RESPONSE_STATUS_PROP+MISSING;

  /**
   * Built from CUST_HOSTNAME, giving "X-ORCL-HOST MISSING".
   */
  public static final String CUST_HOSTNAME_MISSING = CUST_HOSTNAME+MISSING;

  public static final String ORACLE_HOME_LOC_MISSING = ORACLE_HOME_LOC+MISSING;

  /**
   * The name drops the CUST_ prefix, but the value is still built from CUST_SUPPORT_ID, giving
   * "X-ORCL-CUST MISSING".
   */
  public static final String SUPPORT_ID_MISSING = CUST_SUPPORT_ID+MISSING;


  /** string constants **/
  public static final String HTTP_URL_PREFIX = "http";
  /**
   * "https" starts with "http", so a prefix test against HTTP_URL_PREFIX also matches https URLs;
   * test this prefix first when the two must be told apart.
   */
  public static final String HTTPS_URL_PREFIX = "https";


  /**  Return the client XML version to be placed in the
   *   request header.
   *
   *   @return The XML version of the client for Agent to GCS communication.
   */
  public String getClientVersion();


  /**  Return a "best guess" as to what XML version the server supports.
   *   This could involve looking up a "versions map", or otherwise caching
   *   results returned as such from the GCS.
   *
   *   @param host  The host that is to be boostrapped.
   *
   *   @return The Best Guess as to what version the server supports.
   */
  public String getServerVersion(String host);


  /**  Set the XML version supported by the Server in an internal cache.
   *   @param host     The host that is yet to be boostrapped.
   *   @param version  The version returned by the GCS.
   */
  public void setServerVersion(String host, String version);


  /**  Get the key for the given host as found in the cache.
   *   @param host  The server host for which a key is to be retrieved.
   *   @return      The key associated with the given host, null otherwise.
   */
  public String getServerKey(String host);


  /**  Resolve a key mismatch as indicated by the GCS response code.
   *   @param host  The server host for which a key mismatch was encountered.
   *   @return      The resolved server key with which the request should be retried.
   */
  public String resolveKeyMismatch(String host);
}
