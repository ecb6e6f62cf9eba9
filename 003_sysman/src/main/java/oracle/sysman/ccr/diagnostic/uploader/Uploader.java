/*
 * Uploads a diagnostic package for a service request to a remote receiver in fixed-size chunks,
 * and keeps a persisted upload state so an interrupted upload can be resumed. A caller builds an
 * Uploader for an SR number and a package, then calls either start with a validation request or
 * restart. Each entry point checks any saved state, then upload connects, sends either the
 * validation request or a restart chunk, and loops through uploadChunk until the server reports
 * the end. After every accepted chunk, the byte offset and state string are written to the
 * UploadState. Server failure codes become typed exceptions in handleFailureResponse, except a
 * session timeout, which lengthens the timeout and resends the chunk; both entry points close the
 * package in a finally block.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.DiagnosticStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.UploadConnection;

/**
 * Holds the state of one upload of one package; the fields below are written and read across
 * connect, upload, uploadChunk and handleFailureResponse rather than passed between them as
 * arguments.
 */
public class Uploader
{
  /**
   * The class object is looked up by name through loadClass and cached in uploaderClass; because
   * uploaderClass is declared later without an initializer, the value stored here during static
   * initialization is kept.
   */
  private static Logger s_logger = Logger.getInstance(Uploader.uploaderClass == null ? (uploaderClass = loadClass("oracle.sysman.ccr.diagnostic.uploader.Uploader")) : Uploader.uploaderClass);

  /**
   * Messages printed to the console and placed in exceptions come from this bundle, keyed by
   * UploaderMsgID constants.
   */
  private static MessageBundle s_msgBundle =
          MessageBundle
                  .getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

  // Upload parameters
  private String m_SRNumber = null;

  /**
   * Package being sent; it supplies the size and digest for the connection and the state, and the
   * chunks that upload reads.
   */
  private DiagPackage m_diagPkg = null;

  /**
   * Persisted record of the state string and byte progress; it is updated after each accepted
   * chunk and on failures, so restart can resume from the saved offset.
   */
  private UploadState m_uploadState = null;

  /**
   * Created by connect; every validation and chunk request goes through it.
   */
  private UploadConnection m_diagCon = null;

  /**
   * Byte offset of the next chunk to send: 0 on start, loaded from the saved state on restart, and
   * advanced by the size of each accepted chunk.
   */
  private long m_progress = -1;

  /**
   * Holds STARTED, FAILED or COMPLETED; the upload loop runs until it equals COMPLETED.
   */
  private String m_state = null;

  /**
   * Timeout in seconds sent with each chunk request; it starts at 150 and adjustSessionTimeout
   * raises it up to 600.
   */
  private int m_sessionTimeout = -1;

  /**
   * Session returned by the server; it is null until a validation or chunk reply supplies one, and
   * it is cleared after a timeout so the next restart request carries no session ID.
   */
  private String m_sessionID = null;

  /**
   * Length of the chunk buffer allocated once in upload.
   */
  private int m_chunkSize = -1;

  /**
   * Single request object reused for every chunk and refilled by prepareUploadRequest.
   */
  private UploadRequest m_request = null;

  /**
   * Last server reply. It is reset to null before each send so that a failed send is not mistaken
   * for the previous reply, and handleFailureResponse reads it for the failure code and message.
   */
  private UploadResponse m_response = null;

  /**
   * Selects the restart path in getEndpoint, the resume branch in upload, and whether FAILED is
   * written to the state right after connecting.
   */
  private boolean restart = false;

  /**
   * Sent once at the start of a new upload; sendValidationRequest closes it afterwards.
   */
  private ValidationRequest m_valRequest = null;

  /**
   * Filled by connect, together with the config home and host name, and passed to the connection.
   */
  private String m_oracleHome = null;

  private String m_cfgHome = null;

  private String m_hostName = null;

  /**
   * Path for the first request of a new upload; getEndpoint puts it on the scheme, host and port
   * of the service endpoint.
   */
  private static final String START_UPLOAD_URI = "/emdiag/upload";

  /**
   * Path used to resume from m_progress, both on restart and after a session timeout.
   */
  private static final String RESTART_UPLOAD_URI = "/emdiag/restartUpload";

  /**
   * Path for every chunk that follows a successful validation or chunk upload.
   */
  private static final String CONTINUE_UPLOAD_URI = "/emdiag/continuation";

