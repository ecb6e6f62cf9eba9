/*
 * Declares the ResourceID of each message of the response file tool as a public constant, all in a
 * single bundle. Exceptions and commands pass these ids on. ConfigResponseException.formatMessage
 * loads the bundle the id names and fills in the arguments, while the commands read the same keys
 * through their shared s_msgBundle. Each key repeats its field name.
 */
package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the response file configuration, kept in the bundle
 * oracle.sysman.ccr.collector.install.ConfigResponse.
 */
public class ConfigResponseMsgID
{
  /**
   * Every constant repeats the bundle name that ConfigResponseCommand and
   * ConfigurationResponseInfo pass to MessageBundle.getInstance. formatMessage finds its bundle
   * through resID.getBundle(), while the commands go through s_msgBundle, so changing the name in
   * only one place would send the two paths to different bundles.
   */
  public static final ResourceID CSI_CC_PROMPT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "CSI_CC_PROMPT" );
  public static final ResourceID CSI_MLID_PROMPT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "CSI_MLID_PROMPT" );
  /**
   * Any id can go to the one-argument ConnectionException constructor, which formats it with a
   * null argument array. Only texts that need no arguments read complete on that path.
   */
  public static final ResourceID CSI_PROMPT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "CSI_PROMPT" );
  public static final ResourceID CSI_PROMPT_INTRO =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "CSI_PROMPT_INTRO" );
  /**
   * ConflictingQualifierException's only constructor passes this id to SyntaxException and
   * supplies no arguments, so the bundle text must read complete without any.
   */
  public static final ResourceID ERR_CONFLICTING_QUALIFIERS =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_CONFLICTING_QUALIFIERS" );
  /**
   * CorruptResponseFileException formats this text with one argument, the file path, and pairs it
   * with exit code RESPONSE_FILE_UNREADABLE, which is 12. For example, a path of /tmp/a.rsp is the
   * single element of the argument array given to MessageBundle.getMessage.
   */
  public static final ResourceID ERR_CORRUPT_RESPONSE_FILE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_CORRUPT_RESPONSE_FILE" );
  /**
   * ConfigCommandException and CreateCommandException format an id with the arguments given and
   * carry whatever exit code the caller chose, so one message can end the tool with different
   * codes.
   */
  public static final ResourceID ERR_INSUFFICIENT_ARGUMENTS =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_INSUFFICIENT_ARGUMENTS" );
  public static final ResourceID ERR_LICENSE_AGREEMENT_NOT_FOUND =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_LICENSE_AGREEMENT_NOT_FOUND" );
  public static final ResourceID ERR_MAX_MLUSER_PROMPT_EXCEEDED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_MAX_MLUSER_PROMPT_EXCEEDED" );
  public static final ResourceID ERR_MISSING_CC =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_MISSING_CC" );
  public static final ResourceID ERR_MISSING_MLID =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_MISSING_MLID" );
  public static final ResourceID ERR_PROXY_DETECTED_UNKNOWN_HOST =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_PROXY_DETECTED_UNKNOWN_HOST" );
  public static final ResourceID ERR_READING_INPUT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_READING_INPUT" );
  public static final ResourceID ERR_SYNTAX =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_SYNTAX" );
  public static final ResourceID ERR_UNKNOWN_PROXY_HOST =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_UNKNOWN_PROXY_HOST" );
  public static final ResourceID ERR_UNKNOWN_REPEATER_HOST =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_UNKNOWN_REPEATER_HOST" );
  public static final ResourceID HTTP_CLIENT_TIMEOUT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "HTTP_CLIENT_TIMEOUT" );
  public static final ResourceID HTTP_FORBIDDEN =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "HTTP_FORBIDDEN" );
  public static final ResourceID HTTP_INTERNAL_ERROR =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "HTTP_INTERNAL_ERROR" );
  public static final ResourceID HTTP_PROXY_AUTH =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "HTTP_PROXY_AUTH" );
  public static final ResourceID HTTP_UNKNOWN =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "HTTP_UNKNOWN" );
  public static final ResourceID INVALID_COUNTRY_CODE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_COUNTRY_CODE" );
  public static final ResourceID INVALID_EMAIL_ADDR =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_EMAIL_ADDR" );
  public static final ResourceID INVALID_PROXY_PORT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_PROXY_PORT" );
  public static final ResourceID INVALID_PROXY_SPECIFICATION =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_PROXY_SPECIFICATION" );
  public static final ResourceID INVALID_REPEATER_ADDRESS =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_REPEATER_ADDRESS" );
  public static final ResourceID INVALID_REPEATER_PATH =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_REPEATER_PATH" );
  public static final ResourceID INVALID_REPEATER_PORT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_REPEATER_PORT" );
  public static final ResourceID INVALID_REPEATER_SCHEME =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "INVALID_REPEATER_SCHEME" );
  public static final ResourceID OCM_LICENSE_PROMPT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_LICENSE_PROMPT" );
  public static final ResourceID OCM_METALINK_PASSWORD_PMT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_METALINK_PASSWORD_PMT" );
  public static final ResourceID OCM_METALINK_PASSWORD_PREAMBLE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_METALINK_PASSWORD_PREAMBLE" );
  public static final ResourceID OCM_METALINK_USERNAME_PMT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_METALINK_USERNAME_PMT" );
  public static final ResourceID OCM_NOEMAIL_RECONFIG_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_NOEMAIL_RECONFIG_ERR" );
  public static final ResourceID OCM_NO_NETWORK_CONNECTION =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_NO_NETWORK_CONNECTION" );
  public static final ResourceID OCM_PROXY_CONFIG_CONFIRMED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_PROXY_CONFIG_CONFIRMED" );
  public static final ResourceID OCM_PROXY_PROMPT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_PROXY_PROMPT" );
  public static final ResourceID OCM_PROXY_PWD_PROMPT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_PROXY_PWD_PROMPT" );
  public static final ResourceID OCM_REPROMPT_USERNAME_PMT =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_REPROMPT_USERNAME_PMT" );
  public static final ResourceID OCM_RESPONSE_BANNER =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_RESPONSE_BANNER" );
  public static final ResourceID OCM_RESPONSE_FILE_CREATED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_RESPONSE_FILE_CREATED" );
  public static final ResourceID OCM_RESPONSE_ISDIR =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_RESPONSE_ISDIR" );
  public static final ResourceID OCM_RESPONSE_NONWRITEABLE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_RESPONSE_NONWRITEABLE" );
  public static final ResourceID OCM_WARN_NOEMAIL =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "OCM_WARN_NOEMAIL" );
  public static final ResourceID UNRECOVERABLE_NETWORK_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "UNRECOVERABLE_NETWORK_ERR" );
  public static final ResourceID VERBOSE_LICENSE_ACCEPTED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_LICENSE_ACCEPTED" );
  public static final ResourceID VERBOSE_LICENSE_NOT_ACCEPTED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_LICENSE_NOT_ACCEPTED" );
  /**
   * DisplayResponseCommand formats this with one argument. When the response file holds no network
   * configuration, that argument is itself the text of VERBOSE_NET_STATE_DISCONNECTED, so two keys
   * combine into one displayed line.
   */
  public static final ResourceID VERBOSE_NET_CONNSTATE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_NET_CONNSTATE" );
  public static final ResourceID VERBOSE_NET_PROXY_CONFIG =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_NET_PROXY_CONFIG" );
  public static final ResourceID VERBOSE_NET_PROXY_UNSPECIFIED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_NET_PROXY_UNSPECIFIED" );
  public static final ResourceID VERBOSE_NET_STATE_CONNECTED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_NET_STATE_CONNECTED" );
  /**
   * DisplayResponseCommand fetches this with no arguments and nests the result inside
   * VERBOSE_NET_CONNSTATE, so its text is read as part of that sentence rather than as a line of
   * its own.
   */
  public static final ResourceID VERBOSE_NET_STATE_DISCONNECTED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_NET_STATE_DISCONNECTED" );
  public static final ResourceID VERBOSE_REG_CSI_VALUES =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REG_CSI_VALUES" );
  public static final ResourceID VERBOSE_REG_MLID_VALUES =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REG_MLID_VALUES" );
  public static final ResourceID VERBOSE_REG_TYPE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REG_TYPE" );
  public static final ResourceID VERBOSE_REG_TYPE_ANON =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REG_TYPE_ANON" );
  public static final ResourceID VERBOSE_REG_TYPE_CSI =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REG_TYPE_CSI" );
  public static final ResourceID VERBOSE_REG_TYPE_MLID =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REG_TYPE_MLID" );
  public static final ResourceID VERBOSE_REPEATER_CONFIG =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REPEATER_CONFIG" );
  public static final ResourceID VERBOSE_REPEATER_DISABLED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_REPEATER_DISABLED" );
  /**
   * Declaration order has no effect, since each message is found by its key string, so a new
   * constant can go anywhere in the class.
   */
  public static final ResourceID ERR_UNKNOWN_QUERY =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "ERR_UNKNOWN_QUERY" );
  public static final ResourceID USAGE =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "USAGE" );
  /**
   * DisplayResponseCommand passes two arguments in this order: the creator of the response file,
   * then its creation date. The bundle text must place them according to that order.
   */
  public static final ResourceID VERBOSE_RSP_CREATED =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_RSP_CREATED" );
  /**
   * Takes one argument, the version string of the response file. DisplayResponseCommand prints
   * this line before the VERBOSE_RSP_CREATED line, even though it is declared after it.
   */
  public static final ResourceID VERBOSE_RSP_VERSION =
    new ResourceID( "oracle.sysman.ccr.collector.install.ConfigResponse", "VERBOSE_RSP_VERSION" );
}
