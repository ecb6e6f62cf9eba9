package oracle.sysman.ccr.collector.install;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.ProtocolNotSuppException;
import HTTPClient.URI;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.TestMap;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.SSLInitializationException;
import oracle.sysman.ccr.util.Host;
import oracle.sysman.ccr.util.OCMProxySpec;
import oracle.sysman.ccr.util.OCMProxySpecException;
import oracle.sysman.util.crypt.Crypt;

import org.apache.regexp.RE;

/**
 Objects of this class hold the current network configuration (proxy and
 repeater settings).
 *
 **/
public class NetworkConfiguration extends ConfigurationResponseInfo implements AuthorizationPrompter
{
   // **********************************************
   // S T A T I C    D A T A   D E F I N I T I O N S
   // **********************************************
   static final long serialVersionUID = 879263700195084067L;
   
   /** A constant that can be used by the caller to indicate that <em>no</em>
    proxy should be configured for usage. A disconnected network environment
    should be expected in this situation. */
   public static final String         NO_PROXY
                                                                  = "NONE"; //$NON-NLS-1$
   
   /**
    * Port 80 also stands for "no port set". populateProxyProperties, verboseDisplay and
    * addConfigurationProperties all leave the port out when it equals 80, so an explicit port of
    * 80 is never written or shown.
    */
   private static final int           DEFAULT_PROXY_PORT          = 80;
   
   /** Timeout (in milliseconds) to use during proxy connection tests. */
   private static final int           SEC_15                      =
                                                                          1000 * 15; // 15
   // seconds
   
   /** Largest port number value that may be specified. */
   private static final int           MAX_PORT_NUMBER             = 65535;
   
   /** A constant that can be used by the caller to indicate that <em>no</em>
    repeater should be configured for usage. */
   static final String                NO_REPEATER                 = "NONE"; //$NON-NLS-1$
             
   // Define property key strings for the HTTP client libraries
             /** Property to define Proxy Hostname. */
   public static final String         PROXY_HOST                  =
                                                                          "http.proxyHost";   //$NON-NLS-1$
   
   /** Property to define Proxy Port. */
   public static final String         PROXY_PORT                  =
                                                                          "http.proxyPort";   //$NON-NLS-1$
   
   /** Property to define Proxy username. */
   public static final String         PROXY_USER                  =
                                                                          "http.proxyUser";   //$NON-NLS-1$
   
   /** Property to define Proxy password. */
   public static final String         PROXY_PWD                   =
                                                                          "http.proxyPassword";    //$NON-NLS-1$
                                                                                                    
   /** Property to hold the Obfuscation seed. */
   public static final String         PROXY_SEED                  =
                                                                          "ccr.proxypswd.seed"; //$NON-NLS-1$
   
   /** Property to define Disconnect. */
   public static final String         DISCONNECTED                =
                                                                          "ccr.disconnected"; //$NON-NLS-1$
                                                                                             
   /** Subtest which disables connection attempts. */
   private static final String        SUBTEST_NO_DIRECT_CONNECTION =
                                                                          "noDirectConnection";   //$NON-NLS-1$
   
   /** Complete Proxy spec regExp. */
   private static final String        PROXY_REGEXP                =
                                                                          "^((.*?)@)?([^@:]+)(:(\\d+))?$";                  //$NON-NLS-1$
   
   /** Offset of the optional username in the RE match. */
   private static final int           PROXY_REGEXP_USER           = 2;
   
   /** Offset of the host in the RE match. */
   private static final int           PROXY_REGEXP_HOST           = 3;
   
   /** Offset of the optional port number in the RE match. */
   private static final int           PROXY_REGEXP_PORT           = 5;
                                                                                          
   private static RE                  s_proxyRegExp;

   
   /**
    * Captured once at class load so that connect() can put the library-wide connection timeout
    * back after its temporary 15-second override.
    */
   private static int                 s_nDefaultConnectionTimeout;
   
