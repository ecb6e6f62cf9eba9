/*
 * Each constant pairs the same bundle base name with a key spelled exactly as the constant's own
 * name. A caller hands getBundle() to MessageBundle.getInstance, which keeps one MessageBundle per
 * base name. It then passes the constant to getMessage, which looks its key up in that bundle, can
 * fill in format arguments and can prefix the key. Because getMessage fetches the text by the
 * constant's key with getString, the constant itself carries no text.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the diagnostic package uploads, kept in the bundle
 * oracle.sysman.ccr.diagnostic.uploader.Uploader.
 */
public class UploaderMsgID
{
  /**
   * The constants are kept in alphabetical order of their keys, so a new one belongs at its sorted
   * place.
   */
  public static final ResourceID ALREADY_UPLOADED =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "ALREADY_UPLOADED" );
  /**
   * With showId true, getMessage returns this key, a colon and a space, then the text, e.g.
   * COMMON_MSG_PREFIX: followed by the bundle's text for it.
   */
  public static final ResourceID COMMON_MSG_PREFIX =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "COMMON_MSG_PREFIX" );
  public static final ResourceID CONNECTING =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "CONNECTING" );
  public static final ResourceID CSI_MISMATCH =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "CSI_MISMATCH" );
  public static final ResourceID DIAGNOSTIC_ENDPOINT_ERROR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "DIAGNOSTIC_ENDPOINT_ERROR" );
  public static final ResourceID DIAGNOSTIC_UPLOAD_ERROR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "DIAGNOSTIC_UPLOAD_ERROR" );
  public static final ResourceID DUPLICATE_UPLOAD_REQ_SERVER =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "DUPLICATE_UPLOAD_REQ_SERVER" );
  /**
   * The bundle file is read on the first getMessage call, not when this class loads, so a key
   * missing from it shows up only then, as a MissingResourceException.
   */
  public static final ResourceID EXIT_ERROR_WRAPPER =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "EXIT_ERROR_WRAPPER" );
  public static final ResourceID INIT_UPLOAD =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INIT_UPLOAD" );
  public static final ResourceID INTERNAL_ERROR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INTERNAL_ERROR" );
  public static final ResourceID INVALID_COMMAND_NO_DIAG_QUAL =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_COMMAND_NO_DIAG_QUAL" );
  /**
   * When getMessage gets arguments, MessageFormat fills the {0}, {1} and later placeholders of the
   * text; with null arguments the text comes back as written, braces included.
   */
  public static final ResourceID INVALID_COMMAND_NO_FILE =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_COMMAND_NO_FILE" );
  public static final ResourceID INVALID_COMMAND_NO_SR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_COMMAND_NO_SR" );
  public static final ResourceID INVALID_COMMAND_NO_SR_FILE =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_COMMAND_NO_SR_FILE" );
  public static final ResourceID INVALID_COMMAND_QUAL =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_COMMAND_QUAL" );
  /**
   * Each ResourceID is built once, when the class is initialised; the constants are static final,
   * so they cannot be reassigned to point elsewhere.
   */
  public static final ResourceID INVALID_ML_CREDS =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_ML_CREDS" );
  public static final ResourceID INVALID_REG_KEY =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_REG_KEY" );
  public static final ResourceID INVALID_RESPONSE =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_RESPONSE" );
  public static final ResourceID INVALID_SR_FORMAT =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_SR_FORMAT" );
  public static final ResourceID INVALID_UPLOAD_STATE =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "INVALID_UPLOAD_STATE" );
  public static final ResourceID MISSING_REG_KEY =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "MISSING_REG_KEY" );
  /**
   * ResourceID.toString joins bundle and key with a colon, giving
   * oracle.sysman.ccr.diagnostic.uploader.Uploader:ML_PASSWORD_PROMPT for this constant.
   */
  public static final ResourceID ML_PASSWORD_PROMPT =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "ML_PASSWORD_PROMPT" );
  public static final ResourceID ML_USERNAME_PROMPT =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "ML_USERNAME_PROMPT" );
  public static final ResourceID NETWORK_ACCESS_ERR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "NETWORK_ACCESS_ERR" );
  public static final ResourceID NOT_SUPPORTED =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "NOT_SUPPORTED" );
  public static final ResourceID NO_SUCH_REQ =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "NO_SUCH_REQ" );
  /**
   * ResourceBundle keys are case-sensitive, so the bundle's entry must be spelled exactly
   * NO_SUCH_REQ_RESTART, distinct from the NO_SUCH_REQ entry above.
   */
  public static final ResourceID NO_SUCH_REQ_RESTART =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "NO_SUCH_REQ_RESTART" );
  public static final ResourceID PACKAGE_FILE_ACCESS_ERR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "PACKAGE_FILE_ACCESS_ERR" );
  public static final ResourceID PACKAGE_FILE_NOT_FOUND =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "PACKAGE_FILE_NOT_FOUND" );
  public static final ResourceID PACKAGE_MODIFIED_ERR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "PACKAGE_MODIFIED_ERR" );
  public static final ResourceID PACKAGE_SIZE_IS_ZERO =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "PACKAGE_SIZE_IS_ZERO" );
  public static final ResourceID RESTARTING_UPLOAD =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "RESTARTING_UPLOAD" );
  public static final ResourceID SERVER_ACCESS_ERR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "SERVER_ACCESS_ERR" );
  public static final ResourceID SERVER_ERROR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "SERVER_ERROR" );
  public static final ResourceID SESSION_TIMEOUT_ERR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "SESSION_TIMEOUT_ERR" );
  /**
   * The bundle name is repeated as a literal in every constant, so renaming the bundle means
   * changing each of them alike.
   */
  public static final ResourceID SESSION_TIMEOUT_LIMIT_ERR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "SESSION_TIMEOUT_LIMIT_ERR" );
  public static final ResourceID SR_CLOSED =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "SR_CLOSED" );
  public static final ResourceID SR_NOT_FOUND =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "SR_NOT_FOUND" );
  public static final ResourceID STARTING_UPLOAD =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "STARTING_UPLOAD" );
  public static final ResourceID STATE_CREATION_ERROR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "STATE_CREATION_ERROR" );
  public static final ResourceID UPLOADING =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "UPLOADING" );
  public static final ResourceID UPLOAD_COMPLETED =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "UPLOAD_COMPLETED" );
  /**
   * A new message needs both a constant here, keyed by its own name as the others are, and an
   * entry with that key in the Uploader bundle.
   */
  public static final ResourceID UPLOAD_REQUEST_EXISTS =
    new ResourceID( "oracle.sysman.ccr.diagnostic.uploader.Uploader", "UPLOAD_REQUEST_EXISTS" );
}
