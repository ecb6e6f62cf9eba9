package oracle.sysman.ccr.collector.util;

import HTTPClient.ParseException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * Add support for Live Link-specific properties.
 * @see oracle.sysman.ccr.collector.util.OCMConfig
 */
public class UplinkSystemConfig extends OCMConfig {
	private static final String OVERRIDE_PROPERTY = "CCR_SYSTEM_CONFIG";
	private static volatile Config m_instance = null;

	// config file name
	static final String FILENAME = "ccr.properties";


  /** System property ONLY and overrides any other value */
  static final String SYSPROP_ENDPOINT_OVERRIDE = "ocm.endpoint";
  /**
   * Used only when neither the ocm.endpoint system property nor ccr.endpoint is set.
   */
  public static final String DEFAULT_OCM_SERVICE_ENDPOINT = "https://ccr.service.example";
  public static final boolean DEFAULT_OCM_SERVICE_ENDPOINT_IS_REPEATER = false;
	public static final String LIVELINK_ENDPOINT_PROP = "ccr.endpoint";
	public static final String LIVELINK_ENDPOINT_ISREPEATER_PROP = "ccr.endpoint.is_repeater";
	public static final String LIVELINK_CERTIFICATE_FILE_PROP = "certificate_file";
	public static final String REGISTRATION_METHOD = "ccr.registration_mode";
	public static final String REGISTRATION_METHOD_CSI = "csi";
	public static final String REGISTRATION_METHOD_EMAIL = "email";
	public static final String REGISTRATION_METHOD_ANON = "anon";

	// Name of property that stores email_id used for registration
	public static final String LIVELINK_METALINK_EMAILID_PROP = "ccr.metalink_email.address";

	// Name of property that stores password used for registration
	public static final String LIVELINK_METALINK_PWD_PROP = "ccr.metalink_email.password";
	
	/** Name of property that stores the password seed */
	public static final String LIVELINK_METALINK_PWDSEED_PROP = "ccr.metalink_email.seed";

	/**
	 * Name of property that contains the CSI used for registration.
	 */
	public static final String LIVELINK_SUPPORTID_PROP = "ccr.support_id";

	// Live Link CSI properties
	public static final String LIVELINK_METALINKID_PROP = "ccr.metalink_id";
	public static final String LIVELINK_COUNTRYCODE_PROP = "ccr.country_code";

	// Host name property name
	public static final String HOSTNAME_PROP = "oracle.sysman.ccr.hostname";

	// Name of this platform
	public static final String PLATFORM_PROP = "os.name";
	
	
	public static final String LD_SHLIB_PROP  = "SHLIB_VAR";

	
	public static final String PROXY_USER = "http.proxyUser";
	public static final String PROXY_PASSWORD =  "http.proxyPassword";
	public static final String PROXY_HOST = "http.proxyHost";
	public static final String PROXY_PORT = "http.proxyPort";

  public static final String CCR_PROXY_PSWD_SEED = "ccr.proxypswd.seed";
	public static final String REGISTRATION_CIPHERTEXT = "ccr.registration_ct";
	
	/**
	 * Single instance to manage access to common uplink properties inside
	 * this JVM.
	 */
	public static Config getInstance() {
		// A load failure becomes an IllegalStateException, and m_instance stays null, so the next
		// call retries.
		if(m_instance == null) {
			synchronized(UplinkSystemConfig.class) {
				if(m_instance == null) {
					try {
						m_instance = new UplinkSystemConfig();
					}
					catch (IOException ioe) {
						throw new IllegalStateException("Unable to load config properties (" + FILENAME + ") " +
						                                ioe.getMessage());
					}
				}
			}
		}
		
		return m_instance;
	}
	
	private UplinkSystemConfig() throws IOException {

		// last parameter specifies whether we should support encrypted values
		super(FILENAME, OVERRIDE_PROPERTY, true);
	}
	
