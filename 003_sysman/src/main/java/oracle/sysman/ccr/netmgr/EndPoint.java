package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationPrompter;
import HTTPClient.CookieModule;
import HTTPClient.DefaultAuthHandler;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Properties;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.SecureRandomUtil;
import oracle.sysman.ccr.util.TrustedKeystore;
import oracle.sysman.ccr.util.TrustedKeystoreException;
import oracle.sysman.ccr.util.Utils;

import org.apache.log4j.PropertyConfigurator;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This class represents either a connected Repeater or OCM Service.
 */
public class EndPoint
{
    
    /* --------------------------------------------------------------------- */
    /*  M e s s a g e   B u n d l e                                          */
    /* --------------------------------------------------------------------- */
    
    /** Initialize the message bundle for this class */
    protected static MessageBundle s_msgBundle
        = MessageBundle.getInstance("oracle.sysman.ccr.netmgr.NetMgr");




    public static final String INTERNET_ADDRESS = "http://www.oracle.com";
    public static final String DEFAULT_OCM_SERVICE_ENDPOINT = "https://ccr.oracle.com";
    public static final String PROXY_USER = "http.proxyUser";
    public static final String PROXY_PASSWORD = "http.proxyPassword";
    public static final String PROXY_HOST = "http.proxyHost";
    public static final String PROXY_PORT = "http.proxyPort";
    public static final String CCR_PROXY_PSWD_SEED = "ccr.proxypswd.seed";

    private static final String HTTP_PROTOCOL = "http";
    private static final String HTTPS_PROTOCOL = "https";

    // Various return codes specific to the static methods of this class
    public static final int RETCODE_RESOLVEADDR_SUCCESS         = 0;
    public static final int RETCODE_RESOLVEADDR_NULL_HOST       = 1;
    public static final int RETCODE_RESOLVEADDR_UNKNOWN_HOST    = 2;
    public static final int RETCODE_RESOLVEADDR_NOT_ALLOWED     = 3;

    public static final int RETCODE_VERIFYPROXY_VALID_SETTINGS       = 0;
    public static final int RETCODE_VERIFYPROXY_NO_PROXY_SET         = 1;
    public static final int RETCODE_VERIFYPROXY_UNKNOWN_PROXY        = 2;
    public static final int RETCODE_VERIFYPROXY_LOOKUP_NOT_ALLOWED   = 3;
    public static final int RETCODE_VERIFYPROXY_NO_CONN_THRU_PROXY   = 4;

    public static final int RETCODE_TESTSERVICE_SUCCESS              = 0;
    public static final int RETCODE_TESTSERVICE_CONN_FAILED          = 1;
    public static final int RETCODE_TESTSERVICE_GET_REQ_FAILED       = 2;
    public static final int RETCODE_TESTSERVICE_SERVICE_DOWN         = 3;


    // The parsed URL for the end point
    protected URL m_URL = null;

    // The EndPointAddr instance used to construct thie instance
    protected EndPointAddr m_endPointAddr = null;

    // THe HTTP connection represented by the m_URL referenced URL
    private HTTPConnection m_connection = null;

    // HTTP status code for an internal server error
    static final int HTTP_INTERNAL_ERROR = 500;

    /**
     * Set to true only as the last step of sslInit, after the SSL context is fully initialized.
     * Any exception before that leaves it false, so the next call retries every step.
     */
    private static volatile boolean s_bSSLInitialized = false;

    private static SecureRandom s_secureRandom = null;
    private static KeyStore s_caKeystore = null;
    private static SSLContext s_sslContext = null;
    private static TrustManager[] s_trustManagers = null;

    // Init Logger
    private static Logger s_logger
                       = Logger.getInstance(EndPoint.class);
    // The current authorization handler to use
    private static AuthorizationPrompter s_authorizationPrompter = null;

    private static RE s_patternCN      = null;
    private static RE s_patternDot     = null;
    private static RE s_patternWildcard  = null;

    protected static int DEFAULT_CONNECT_TIMEOUT = 0;

    protected static int DEFAULT_READ_TIMEOUT = 0;