  // cached class object for the logger
  static Class uploaderClass;

  //
  // Constructor
  //
  public Uploader(String SRNumber, String pkgName)
          throws InvalidPackageException, PackageNotFoundException,
          PackageAccessException, InternalException
  {
    // Opening the package in DiagPackage is where the package exceptions in the throws clause can
    // arise; the defaults of 150 seconds and 524288 bytes (512 * 1024) are set only after the
    // package opens.
    if (s_logger.isDebugEnabled())
    {
      s_logger
              .debug(DiagnosticCmd.prefixMsg("Initializing upload.", SRNumber,
                      pkgName));
    }

    // Progress messages go to standard output, separately from the debug log.
    System.out.println(s_msgBundle.getMessage(UploaderMsgID.INIT_UPLOAD, false));

    m_SRNumber = SRNumber;
    m_diagPkg = new DiagPackage(pkgName);

    // session timeout in seconds
    m_sessionTimeout = 150;
    // chunk size in bytes (512 KB)
    m_chunkSize = 524288;

    return;
  }

  // get URL to the diagnostic upload service,
  // based on the OCM service end-point.
  private EndPointAddr getEndpoint() throws InvalidEndPointException
  {
    // Builds the upload address from the configured service endpoint: only the scheme, host and
    // port are kept, and the path becomes /emdiag/upload, or /emdiag/restartUpload when restart is
    // set.
    EndPointAddr endPoint = null;

    try
    {
      endPoint = UplinkSystemConfig.getOCMServiceEndPoint();

      // A missing endpoint is reported as InvalidEndPointException, the same as an endpoint that
      // cannot be parsed below.
      if (endPoint == null)
      {
        String errorMsg =
                s_msgBundle.getMessage(
                        UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);

        throw new InvalidEndPointException(DiagnosticCmd.prefixMsg(errorMsg,
                m_SRNumber, m_diagPkg.getName()));
      }

      URI url = endPoint.getURI();
      String uri = START_UPLOAD_URI;

      if (restart)
      {
        uri = RESTART_UPLOAD_URI;
      }

      // The HTTPClient URI constructor can raise ParseException here, which is caught below.
      url =
              new URI(url.getScheme(), url.getHost(), url.getPort(), uri);

      // The repeater flag of the configured endpoint is carried over so that connect can pass it
      // on to UploadConnection.
      return new EndPointAddr(null, endPoint.getIsRepeater(), url);
    }
    catch (ParseException e)
    {
      // Parse failures are reported with the same endpoint message as a missing endpoint, prefixed
      // with the SR number and package name.
      String errorMsg =
              s_msgBundle
                      .getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);

      throw new InvalidEndPointException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    }
  }

  //
  // Connect - create upload connection
  //
  private void connect() throws InvalidEndPointException, NetworkException,
          ServerAccessException, KeyMismatchException
  {
    // Gathers what UploadConnection needs: the endpoint URI and repeater flag from getEndpoint,
    // the home directories and host name, and the org id and authentication key from SecurityMgr.
    // An InvalidEndPointException from getEndpoint propagates before any of these fields are set.
    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticCmd.prefixMsg(
              "Retrieving connection parameters for diagnostic upload.",
              m_SRNumber, m_diagPkg.getName()));
    }

    URI diagURL = null;
    boolean viaRepeater = false;
    EndPointAddr diagEndPoint = getEndpoint();

    if (diagEndPoint != null)
    {
      diagURL = diagEndPoint.getURI();
      viaRepeater = diagEndPoint.getIsRepeater();
    }

    // get host name and security credentials
    m_oracleHome = Collector.getOracleHome();
    m_cfgHome = Collector.getConfigHome();
    m_hostName = Hostname.getHostname();

    SecurityMgr sec = SecurityMgr.getInstance();

    // The debug output shows the host, home and org id, while the key is masked.
    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticCmd.prefixMsg("Establishing connection to "
              + "diagnostic receiver: " + diagURL.toExternalForm(), m_SRNumber,
              m_diagPkg.getName()));

      // the registration key is not written to the log
      s_logger.debug(DiagnosticCmd.prefixMsg("host name: " + m_hostName
              + ", oracle home: " + m_oracleHome + ", org id: "
              + sec.getCustomerOrgId() + ", registration key: "
              + "********", m_SRNumber, m_diagPkg
              .getName()));
    }

    // The connection receives the package name, size and digest along with the host, home
    // directories and credentials; it is kept in m_diagCon for all later sends.
    m_diagCon =
            new UploadConnection(diagURL, m_hostName, m_oracleHome,
                    m_cfgHome, sec.getCustomerOrgId(), sec
                            .getAuthenticationKeyString(), m_SRNumber,
                    m_diagPkg.getName(), m_diagPkg.getSize(), m_diagPkg
                            .getDigest(), viaRepeater);
  }

  //
  // Start - start upload of package
  //
  public void start(ValidationRequest valRequest)
          throws StateCreationException, StateAccessException,
          UploadReqExistsException, DuplicateUploadException,
          InvalidEndPointException, NetworkException, KeyMismatchException,
          AlreadyUploadedException, PackageAccessException,
          PackageModifiedException, InvalidResponseException,
          SessionTimeoutLimitException, InvalidStateException,
          InvalidRequestException, ServerException, InvalidSessionException,
          InvalidSRException, MessageFormatException, NoSuchReqException,
          NotSupportedException, CredentialsNotFoundException,
          InvalidCredentialsException, UploadReqExistsException, SRClosedException, CSIMismatchException
  {
    // Clearing restart first matters because getEndpoint and upload both branch on it; a previous
    // restart call on the same instance would otherwise leave it true.
    restart = false;
    System.out.println(s_msgBundle.getMessage(UploaderMsgID.STARTING_UPLOAD, false));

    try
    {
      // A fresh state for this SR and package is built with progress 0 before the old state file
      // is examined.
      m_uploadState =
              new UploadState(m_SRNumber, m_diagPkg.getName(), m_diagPkg
                      .getSize(), m_diagPkg.getDigest());
      m_progress = 0;

      // save validation request
      m_valRequest = valRequest;

      // May throw UploadReqExistsException, which stops the upload before any connection is made.
      preProcessStartRequest();

      upload();
    }
    finally
    {
      // Runs on success and on every exception thrown above, closing the package.
      cleanup();
    }
  }

  /**
   * Decides whether a new upload may replace an earlier request for the same SR and package. An
   * unreadable or absent state file, or one in COMPLETED state, lets the upload go on; any other
   * saved state stops it unless the force qualifier was given.
   */
  private void preProcessStartRequest() throws UploadReqExistsException
  {
    File stateFile = null;
    UploadState uploadState = null;

    try
    {
      stateFile = new File(UploadState.getStateFilePath(m_SRNumber, m_diagPkg
              .getName()));
      // Reading the state file can fail with DiagnosticStateException or NoSuchReqException, and
      // both are treated as meaning there is no earlier request.
      uploadState = new UploadState(stateFile);
    }
    catch (DiagnosticStateException dse)
    {
      // old state file could not be used, so just proceed
      return;
    }
    catch (NoSuchReqException nse)
    {
      // this case occurs when no previous upload request exists, so just proceed
      return;
    }

    // A completed earlier upload is only logged, then overwritten by the new one.
    if ("COMPLETED".equals(uploadState.getState()))
    {
      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticCmd.prefixMsg(
                "Old upload request is in COMPLETED state. Overwriting...",
                m_SRNumber, m_diagPkg.getName()));
      }
    }
    else if (!Collector.qualifierSpecified("force"))
    {
      // Reached when the earlier request is not COMPLETED and no force qualifier was given, so the
      // new upload is refused.
      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticCmd.prefixMsg(
                "Old upload request is not in COMPLETED state and "
                        + "not forced. Exiting...", m_SRNumber, m_diagPkg
                        .getName()));
      }

      String errorMsg =
              s_msgBundle
                      .getMessage(UploaderMsgID.UPLOAD_REQUEST_EXISTS, false);

      throw new UploadReqExistsException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    }
  }

  /**
   * Loads the saved state and checks that it can be resumed: the request must exist, the package
   * digest must match the saved one ignoring case, and the state must not be COMPLETED. On
   * success, m_progress holds the saved offset, from which upload reads the first chunk.
   */
  private void preProcessRestartRequest() throws InvalidStateException,
          StateAccessException, NoSuchReqException, PackageModifiedException,
          AlreadyUploadedException
  {
    // create upload state based on state file
    try
    {
      m_uploadState = new UploadState(m_SRNumber, m_diagPkg.getName());
    }
    catch (NoSuchReqException nse)
    {
      // The exception is rethrown with a restart-specific message; the cause of nse, not nse
      // itself, is kept as the new cause.
      String errorMsg =
              s_msgBundle
                      .getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false);
      Throwable t = nse.getCause();
      throw new NoSuchReqException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()), t);
    }

    // check if the package is modified
    if (!m_diagPkg.getDigest().equalsIgnoreCase(
            m_uploadState.getPackageDigest()))
    {
      // A digest difference means the package content changed since the saved upload, so resuming
      // at the saved offset would join parts of two different packages.
      String errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false);

      throw new PackageModifiedException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    }

    // check if package is already upload or not
    if ("COMPLETED".equals(m_uploadState.getState()))
    {
      String errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false);

      throw new AlreadyUploadedException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    }

    // set progress from saved state
    m_progress = m_uploadState.getProgress();
  }

  //
  // Restart - restart upload process
  //
  public void restart() throws DuplicateUploadException, InvalidStateException,
          StateAccessException, NoSuchReqException, PackageModifiedException,
          AlreadyUploadedException, InvalidEndPointException, NetworkException,
          ServerAccessException, KeyMismatchException, StateCreationException,
          PackageAccessException, InvalidResponseException,
          SessionTimeoutLimitException, InvalidRequestException,
          ServerException, InvalidSessionException, InvalidSRException,
          MessageFormatException, NotSupportedException,
          CredentialsNotFoundException, InvalidCredentialsException,
          UploadReqExistsException, SRClosedException, CSIMismatchException
  {
    // Set before preProcessRestartRequest so that getEndpoint picks the restart path and upload
    // resumes from the saved offset instead of validating.
    restart = true;

    System.out.println(s_msgBundle.getMessage(UploaderMsgID.RESTARTING_UPLOAD,
            false));

    try
    {
      // Any of its exceptions skip upload, but the finally block still closes the package.
      preProcessRestartRequest();

      upload();
    }
    finally
    {
      cleanup();
    }
  }

  //
  // Upload - upload package contents
  //
  private void upload() throws InvalidEndPointException, NetworkException,
          ServerAccessException, KeyMismatchException, StateCreationException,
          StateAccessException, PackageAccessException,
          PackageModifiedException, InvalidResponseException,
          SessionTimeoutLimitException, InvalidStateException,
          InvalidRequestException, ServerException, InvalidSessionException,
          InvalidSRException, MessageFormatException, NoSuchReqException,
          NotSupportedException, DuplicateUploadException,
          AlreadyUploadedException, CredentialsNotFoundException,
          InvalidCredentialsException, UploadReqExistsException,
          SRClosedException, CSIMismatchException
  {
    // Drives one whole upload: connect, send the first request, then loop over chunks until the
    // server reports the end. Every exit other than completion is an exception, coming from the
    // network layer, from adjustSessionTimeout, or from handleFailureResponse, which throws for
    // every code.
    byte[] chunk = null;
    int chunkSize = 0;
    String uri = null;

    System.out.println(s_msgBundle.getMessage(UploaderMsgID.CONNECTING, false));

    // create connection
    try
    {
      connect();
    }
    finally
    {
      // The finally block runs even when connect throws, so on restart the saved state becomes
      // FAILED at the saved offset whether or not a connection was made.
      if (restart)
      {
        // in the case of restart, mark the upload state file as failed
        // until chunks are uploaded again
        m_state = "FAILED";
        m_uploadState.update(m_state, m_progress);
      }
    }

    System.out.println(s_msgBundle.getMessage(UploaderMsgID.UPLOADING, false));

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticCmd
              .prefixMsg("Allocating " + m_chunkSize
                      + " bytes memory for chunk buffer", m_SRNumber, m_diagPkg
                      .getName()));
    }

    // allocate memory for chunk buffer
    chunk = new byte[m_chunkSize];

    // One request object is reused for all chunks.
    m_request = new UploadRequest();

    // check if it is new upload or restart upload
    if (restart)
    {
      uri = RESTART_UPLOAD_URI;
      // On restart, the first chunk is read from the saved offset and sent on the restart path
      // without validation.
      chunkSize = m_diagPkg.readChunk(m_progress, chunk);
    }
    else
    {
      // A new upload first sends the validation request on the start path, and its reply supplies
      // the session ID for the chunks. If validation fails, handleFailureResponse(true) throws
      // without touching the saved state.
      uri = START_UPLOAD_URI;

      // send the validation request.
      if (!sendValidationRequest(uri))
      {
        // handle response
        handleFailureResponse(true);
      }
      else
      {
        // After validation, the first chunk is read from the beginning of the package and sent on
        // the continuation path.
        uri = CONTINUE_UPLOAD_URI;
        chunkSize = m_diagPkg.readChunk(chunk);
      }
    }

    // marking state as started as either upload or restart
    // processing has started.
    m_state = "STARTED";

    // loop until all the chunks are uploaded
    while (!m_state.equalsIgnoreCase("COMPLETED"))
    {
      // Each accepted chunk moves m_progress forward and the next one is read; the loop ends once
      // uploadChunk sees session ID 0 together with an empty chunk.
      if (uploadChunk(uri, chunk, chunkSize))
      {
        uri = CONTINUE_UPLOAD_URI;
        chunkSize = m_diagPkg.readChunk(chunk);
      }
      else
      {
        // failure code 6: session timed out
        if (m_response.getFailureCode() == 6)
        {
          // On a timeout, the same chunk is sent again, because chunk and chunkSize are not
          // reread: the path switches to restart at the unchanged m_progress, with a longer
          // timeout and no session ID.
          if (s_logger.isDebugEnabled())
          {
            s_logger.debug(DiagnosticCmd.prefixMsg("Session timed out at "
                    + "server.", m_SRNumber, m_diagPkg.getName()));
          }

          // NOTE:
          // if sesion timed out, restart upload again
          s_logger.error(UploaderMsgID.SESSION_TIMEOUT_ERR);

          // Throws SessionTimeoutLimitException once the timeout has already reached 600 seconds,
          // which ends the retries.
          adjustSessionTimeout();
          uri = RESTART_UPLOAD_URI;
          // reset session id, as session is expired.
          m_sessionID = null;
        }
        else if (uri.equals(START_UPLOAD_URI))
        {
          // start condition
          handleFailureResponse(true);
        }
        else
        {
          // Continuation failures are saved as FAILED before the exception is thrown, so a later
          // restart resumes from m_progress.
          handleFailureResponse(false);
        }
      }
    }

    // Cleanup is done by start() and restart(), whether or not upload() succeeds.
    System.out.println(s_msgBundle
            .getMessage(UploaderMsgID.UPLOAD_COMPLETED, false));
  }

  //
  // UploadChunk
  // returns true if upload was successful; false if upload failed.
  private boolean uploadChunk(String uri, byte[] chunk, int chunkSize)
          throws NetworkException, ServerAccessException,
          InvalidResponseException, StateCreationException, StateAccessException
  {
    // check if chunk size is valid or not
    if (chunkSize <= 0)
    {
      // Returns true when the server accepts the chunk and false on a failure reply; network
      // errors propagate as exceptions. A non-positive size is sent as an empty chunk, and an
      // accepted empty chunk with session ID 0 is what ends the upload.
      chunkSize = 0;
    }

    if (s_logger.isDebugEnabled())
    {
      s_logger
              .debug(DiagnosticCmd.prefixMsg("Preparing upload request for "
                      + "chunk of " + chunkSize + " bytes, "
                      + "offset is " + m_progress + " bytes, "
                      + "session timeout is " + m_sessionTimeout + " seconds.",
                      m_SRNumber, m_diagPkg.getName()));
    }

    // create request
    m_request.prepareUploadRequest(chunk, chunkSize, m_progress, m_sessionTimeout);

    if (s_logger.isDebugEnabled())
    {
      s_logger
              .debug(DiagnosticCmd.prefixMsg("Uploading chunk to uri path "
                      + uri + " with session ID: " + m_sessionID, m_SRNumber,
                      m_diagPkg.getName()));
    }

    // send request
    try
    {
      // Clearing the field first means the finally block sees null whenever send throws, rather
      // than the previous chunk's reply.
      m_response = null;
      m_response = m_diagCon.send(uri, m_request, m_sessionID);
    }
    finally
    {
      // if response == null and if uri is not start upload,
      // the upload failed after it was started,
      // so update upload state file
      if (m_response == null && !START_UPLOAD_URI.equals(uri))
      {
        // A send that throws or returns nothing after the start request leaves the state FAILED at
        // the current offset, so restart can pick up from there.
        m_state = "FAILED";
        m_uploadState.update(m_state, m_progress);
      }
    }

    // if response is not NULL and is successful
    if (null != m_response && m_response.isSuccessful())
    {
      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticCmd.prefixMsg(
                "Chunk uploaded sucessfully.", m_SRNumber, m_diagPkg.getName()));
      }

      // session ID "0" together with an empty chunk marks the end of upload
      m_sessionID = m_response.getSessionID();

      // Example: a 1000-byte chunk at offset 524288 moves progress to 525288 and the state stays
      // STARTED. When a later chunk has size 0 and the reply's session ID is 0, the state becomes
      // COMPLETED and the progress is unchanged.
      if (m_sessionID.equals("0") && chunkSize == 0)
      {
        if (s_logger.isDebugEnabled())
        {
          s_logger.debug(DiagnosticCmd.prefixMsg("Diagnostic package uploaded "
                  + "sucessfully.", m_SRNumber, m_diagPkg.getName()));
        }

        m_state = "COMPLETED";
      }
      else
      {
        m_state = "STARTED";
      }

      // move the progress pointer by chunk size
      // and update the upload state file
      m_progress += chunkSize;
      // The state file is written after every accepted chunk, so its offset points just past the
      // last byte the server accepted.
      m_uploadState.update(m_state, m_progress);

      return true;
    }
    else
    {
      // The failure reply stays in m_response for upload and handleFailureResponse to read.
      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticCmd.prefixMsg("Upload unsuccessful. Server "
                + "failure code: " + m_response.getFailureCode() + ", "
                + "message: " + m_response.getFailureMsg(), m_SRNumber,
                m_diagPkg.getName()));
      }

      // return false
      return false;
    }
  }

  //
  // adjust session timeout
  //
  private void adjustSessionTimeout() throws SessionTimeoutLimitException
  {
    // Raises the timeout by 10 percent, truncated to an int and capped at 600 seconds, or throws
    // once it is already at the cap. From 150 the steps are 165, 181 and 199; a value of 560
    // becomes 616 and is clamped to 600, and the next timeout after that throws.
    if (m_sessionTimeout >= 600)
    {
      String errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SESSION_TIMEOUT_LIMIT_ERR,
                      false, new Object[]
                      {
                              Integer.toString(600)
                      });

      throw new SessionTimeoutLimitException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    }
    else
    {
      // increase 10%
      m_sessionTimeout = (int) (m_sessionTimeout * 1.1);

      if (m_sessionTimeout > 600)
      {
        m_sessionTimeout = 600;
      }
    }
  }

  //
  // Handle failure response
  //
  private void handleFailureResponse(boolean startCond)
          throws StateCreationException, StateAccessException,
          InvalidStateException, InvalidRequestException,
          PackageModifiedException, ServerException, KeyMismatchException,
          InvalidSessionException, InvalidSRException, MessageFormatException,
          NoSuchReqException, NotSupportedException,
          DuplicateUploadException, AlreadyUploadedException,
          InvalidCredentialsException, SRClosedException, CSIMismatchException
  {
    // Turns the failure code in m_response into a matching exception. Every branch, including the
    // default one, throws, so the method never returns normally; codes 14, 15, 16 and any code
    // without its own case all become ServerException.
    String errorMsg = null;
    int errorCode = m_response.getFailureCode();
    String errorString = m_response.getFailureMsg();

    // With startCond false the upload had already begun, so FAILED is saved at the current offset
    // before throwing; for a failed start the state is left as it was.
    if (!startCond)
    {
      m_state = "FAILED";
      m_uploadState.update(m_state, m_progress);
    }

    switch (errorCode)
    {
    case 5: // duplicate upload request
      errorMsg =
              s_msgBundle.getMessage(
                      UploaderMsgID.DUPLICATE_UPLOAD_REQ_SERVER, false,
                      new Object[]
                      { errorString });
      throw new DuplicateUploadException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 3: // no such request to restart
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false);
      throw new NoSuchReqException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()));
    case 8: // package modified
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false,
                      new Object[]
                      { m_diagPkg.getName() });
      throw new PackageModifiedException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 21: // already uploaded
      // The server already has the package, so the saved state is marked COMPLETED, and
      // preProcessRestartRequest will then refuse a later restart.
      m_state = "COMPLETED";
      m_uploadState.update(m_state, m_progress);
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false);
      throw new AlreadyUploadedException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 7: // invalid upload state
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
      throw new InvalidStateException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 1: // not supported
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.NOT_SUPPORTED, false,
                      new Object[]
                      { errorString });
      // Unlike the other cases, this message is not prefixed with the SR number and package name.
      throw new NotSupportedException(errorMsg);
    case 2: // CSI mismatch
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.CSI_MISMATCH, false,
                      new Object[]
                      { m_SRNumber });
      throw new CSIMismatchException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 4: // invalid registration key
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.INVALID_REG_KEY, false);
      throw new KeyMismatchException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    // Codes 9, 17 and 18 share one message that includes the numeric code and the server's text,
    // and differ only in the exception type.
    case 9: // invalid session
      errorMsg =
              s_msgBundle.getMessage(
                      UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new InvalidSessionException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 17: // invalid upload request
      errorMsg =
              s_msgBundle.getMessage(
                      UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new InvalidRequestException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 18: // invalid message format
      errorMsg =
              s_msgBundle.getMessage(
                      UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new MessageFormatException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    // Code 10 uses the same package-modified message as code 8, but without the package name
    // argument.
    case 10: // package modified
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false);
      throw new PackageModifiedException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 14: // server error
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new ServerException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()));
    case 15: // server error
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new ServerException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()));
    case 16: // server error
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new ServerException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()));
    case 22: // invalid customer credentials
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.INVALID_ML_CREDS, false);
      throw new InvalidCredentialsException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    case 23: // SR not found
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SR_NOT_FOUND, false,
                      new Object[]
                      { m_SRNumber });
      throw new InvalidSRException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()));
    case 24: // SR closed
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SR_CLOSED, false,
                      new Object[]
                      { m_SRNumber });
      throw new SRClosedException(DiagnosticCmd.prefixMsg(errorMsg,
              m_SRNumber, m_diagPkg.getName()));
    default:
      errorMsg =
              s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false,
                      new Object[]
                      { new Integer(errorCode).toString(), errorString });
      throw new ServerException(DiagnosticCmd.prefixMsg(errorMsg, m_SRNumber,
              m_diagPkg.getName()));
    }
  }

  //
  // cleanup
  //
  private void cleanup()
  {
    // Called from the finally blocks of start and restart; apart from logging, closing the package
    // is its only effect.
    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticCmd.prefixMsg("Cleaning up...", m_SRNumber,
              m_diagPkg.getName()));
    }

    if (m_diagPkg != null)
    {
      m_diagPkg.close();
    }
  }

  //
  // send validation request
  private boolean sendValidationRequest(String uri)
          throws CredentialsNotFoundException, InvalidCredentialsException,
          NetworkException, ServerAccessException, InvalidResponseException,
          StateCreationException, StateAccessException,
          NotSupportedException
  {
    // Sends m_valRequest on the given path and, on success, keeps the returned session ID for the
    // chunk requests. A failure reply returns false and stays in m_response for
    // handleFailureResponse.
    try
    {
      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(DiagnosticCmd.prefixMsg("Sending validation request to "
                + "uri path " + uri, m_SRNumber, m_diagPkg.getName()));
      }

      m_response = null;

      // send validation request
      m_response =
              m_diagCon.send(uri, m_valRequest, m_sessionID);

      if (null != m_response && m_response.isSuccessful())
      {
        if (s_logger.isDebugEnabled())
        {
          s_logger.debug(DiagnosticCmd
                  .prefixMsg("Validation performed sucessfully.", m_SRNumber,
                          m_diagPkg.getName()));
        }

        // get session ID
        m_sessionID =  m_response.getSessionID();
        return true;
      }
      else
      {
        if (s_logger.isDebugEnabled())
        {
          s_logger.debug(DiagnosticCmd.prefixMsg("Validation unsuccessful. "
                  + "Server failure code: " + m_response.getFailureCode() + ", "
                  + "message: " + m_response.getFailureMsg(), m_SRNumber,
                  m_diagPkg.getName()));
        }

        // return false
        return false;
      }
    }
    finally
    {
      // The validation request is closed whether sending succeeded, failed or threw, so each
      // ValidationRequest serves one start call.
      if (m_valRequest != null)
      {
        m_valRequest.close();
      }
    }
  }

   /**
    * Used by the s_logger initializer; a missing class is rethrown as NoClassDefFoundError, which
    * is an Error and so needs no throws clause.
    */
   static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
