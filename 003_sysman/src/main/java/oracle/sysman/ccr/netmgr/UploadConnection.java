package oracle.sysman.ccr.netmgr;

import HTTPClient.NVPair;
import HTTPClient.URI;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.uploader.Request;
import oracle.sysman.ccr.diagnostic.uploader.UploadResponse;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;

/**
 * Establish and maintain a connection to the server for uploading a package.
 */
public class UploadConnection
{
  private String        m_hostName         = null;
  private String        m_oracleHome       = null;
  private String        m_configHome       = null;
  private String        m_orgID            = null;
  private String        m_regKey           = null;
  private OCMEndPoint   m_endPoint         = null;
  private URI           m_uri              = null;
  private boolean       m_isRepeater       = false;
  private String        m_SRNumber         = null;
  private String        m_packageName      = null;
  private long          m_packageSize      = -1;
  private String        m_packageDigest    = null;

  private static Logger        s_logger        = Logger.getInstance(UploadConnection.class);
  private static MessageBundle s_msgBundle     = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

  /**
   * Create a new connection for uploading a package.
   * @param uri for the diagnostic server
   * @param hostName
   * @param oracleHome
   * @param configHome
   * @param orgID
   * @param regKey
   * @param SRNumber
   * @param packageName
   * @param packageSize
   * @param packageDigest
   * @param isRepeater
   * @throws NetworkException
   * @throws ServerAccessException
   * @throws KeyMismatchException if the registration key is missing
   */
  public UploadConnection(URI uri, String hostName, String oracleHome, String configHome,
        String orgID, String regKey, String SRNumber, String packageName, long packageSize,
        String packageDigest, boolean isRepeater)
    throws NetworkException, ServerAccessException, KeyMismatchException
  {
    // A null or empty key is rejected before any field is stored or the endpoint is built, so no
    // connection exists without a registration key.
    if ((regKey == null) || (regKey.length() <= 0))
    {
      String message = s_msgBundle.getMessage(UploaderMsgID.MISSING_REG_KEY, false);
      throw new KeyMismatchException(DiagnosticCmd.prefixMsg(message, SRNumber, packageName));
    }

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(DiagnosticCmd.prefixMsg("Establishing connection to diagnostic server: " +
                                             uri.toExternalForm(), SRNumber, packageName));
    }

    m_hostName   = hostName;
    m_oracleHome = oracleHome;
    m_configHome = configHome;
    m_orgID      = orgID;
    m_regKey     = regKey;
    m_SRNumber   = SRNumber;
    m_packageName   = packageName;
    m_packageSize   = packageSize;
    m_packageDigest = packageDigest;
    m_uri        = uri;
    m_isRepeater = isRepeater;