    static
    {
        // Null removes any cookie policy handler from HTTPClient's cookie module. This is global
        // to the JVM and runs once, when the class loads.
        CookieModule.setCookiePolicyHandler(null);

        try
        {
            s_patternCN = new RE("^CN=(.*?),\\s*(OU|O|L|S|C)=");
            // Each pattern matches one literal character, a dot or a star. escapePeerChars uses
            // them to turn a certificate host name into a regular expression.
            s_patternDot = new RE("([.])");
            s_patternWildcard = new RE("([*])");
        }
        catch (RESyntaxException resEx)
        {
            // The patterns are constant and valid
        }
    }
 
    
    /**
     * Main testing method
     */
    public static void main( String[] args)
    {
        // Test logging
        Properties log4jProperties = new Properties();
		log4jProperties.put("log4j.appender.Console",
				       "org.apache.log4j.ConsoleAppender");
		log4jProperties.put("log4j.appender.Console.layout",
				       "org.apache.log4j.PatternLayout");
		log4jProperties.put("log4j.appender.Console.layout.ConversionPattern",
				       "%d [%t] %-5p - %m%n");
		log4jProperties.put("log4j.rootCategory", 
				       "DEBUG, Console");
		PropertyConfigurator.configure(log4jProperties);


        // A mask of -1 has every bit set.
        System.setProperty("HTTPClient.log.mask",Integer.toString(-1));
        System.setProperty("ocm.keystore_resource","true");
         Properties httpProperties = new Properties();
        // Check for proxy settings
        String httpProxyHost = System.getProperty(PROXY_HOST);
        // The port and the authorization handler are only taken when a proxy host is set; a port
        // on its own is ignored.
        if (httpProxyHost != null) 
		{httpProperties.put(PROXY_HOST,httpProxyHost);
            String httpProxyPort = System.getProperty(PROXY_PORT);
            if (httpProxyPort != null) 
		 {
                httpProperties.put(PROXY_PORT,httpProxyPort);
            }
            // Set the proxy authorization handler
            setAuthorizationHandler(new EndPointAuthHandler(
            		                   System.getProperty(PROXY_USER),
                                       System.getProperty(PROXY_PASSWORD)));
        }


        try 
		{
            // Constructing the EndPoint connects (to ocm.endpoint when set) through the proxy and,
            // for https, checks the server certificate; the instance is then dropped.
            new EndPoint(new URI(System.getProperty("ocm.endpoint", DEFAULT_OCM_SERVICE_ENDPOINT)), httpProperties);
        } 
		 catch (Exception e) { e.printStackTrace(); }

    }



   /* ------------------------------------------------------------------ */
    /**
     * Initialize the Java SSL support
     */
    final static void sslInit()
        throws SSLInitializationException
    {

           // The first check skips the lock once setup is done. The second check, under the class
           // lock, stops a thread that waited on the lock from building the context again after
           // another thread has finished.
           if (! s_bSSLInitialized)
           {
               synchronized (EndPoint.class)
               {
                   if (! s_bSSLInitialized)
                   {
                       // Order matters: the trust managers need the keystore, and the context
                       // needs both the trust managers and the random source.
                       s_secureRandom = SecureRandomUtil.getSecureRandomInstance();
                       s_caKeystore = getTrustedCAKeystore();
                       s_trustManagers = getTrustManagers(s_caKeystore);
                       try
                       {
                           s_sslContext = SSLContext.getInstance("TLS");
                       }
                       catch (NoSuchAlgorithmException noAlgoEx)
                       {
                           throw new SSLInitializationException("Unable to construct SSLContext", noAlgoEx);
                       }

                       try

                       {
                           // Null key managers leave key selection to the provider's default.
                           // Which server chains are accepted is decided by the trust managers
                           // built from the trusted CA keystore.
                           s_sslContext.init(null, s_trustManagers, s_secureRandom);
                       }
                       catch (KeyManagementException kmEx)
                       {
                           throw new SSLInitializationException("Unable to initialize SSLContext", kmEx);
                       }

                       s_bSSLInitialized = true;
                   }
               }
           }
    }