   private static Logger              s_logger                    =
                                                                      Logger
                                                                            .getInstance(NetworkConfiguration.class);
   /**
    * While the noDirectConnection subtest is active, the public testConnection() returns null
    * without connecting; getConnection() does not consult it.
    */
   private static TestMap             s_testMap                   =
                                                                      new TestMap(
                                                                          NetworkConfiguration.class);
                                                                              

   
   

   
   // ********************************************
   // P R I V A T E D A T A   S E C T I O N
   // ********************************************
   /** The endpoint address for connects. */
   private transient EndPointAddr     m_endPointAddr;
   /**
    Set to <i>true</i> if the network configuration represents a disconnected
    configuration (i.e. no Proxy server is to be used; <i>m_strHost</i> etc.
    should be ignored by external programs if this is the case).
    */
   private boolean                    m_bProxyNONE                = false;
   /** The identity of the proxy host to be used. */
   private String                     m_strHost                   = "";
   /** The port number of the proxy host to be used. */
   private int                        m_nPort                     = DEFAULT_PROXY_PORT;
   /** The proxy username to be used (may be null . . .). */
   private String                     m_strUsername               = null;
   /** The proxy password to be used (may be null . . .). */
   private transient byte[]           m_arrayChPwd                = null;
   /** The proxy password obfuscation seed. */
   private String                     m_strProxySeed              = null;
   /** The proxy password obfuscation text. */
   private String                     m_strProxyPwdObfuscated     = null;
   /** The Oracle Repeater URI to be used with this configuration. String will
    be NULL if no repeater has been set or declined. */
   private String                     m_strRepeaterURI            = null;
                                                                                               
