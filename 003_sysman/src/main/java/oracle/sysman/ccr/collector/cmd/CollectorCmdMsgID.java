/*
 * Holds the ResourceID constants for the collector command messages, each naming the bundle
 * oracle.sysman.ccr.collector.cmd.CollectorCmd and a key. Any of them can be passed to
 * CommandException(ResourceID, Throwable), which opens the bundle returned by getBundle() and
 * resolves the text with getMessage(resID, false) while the exception is built. Every field is a
 * static final instance created when the class loads, and the class keeps no other state.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the collector commands, kept in the bundle
 * oracle.sysman.ccr.collector.cmd.CollectorCmd.
 */
public class CollectorCmdMsgID
{
  /**
   * In every constant the key string equals the field name, but only the two strings reach
   * ResourceID. Renaming a field leaves its key as it was, and a typo in the repeated bundle
   * string sends that one lookup to another bundle.
   */
  public static final ResourceID ACCESS_DENIED =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "ACCESS_DENIED" );
  public static final ResourceID ADDING_COMMAND =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "ADDING_COMMAND" );
  public static final ResourceID CCR_SERVER =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "CCR_SERVER" );
  public static final ResourceID CLEAR_FAILED =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "CLEAR_FAILED" );
  public static final ResourceID CMD_SUCCESS =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "CMD_SUCCESS" );
  public static final ResourceID CONNECT_SERVER =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "CONNECT_SERVER" );
  public static final ResourceID DISABLED_PENDING_DOWNLOAD =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "DISABLED_PENDING_DOWNLOAD" );
  public static final ResourceID ERR_AUTHENTICATING_REGISTRATION =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "ERR_AUTHENTICATING_REGISTRATION" );
  public static final ResourceID ERR_READING =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "ERR_READING" );
  public static final ResourceID ERR_WRITING =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "ERR_WRITING" );
  /**
   * This has the same key as CollectorMsgID.EXIT_ERROR_WRAPPER but is paired with this class's
   * bundle, so the two constants can resolve to different texts.
   */
  public static final ResourceID EXIT_ERROR_WRAPPER =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "EXIT_ERROR_WRAPPER" );
  public static final ResourceID INTERNAL_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "INTERNAL_ERR" );
  public static final ResourceID INVALID_STATE =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "INVALID_STATE" );
  /**
   * Constants are listed in ASCII order of their keys, where '_' sorts after letters.
   * MANDATORY_PENDING_DOWNLOAD therefore comes before MAND_PACKAGE_UNKNOWN_AVAIL_ERR, because at
   * the fifth character 'A' (65) is less than '_' (95).
   */
  public static final ResourceID MANDATORY_PENDING_DOWNLOAD =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "MANDATORY_PENDING_DOWNLOAD" );
  public static final ResourceID MANDATORY_PENDING_DOWNLOAD_WARNING =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "MANDATORY_PENDING_DOWNLOAD_WARNING" );
  public static final ResourceID MAND_PACKAGE_UNKNOWN_AVAIL_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "MAND_PACKAGE_UNKNOWN_AVAIL_ERR" );
  /**
   * MAND_PACKAGE_UNKNOWN_AVAIL_ERR precedes this key because at the tenth character 'A' sorts
   * before '_'.
   */
  public static final ResourceID MAND_PACK_NAME_PENDING_DOWNLOAD =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "MAND_PACK_NAME_PENDING_DOWNLOAD" );
  public static final ResourceID MAND_PACK_PENDING_DOWNLOAD =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "MAND_PACK_PENDING_DOWNLOAD" );
  public static final ResourceID NO_ADDR_LOOKUP_ALLOWED =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "NO_ADDR_LOOKUP_ALLOWED" );
  public static final ResourceID NO_COMP_UPLOAD_REQ =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "NO_COMP_UPLOAD_REQ" );
  public static final ResourceID NO_CONNECTIVITY =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "NO_CONNECTIVITY" );
  public static final ResourceID NO_HOSTNAME =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "NO_HOSTNAME" );
  public static final ResourceID NO_PROXY =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "NO_PROXY" );
  public static final ResourceID NO_UPLOAD_REQ =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "NO_UPLOAD_REQ" );
  /**
   * This is the first of eight pairs made of a key X and X_TOP: PACKAGE_NAME, SR_NUMBER,
   * START_TIME, STATUS, SUBMIT_TIME, TIME_ELAPSED, TOTAL_RESTARTS and UPDATE_TIME. By name, the
   * pairs match the eight fields of UploadStatus; this one matches m_pkgName.
   */
  public static final ResourceID PACKAGE_NAME =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "PACKAGE_NAME" );
  /**
   * Each X_TOP key sorts directly after its partner X, because a longer key with the same prefix
   * sorts later.
   */
  public static final ResourceID PACKAGE_NAME_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "PACKAGE_NAME_TOP" );
  public static final ResourceID PROXY_ADDR_LOOKUP_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "PROXY_ADDR_LOOKUP_ERR" );
  public static final ResourceID PROXY_SETTINGS =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "PROXY_SETTINGS" );
  public static final ResourceID RECVD_COMMAND =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "RECVD_COMMAND" );
  public static final ResourceID REGISTERING =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "REGISTERING" );
  public static final ResourceID REQUEST_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "REQUEST_ERR" );
  public static final ResourceID RESOLVE_SERVER_ADDR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "RESOLVE_SERVER_ADDR" );
  /**
   * SERVER_ADDR_ERR sorts before SERVER_ADDR_LOOKUP_ERR because at the thirteenth character 'E'
   * precedes 'L'.
   */
  public static final ResourceID SERVER_ADDR_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SERVER_ADDR_ERR" );
  public static final ResourceID SERVER_ADDR_LOOKUP_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SERVER_ADDR_LOOKUP_ERR" );
  public static final ResourceID SERVER_CONNECT_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SERVER_CONNECT_ERR" );
  public static final ResourceID SKIP_SERVER_ADDR_RESOLVE =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SKIP_SERVER_ADDR_RESOLVE" );
  /**
   * This pair matches UploadStatus.m_SR by name.
   */
  public static final ResourceID SR_NUMBER =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SR_NUMBER" );
  public static final ResourceID SR_NUMBER_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SR_NUMBER_TOP" );
  /**
   * This pair matches UploadStatus.m_startTime by name.
   */
  public static final ResourceID START_TIME =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "START_TIME" );
  public static final ResourceID START_TIME_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "START_TIME_TOP" );
  public static final ResourceID STATE_COPY_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "STATE_COPY_ERR" );
  /**
   * This pair matches UploadStatus.m_status by name.
   */
  public static final ResourceID STATUS =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "STATUS" );
  public static final ResourceID STATUS_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "STATUS_TOP" );
  /**
   * This pair matches UploadStatus.m_submitTime by name.
   */
  public static final ResourceID SUBMIT_TIME =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SUBMIT_TIME" );
  public static final ResourceID SUBMIT_TIME_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "SUBMIT_TIME_TOP" );
  public static final ResourceID TEST_URI_GET_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "TEST_URI_GET_ERR" );
  /**
   * This pair matches UploadStatus.m_timeElapsed by name.
   */
  public static final ResourceID TIME_ELAPSED =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "TIME_ELAPSED" );
  public static final ResourceID TIME_ELAPSED_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "TIME_ELAPSED_TOP" );
  /**
   * This pair matches UploadStatus.m_restartCnt by name.
   */
  public static final ResourceID TOTAL_RESTARTS =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "TOTAL_RESTARTS" );
  public static final ResourceID TOTAL_RESTARTS_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "TOTAL_RESTARTS_TOP" );
  public static final ResourceID UPDATE_COMM_FAILURE =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "UPDATE_COMM_FAILURE" );
  public static final ResourceID UPDATE_REQUEST_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "UPDATE_REQUEST_ERR" );
  /**
   * This pair matches UploadStatus.m_updateTime by name.
   */
  public static final ResourceID UPDATE_TIME =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "UPDATE_TIME" );
  public static final ResourceID UPDATE_TIME_TOP =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "UPDATE_TIME_TOP" );
  public static final ResourceID UPLOADING_FILE =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "UPLOADING_FILE" );
  /**
   * This is the last key in the ASCII order, so a new key that sorts after VERIFY_PROXY goes below
   * it.
   */
  public static final ResourceID VERIFY_PROXY =
    new ResourceID( "oracle.sysman.ccr.collector.cmd.CollectorCmd", "VERIFY_PROXY" );
}