	/**
	 * The cached endpoint is cleared only after the new config loads. If loading fails, both the
	 * old config and the old endpoint stay in place.
	 */
	public static void reload() {
		synchronized(UplinkSystemConfig.class) {
			try {
				m_instance = new UplinkSystemConfig();
        //... and reset the cached end point
        s_endPointAddr = null;
			}
			catch (IOException ioe) {
				throw new IllegalStateException("Unable to load config properties (" + FILENAME + ") " +
				                                ioe.getMessage());
			}
		}
	}
  //
  // End Point controls.
  // SysProp ocm.endpoint is ONLY and overrides other values.
  // The configured end point ("ccr.endpoint") is used, if the SysProp is not defined.
  // Default end point used when Defined End Point not defined.
  //
	
	/** Maintain ONLY ONE copy of endpoint address && value */
  private static volatile EndPointAddr s_endPointAddr = null;


  private static final Logger s_logger = Logger.getInstance(UplinkSystemConfig.class);

  /**
   * Returns the cached OCM service end point, resolving it on first use.
   * @throws ParseException
   */
  public static EndPointAddr getOCMServiceEndPoint() throws ParseException {
		
  	// Resolution order is the ocm.endpoint system property, then ccr.endpoint, then
  	// DEFAULT_OCM_SERVICE_ENDPOINT. An empty system property value is still used as given.
  	String strEndPointVal = null;
  	boolean isRepeater    = Boolean.valueOf(false).booleanValue();
  	Config config = null;
  	
    
	if (s_logger.isDebugEnabled()) s_logger.debug("In UplinkSystemConfig.");
    EndPointAddr endPointAddr = s_endPointAddr;
    if (endPointAddr == null) {
      if (s_logger.isDebugEnabled()) s_logger.debug("s_endPointAddr is null");
      synchronized(UplinkSystemConfig.class) {
        if (s_endPointAddr == null) {
          if (s_logger.isDebugEnabled()) s_logger.debug("s_strEndPoint is null");
          
          // SysProp ONLY and overrides other values.
          strEndPointVal = System.getProperty(SYSPROP_ENDPOINT_OVERRIDE);
          if (strEndPointVal == null) {
            if (s_logger.isDebugEnabled()) s_logger.debug(SYSPROP_ENDPOINT_OVERRIDE + " SysProp not defined. Looking for UplinkSystemConfig.");
            config = UplinkSystemConfig.getInstance();
            // Use the configured end point, else the default
            strEndPointVal = config.getProperty( LIVELINK_ENDPOINT_PROP );
            if (strEndPointVal == null) 
              strEndPointVal = DEFAULT_OCM_SERVICE_ENDPOINT;
          }
          // The repeater flag always comes from the config file, even when the system property
          // supplies the address, so the config is loaded here too.
          if (config == null) 
            config = UplinkSystemConfig.getInstance();
          isRepeater     = DEFAULT_OCM_SERVICE_ENDPOINT_IS_REPEATER;
          String s_isRepeater = config.getProperty( LIVELINK_ENDPOINT_ISREPEATER_PROP );
          // Boolean.valueOf is true only for "true", ignoring case; any other value gives false.
          if (s_isRepeater != null)
            isRepeater = Boolean.valueOf(s_isRepeater).booleanValue();
          if (s_logger.isDebugEnabled()) s_logger.debug("Using UplinkSystemConfig: " + strEndPointVal);
          if (s_logger.isDebugEnabled()) s_logger.debug("Using UplinkSystemConfig isRepeater: " + s_isRepeater);
          // The result is cached until reload(), so later changes to the system property or to
          // ccr.properties are ignored. If this constructor throws, nothing is cached and the next
          // call resolves again.
          s_endPointAddr = new EndPointAddr(strEndPointVal, isRepeater);
        }
        endPointAddr = s_endPointAddr;
      }
    } 
    return endPointAddr;
  }

	/**
	 * Prints every property as name=value, reading each value through getProperty.
	 */
	public static void main( String[] args ) {
		Config uhc = UplinkSystemConfig.getInstance();
		
		Properties props = uhc.getProperties();
		
		Enumeration names = props.propertyNames();
		
		while ( names.hasMoreElements() ) {
			String name = (String) names.nextElement();			
			System.out.println( name + "=" + uhc.getProperty(name));
		}
	}
}