   // *******************************************
   // C L A S S I N I T I A L I Z E R
   // *******************************************
   static
   {
      // This must run before any connect() call, because connect() restores the connection timeout
      // from this value in its finally block.
      s_nDefaultConnectionTimeout = HTTPConnection.getDefaultConnectionTimeout();
   }
   
   
   // *******************************************
   // M E T H O D   S E C T I O N
   // *******************************************
   public NetworkConfiguration()
   {      
      // The endpoint comes from the system configuration; a parse failure is rethrown unchecked
      // with only its message, so construction fails outright.
      try {
         m_endPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();
      } catch (ParseException e) {
         throw new RuntimeException(e.getMessage());
      }
      
      if (s_logger.isDebugEnabled()) {
         s_logger.debug("EndPoint configured as: " //$NON-NLS-1$
            + m_endPointAddr.getURI() + " is_repeater = " //$NON-NLS-1$
            + m_endPointAddr.getIsRepeater());
      }
      
      // This starts the object in a connected state with no proxy: empty host, port 80, no
      // credentials.
      resetProxyInformation();
      
      // Define the authorization handler so that the credentials will be
      // issued to the requester
      EndPoint.setAuthorizationHandler(this);
   }
   
   
   public void setProxyHost(String proxyHostName) throws UnknownHostException
   {
      // This method is much more specific than setProxySpecification as a user
      // interface may
      // allow for separate representations of the proxy data objects (when
      // saving data to the properties file, the various hostnames must be
      // filtered into a single
      // data element . . .
      
      // First check if NO_PROXY was passed in . . .
      if (proxyHostName.equals(NetworkConfiguration.NO_PROXY)) {
         // Only the exact, case-sensitive "NONE" selects disconnected mode. A null argument throws
         // NullPointerException here.
         setNoProxy();
      } else {
         
         // Validate the hostname
         if (!Host.isValidHostname(proxyHostName)) {
            throw new UnknownHostException(s_msgBundle.getMessage(
               ConfigResponseMsgID.ERR_UNKNOWN_PROXY_HOST, 
               false, new String[]
                  {
                     proxyHostName
                  }));
         }
         
         // Clear the disconnected flag and apply the specified hostname . . .
         m_bProxyNONE = false;
         // Setting a host does not touch the port or credentials, so values from an earlier
         // setting are kept.
         this.m_strHost = proxyHostName;
      }
   }
   
   
   /**
    Clear network hostname information and designate the configuration as being
    disconnected.
    */
   public void setNoProxy()
   {
      // resetProxyInformation clears m_bProxyNONE, so the flag has to be set after it, not before.
      resetProxyInformation();
      m_bProxyNONE = true;
   }
   
   
   /**
    Set the proxy port. User validation checks are performed.
    @param proxyPort The proxy port, 1 - 65535.
    @exception InvalidValueException <i>proxyPort</i> is invalid.
    */
   public void setProxyPort(int proxyPort) throws InvalidValueException
   {
      // Accepts 1 to 65535 inclusive; 0, negatives and 65536 are rejected before any state
      // changes.
      if (proxyPort <= 0 || proxyPort > MAX_PORT_NUMBER) {
         throw new InvalidValueException(ConfigResponseMsgID.INVALID_PROXY_PORT);
      }
      
      // Any valid port, including 80, also switches the configuration out of disconnected mode.
      m_bProxyNONE = false;
      this.m_nPort = proxyPort;
   }
   
   
   /**
    Set the Proxy credentials.
    @param user The userid to be authenticated.
    @param chPwd The clear password string (may be null).
    */
   public void setProxyCreds(String user, byte[] chPwd)
   {
      // Clear the disconnected flag . . .
      m_bProxyNONE = false;
      this.m_strUsername = user;
      // The caller's array is stored by reference, not copied, so later changes the caller makes
      // to it show up here.
      this.m_arrayChPwd = chPwd;
   }
   
   
   /**
    Set the proxy password.
    @param pwd The password to set.
    */
   void setProxyCreds(byte[] pwd)
   {
      // Clear the disconnected flag . . .
      m_bProxyNONE = false;
      // Only the password changes; the username stays as it was.
      this.m_arrayChPwd = pwd;
   }
   
   
   /**
    Resets the proxy settings back to empty / defaults.
    */
   public void resetProxyInformation()
   {
      m_strHost = "";
      m_nPort = DEFAULT_PROXY_PORT;
      m_strUsername = null;
      m_arrayChPwd = null;
      m_bProxyNONE = false;
   }
   
   
   /**
    Parse and apply the proxy settings specified in the user input data.  An
    invalid specification leaves the internal state in the exact same
    condition as upon entry.  No formal validation is
    performed on the individual user portions of the data.
    @param proxySpec The proxy specification to be parsed.
    @exception InvalidValueException The port is invalid.
    @exception java.text.ParseException An invalid proxy specification was
    provided.
    @exception UnknownHostException The hostname specified is invalid.
    
    */
   void setProxySpecification(String proxySpec)
      throws InvalidValueException,
         java.text.ParseException,
         UnknownHostException
   {
               
      // All validation happens in OCMProxySpec before any field is assigned, so every throw below
      // leaves this object unchanged.
      OCMProxySpec proxySpecInst = new OCMProxySpec();
      
      try {
         proxySpecInst.validateAndParse(proxySpec);
      } catch (OCMProxySpecException e) {
         
         // Return codes map to exceptions as follows: 1 and any unrecognised code give
         // ParseException, 2 gives UnknownHostException naming the parsed host, and 3 gives
         // InvalidValueException.
         switch (e.getRetCode()) {
            case 1: // bad specification
               throw new java.text.ParseException(s_msgBundle.getMessage(
                  ConfigResponseMsgID.INVALID_PROXY_SPECIFICATION, 
                  false), 0);
               
            case 2: // bad host
               throw new UnknownHostException(s_msgBundle.getMessage(
                  ConfigResponseMsgID.ERR_UNKNOWN_PROXY_HOST, 
                  false, new String[]
                     {
                        e.getParsedValue()
                     }));

               
            case 3: // bad port
               throw new InvalidValueException(ConfigResponseMsgID.INVALID_PROXY_PORT);
               
            default:
               throw new java.text.ParseException(s_msgBundle.getMessage(
                  ConfigResponseMsgID.INVALID_PROXY_SPECIFICATION, 
                  false), 0);
               
         }
      }
      
      // The spec may itself mean "no proxy", so the disconnected flag is taken from the parse
      // result and not forced to false.
      m_bProxyNONE = proxySpecInst.isProxyNone();
      m_nPort = proxySpecInst.getProxyPort();
      m_strHost = proxySpecInst.getProxyHost();

      if (s_logger.isDebugEnabled()) {
         s_logger.debug("Proxy host set to: " + m_strHost); //$NON-NLS-1$
      }
      
      m_strUsername = proxySpecInst.getProxyUser();
      if (m_strUsername != null) {
         // Surrounding blanks are removed so that requiresProxyPwd and the writers see " u " as
         // "u".
         m_strUsername = m_strUsername.trim();
         
         if (s_logger.isDebugEnabled()) {
            s_logger.debug("Proxy username specified with value of: " + m_strUsername); //$NON-NLS-1$
         }
      }
      
      // Always set the password to null as the update would probably have 
      // altered the username field
      m_arrayChPwd = null;
      
      if (s_logger.isDebugEnabled()) {
           // populateProxyProperties is called here only for logging, and only when debug is
           // enabled.
           s_logger.debug("Connection properties will be: " + populateProxyProperties());
      }
      
   } // End method setProxySpecification
   
   
   /**
    Determine if the current <code>NetworkConfiguration</code> object has
    enough information to prompt the caller for proxy password credentials. Note
    that this method does not actually do the prompting . . . it simply
    indicates that it will be necessary to do so.
    @return true if the caller's <code>NetworkConfiguration</code> object is
    in a valid state to prompt the user for the proxy password; false if not.
    */
   public boolean requiresProxyPwd()
   {
      // This is true only for a non-blank username with no password held. After
      // setProxySpecification with a user part it is always true, because that method clears the
      // password.
      boolean ret = false;
      
      // Determine if the authentication system will be interested in the
      // stored proxy password. This system will
      // only oblige requests if a username has been specified . . .
      if (m_strUsername != null
         && m_strUsername.trim().length() > 0
         && m_arrayChPwd == null) {
         ret = true;
      }
      
      return ret;
   }
   
   
   /**
    Sets the repeater to be used.
    @param repeaterURI URI to be used for the repeater.
    <p>
    @exception InvalidValueException One of the element objects within the
    specified URI is invalid.
    */
   public void setRepeaterURI(URI repeaterURI) throws InvalidValueException
   {
      // Validate.
      if (!EndPoint.isValidScheme(repeaterURI.getScheme())) {
         // Checks run in the order scheme, host, port, then path; the first failure throws and
         // leaves the current repeater and endpoint untouched.
         throw new InvalidValueException(
            ConfigResponseMsgID.INVALID_REPEATER_SCHEME);
      }
      
      String repeaterHost = repeaterURI.getHost();
      if (!Host.isValidHostname(repeaterHost)) {
         throw new InvalidValueException(
             ConfigResponseMsgID.ERR_UNKNOWN_REPEATER_HOST, 
             new String[]
                {
                   repeaterHost
                }); 
      }
      
      // Check port . . .
      int repeaterPort = repeaterURI.getPort();
      
      // Allow un-specified ports . . . the assumption is that defaults WILL be
      // provided
      // when the URI is used . . .
      if (repeaterPort != -1 && (repeaterPort <= 0 || repeaterPort > MAX_PORT_NUMBER)) {
         // A port of -1 means the URI has none and is allowed; any other value must be between 1
         // and 65535.
         throw new InvalidValueException(ConfigResponseMsgID.INVALID_REPEATER_PORT);
      }
      
      // We only want an actual repeater URI and not any elements (such as a
      // path) beneath it - saves complexity when using for "ccr.endpoint".
      String rPAQ = repeaterURI.getPathAndQuery();
      // Any path or query is rejected, because the stored form is written verbatim as
      // "ccr.endpoint".
      if (rPAQ != null && rPAQ.length() > 0) {
         throw new InvalidValueException(
            ConfigResponseMsgID.INVALID_REPEATER_PATH);
      }
      
      // The external form is what addConfigurationProperties later writes, and verboseDisplay
      // shows it.
      m_strRepeaterURI = repeaterURI.toExternalForm();
      try {
         // The endpoint is always flagged as a repeater here, whatever the configured service
         // endpoint says.
         m_endPointAddr = new EndPointAddr(m_strRepeaterURI, true /*isRepeater*/);
      } catch (ParseException e) {
         throw new RuntimeException(e.getMessage()); // this should never happen
      }
      

      if (s_logger.isDebugEnabled()) {
         s_logger.debug("EndPoint set to: " //$NON-NLS-1$
            + m_endPointAddr.getURI() + " is_repeater = " //$NON-NLS-1$
            + m_endPointAddr.getIsRepeater());
      }
      
   } // End method setRepeaterURI
   
   
   /**
    Disables the repeater setting.
    */
   public void resetRepeaterURI()
   {
      // Null means "not set": verboseDisplay shows no repeater line, and
      // addConfigurationProperties writes no endpoint keys.
      m_strRepeaterURI = null;
      try {
         // This reverts to the configured service endpoint with its own repeater flag, which may
         // itself be true.
         m_endPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();
      } catch (ParseException e) {
         throw new RuntimeException(e.getMessage());
      }

      if (s_logger.isDebugEnabled()) {
         s_logger.debug("EndPoint reset to: " //$NON-NLS-1$
            + m_endPointAddr.getURI() + " is_repeater = " //$NON-NLS-1$
            + m_endPointAddr.getIsRepeater());
      }
   }
   
   
   /**
    Declines the repeater and uses the base OCM service endpoint as a
    non-repeater endpoint.
    */
   public void declineRepeater()
   {
      // The NO_REPEATER marker differs from null. verboseDisplay reports the repeater as disabled,
      // and filterConfigurationProperties still treats a repeater as set.
      m_strRepeaterURI = NO_REPEATER;
      
      // Unlike resetRepeaterURI, this rebuilds the configured endpoint with the repeater flag
      // forced to false.
      try {
         // The repeater should not be in use - pick up the base EndPoint . . .
         m_endPointAddr = 
            new EndPointAddr(
                  UplinkSystemConfig.getOCMServiceEndPoint().getEndPointString(), false);
      } catch (ParseException e) {
         throw new RuntimeException(e.getMessage()); // this should never happen
      }
      
      if (s_logger.isDebugEnabled()) {
         s_logger.debug("EndPoint set to: " //$NON-NLS-1$
            + m_endPointAddr.getURI() + " is_repeater = " //$NON-NLS-1$
            + m_endPointAddr.getIsRepeater());
      }
   }
   
   
   /**
    Test the network configuration setting. This is a <i>Public</i> method.
    @exception UnknownHostException A FrontEnd or Repeater endpoint address is
    unknown or invalid.
    @exception SSLPeerUnverifiedException The endpoint certificate was
    unacceptable.
    @exception IOException A connection was attempted but other problems
    preventing the tests to complete normally.
    

    */
   public EndPoint testConnection() throws UnknownHostException, SSLPeerUnverifiedException, IOException
   {
      return testConnection(true /*honorSubTest*/);
   }
             



