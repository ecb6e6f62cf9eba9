/*
 * Wraps an HTTP endpoint and sends the collector's requests to a server: update checks, collection
 * uploads, file downloads, registration, user authentication, diagnostic uploads and repeater
 * tests. Each constructor ends up with an EndPoint and an OCMHTTPConnection built on that
 * EndPoint's HTTPConnection. Every request method posts or gets through that wrapper and turns
 * HTTP status codes, response headers and library exceptions into NetworkException with a
 * localized message. Registration and authentication first set read and connect timeouts on the
 * shared HTTPConnection, then parse the XML reply through WebsvcResponse and switch on its status
 * code. A static block sets class-wide HTTPClient defaults and compiles the two patterns that
 * initialize uses to reword host and port errors.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.SystemConsole;
import oracle.sysman.ccr.collector.cmd.CollectionXMLFileParser;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.SAXException;

public class OCMEndPoint
{
	private static Logger s_logger = Logger.getInstance(EndPoint.class);

	/**
	 * Header read from the upload reply; its value must start with SUCCESS for an upload to count
	 * as accepted.
	 */
	private static final String UPLOAD_RESPONSE_HEADER_NAME = "EM_UPLOAD_NOTIF_RESPONSE";
	/**
	 * Registration and authentication both post to this same path and differ only in their cmd and
	 * form parameters.
	 */
	private static final String REGISTRATION_URI = "/emccr/registerUser";
	public static final String UPLOAD_URI = "/em/upload";
	public static final String GETUPDATES_URI = "/emccr/contentServer/getUpgrades";
	public static final String DIAG_START_UPLOAD_URI = "/emdiag/upload";
	public static final String DIAG_RESTART_UPLOAD_URI = "/emdiag/restartUpload";
	public static final String DIAG_CONTINUE_UPLOAD_URI = "/emdiag/continuation";

	/**
	 * Written into debug logs in place of the password, the registration cipher and returned
	 * cipher text.
	 */
	private static final String PWD_MASK = "************";

	/**
	 * Set by the public sendContent from the file length and passed as the content length of the
	 * upload post; it keeps the last upload's value between calls.
	 */
	private long m_collFileSize = 0;
	/**
	 * Sent as X-ORCL-CCRCOLLPROT by the update, upload, registration and authentication requests.
	 */
	private static final String COLLECTOR_PROTOCOL_VER = "10.3.0.0.0";

	// Default timeout values for registration requests.
	private static int DEFAULT_REGISTER_TIMEOUT = 60000;

	/**
	 * Supplies the HTTPConnection and the connection URL used in log and error messages; every
	 * constructor sets it before any request can run.
	 */
	private EndPoint m_endPoint = null;
	/**
	 * All requests in this class go through this wrapper rather than through the raw
	 * HTTPConnection.
	 */
	private OCMHTTPConnection m_ocmConnection = null;
    
	//The default OCMService url
	public static final String DEFAULT_OCM_SERVICE_ENDPOINT = "https://config-service.example";

    
	/**
	 * Regular expression for getting the host when it can't be resolved.
	 */
	private static RE s_unknownHostRE = null;

	/**
	 * Regular expression for getting the port when it's out of range
	 */
	private static RE s_portOutOfRangeRE = null;

	private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.netmgr.NetMgr");
	/**
	 * Argument {0} receives the configCCR path that logConnectFailure builds.
	 */
	private static final MessageFormat s_loggerMsg = new MessageFormat(
			"Oracle Configuration Manager failed to establish a connection to Oracle. Reconfigure using {0}");
	private static final String CONFIG_CCR = "configCCR";

	/**
	 * The constructor for this class receives a EndPoint and wraps it.
	 * 
	 * @param connect
	 * @throws NetworkException
	 */
	public OCMEndPoint(EndPoint connect)
		throws NetworkException
	{
		// The wrapper is built from the given EndPoint's connection and repeater flag; unlike the
		// other constructors, a failure here is not preceded by the console warning.
		m_endPoint = connect;
		m_ocmConnection = OCMHTTPConnection.createConnection(m_endPoint.getConnection(), m_endPoint.getIsRepeater());
	}

	/**
	 * The constructor for this class wraps a EndPoint built from the parameters.
	 * 
	 * @param address the URI of the server endpoint
	 * @throws NetworkException
	 */
	public OCMEndPoint(URI address)
		throws NetworkException
	{
		// Uses empty connection properties and treats the address as a non-repeater; on failure it
		// writes the console warning first and then rethrows the same exception unchanged.
		try
		{
			initialize(address, new Properties(), false);
		}
		catch (NetworkException e)
		{
			logConnectFailure();
			throw e;
		}
	}

	/**
	 * The constructor for this class wraps a EndPoint built from the parameters.
	 * 
	 * @param address the URI of the server endpoint
	 * @param isRepeaterAddress allows you to specify if this is a repeater address
	 * @throws NetworkException
	 */
	public OCMEndPoint(URI address, boolean isRepeaterAddress)
		throws NetworkException
	{
		try
		{
			// Same as the URI-only constructor, except that the caller decides whether the address
			// is a repeater.
			initialize(address, new Properties(), isRepeaterAddress);
		}
		catch (NetworkException e)
		{
			logConnectFailure();
			throw e;
		}
	}

	/**
	 * The constructor for this class wraps a EndPoint built from the parameters.
	 * 
	 * @param addr the endPointAddr for this endPoint
	 * @throws NetworkException
	 */
	public OCMEndPoint(EndPointAddr addr)
		throws NetworkException
	{
		try
		{
			// Takes both the URI and the repeater flag from the given address object.
			initialize(addr.getURI(), new Properties(), addr.getIsRepeater());
		}
		catch (NetworkException e)
		{
			logConnectFailure();
			throw e;
		}
	}
	

	/**
	 * The constructor for this class wraps a EndPoint built from the parameters.
	 * 
	 * @param address the URI of the server endpoint
	 * @param connectProps the connection properties
	 * @throws NetworkException
	 */
	public OCMEndPoint(URI address, Properties connectProps)
		throws NetworkException
	{
		try
		{
			// Caller-supplied properties are passed straight to EndPoint; the address is always
			// treated as a non-repeater.
			initialize(address, connectProps, false);
		}
		catch (NetworkException e)
		{
			logConnectFailure();
			throw e;
		}
	}
	
	/**
	 * Public and static so the same warning can be given outside the constructors; the path is the
	 * Collector home joined with UplinkPath.BIN_PATH and the configCCR name by FileSpec.catfile.
	 */
	public static void logConnectFailure()
	{
		String oraHome = Collector.getOracleHome();
		String pathName = FileSpec.catfile(new String[] { oraHome,
				UplinkPath.BIN_PATH, CONFIG_CCR });
		
		String msg = s_loggerMsg.format(new String[] { pathName });
		
		// Goes to SystemConsole at warning level rather than to the class logger.
		SystemConsole.logMessage(SystemConsole.LEVEL_WARNING,msg);
	}

	/**
	 * Initialize the object.
	 * 
	 * @param addr the URI for this endPoint
	 * @param connectProps the connection properties
	 * @param isRepeaterAddress whether this is a repeater address
	 * @throws NetworkException
	 */
	private void initialize(URI addr, Properties connectProps, boolean isRepeaterAddress)
		throws NetworkException
	{
		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("OCMEndPoint() : with URI of " + addr + ", isRepeater of " + isRepeaterAddress);
		}
		// The specific IOException subtypes are caught ahead of the general IOException handler
		// below, so each one gets its own message instead of the generic connect error.
		try
		{
			EndPointAddr i_address = new EndPointAddr(null, isRepeaterAddress, addr);
			// EndPoint must exist first, because the wrapper is built from the connection it opens
			// and from its repeater flag.
			m_endPoint = new EndPoint(i_address, connectProps);
			m_ocmConnection = OCMHTTPConnection.createConnection(m_endPoint.getConnection(), m_endPoint.getIsRepeater());
		}
		catch (MalformedURLException ex)
		{
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.URL_FORMAT_ERR, false,
					new String[] { addr.toExternalForm() }), ex);
		}
		catch (ProtocolNotSuppException ex)
		{
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.PROTOCOL_TYPE_UNK, false,
					new String[] { addr.toExternalForm() }), ex);
		}
		catch (SSLPeerUnverifiedException ex)
		{
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.CONNECT_ERROR, false), ex);
		}
		catch (UnknownHostException ex)
		{
			if (s_logger.isDebugEnabled())
			{
				s_logger.debug(ex);
			}

			// The pattern's first group is the text before the first colon, so a message such as
			// "gw.local: unknown" yields "gw.local"; if http.proxyHost equals that ignoring case,
			// the message points at the proxy settings, otherwise at the endpoint settings.
			String msg = ex.getMessage();
			String retrieved = null;
			if (s_unknownHostRE.match(msg))
			{

				// default to the server endpoint config message
				String src = s_msgBundle.getMessage(NetMgrMsgID.CCR_ENDPOINT_CONFIG, false);
				// check to see if the unknown host is our proxy host - if so, we
				// probably
				// should update the message to tell the user to check the proxy host
				// config
				retrieved = s_unknownHostRE.getParen(1);
				String proxyHost = System.getProperty("http.proxyHost");
				if (proxyHost != null && retrieved.equalsIgnoreCase(proxyHost))
					src = s_msgBundle.getMessage(NetMgrMsgID.CCR_PROXY_CONFIG, false);

				msg = s_msgBundle.getMessage(NetMgrMsgID.UNKNOWN_HOST, false, new String[] {
						src, retrieved });
			}
			else
			{
				// could not get the pieces out of this msg - just relay it
				msg = s_msgBundle.getMessage(NetMgrMsgID.UNKNOWN_HOST_UNCATEGORIZED, false,
						new String[] { msg });
			}
			// The original UnknownHostException is not attached as a cause; only the reworded text
			// is kept.
			throw new NetworkException(msg);
		}
		catch (IllegalArgumentException ex)
		{
			String msg = ex.getMessage();
			// Example: "port out of range:70000" gives portVal 70000; with http.proxyPort unset,
			// portDef is 80, so the message points at the endpoint settings, but with
			// http.proxyPort=70000 it points at the proxy settings.
			if (s_portOutOfRangeRE.match(msg))
			{

				// default proxy port is 80; see if has been configured otherwise
				long portDef = 80;
				String confProxyPort = System.getProperty("http.proxyPort");
				if (confProxyPort != null)
				{
					portDef = Long.parseLong(confProxyPort);
				}

				// default to the server config message
				String src = s_msgBundle.getMessage(NetMgrMsgID.CCR_ENDPOINT_CONFIG, false);
				// if this port matches the configured proxy port,
				// the user probably
				// should be told to check there proxy settings
				long portVal = Long.parseLong(s_portOutOfRangeRE.getParen(1));
				if (portVal == portDef)
					src = s_msgBundle.getMessage(NetMgrMsgID.CCR_PROXY_CONFIG, false);

				msg = s_msgBundle.getMessage(NetMgrMsgID.INVALID_PORT, false, new Object[] { src,
						new Long(portVal) });
			}
			else
			{
				// Any other IllegalArgumentException text is relayed inside the
				// ILLEGAL_CONNECT_INFO message.
				msg = s_msgBundle.getMessage(NetMgrMsgID.ILLEGAL_CONNECT_INFO, false,
						new String[] { msg });
			}

			throw new NetworkException(msg);
		}
		catch (IOException ex)
		{
			// Reached only by IOExceptions that none of the more specific handlers above caught.
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.CONNECT_ERROR, false), ex);
		}
		catch (ParseException ex)
		{
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.URL_FORMAT_ERR, false,
					new String[] { addr.toExternalForm() }), ex);
		}
	}

	/**
	 * executes some action just prior to connection.
	 */
	protected void preConnect()
	{
		// Logs the proxy host and port at info level only when a proxy is set on the connection;
		// it makes no other change.
		if (s_logger.isEnabledFor(Logger.INFO) && getConnection().getProxyHost() != null)
			s_logger.info(NetMgrMsgID.PROXY_CONFIG, new Object[] { getConnection().getProxyHost(),
					new Long(getConnection().getProxyPort()) });
		return;
	}

	/**
	 * Get available upgrades for specific hosts
	 */
	public String getUpdates(Vector getUpdatesHeaders, String hostName, String oh,
			String orgIdentifier, String hostId, String configHome)
			throws NetworkException
	{
		String result = null;

		try
		{
			// The caller's headers are copied into a fresh Vector, so the appends below leave the
			// caller's vector unchanged.
			Vector getUpdatesHeadersVector = new Vector();
			getUpdatesHeadersVector.addAll(getUpdatesHeaders);
			
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-ORGI", orgIdentifier));
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-HOST", hostName));
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-HOME", oh));

			// Any Windows variant, such as "Windows 2000", is reduced to "Windows"; other os.name
			// values are sent as they are.
			String platform = System.getProperty("os.name");
			if (platform.startsWith("Windows"))
				platform = "Windows";
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-PLAT", platform));

			getUpdatesHeadersVector.add(new NVPair("X-ORCL-CFGHOME",
					configHome));
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-REGKEY", hostId));
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-PLVR",
					System.getProperty("os.version")));
			getUpdatesHeadersVector.add(new NVPair("X-ORCL-ARCH",
					System.getProperty("os.arch")));

			getUpdatesHeadersVector.add(new NVPair("X-ORCL-CCRCOLLPROT",
					COLLECTOR_PROTOCOL_VER));

			NVPair[] paramArray = new NVPair[getUpdatesHeadersVector.size()];
			getUpdatesHeadersVector.copyInto(paramArray);

			// The debug dump joins name=value pairs with "&" and shows values unmasked.
			if (s_logger.isDebugEnabled())
			{
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < paramArray.length; i++)
				{
					if (i > 0)
					{
						buff.append("&");
					}
					buff.append(paramArray[i].getName());
					buff.append("=");
					buff.append(paramArray[i].getValue());
				}
				s_logger.debug("Sending getUpdates request to "
						+ m_endPoint.getConnectionURL().toExternalForm());
				s_logger.debug("\tParams = " + buff.toString());
			}

			OCMHTTPResponse resp = this.getOCMConnection().Post(GETUPDATES_URI, paramArray);
			int responseCode = resp.getStatusCode();

			// Any code of 300 or more fails: 500 gives INVENTORY_SEND_FAILURE, and any other, for
			// example 404, gives HTTP_FAILURE with the code, reason line and body.
			if (responseCode >= 300)
			{
				switch (responseCode)
				{
				case 500:
					throw new NetworkException(s_msgBundle.getMessage(
							NetMgrMsgID.INVENTORY_SEND_FAILURE, false, new Integer[] { new Integer(
									responseCode) }));
				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.HTTP_FAILURE,
							false, new Object[] { new Integer(responseCode), resp.getReasonLine(),
									resp.getText() }));
				}
			}

			// The body text is returned as received, with no parsing.
			result = resp.getText();

			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("Result from the getUpdates() request is: " + result);
			}
		
		}
		catch (IOException ex)
		{
			// processSendingError also logs the failure at error level, together with the
			// connection URL, before the exception is thrown.
			throw new NetworkException(processSendingError(ex));
		}
		catch (ModuleException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}
		catch (GeneralSecurityException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}
		catch (ParseException e)
		{
			throw new NetworkException(processSendingError(e), e);
		}

		// A response that could not be parsed is reported as a NetworkException above.
		return result;
	}
	

	/**
	 * sends the collection file to the server
	 */
	public void sendContent(File sourcefile, String emakToken, String organizationIdentifier,
			String hostName, String oracleHome, String configHome)
		throws NetworkException
	{
		// The length is read before any stream is opened and reaches the private overload through
		// m_collFileSize as the upload's content length.
		m_collFileSize = sourcefile.length();
		
		// Null and empty are both normalized to "", so X-ORCL-CFGHOME is always sent with a value.
		if (null == configHome || 0 == configHome.length())
		{
			configHome = "";
		}

		// This method owns the stream and closes it in the finally block whether the upload
		// succeeds or throws; errors from close are ignored.
		CollectionInputStream collectionInputStream = new CollectionInputStream(sourcefile);
		
		try
		{
			sendContent(collectionInputStream,emakToken,organizationIdentifier,
					hostName,oracleHome,configHome);
		}
		finally
		{
			try
			{
				if (collectionInputStream != null)
					collectionInputStream.close();
			}
			catch (IOException e)
			{
				// no op, close()is defensive.
			}
			
		}
	}	
		
	/**
	 * sends the collection stream to the server
	 */
	private void sendContent(CollectionInputStream collectionInputStream, String emakToken, String organizationIdentifier,
			String hostName, String oracleHome, String configHome)
		throws NetworkException
	{
		// Only null is normalized here, because the public overload has already turned empty into
		// "".
		if (null == configHome)
		{
			configHome = "";
		}

		CollectionXMLFileParser sParser = null;

		try
		{
			// The parser reads the file behind the stream, and its proxy-target answer decides
			// whether proxy headers are added.
			sParser = new CollectionXMLFileParser(collectionInputStream.getCollectionFile());
			NVPair[] queryParams = setupConfigUploadHeaders(sParser, emakToken,
					organizationIdentifier, hostName, oracleHome, configHome);

			String uri = UPLOAD_URI;

			if (s_logger.isDebugEnabled())
			{
				String paramString = uri;
				String queryString = EndPoint.getURLParamString(queryParams);
				if (queryString != null && queryString.length() > 0)
					paramString = uri + "?" + queryString;
				s_logger.debug("Sending load request to " + m_endPoint.getConnectionURL().toExternalForm());
				s_logger.debug("\tParams = " + paramString);
			}

			// The stream is sent as the request body with the recorded file length; the headers
			// travel as query parameters.
			OCMHTTPResponse resp = this.getOCMConnection().Post(uri, collectionInputStream,
					m_collFileSize, queryParams);

			// Acceptance takes two checks: an X-ORCL-EMRS header, if present, must equal SUCCESS
			// ignoring case; then EM_UPLOAD_NOTIF_RESPONSE must be present and start with
			// "SUCCESS" case-sensitively, so "SUCCESS:42" passes and "success" fails.
			String oldStatus = resp.getHeader("X-ORCL-EMRS");

			if (oldStatus != null && !oldStatus.equalsIgnoreCase("SUCCESS"))
			{
				String msg = s_msgBundle.getMessage(NetMgrMsgID.HANDSHAKE_FAILED, false,
						new Object[] { m_endPoint.getConnectionURL().toString(), oldStatus });
				s_logger.error(NetMgrMsgID.HANDSHAKE_FAILED,
						new Object[]
						{ m_endPoint.getConnectionURL().toString(), oldStatus });
				throw new NetworkException(msg);
			}

			String newStatus = resp.getHeader(UPLOAD_RESPONSE_HEADER_NAME);

			if (newStatus == null || !newStatus.startsWith("SUCCESS"))
			{
				if (newStatus == null)
				{
					// With no status header, the HTTP reason line is used in the error message
					// instead.
					newStatus = resp.getReasonLine();
				}
				String msg = s_msgBundle.getMessage(NetMgrMsgID.INVALID_RESPONSE, false,
						new Object[] { m_endPoint.getConnectionURL().toString(), newStatus });
				s_logger.error(NetMgrMsgID.INVALID_RESPONSE,
						new Object[]
						{ m_endPoint.getConnectionURL().toString(), newStatus });
				throw new NetworkException(msg);
			}
		}

		catch (SAXException ex)
		{
			// SAX errors come from parsing the collection file, not from the reply, and are not
			// logged through processSendingError.
			throw new NetworkException(ex.toString());
		}
		catch (IOException ex)
		{
			throw new NetworkException(processSendingError(ex));
		}
		catch (ModuleException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}
		catch (GeneralSecurityException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}
		return;
	}

	/**
	 * requests the file at the given path from the server and returns its stream
	 * @throws NetworkException 
	 */
	public InputStream getFile(String path)
		throws FileNotFoundException, NetworkException
	{
		InputStream inputStream = null;

		try
		{
			// The path is requested relative to the endpoint's connection.
			OCMHTTPResponse resp = this.getOCMConnection().Get(path);
			int code = resp.getStatusCode();

			// 404 becomes FileNotFoundException naming the effective URI, 500 becomes
			// KIT_DOWNLOAD_ERR, and any other code of 300 or more becomes KIT_DOWNLOAD_IERR with
			// the URI and code.
			if (code >= 300)
			{
				switch (code)
				{
				case 404:
					throw new FileNotFoundException(s_msgBundle.getMessage(NetMgrMsgID.KIT_NOTFOUND, false,
							new String[] { resp.getEffectiveURI().toExternalForm() }));
				case 500:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.KIT_DOWNLOAD_ERR, false,
							new Integer[] { new Integer(code) }));
				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.KIT_DOWNLOAD_IERR, false,
							new Object[] { resp.getEffectiveURI().toExternalForm(),
									new Integer(code) }));
				}
			}

			// get the InputStream and return it.
			inputStream = resp.getInputStream();
		}

		catch (FileNotFoundException e)
		{
			// FileNotFoundException is an IOException, so without this rethrow the handler below
			// would turn it into a NetworkException.
			throw e;
		}
		catch (IOException e)
		{
			throw new NetworkException(processSendingError(e));
		}
		catch (ModuleException e)
		{
			throw new NetworkException(processSendingError(e), e);
		}
		catch (GeneralSecurityException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}
		// The caller receives the open response stream and is responsible for closing it.
		return inputStream;
	}

	/**
	 * registers with the server using a validated registration cipher.
	 * 
	 * @param regCipher
	 *            Registration cipher
	 * @param hostName
	 *            Host name
	 * @param oracleHome
	 *            OracleHome 
	 * @param configHome
	 *            configuration home
	 * @return the registration key document returned by the server.
	 * @throws NetworkException
	 */

	public RegistrationKeyDoc registerUser(String regCipher, String hostName,
			String oracleHome, String configHome)
			throws NetworkException
	{
		String safeConfigHome = configHome;
		if (null == safeConfigHome)
		{
			safeConfigHome = "";
		}

		// The registration cipher travels as X-ORCL-REGCIPHER, and dumpRegistrationNVPairs masks
		// it in debug output.
		NVPair[] queryParams = {
				new NVPair("cmd", "register"),
				new NVPair("form", "VALIDATED"),
				new NVPair("X-ORCL-HOST", hostName),
				new NVPair("X-ORCL-HOME", oracleHome),
				new NVPair("X-ORCL-CFGHOME", safeConfigHome),
				new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER),
				new NVPair("X-ORCL-REGCIPHER", regCipher) };
		
		dumpRegistrationNVPairs("Validated RegisterUser",queryParams);

		return(postRegistrationRequest(queryParams));
	}

	/**
	 * Sends an existing X-ORCL-REGKEY and X-ORCL-ORGI with form ANONYMOUS, which the debug label
	 * calls re-registration; posting and reply handling are shared through
	 * postRegistrationRequest.
	 */
	public RegistrationKeyDoc registerAnonymous(String regKeyHeader, String orgIdHeader,
			String hostName, String oracleHome, String configHome)
			throws NetworkException
	{
		String safeConfigHome = configHome;
		if (null == safeConfigHome)
		{
			safeConfigHome = "";
		}

		NVPair[] queryParams = {
				new NVPair("X-ORCL-REGKEY", regKeyHeader),
				new NVPair("X-ORCL-ORGI", orgIdHeader),
				new NVPair("cmd", "register"),
				new NVPair("form", "ANONYMOUS"),
				new NVPair("X-ORCL-HOST", hostName),
				new NVPair("X-ORCL-HOME", oracleHome),
				new NVPair("X-ORCL-CFGHOME", safeConfigHome),
				new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER), };

		dumpRegistrationNVPairs("Anonymous re-registration",queryParams);

		return(postRegistrationRequest(queryParams));
	}

	/**
	 * Unlike the overload above, this one sends no key or organization, only X-ORCL-METAEML; a
	 * null credential is sent as "".
	 */
	public RegistrationKeyDoc registerAnonymous(String metalinkCred, String hostName,
			String oracleHome, String configHome)
			throws NetworkException
	{
		String safeConfigHome = configHome;
		if (null == safeConfigHome)
		{
			safeConfigHome = "";
		}

		String safeMetaCred = metalinkCred;
		if (null == safeMetaCred)
		{
			safeMetaCred = "";
		}
		
		NVPair[] queryParams = {
				new NVPair("cmd", "register"),
				new NVPair("form", "ANONYMOUS"),
				new NVPair("X-ORCL-METAEML", safeMetaCred),
				new NVPair("X-ORCL-HOST", hostName),
				new NVPair("X-ORCL-HOME", oracleHome),
				new NVPair("X-ORCL-CFGHOME", safeConfigHome),
				new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER), };

		dumpRegistrationNVPairs("Anonymous registration",queryParams);

		return(postRegistrationRequest(queryParams));
	}
	

	/**
	 * Does nothing unless debug is enabled; values of X-ORCL-METAPWD and X-ORCL-REGCIPHER are
	 * replaced by PWD_MASK, while all other values, including e-mail, are logged as is, e.g.
	 * "cmd=register&form=VALIDATED&...&X-ORCL-REGCIPHER=************".
	 */
	private void dumpRegistrationNVPairs(String desc,NVPair[] queryParams)
	{
		if (s_logger.isDebugEnabled())
		{
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < queryParams.length; i++)
			{
				if (i > 0)
				{
					buff.append("&");
				}
				buff.append(queryParams[i].getName());
				buff.append("=");
				if (queryParams[i].getName().equals("X-ORCL-METAPWD")
						|| queryParams[i].getName().equals("X-ORCL-REGCIPHER"))
				{
					buff.append(PWD_MASK);
				}
				else
				{
					buff.append(queryParams[i].getValue());
				}
			}
			s_logger.debug("Sending " + desc + " request to "
					+ m_endPoint.getConnectionURL().toExternalForm());
			s_logger.debug("\tParams = " + buff.toString());
		}
	}

	/**
	 * Sets timeouts, posts to REGISTRATION_URI, rejects HTTP errors, then lets
	 * RegistrationXMLParse fill in the key document while WebsvcResponse reads the service status
	 * code.
	 */
	private RegistrationKeyDoc postRegistrationRequest(NVPair[] queryParams)
			throws NetworkException
	{
		String responseText = "";

		int readTimeout = DEFAULT_REGISTER_TIMEOUT;
		
		try
		{
			// The value is read from ccr.netmgr.timeout.register in milliseconds, defaulting to
			// 60000; IllegalStateException from the config lookup also falls back to that default.
			readTimeout = UplinkHomeConfig.getInstance().getProperty("ccr.netmgr.timeout.register",
					DEFAULT_REGISTER_TIMEOUT);
		}
		catch (IllegalStateException err)
		{
			readTimeout = DEFAULT_REGISTER_TIMEOUT;
		}

		// The timeout is set on the shared HTTPConnection rather than per request, so it stays in
		// force for later requests through this object.
		getConnection().setTimeout(readTimeout);
		
		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("Registering with a read timeout of " + readTimeout + "ms.");
		}

		// The connect timeout is read again from ccr.netmgr.timeout.connect at each call, so
		// config changes since class load take effect here.
		getConnection().setConnectionTimeout(getConnectionTimeout());

		OCMHTTPResponse resp = null;
		try
		{
			resp = this.getOCMConnection().Post(REGISTRATION_URI, queryParams);

			int responseCode = resp.getStatusCode();

			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("return code is: " + responseCode);
			}

			// 407 means proxy authentication failed, 500 raises HTTPServerException carrying the
			// code, and any other code of 300 or more gives HTTP_FAILURE.
			if (responseCode >= 300)
			{
				switch (responseCode)
				{
				case 407:
					throw new NetworkException(s_msgBundle.getMessage(
							NetMgrMsgID.REGISTRATION_PROXYAUTH_FAILURE, false));

				case 500:
					throw new HTTPServerException(NetMgrMsgID.REGISTRATION_COMMS_ERR,
							responseCode);

				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.HTTP_FAILURE,
							false, new Object[] { new Integer(responseCode), resp.getReasonLine(),
									resp.getText() }));
				}
			}

			// The text is read here only for the debug log; WebsvcResponse below parses the reply
			// from the response object itself.
			responseText = resp.getText();

			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("Result from the registerUser() request is: " + responseText);
			}

			RegistrationXMLParse registrationParser = new RegistrationXMLParse();

			try
			{
				WebsvcResponse wsResponse = new WebsvcResponse(resp, registrationParser);

				// The status comes from the reply body, not from HTTP: 202 returns the parsed
				// document, 1001 to 1004 each map to their own message, and any other value, e.g.
				// 9999, gives UNKNOWN_ERR with "9999" and the server's message.
				switch (wsResponse.getRequestStatusCode())
				{
				case 202:
					return registrationParser.getRegistrationDoc();

				case 1001:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.INV_REGISTRATION_CREDS, false));
					
				case 1002:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_SQLERR, false, 
							new String[] { wsResponse.getRequestResponseMessage() } ));
					
				case 1003:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.DUP_REG_ID, false));
					
				case 1004:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.BAD_REGISTRATION_PARAMS, false));

				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.UNKNOWN_ERR, false,
							new String[]
							{ new Integer(wsResponse.getRequestStatusCode()).toString(),
								wsResponse.getRequestResponseMessage() }));
				}
			}
			catch (SAXException ex)
			{
				throw new NetworkException(ex.toString());
			}
		}
		catch (InterruptedIOException ex)
		{
			// A read timeout is an InterruptedIOException, so this handler must precede the
			// IOException one; the response stream is closed on a best-effort basis and any error
			// from that is swallowed.
			InputStream inputStream = null;
			try
			{
				if (resp != null)
				{
					inputStream = resp.getInputStream();
					if (inputStream != null)
					{
						inputStream.close();
					}
				}
			}
			catch (Exception e)
			{
			}

			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_COMMS, false),
					ex);
		}
		catch (IOException ex)
		{
			// A refused proxy authorization surfaces as an IO error with this message.
			if (ex.getMessage() != null && ex.getMessage().startsWith(
					"Bug in authorization handling: server refused the given info"))
			{
				throw new NetworkException(s_msgBundle.getMessage(
						NetMgrMsgID.REGISTRATION_PROXYAUTH_FAILURE, false));
			}
			else
			{
				// Throw as a regular IO error if not auth credentials are the cause.
				throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_COMMS,
						false), ex);
			}
		}
		catch (GeneralSecurityException ex)
		{
			// Security exceptions keep their own message rather than a bundle message.
			throw new NetworkException(ex.getMessage(), ex);
		}
		catch (ModuleException ex)
		{
			// Module errors are reported with the LINK_ERR text and without the cause attached.
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.LINK_ERR,false));
		}
		catch (ParseException ex)
		{
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_RESPONSE_ERR, false), ex);
		}
	}

	/**
	 * helper function to create headers for a config upload
	 * @throws NetworkException 
	 */
	private NVPair[] setupConfigUploadHeaders(CollectionXMLFileParser parser, String emakToken, String organizationIdentifier,
			String fullHostname, String oracleHome,String configHome)
			throws NetworkException
	{
	 	NVPair     optionalParamArray[];
	 	String     hostname;
	 	ArrayList  loadHeaders = new ArrayList();

		hostname = Hostname.getHostname();

		loadHeaders.add(new NVPair("type", "data"));
		loadHeaders.add(new NVPair("X-ORCL-EMCV", "4.0.0.0.0"));
		loadHeaders.add(new NVPair("X-ORCL-EMSV", "4.0.0.0.0"));
		loadHeaders.add(new NVPair("X-ORCL-EMOV", "4.0.0.0.0"));
		loadHeaders.add(new NVPair("EMD_URL", new StringBuffer().append("http://").append(hostname).append("/CCR/").toString()));
		loadHeaders.add(new NVPair("X-ORCL-EMUR", new StringBuffer().append("http://").append(hostname).append("/CCR/").toString()));
		loadHeaders.add(new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER));
		loadHeaders.add(new NVPair("X-ORCL-HOST", fullHostname));
		loadHeaders.add(new NVPair("X-ORCL-ORGI", organizationIdentifier));
		loadHeaders.add(new NVPair("X-ORCL-HOME", oracleHome));
		loadHeaders.add(new NVPair("X-ORCL-CFGHOME", configHome));

		// --------------------------------------------------------------
		// If this is a proxy collection, then add additional proxy headers
		// --------------------------------------------------------------
		if (parser.isProxyTarget())
		{
			// Reached only when isProxyTarget is true, so X-ORCL-PROXY is always "true" when it is
			// sent.
			loadHeaders.add(new NVPair("X-ORCL-PROXY", new Boolean(parser.isProxyTarget()).toString()));
			loadHeaders.add(new NVPair("X-ORCL-PHOST", parser.getProxyHost()));
			loadHeaders.add(new NVPair("X-ORCL-PHOME", parser.getProxyHome()));
			loadHeaders.add(new NVPair("X-ORCL-PCFGHOME", parser.getProxyCfgHome()));
		}

		// X-ORCL-EMAK is left out entirely when no token is given, rather than sent empty.
		if (emakToken != null)
		{
			loadHeaders.add(new NVPair("X-ORCL-EMAK", emakToken));
		}

		// The list order becomes the parameter order of the upload request.
		optionalParamArray = new NVPair[loadHeaders.size()];
		loadHeaders.toArray(optionalParamArray);

		return(optionalParamArray);
	}

	/**
	 * send request to the diagnostic servlet
	 * @throws NetworkException 
	 */
	public byte[] sendDiagnosticRequest(String cmd, byte diagInput[], NVPair[] nvParams)
			throws NetworkException
	{
		byte[] retVal = null;

		// The command string is used directly as the request path, for example one of the
		// DIAG_*_URI constants.
		String uri = cmd;
		try
		{

			if (s_logger.isDebugEnabled())
			{
				String paramString = uri;
				String queryString = EndPoint.getURLParamString(nvParams);
				if (queryString != null && queryString.length() > 0)
				  paramString = uri + "?" + queryString;
				s_logger.debug("Sending upload request to diagnostic server. ");
				s_logger.debug("URI: " + paramString);
			}

			// The byte array is the request body and nvParams become query parameters.
			OCMHTTPResponse resp = this.getOCMConnection().Post(uri, diagInput, nvParams);
			
			int responseCode = resp.getStatusCode();

			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("Server response code for diagnostic request:  " + responseCode);
			}

			// if the request wasn't ok throw an exception
			if (responseCode >= 300)
			{
				String errMsg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false,
						new Object[]
						{ m_endPoint.getConnectionURL().toString() });
				NetworkException exception = new NetworkException(errMsg);
				s_logger.error(NetMgrMsgID.ERROR_SENDING,
						new Object[]
						{ m_endPoint.getConnectionURL().toString() });
				throw exception;
			
			}

			// check to see if display the response or not
			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("Response received from server: ");
				// The debug copy decodes the bytes with the platform default charset; the returned
				// value is the raw bytes.
				s_logger.debug(new String(resp.getData()));
			}

			retVal = resp.getData();

		}
		catch (IOException ex)
		{
			throw new NetworkException(processSendingError(ex));
		}
		catch (ModuleException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}
		catch (GeneralSecurityException ex)
		{
			throw new NetworkException(processSendingError(ex), ex);
		}

		return retVal;
	}

	/**
	 * Return the connection object.
	 */
	HTTPConnection getConnection()
	{
		// Returns null when no EndPoint has been set.
		if (m_endPoint != null)
		{
			return m_endPoint.getConnection();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Return the OCM connection object.
	 */
	OCMHTTPConnection getOCMConnection()
	{
		// Returns the wrapper field, or null when it has not been set.
		if (m_ocmConnection != null)
		{
			return m_ocmConnection;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Get user verification using Customer support metalink information issues a request to the
	 * EM+/CCR Servlet
	 * @param emailAddress
	 *            user's email address
	 * @param emailPassword
	 *            user's metalink password
	 * @return cipherText
	 * @throws NetworkException
	 */
	public String authenticateUser(	String emailAddress, byte[] emailPassword)
			throws NetworkException
	{
		// The password bytes are decoded with the platform default charset; the resulting value is
		// masked in the debug dump but sent as is.
		NVPair[] nvParams = {
				new NVPair("cmd", "authenticate"),
				new NVPair("form", "MLIDPW"),
				new NVPair("X-ORCL-METAEML", emailAddress),
				new NVPair("X-ORCL-METAPWD", new String(emailPassword)),
				new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER),
		};

		dumpRegistrationNVPairs("email authentication",nvParams);

		return(postAuthenticationRequest(nvParams));
	}

	/**
	 * Get user verification using Customer support identifier (CSI) information issues a
	 * request to the EM+/CCR Servlet
	 * @param meta
	 *            customer support id setup on metalink
	 * @param cust
	 *            customer support identifier
	 * @param country
	 *            country where cid is purchased
	 * @return cipherText
	 * @throws NetworkException
	 */
	public String authenticateUser(
			String meta,
			String cust,
			int country)
			throws NetworkException
	{
		
		// The country code is sent as decimal text, e.g. 1 becomes "1".
		NVPair[] nvParams = {
				new NVPair("cmd", "authenticate"),
				new NVPair("form", "CSI"),
				new NVPair("X-ORCL-META", meta),
				new NVPair("X-ORCL-CUST", cust),
				new NVPair("X-ORCL-CTRY", Integer.toString(country)),
				new NVPair("X-ORCL-CCRCOLLPROT", COLLECTOR_PROTOCOL_VER), };

		dumpRegistrationNVPairs("CSI authentication",nvParams);

		return(postAuthenticationRequest(nvParams));

	}

	// Send the CSI or metalink authentication data to the servlet
	private String postAuthenticationRequest(NVPair[] nvParams)
			throws NetworkException
	{
		// Uses the same timeout steps, path and HTTP error mapping as postRegistrationRequest;
		// only the reply parser and the status table differ.
		int readTimeout = DEFAULT_REGISTER_TIMEOUT;
		
		try
		{
			readTimeout = UplinkHomeConfig.getInstance().getProperty("ccr.netmgr.timeout.register",
					DEFAULT_REGISTER_TIMEOUT);
		}
		catch (IllegalStateException err)
		{
			readTimeout = DEFAULT_REGISTER_TIMEOUT;
		}

		getConnection().setTimeout(readTimeout);
		
		if (s_logger.isDebugEnabled())
		{
			s_logger.debug("Authenticating with a read timeout of " + readTimeout + "ms.");
		}

		getConnection().setConnectionTimeout(getConnectionTimeout());

		OCMHTTPResponse resp = null;
		try
		{
			resp = this.getOCMConnection().Post(REGISTRATION_URI, nvParams);

			int responseCode = resp.getStatusCode();

			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("return code is: " + responseCode);
			}

			if (responseCode >= 300)
			{
				switch (responseCode)
				{
				case 407:
					throw new NetworkException(s_msgBundle.getMessage(
							NetMgrMsgID.REGISTRATION_PROXYAUTH_FAILURE, false));

				case 500:
					throw new HTTPServerException(NetMgrMsgID.REGISTRATION_COMMS_ERR,
							responseCode);
				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.HTTP_FAILURE,
							false, new Object[] { new Integer(responseCode), resp.getReasonLine(),
									resp.getText() }));
				}
			}

			String responseText = resp.getText();

			if (s_logger.isDebugEnabled())
			{
				s_logger.debug("Result from the authenticateUser() request is: " + responseText);
			}

			AuthenticationXMLParse authenticationParser = new AuthenticationXMLParse();

			try
			{
				WebsvcResponse wsResponse = new WebsvcResponse(resp, authenticationParser);

				if (s_logger.isDebugEnabled())
				{
					s_logger.debug(
						"Received cipherText of: " + PWD_MASK);
				}
				
				// 202 returns the cipher text read by AuthenticationXMLParse; 1003 is not listed
				// here, so it falls through to UNKNOWN_ERR, and 1005 has its own message.
				switch (wsResponse.getRequestStatusCode())
				{
				case 202:
					return authenticationParser.cipherText();
					
				case 1001:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.INV_REGISTRATION_CREDS, false));
										
				case 1002:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_SQLERR, false, 
							new String[] { wsResponse.getRequestResponseMessage() } ));	
					
				case 1004:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.BAD_REGISTRATION_PARAMS, false));
					
				case 1005:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_AUTH_ATTACK, false));

				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.UNKNOWN_ERR, false,
							new String[]
							{ new Integer(wsResponse.getRequestStatusCode()).toString(),
								wsResponse.getRequestResponseMessage() }));
				}
			}
			catch (SAXException ex)
			{
				throw new NetworkException(ex.toString());
			}
		}
		catch (InterruptedIOException ex)
		{
			// Same best-effort stream close as in registration; it must precede the IOException
			// handler because InterruptedIOException extends IOException.
			InputStream inputStream = null;
			try
			{
				if (resp != null)
				{
					inputStream = resp.getInputStream();
					if (inputStream != null)
					{
						inputStream.close();
					}
				}
			}
			catch (Exception e)
			{
			}

			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_COMMS, false),
					ex);
		}
		catch (IOException ex)
		{
			// A refused proxy authorization surfaces as an IO error with this message.
			if (ex.getMessage() != null && ex.getMessage().startsWith(
					"Bug in authorization handling: server refused the given info"))
			{
				throw new NetworkException(s_msgBundle.getMessage(
						NetMgrMsgID.REGISTRATION_PROXYAUTH_FAILURE, false));
			}
			else
			{
				// Throw as a regular IO error if not auth credentials are the cause.
				throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_COMMS,
						false), ex);
			}
		}
		catch (GeneralSecurityException ex)
		{
			throw new NetworkException(ex.getMessage(), ex);
		}
		catch (ModuleException ex)
		{
			// As in registration, the cause is not attached to this message.
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.LINK_ERR,false));
		}
		catch (ParseException ex)
		{
			throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.REGISTRATION_RESPONSE_ERR, false), ex);
		}
	}


	/**
	 * processes error for each of the send commands.
	 */
	private String processSendingError(Exception ex)
	{
		// Both the message and the error log entry carry the connection URL and the exception's
		// own message; callers wrap the returned text in their NetworkException.
		String errMsg = s_msgBundle.getMessage(NetMgrMsgID.ERROR_SENDING, false, new String[]
		{ m_endPoint.getConnectionURL().toString(), ex.getMessage() });
		s_logger.error(NetMgrMsgID.ERROR_SENDING, new String[]
		{ m_endPoint.getConnectionURL().toString(), ex.getMessage() });
		return errMsg;
	}

	/**
	 * send a request to test the Configuration Repeater.
	 * 
	 * @return the test message from the repeater if any
	 * @throws NetworkException
	 *             if abort is required.
	 */
	public String processRepeaterTestRequest()
		throws NetworkException
	{
		String retMessage = "";

		try
		{
			// The null is cast so that the NVPair array overload of Post is chosen, since a bare
			// null would not pick between the overloads.
			OCMHTTPResponse resp = this.getOCMConnection().Post("EMCCR_TEST_CMD",
					(NVPair[]) null);

			int responseCode = resp.getStatusCode();

			if (responseCode >= 300)
			{
				switch (responseCode)
				{
				case 500:
					throw new NetworkException(s_msgBundle.getMessage(
							NetMgrMsgID.REPEATER_UNAVAILABLE_ERR, false, new Integer[] { new Integer(
									responseCode) }));
				default:
					throw new NetworkException(s_msgBundle.getMessage(NetMgrMsgID.HTTP_FAILURE,
							false, new Object[] { new Integer(responseCode), resp.getReasonLine(),
									resp.getText() }));
				}
			}
			
			// Only a repeater-type response carries a message; any other successful response
			// returns "".
			if (resp instanceof OCMRepeaterHTTPResponse)
			{
				retMessage = ((OCMRepeaterHTTPResponse)resp).getRepeaterMessage();
			}
		}
		catch (Exception e)
		{
			// This handler also catches the NetworkExceptions thrown just above and rethrows them
			// with only their message, dropping the cause.
			throw new NetworkException(e.getMessage());
		}

		return retMessage;
	}
	
	/**
	 * These settings are class-wide HTTPClient defaults, so they apply to HTTPConnection objects
	 * created after this class loads, not just to this class's connections.
	 */
	static
	{

		// set some connection defaults.
		HTTPConnection.setDefaultAllowUserInteraction(true);


		// A CCRProxyAuthorization handler is installed only when none has been set yet, so an
		// earlier handler is kept.
		if (EndPoint.getAuthorizationHandler() == null)
		{
			EndPoint.setAuthorizationHandler(new CCRProxyAuthorization());
		}

		// fetch the read timeout and connection timeout from the property file or default.

		HTTPConnection.setDefaultTimeout(getReadTimeout());
		// Default read and connect timeouts come from config at class load; registration and
		// authentication later override them on their own connection.
		HTTPConnection.setDefaultConnectionTimeout(getConnectionTimeout());

		try
		{
			// The first pattern captures the text up to the first colon; the second captures the
			// digits after "port out of range:". A syntax error leaves both fields null.
			s_unknownHostRE = new RE("^(.*?)(:.*)?$");
			s_portOutOfRangeRE = new RE("^port out of range:(\\d+)$");
		}
		catch (RESyntaxException rese)
		{
		}
	}
	
	/**
	 * Reads ccr.netmgr.timeout.read, falling back to EndPoint.DEFAULT_READ_TIMEOUT when the key is
	 * absent or the config lookup throws IllegalStateException.
	 */
	static int getReadTimeout()
	{
		int readTimeout;
		try
		{
			readTimeout = UplinkHomeConfig.getInstance().getProperty("ccr.netmgr.timeout.read",
					EndPoint.DEFAULT_READ_TIMEOUT);
		}
		catch (IllegalStateException err)
		{
			readTimeout = EndPoint.DEFAULT_READ_TIMEOUT;
		}
		return(readTimeout);
	}
	
	/**
	 * Reads ccr.netmgr.timeout.connect with EndPoint.DEFAULT_CONNECT_TIMEOUT as the fallback; it
	 * is used both at class load and before each registration or authentication post.
	 */
	static int getConnectionTimeout()
	{
		int connectionTimeout;
		try
		{
			connectionTimeout = UplinkHomeConfig.getInstance().getProperty(
					"ccr.netmgr.timeout.connect", EndPoint.DEFAULT_CONNECT_TIMEOUT);
		}
		catch (IllegalStateException err)
		{
			connectionTimeout = EndPoint.DEFAULT_CONNECT_TIMEOUT;
		}
		return(connectionTimeout);
	}	
}