    try
    {
      // The endpoint is built last because convertToDiagnosticException reads m_uri, m_SRNumber
      // and m_packageName, and these must already be set if construction fails.
      m_endPoint   = new OCMEndPoint(m_uri, m_isRepeater);
    }
    catch (NetworkException inetex)
    {
      throw convertToDiagnosticException(inetex);
    }
  }

  /**
   * Logs each message in the cause chain and also prints it to stderr, stepping through
   * CCRException wrappers. The first IOException found maps to NetworkException. The first other
   * non-CCR cause maps to ServerAccessException. A chain that is empty, or holds only
   * CCRExceptions, also ends as ServerAccessException. The original exception is not attached to
   * the result.
   */
  private NetworkException convertToDiagnosticException(NetworkException inetex)
  {
    String tempString = inetex.getMessage();
    s_logger.error(UploaderMsgID.EXIT_ERROR_WRAPPER, new String[]{tempString});
    System.err.println(tempString);
    NetworkException outEx = null;
    Throwable inThrow = inetex.getCause();
    while (inThrow != null)
    {
      tempString = inThrow.getMessage();
      s_logger.error(UploaderMsgID.EXIT_ERROR_WRAPPER, new String[]{tempString});
      System.err.println(tempString);
      if (inThrow instanceof CCRException)
      {
        // A CCRException only wraps another cause, so the loop moves on to its cause without
        // deciding the result.
        inThrow = ((CCRException) inThrow).getCause();
      }
      else if (inThrow instanceof IOException)
      {
        String message = s_msgBundle.getMessage(UploaderMsgID.NETWORK_ACCESS_ERR, false);
        outEx = new NetworkException(DiagnosticCmd.prefixMsg(message, m_SRNumber, m_packageName));
        break;
      }
      else
      {
        String message = s_msgBundle.getMessage(UploaderMsgID.SERVER_ACCESS_ERR, false,
                                                new Object[]{m_uri.toExternalForm()});
        outEx = new ServerAccessException(DiagnosticCmd.prefixMsg(message, m_SRNumber, m_packageName));
        break;
      }
    }
    // Reached when the loop ran out of causes without a break.
    if (outEx == null)
    {
      String message = s_msgBundle.getMessage(UploaderMsgID.SERVER_ACCESS_ERR, false,
                                              new Object[]{m_uri.toExternalForm()});
      outEx = new ServerAccessException(DiagnosticCmd.prefixMsg(message, m_SRNumber, m_packageName));
    }
    return outEx;
  }

  private NVPair[] setupHeaders()
  {
    ArrayList<NVPair> headers = new ArrayList<NVPair>();
    headers.add(new NVPair("X-ORCL-HOST",     m_hostName));
    headers.add(new NVPair("X-ORCL-ORGI",     m_orgID));
    headers.add(new NVPair("X-ORCL-HOME",     m_oracleHome));
    headers.add(new NVPair("X-ORCL-CFGHOME",  m_configHome));
    headers.add(new NVPair("X-ORCL-REGKEY",   m_regKey));
    // This protocol version must match the one sent on session requests in send().
    headers.add(new NVPair("X-ORCL-CCRDIAGPROT", "2.0.0.0.0"));
    headers.add(new NVPair("X-ORCL-SR", m_SRNumber));
    // Local path separators become '/', so on Windows "dir\pkg.zip" is sent as "dir/pkg.zip". Only
    // the first character of file.separator is replaced. A null package name throws
    // NullPointerException here.
    headers.add(new NVPair("X-ORCL-PKGNAME", m_packageName.replace(System.getProperty("file.separator").charAt(0), '/')));
    headers.add(new NVPair("X-ORCL-PKGSIZE", Long.toString(m_packageSize)));
    headers.add(new NVPair("X-ORCL-PKGDIGEST", m_packageDigest));
    NVPair[] nvpairs = new NVPair[headers.size()];
    headers.toArray(nvpairs);
    return nvpairs;
  }

  /**
   * Send a diagnostic request to the server and return the response
   * @param url the HTTP URL string to query.
   * @param request the request to send the diagnostic server.
   * @param sid session ID may be null for getUploadSession call.
   * @return the response.
   * @throws NetworkException
   * @throws ServerAccessException
   * @throws InvalidResponseException
   */
  public UploadResponse send(String url, Request request, String sid)
      throws NetworkException, ServerAccessException, InvalidResponseException
  {
    UploadResponse     response = null;
    byte[]             returnData = null;
    NVPair[]           headers = null;

    // Without a session id the full identification headers are sent. With one, only the session id
    // and protocol version are sent.
    if (sid == null)
    {
      headers = setupHeaders();
    }
    else
    {
      headers = new NVPair[2];
      headers[0] = new NVPair("X-ORCL-DIAGSID", sid);
      headers[1] = new NVPair("X-ORCL-CCRDIAGPROT", "2.0.0.0.0");
    }

    try
    {
      // The request text is encoded as UTF-8, the encoding its XML declaration names.
      byte[] payLoad = request.toString().getBytes(StandardCharsets.UTF_8);
      // Only NetworkException is converted; any other declared exception passes to the caller
      // unchanged.
      returnData = m_endPoint.sendDiagnosticRequest(url, payLoad , headers);
      response   = new UploadResponse(returnData);
    }
    catch (NetworkException inetex)
    {
      throw convertToDiagnosticException(inetex);
    }

    return response;
  }

  /**
   * Static method of load the class based on string.
   *
   * @param className : String whose class to be returned.
   * @return <code>Class</code> based on string.
   */
  static Class loadClass(String className)
  {
    Class classz;

    try
    {
      // The checked ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError, so
      // callers need no try block. Only the message is kept.
      classz = Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }

    return classz;
  }
}