    /* ------------------------------------------------------------------ */
    private static TrustManager[] getTrustManagers(KeyStore ks)
        throws SSLInitializationException
    {
           TrustManagerFactory trustMgrFactory = null;

           try
           {
               // The "SunX509" factory initialized with this keystore makes its entries the trust
               // anchors for every HTTPS connection made through s_sslContext. Each failure
               // becomes an SSLInitializationException with its own message.
               trustMgrFactory = TrustManagerFactory.getInstance("SunX509");
               trustMgrFactory.init(ks);
           }
           catch (NoSuchAlgorithmException algEx)
           {
               throw new SSLInitializationException(s_msgBundle.getMessage(
                   NetMgrMsgID.SSL_TRUSTFACTORY_INIT, false), algEx);
           }
           catch (KeyStoreException keyEx)
           {
               throw new SSLInitializationException(s_msgBundle.getMessage(
                   NetMgrMsgID.SSL_TRUSTMGR_INIT, false), keyEx);
           }

           return trustMgrFactory.getTrustManagers();
    }

    /* ------------------------------------------------------------------ */
    private static KeyStore getTrustedCAKeystore()
        throws SSLInitializationException
    {
           try
           {
               return TrustedKeystore.getInstance();
           }
           catch (TrustedKeystoreException tksEx)
           {
               throw new SSLInitializationException(s_msgBundle.getMessage(
                   NetMgrMsgID.SSL_TRUSTEDKEYSTORE_ERR, false), tksEx);
           }
    }





    /**
     * Returns the authorization handler, if any
     * @return AuthorizationPrompter
     */
    public static AuthorizationPrompter getAuthorizationHandler()
    {
        return s_authorizationPrompter;
    }

    /**
     * Registers a authorization handler for this particular
     * EndPoint.  The authorization handler should be
     * registered before connect is called and is used
     * to get the user and password credentials needed to
     * respond to a 401 or 407 error from the HTTP connection.
     * @param authorizationPrompterParam The new auth handler to use
     * @return AuthorizationPrompter The previous handler, if any
     */
    public static AuthorizationPrompter setAuthorizationHandler(
        AuthorizationPrompter authorizationPrompterParam)
    {

        // The handler is static and is also handed to HTTPClient's DefaultAuthHandler, so it
        // applies to every EndPoint and HTTPClient connection in the JVM. Null is passed through
        // as is. The previous handler is returned so a caller can restore it.
        if (s_logger.isDebugEnabled())
        {
            s_logger.debug("AuthorizationPrompter being set to: "
             + authorizationPrompterParam);
        }

        // Save the old
        AuthorizationPrompter oldAuthPrompter = s_authorizationPrompter;

        // Set the new
        s_authorizationPrompter = authorizationPrompterParam;

        // Let the DefaultAuthHandler in HTTPClient know of the
        // new authorizationPrompter
        DefaultAuthHandler.setAuthorizationPrompter(s_authorizationPrompter);

        // Return it
        return oldAuthPrompter;
    }

    /**
     * Constructs an EndPoint connected to the given end point address.
     * @param endPointAddr The endpoint to connect with
     * @throws javax.net.ssl.SSLPeerUnverifiedException
     * @throws MalformedURLException
     * @throws ProtocolNotSuppException
     * @throws ParseException
     * @throws IOException
     */
    public EndPoint(EndPointAddr endPointAddr)
            throws SSLInitializationException, SSLPeerUnverifiedException, MalformedURLException,
                   ProtocolNotSuppException, ParseException, UnknownHostException, IOException
    {
        // Call the full meal deal ctor
        this(endPointAddr, new Properties());
    }

    /**
     * Constructs an EndPoint connected to the given URI.
     * @param endPointURI the end point represented by a URI
     * @throws javax.net.ssl.SSLPeerUnverifiedException
     * @throws MalformedURLException
     * @throws ProtocolNotSuppException
     * @throws ParseException
     * @throws IOException
     */
    public EndPoint(URI endPointURI)
            throws SSLInitializationException, SSLPeerUnverifiedException, MalformedURLException,
                   ProtocolNotSuppException, ParseException, UnknownHostException, IOException
    {

        // Call the full meal deal ctor
        this(new EndPointAddr(endPointURI), new Properties());
    }