   /**
    * Returns null without any network activity when disconnected, or when the subtest is honoured
    * and active; otherwise it always attempts a connection.
    */
   private EndPoint testConnection(boolean honorSubTest) throws UnknownHostException, SSLPeerUnverifiedException, IOException
   {     
      EndPoint ep = null;
      
      if (m_bProxyNONE || (honorSubTest && s_testMap.isUnderTest(SUBTEST_NO_DIRECT_CONNECTION))) {
         if (s_logger.isDebugEnabled()) {
            s_logger.debug("Returning a NULL to a testConnnection request. " //$NON-NLS-1$
               + "ProxyNone: " + m_bProxyNONE + ", subTestEnabled: " + honorSubTest + ", underTest: " //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
               + s_testMap.isUnderTest(SUBTEST_NO_DIRECT_CONNECTION));
         }
      } else {
         ep = connect();
      }
      
      return ep;
   } // End member method testConnection
   
   

   private EndPoint connect() throws SSLPeerUnverifiedException,
      UnknownHostException,
      IOException
   {
      EndPoint endPoint = null;
      
      // The connection timeout is lowered to 15 seconds for this attempt and restored by the
      // finally block; the read timeout is set on this connection alone.
      try {
         // Reset the default connection (socket) timeout.
         HTTPConnection.setDefaultConnectionTimeout(SEC_15);
         endPoint = new EndPoint(m_endPointAddr, populateProxyProperties());
         endPoint.getConnection().setTimeout(SEC_15);
         if (s_logger.isDebugEnabled()) {
            s_logger.debug("Endpoint created for connection"); //$NON-NLS-1$
         }
         
      } catch (SSLInitializationException e) {
         // These checked failures are rethrown unchecked, so they pass through callers that catch
         // only IOException, such as getConnection().
         throw new RuntimeException(e.getMessage()); // this should never happen
      } catch (MalformedURLException e) {
         throw new RuntimeException(e.getMessage()); // this should never happen
      } catch (ParseException e) {
         throw new RuntimeException(e.getMessage()); // this should never happen
      } catch (ProtocolNotSuppException e) {
         throw new RuntimeException(e.getMessage()); // this should never happen
      } finally {
         
         // Set the connection timeout back to the original state.
         HTTPConnection.setDefaultConnectionTimeout(s_nDefaultConnectionTimeout);
         
      }
      return endPoint;
   } // End member method connect
     
   

   