    /**
     * Constructs an EndPoint connected to the given end point address.
     * @param endPointAddr The endpoint to connect with
     * @param httpProperties None of the properties are currently required. Currently supported are:
     *    EndPoint.PROXY_HOST - An HTTP proxy host to use
     *    EndPoint.PROXY_PORT - An HTTP proxy port to use
     * @throws javax.net.ssl.SSLPeerUnverifiedException
     * @throws MalformedURLException
     * @throws ProtocolNotSuppException
     * @throws ParseException
     * @throws IOException
     */
    public EndPoint(EndPointAddr endPointAddr, Properties httpProperties)
            throws SSLInitializationException, SSLPeerUnverifiedException, MalformedURLException,
                   ParseException, ProtocolNotSuppException, UnknownHostException, IOException
     {

       // Construction does network I/O: initialize connects and, for https, verifies the peer
       // before the constructor returns. Any connect or certificate failure surfaces as a
       // constructor exception.
       if (s_logger.isDebugEnabled())
        {
            s_logger.debug("Creating an endpoint for " + endPointAddr.getURI()
            + " with httpProperties: " + httpProperties);
        }

        initialize(endPointAddr, httpProperties);
    }


    /**
     * Constructs an EndPoint connected to the given URI.
     * @param endPointURI the end point represented by a URI
     * @param httpProperties None of the properties are currently required. Currently supported are:
     *    EndPoint.PROXY_HOST - An HTTP proxy host to use
     *    EndPoint.PROXY_PORT - An HTTP proxy port to use
     * @throws javax.net.ssl.SSLPeerUnverifiedException
     * @throws MalformedURLException
     * @throws ProtocolNotSuppException
     * @throws ParseException
     * @throws IOException
     */
    public EndPoint(URI endPointURI, Properties httpProperties)
            throws SSLInitializationException, SSLPeerUnverifiedException, MalformedURLException,
                   ParseException, ProtocolNotSuppException, UnknownHostException, IOException
    {
         if (s_logger.isDebugEnabled())
        {
            s_logger.debug("Creating an endpoint for " + endPointURI
            + " with httpProperties: " + httpProperties);
        }

        initialize(new EndPointAddr(endPointURI), httpProperties);
    }

    /**
     * Initializes this instance
     * @param endPointAddr The end point to connect to
     * @param httpProperties A communications properties object
     * @throws MalformedURLException
     * @throws ProtocolNotSuppException
     * @throws javax.net.ssl.SSLPeerUnverifiedException
     * @throws IOException
     */
    private void initialize(
        EndPointAddr endPointAddr,
        Properties httpProperties)
            throws SSLInitializationException, MalformedURLException, ProtocolNotSuppException,
                   SSLPeerUnverifiedException, UnknownHostException, IOException     
    {        
        // The URL must be built first because its protocol decides whether sslInit runs. sslInit
        // must finish before connect, which takes its socket factory from the shared SSL context.
        // For http, s_sslContext may still be null; connect touches it only for https.
        m_endPointAddr = endPointAddr;

        // Parse the URL
        m_URL = registerURLHandlers(m_endPointAddr.getURI());

        // Initialize the Java SSL library is needed
        if (m_URL.getProtocol().equals(HTTPS_PROTOCOL))
            sslInit();

        // Connect the end point
        connect(m_URL, httpProperties);
    }

    /**
     * This changes HTTPClient's static default for connections in general, not a setting of this
     * instance.
     */
    public static void setDefaultConnectionTimeout(int timeOut)
    {
      HTTPConnection.setDefaultConnectionTimeout(timeOut);
    }


    /**
     * Sets the proxy host and port values for this connection
     * @param httpProperties The properties from which the http proxy host
     * and port properties will be extracted from.
     */
    private void setProxyProperties(Properties httpProperties)
    {
            // httpProperties must not be null. The constructors without properties pass an empty
            // Properties, which gives a null host and port, so no proxy is set.
            setProxyProperties(httpProperties.getProperty(PROXY_HOST),
                               httpProperties.getProperty(PROXY_PORT));

    }


 


    /**
     * Resets the proxy connection to null, which
     * means no proxy is set.
     */
    public void resetProxyProperties()
    {
        if (s_logger.isDebugEnabled())
        {
            s_logger.debug("Connection proxy is: {" + m_connection.getProxyHost()
                + "," + m_connection.getProxyPort()
                + "} and being reset to {"  + null + "," + 0
                + "}.");
        }
 
       // A null host with port 0 makes the connection talk to the server directly. m_connection
       // exists on any constructed EndPoint, because every constructor runs connect.
       m_connection.setCurrentProxy(null,0);  // Reset Proxy
    }

    /**
     * Sets the proxy host and port of the current connection.  If no
     * proxy host is given, the port is ignored and the proxy is reset
     * when the connection has no proxy host.
     * @param proxyHost The proxy host, or null
     * @param proxyPort The proxy port, or null to keep the current port
     */
    private void setProxyProperties(String proxyHost, String proxyPort)
    {
        // Without a port, the connection's current proxy port is kept. A port that is not a
        // decimal integer makes parseInt throw NumberFormatException, which escapes the
        // constructor unchecked. The port is parsed even when no host is given, though only a host
        // puts it to use.
        int newPort = m_connection.getProxyPort();
        
        
        if (proxyPort != null)
        {
            newPort = Integer.parseInt(proxyPort);
        }

        if (proxyHost != null)
        {
            if (s_logger.isDebugEnabled())
            {
                // The log shows the port string as given, which is null when the current port is
                // kept.
                s_logger.debug("Connection proxy is: {" + m_connection.getProxyHost()
                    + "," + m_connection.getProxyPort()
                    + "} and being set to {"  + proxyHost + "," + proxyPort 
                    + "}.");
            }

            m_connection.setCurrentProxy(proxyHost,newPort);
        }
        else
        {

            // Reset the connection to have no proxy information
            if (m_connection != null && m_connection.getProxyHost() == null)
            {
                resetProxyProperties();
            }
        }


    }

    /**
     * Connect the EndPoint represented by the input URL
     * @param endPoint The URL of the end point to connect with
     * @param httpProperties The properties to be used to prepare the
     *    connection
     * @throws ProtocolNotSuppException
     * @throws javax.net.ssl.SSLPeerUnverifiedException
     * @throws IOException
     */
    private void connect(URL endPoint, Properties httpProperties)
            throws ProtocolNotSuppException, SSLPeerUnverifiedException, 
                   IOException
    { 
      // Get the connection
        m_connection = new HTTPConnection(endPoint);

       // Set any proxy values
        setProxyProperties(httpProperties);

        // If SSL, then set the needed stuff
        if ((m_connection.getProtocol().equals(HTTPS_PROTOCOL)))
        {
             // Insert the SSL Socket Factory to be used for the connection
            m_connection.setSSLSocketFactory(s_sslContext.getSocketFactory());
           // The socket factory above must be in place before connect() below, so the handshake
           // uses the trust managers from sslInit.
           if (s_logger.isDebugEnabled())
            {
                s_logger.debug("SSL Protocol Initialized - " 
				      + "SSL SocketFactory initialized");
            }
        }

        // preConnect runs after the proxy and socket factory are set and before the connection
        // opens, so an override sees the final setup and can still change it. Verification has to
        // follow connect() because the SSL session exists only then.
        preConnect();

        // Connect to the URL
        m_connection.connect();

        // If SSL then verify the connection
        if ((m_connection.getProtocol().equals(HTTPS_PROTOCOL)))
        {
            // Verify the connection is good
            verifyConnection();
        }
     }



    /**
     * Empty hook for subclasses, called on every construction while m_connection exists but is not
     * yet connected; getConnection gives access to it.
     */
    protected void preConnect() {}

    public HTTPConnection getConnection() 
	{return m_connection; 
	}