   /**
    * Builds a fresh Properties object on every call. The host is included only when connected and
    * non-empty, and the port only when it is not 80. For example, "h" with port 3128 yields both
    * keys, while "h" with port 80 yields only the host.
    */
   private Properties populateProxyProperties()
   {
      // Set up the connection properties
      Properties connProps = new Properties();
      
      if (!m_bProxyNONE && m_strHost != null && m_strHost.length() > 0) {
         connProps.put(NetworkConfiguration.PROXY_HOST, m_strHost);
      }
      
      // Only put the port if something non-trivial was actually provided . . .
      if (m_nPort != DEFAULT_PROXY_PORT) {
         connProps.put(NetworkConfiguration.PROXY_PORT, Integer.toString(m_nPort));
      }
      
      return connProps;
      
   }
   
   
   /**
    * Get Connection to the Endpoint.
    * 
    * @return The EndPoint, or null if disconnected or the connection failed.
    */
   public EndPoint getConnection()
   {
      EndPoint ep = null;
      
      try {
         // The subtest is ignored here, so this always tries a real connection unless the
         // configuration is disconnected.
         ep = testConnection(false /*honorSubTest*/);
      } catch (IOException e) {
         // Network failures become null, so the caller cannot tell them apart from a disconnected
         // configuration.
         ep = null;
      }
      
      return ep;
   }
   
   
   /**
    * Test Connectivity With the Proxy.
    * 
    * @return EndPoint
    * @throws ConnectionException
    */
   public EndPoint testProxyConnection() throws ConnectionException
   {
      // if the network is disconnected
      EndPoint ep = null;
      
      if (m_bProxyNONE) {
         return null;
         
      } else {
         try {
            ep = connect();
            // A status code below 300 is expected for this request.
            HTTPResponse httpResponse = null;
            // The probe path depends on the endpoint's repeater flag, so it follows
            // setRepeaterURI, resetRepeaterURI and declineRepeater.
            String testIt = "/em/upload";                          //$NON-NLS-1$
            if (m_endPointAddr.getIsRepeater()) {
               testIt = "/ocmrepeater/testIt";                     //$NON-NLS-1$
            }
            
            httpResponse = ep.get(testIt);
            
            // Status codes of 300 and above indicate various issues depending
            // upon the code.
            int statusCode = httpResponse.getStatusCode();
            if (s_logger.isDebugEnabled()) {
               s_logger.debug("Returned from the get " + testIt //$NON-NLS-1$
                  + " with a status code of: " //$NON-NLS-1$
                  + statusCode);
            }
            
            // Any status from 300 upward is an error. 500, 407, 408 and 403 get specific messages;
            // the rest report the code plus the response text.
            if (statusCode >= 300) {
               switch (statusCode) {
                  case 500:
                     throw new ConnectionException(
                        ConfigResponseMsgID.HTTP_INTERNAL_ERROR, 
                        new Object[]
                           {
                              new Integer(statusCode)
                           });
                     
                  case 407:
                     throw new ConnectionException(ConfigResponseMsgID.HTTP_PROXY_AUTH);
                     
                  case 408:
                     throw new ConnectionException(ConfigResponseMsgID.HTTP_CLIENT_TIMEOUT);
                     
                  case 403:
                     throw new ConnectionException(ConfigResponseMsgID.HTTP_FORBIDDEN);
                     
                  default:
                     throw new ConnectionException(
                        ConfigResponseMsgID.HTTP_UNKNOWN, 
                        new Object[]
                           {
                              new Integer(statusCode), httpResponse.getText()
                           });
               }
               
            }
         } catch (IOException e) {
            // I/O failures return null instead of throwing; only HTTP status, module and parse
            // failures surface as ConnectionException.
            ep = null;
         } catch (ModuleException e) {
            // -1 stands in for the status code when no HTTP response was obtained.
            throw new ConnectionException(
               ConfigResponseMsgID.HTTP_UNKNOWN, 
               new Object[]
                  {
                     new Integer(-1), e.getMessage()
                  });
         } catch (ParseException e) {
            throw new ConnectionException(
               ConfigResponseMsgID.HTTP_UNKNOWN, 
               new Object[]
                  {
                     new Integer(-1), e.getMessage()
                  });
         }
      }
      
      return ep;
      
   } // End testProxyConnection method
   
   
   /*
    *  Returns username password to the HTTP Connection. 
    * 
    */
   public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy)
   {
      NVPair ret = null;
      
      if (s_logger.isDebugEnabled()) {
         s_logger.debug("Proxy Authorization being requested"); //$NON-NLS-1$
      }
      
      // Credentials are returned only when both username and password are held; otherwise null is
      // returned. The challenge and forProxy arguments are not consulted.
      if (m_strUsername != null && m_arrayChPwd != null) {
         if (s_logger.isDebugEnabled()) {
            s_logger.debug(this.getClass().getName() 
                + " returning proxy credentials (" + m_strUsername + ", ******)");    //$NON-NLS-1$ //$NON-NLS-2$
         }
         
         // The bytes are decoded with the platform default charset, the same one readObject uses
         // to turn the password back into bytes.
         ret = new NVPair(m_strUsername, new String(m_arrayChPwd));
      }
      
      return ret;
   }
   

   /*
    * Produces the Message for install properties for displaying.
    * 
    */
   Vector verboseDisplay()
   {
      Vector verboseText = new Vector();
      
      // Current Connectivity Status
      String paramVal = null;
      
      if (m_bProxyNONE) {
         paramVal = s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_STATE_DISCONNECTED, false);
      } else {
         paramVal = s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_STATE_CONNECTED, false);
      }
      
      verboseText.add(s_msgBundle.getMessage(
         ConfigResponseMsgID.VERBOSE_NET_CONNSTATE, false, new String[]
            {
               paramVal
            }));
      
      // Proxy Settings
      if (!m_bProxyNONE) {
         StringBuffer sb = new StringBuffer();
         
         if (m_strUsername != null && m_strUsername.length() > 0) {
            sb.append(m_strUsername);
            sb.append("/********@");//$NON-NLS-1$
         }
         
         if (m_strHost != null && m_strHost.length() > 0) {
            sb.append(m_strHost);
            if (m_nPort != DEFAULT_PROXY_PORT) {
               sb.append(":" + m_nPort); //$NON-NLS-1$
            }
         }
         
         // Shown as "unspecified" when there is neither a username nor a host.
         if (sb.length() == 0) {
            sb.append(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_PROXY_UNSPECIFIED,false));
         }
         
         verboseText.add(s_msgBundle.getMessage(
            ConfigResponseMsgID.VERBOSE_NET_PROXY_CONFIG, 
            false, new String[]
               {
                  sb.toString()
               }));
      }
      
      // Repeater Setting
      // Show "DISABLED" if explicitly set to "NONE"
      if (m_strRepeaterURI != null) {
         
         // Nothing is shown when no repeater has been set or declined; a declined repeater shows
         // the disabled message instead of "NONE".
         String repStr = m_strRepeaterURI;
         
         if (repStr.equals(NO_REPEATER)) {
            repStr = s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REPEATER_DISABLED, false);
            
         }
         
         verboseText.add(s_msgBundle.getMessage(
            ConfigResponseMsgID.VERBOSE_REPEATER_CONFIG, false, new String[]
               {
                  repStr
               }));
         
      }
      
      return (verboseText);
   } // End method verboseDisplay
   
   
   /**
    Identify whether or not the configuration is disconnected or connected.
    @return <i>true</i> if disconnected, <i>false</i> if connected.
    */
   public boolean isDisconnectedNetConfig()
   {
      return m_bProxyNONE;
   }
   
   
   private void writeObject(ObjectOutputStream stream)
               throws IOException
   {
      if (m_strUsername != null && m_strUsername.trim().length() > 0 && m_arrayChPwd != null) {
         // If the password is specified, ensure that it is obfuscated at
         // this stage.
         Crypt c = new Crypt();
         // Reset obfuscation pwd and seed
         m_strProxySeed = Long.toString(Math.abs(s_secureRandom.nextLong()));
         m_strProxyPwdObfuscated = c.encrypt(new String(m_arrayChPwd), m_strProxySeed);
      }
      // The seed and ciphertext must be assigned before this call, or the stream would carry stale
      // values.
      stream.defaultWriteObject();
   }
   
   
   private void readObject(ObjectInputStream stream)
            throws IOException,
               ClassNotFoundException
   {
      Crypt c = new Crypt();
      // Transient fields come back as null: the password is rebuilt below, but m_endPointAddr is
      // not rebuilt here.
      stream.defaultReadObject();
      // The password is restored only when both the seed and the ciphertext were serialized;
      // otherwise it stays null.
      if (m_strProxyPwdObfuscated != null && m_strProxySeed != null) {
         
         m_arrayChPwd =
            c.decrypt(m_strProxyPwdObfuscated, m_strProxySeed).getBytes();
         
      }
      
   }
   
   
   ////////////////////////////////////
   // Add Configuration Properties for Network to [ConfigWriter]
   
   void addConfigurationProperties(ConfigWriter cfgWriter, ConfigWriter cfgWriterDisabled)
   {
      
      // Disconnected
      if (m_bProxyNONE) {
         // The disconnected flag goes only to the disabled writer; no proxy keys are written in
         // that case.
         cfgWriterDisabled.setProperty(DISCONNECTED, new Boolean(true).toString());   
      }else if (m_strHost.trim().length() > 0) {
         cfgWriter.setProperty(PROXY_HOST, m_strHost.trim());
         
         // The port is written only when it is positive and not 80, so a port of 80 leaves the key
         // absent.
         if (m_nPort > 0 && m_nPort != DEFAULT_PROXY_PORT) {
            cfgWriter.setProperty(PROXY_PORT, Integer.toString(m_nPort));
         }
         
         if (m_strUsername != null && m_strUsername.trim().length() > 0) {
            cfgWriter.setProperty(PROXY_USER, m_strUsername);
            
            // Reuse the existing seed and obfuscated password if available
            if (m_strProxySeed != null && m_strProxySeed.length() > 0) {
               // Once a seed exists, the stored ciphertext is written as is, and the current
               // m_arrayChPwd is not encrypted again.
               cfgWriter.setProperty(PROXY_SEED, m_strProxySeed);
               cfgWriter.setProperty(PROXY_PWD, m_strProxyPwdObfuscated);
               
            } else if (m_arrayChPwd != null) {
               
               Crypt c = new Crypt();
               
               // No seed is available or the password isn't obfuscated with it
               // . . .
               // First reset the seed to a new value and then obfuscate the
               // password
               // with it . . .
               String newSeed =
                  Long.toString(Math.abs(s_secureRandom.nextLong()));
               // The new seed and ciphertext are written out but not kept on the object, so each
               // call produces a different pair.
               String obfPwd =
                  c.encrypt(new String(m_arrayChPwd), newSeed);
               
               cfgWriter.setProperty(PROXY_SEED, newSeed);
               cfgWriter.setProperty(PROXY_PWD, obfPwd);
               
            } 
         }

      } 
           
      // A Repeater
      if (m_strRepeaterURI != null && !m_strRepeaterURI.equals(NO_REPEATER)) {
         // Written only for a real repeater URI. Null or a declined repeater adds no endpoint
         // keys, and the proxy branch above does not affect this.
         cfgWriter.setProperty("ccr.endpoint", m_strRepeaterURI); //$NON-NLS-1$
         cfgWriter.setProperty("ccr.endpoint.is_repeater", Boolean.TRUE.toString()); //$NON-NLS-1$
      }

      return;
      
   } // addConfigurationProperties
   
   
   /**
    * Proxy keys are always removed. The endpoint keys are removed only when they are flagged as a
    * repeater and the response is a NetworkConfiguration with a repeater set or declined.
    */
   static void filterConfigurationProperties(ConfigWriter cfgWriter, ConfigWriter cfgWriterDisabled, ConfigurationResponseInfo responseInfo)
   {
      
      NetworkConfiguration netCfg = null;
      if (responseInfo instanceof NetworkConfiguration) {
         netCfg = (NetworkConfiguration) responseInfo;  
      }
      
      
      // NB: We remove all references to the proxy from the properties.
      //
      cfgWriterDisabled.removeProperty(DISCONNECTED);
      
      cfgWriter.removeProperty(PROXY_SEED);
      cfgWriter.removeProperty(PROXY_HOST);
      cfgWriter.removeProperty(PROXY_PORT);
      cfgWriter.removeProperty(PROXY_USER);
      cfgWriter.removeProperty(PROXY_PWD);
      
      String isRepeater = cfgWriter.propertyValue("ccr.endpoint.is_repeater"); //$NON-NLS-1$
      // Boolean.valueOf is true only for "true", ignoring case; any other value keeps the endpoint
      // keys.
      if (isRepeater != null && (Boolean.valueOf(isRepeater)
                  && netCfg != null && netCfg.m_strRepeaterURI != null)
            ) {
         if (s_logger.isDebugEnabled()) {
            s_logger.debug("The System Config indicates a repeater property." +
            		"Removing the endpoint and the is_repeater properties.");
         }
         
         cfgWriter.removeProperty("ccr.endpoint.is_repeater"); //$NON-NLS-1$
         cfgWriter.removeProperty("ccr.endpoint"); //$NON-NLS-1$
               
      } 
      
      return;
      
   } // filterConfigurationProperties
   
   
   
} // End class definition NetworkConfiguration