    /**
     * Verifies the integrity of the current connection
     */
    private void verifyConnection()
            throws SSLPeerUnverifiedException
    {
           // Checks run in this order, and each failure throws SSLPeerUnverifiedException with its
           // own message: no session, empty chain, no subject DN, no DN name, then host mismatch.
           SSLSession sslSess = m_connection.getSSLSession();
           if (sslSess != null)
           {
               X509Certificate[] peerCertList = (X509Certificate[]) sslSess.getPeerCertificates();

               if (s_logger.isDebugEnabled())
               {
                   s_logger.debug("Peer Certificate Chain(" + peerCertList.length + "):");
                   for (int i = 0; i < peerCertList.length; i++)
                   {
                       s_logger.debug("    " + peerCertList[i]);
                   }
               }

               if (peerCertList.length == 0)
               {
                   String nopeerCertListMsg = s_msgBundle.getMessage(NetMgrMsgID.CERT_PEER_MISSING, false);
                   throw new SSLPeerUnverifiedException(nopeerCertListMsg);
               }

               // Index 0 is the server's own certificate. Only its subject is compared with the
               // host; the rest of the chain is only logged.
               Principal peerPrincipal = peerCertList[0].getSubjectDN();
               if (peerPrincipal == null)
               {
                   if (s_logger.isDebugEnabled())
                   {
                        s_logger.debug("No principal Cert name");
                   }
                    throw new SSLPeerUnverifiedException(s_msgBundle.getMessage(NetMgrMsgID.CERT_CNAME_ERR, false));
               }
               String peerName = peerPrincipal.getName();
               if (peerName == null)
               {
                   if (s_logger.isDebugEnabled())
                   {
                        s_logger.debug("Certificate DN is null.");
                   }
                   throw new SSLPeerUnverifiedException(s_msgBundle.getMessage(NetMgrMsgID.CERT_PRINCIPAL_ERR,false));
               }
               // The host compared is the one from the end point URL. A certificate for another
               // name is rejected even if a trusted CA signed it.
               if ( ! DNequalURLhost(peerName, m_URL.getHost()))
               {
                   throw new SSLPeerUnverifiedException(s_msgBundle.getMessage(NetMgrMsgID.CERT_MISMATCH,false));
               }
           }
           else
           {
               throw new SSLPeerUnverifiedException(s_msgBundle.getMessage(NetMgrMsgID.NOSSL_SESSION,false));
           }
        
    }

    // Turns a certificate host name into a regular expression:
    // dots are escaped and wildcards match any characters
    private String escapePeerChars(String host)
     {
         String outHost = null;
    	 if(host==null) return null;
         // Dots must be escaped before stars are replaced; the other order would turn the dot of
         // ".*" into "\.". Example: "*.example.com" gives ".*\.example\.com". Null in gives null
         // out. Other regular expression characters in the name are left as they are.
         host = s_patternDot.subst(host, "\\.");
        outHost = s_patternWildcard.subst(host, ".*");
       
        return outHost;
    }

    private boolean DNequalURLhost(String dbName, String urlHost)
        throws SSLPeerUnverifiedException
    {
       if (s_logger.isDebugEnabled())
        {
			s_logger.debug("Comparing DB host " + dbName + " with " + urlHost);
        }

        // See if Peer cert name matches host name
        // Extract CN
        String cName = Utils.extractCName(dbName);
        // Get one that is regexp-friendly
        String escaped_cName = escapePeerChars(cName);
      
        try
        {
            // The whole host name must match the certificate name
            RE re = new RE ("^" + escaped_cName.toLowerCase() + "$");
            return re.match(urlHost.toLowerCase());
        }
        catch (RESyntaxException resEx)
        {
             // A name that does not compile as a regular expression is reported as a certificate
             // failure naming the extracted CN.
             throw new SSLPeerUnverifiedException(s_msgBundle.getMessage(NetMgrMsgID.INVALID_CNAME_CHARS,false, new String[] {cName}));
        }

    }

    /*************************************************************************/
    /*            U s e r   O p e r a t i o n   M e t h o d s                */
    /*************************************************************************/
    /**
     * Builds a "name=value" parameter string joined by "&amp;" from the
     * given pairs, skipping pairs without a value.
     */
    static String getURLParamString(NVPair[] params)
    {
       // Example: pairs (a,"1"), (b,null), (c,"3") give "a=1&c=3". The separator is only added
       // before a later pair, so there is never a leading or trailing "&". Names and values are
       // appended without URL encoding. If no pair has a value the result is "". params must not
       // be null.
       StringBuffer sb = new StringBuffer();
       int i;
       for (i = 0; i < params.length; i++)
       {
           if (params[i].getValue() != null)
           {
               if (sb.length() > 0)
                   sb.append("&");
               sb.append(params[i].getName());
               sb.append("=");
               sb.append(params[i].getValue());
           }
       }
       return sb.toString();
    }

    /*************************************************************************/
    /*           u R L   C o n n e c t i o n   M e t h o d s                */
    /*************************************************************************/

  public HTTPResponse get(String request)
            throws ModuleException, IOException
    {
           // request is a path on the connected host, such as "/em/upload". The connection's proxy
           // and SSL settings apply.
           return getConnection().Get(request);
    }



    /**
     * Builds the URL of the end point using the HTTPClient protocol handlers:
     * HTTPClient.http.Handler for http and
     * HTTPClient.https.Handler for https
     * @throws MalformedURLException
     * @throws ProtocolNotSuppException
     */
    private URL registerURLHandlers(URI endPointURI)
        throws  MalformedURLException, ProtocolNotSuppException
    {
        URL endPointURL = null;

        // The scheme comparison is case-sensitive, so "HTTPS" is rejected as an unknown protocol.
        // Passing the HTTPClient handler makes the URL use it instead of the JVM's registered
        // handler for that scheme.
        if (endPointURI.getScheme().equals(HTTP_PROTOCOL))
        {
            endPointURL = 
			 new URL(null, endPointURI.toExternalForm(), new HTTPClient.http.Handler());
        }
        else if (endPointURI.getScheme().equals(HTTPS_PROTOCOL))
        {
                endPointURL = 
				 new URL(null, endPointURI.toExternalForm(), new HTTPClient.https.Handler());
        }
        else
        {
            throw new MalformedURLException(s_msgBundle.getMessage(
                  NetMgrMsgID.PROTOCOL_TYPE_UNK, false, 
				  new String[] {endPointURI.toExternalForm()}));
        }
        return endPointURL;
    }




    /**
     * Return true if this handler is a repeater.  Returns false
     * if this is the OCM direct connection handler.
     * @return true if this is a repeater
     *         false if this is the default OCMServlet
     */
    public boolean getIsRepeater()
    {
        return m_endPointAddr.getIsRepeater();
    }

    /** 
     * Get the URL for this end point connection
     */
    URL getConnectionURL()
    {
        return m_URL;
    }


    /**
     * Disconnects from this end point
     */
    public void disconnect()
    {
           m_connection.stop();   // Kills the connection
    }
    
 
    /**
     * Returns true if the protocol scheme is "http" or "https"
     * @param scheme The scheme name to test
     * @return true if the protocol scheme is "http" or "https"
     */
    public static boolean isValidScheme(String scheme)
    {
		// scheme must not be null. The comparison is case-sensitive, so "HTTP" is not valid.
		if (!scheme.equals("http") && !scheme.equals("https"))
		{
		    return false;
		}
		
        return true;
    }
	
	/**
	 * Performs a DNS lookup of the input parameter.
	 * @param host The host or proxy to be resolved
	 * @return int The return code - one of: RETCODE_RESOLVEADDR_SUCCESS;
	 *                                       RETCODE_RESOLVEADDR_NULL_HOST;
	 *                                       RETCODE_RESOLVEADDR_UNKNOWN_HOST;
	 *                                       RETCODE_RESOLVEADDR_NOT_ALLOWED
	 */
	public static int resolveAddr(String host)
	{
		int ret = RETCODE_RESOLVEADDR_SUCCESS;
		
		try
		{
			if (host == null)
			{
				return RETCODE_RESOLVEADDR_NULL_HOST;
			}
			
			// Only resolvability is tested and the addresses are discarded. A well-formed IP
			// literal resolves without a lookup.
			InetAddress.getAllByName(host);
		}
		catch (UnknownHostException uhEx)
		{
			ret = RETCODE_RESOLVEADDR_UNKNOWN_HOST;
		}
		catch (SecurityException secEx)
		{
			// This comes from a security manager that denies the lookup.
			ret = RETCODE_RESOLVEADDR_NOT_ALLOWED;
		}
		
		return ret;
	}
	
	/**
	 * Performs a connection test through the given proxy.
	 * @param uri The URI to query
	 * @param proxyHost The proxy host, or null if no proxy is set
 	 * @param proxyPort The proxy port
	 * @return int The return code - one of: RETCODE_VERIFYPROXY_VALID_SETTINGS;
	 *                                       RETCODE_VERIFYPROXY_UNKNOWN_PROXY;
	 *                                       RETCODE_VERIFYPROXY_NO_PROXY_SET;
	 *                                       RETCODE_VERIFYPROXY_NO_CONN_THRU_PROXY;
	 *                                       RETCODE_VERIFYPROXY_LOOKUP_NOT_ALLOWED
	 * @see oracle.sysman.ccr.netmgr.EndPoint#testEndPointServiceConnection(String, String, int)
	 */
	public static int verifyProxy(String uri, String proxyHost, int proxyPort)
	{
		int ret = RETCODE_VERIFYPROXY_VALID_SETTINGS;
		EndPoint ep = null;
		HTTPClient.HTTPConnection ocmConnection = null;
		
		try
		{
			// Constructing the EndPoint already connects directly, without the proxy, and checks
			// the certificate for https. A failure here, such as an unreachable service, is
			// reported as NO_CONN_THRU_PROXY before the proxy is involved.
			ep = new EndPoint(new URI(uri));
			ocmConnection = ep.getConnection();
		}
		catch (Exception ex)
		{
			ret = RETCODE_VERIFYPROXY_NO_CONN_THRU_PROXY;
			
			return ret;
		}
	
		
		try
		{
		ocmConnection.setCurrentProxy(proxyHost,proxyPort);
		// The host is read back from the connection, so a null proxyHost ends as NO_PROXY_SET.
		String usedProxy = ocmConnection.getProxyHost();

		if (usedProxy == null)
		{
			ret = RETCODE_VERIFYPROXY_NO_PROXY_SET;
			return ret;
		}
		else
		{
			int resolveRet = resolveAddr(usedProxy);
			// NULL_HOST cannot occur here because usedProxy is not null.
			if (resolveRet != RETCODE_RESOLVEADDR_SUCCESS)
			{
				if (resolveRet == RETCODE_RESOLVEADDR_UNKNOWN_HOST)
				{
					ret = RETCODE_VERIFYPROXY_UNKNOWN_PROXY;
					return ret;
				}
				else if (resolveRet == RETCODE_RESOLVEADDR_NOT_ALLOWED)
				{
					ret = RETCODE_VERIFYPROXY_LOOKUP_NOT_ALLOWED;
					return ret;
				}
			}
		}
       
         try
        {
            // Second connect, this time through the proxy.
            ocmConnection.connect();
        }
        catch (Exception ex)
        {
            ret = RETCODE_VERIFYPROXY_NO_CONN_THRU_PROXY;
            return ret;
        }
		}
		finally
		{
			ep.disconnect();
		}
		
		return ret;
	}
	
	/**
	 * Tests the EndPoint Connection by sending an HTTP GET request to the
	 * service.
	 * @param uri The uri to check
	 * @param proxyHost The proxy host name or null for no proxy
	 * @param proxyPort The proxy port #
	 * @return int The return code - one of: 
	 *                                       RETCODE_TESTSERVICE_SUCCESS
	 *                                       RETCODE_TESTSERVICE_CONN_FAILED
	 *                                       RETCODE_TESTSERVICE_GET_REQ_FAILED
	 *                                       RETCODE_TESTSERVICE_SERVICE_DOWN
	 */
	public static int testEndPointServiceConnection(String uri, String proxyHost, int proxyPort)
	{
		EndPoint ep = null;
		HTTPClient.HTTPConnection ocmConnection = null;
		int responseCode = 200;
		HTTPResponse serverReply = null;
		
		try
		{
			// As in verifyProxy, this first connects directly, without the proxy.
			ep = new EndPoint(new URI(uri));
			ocmConnection = ep.getConnection();
		}
		catch (Exception ex)
		{ 
			return RETCODE_TESTSERVICE_CONN_FAILED;
		}
		
		// Unlike verifyProxy, the proxy is not resolved first, so an unknown proxy shows up as
		// CONN_FAILED from connect(). A null proxyHost means no proxy.
		try
		{
		ocmConnection.setCurrentProxy(proxyHost,(int)proxyPort);
		
		try
		{
			ocmConnection.connect();
		}
		catch (Exception ex)
		{
			return RETCODE_TESTSERVICE_CONN_FAILED;
		}
		
		try
		{
			serverReply = ep.get("/em/upload");
			responseCode = serverReply.getStatusCode();
		}
		catch(Exception ex)
		{
			return RETCODE_TESTSERVICE_GET_REQ_FAILED;
		}
		
		// normally 200 code is returned from the repeater, if responseCode
		// is anything but this then there is an issue with the request
		// servlet
		if (responseCode >= 300)
		{
			return RETCODE_TESTSERVICE_SERVICE_DOWN;
		}
		}
		finally
		{
			ep.disconnect();
		}

		
		return RETCODE_TESTSERVICE_SUCCESS;
	}
}
