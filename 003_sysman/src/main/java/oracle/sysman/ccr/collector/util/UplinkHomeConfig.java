package oracle.sysman.ccr.collector.util;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Contains properties used by all Uplink components. The property values loaded
 * from the config file may be overriden on the java command line or via environment
 * variables.
 */
public class UplinkHomeConfig extends OCMConfig {
	/**
	 * Name passed to OCMConfig as the override key for this config.
	 */
	private static final String OVERRIDE_PROPERTY = "CCR_CONFIG";
	static final String FILENAME = "collector.properties"; // config file name

	private static volatile Config m_instance = null;

	// Property Names (from collector.properties and possibly overriden by
	// environment variables and/or java parameters)
	public static final String ORACLE_HOME_PROP = "ORACLE_HOME";
	public static final String ORACLE_CONFIG_HOME_PROP = "ORACLE_CONFIG_HOME";
	public static final String CCR_CONFIG_HOME_PROP = "CCR_CONFIG_HOME";
	public static final String FULL_PATH_PROP = "FULL_PATH";
	public static final String PERLBIN_PROP = "perlBin";
	public static final String SCRIPTSDIR_PROP = "scriptsDir";
	public static final String GENTEMPLATE_PROP = "generateTemplate";
	public static final String AUTOUPDATE_ENABLED = "ccr.autoupdate";
	public static final String DEV_FAIL_ON_1ST_ERROR = "ccr.fail_on_error";

	public static final String CONNECTION_TIMEOUT_PROP = "ccr.netmgr.timeout.connect";
	public static final String READ_TIMEOUT_PROP = "ccr.netmgr.timeout.read";
	public static final String REGISTER_TIMEOUT_PROP = "ccr.netmgr.timeout.register";

	public static final String PROCESS_TIMEOUT_PROP = "ccr.process.timeout";
  public static final String AGREEMENT_SIGNER_PROP = "ccr.agreement_signer";
	
	public static final String COLLECTOR_LOG_FILE = "log4j.appender.Rolling.File";
	
public static final String LIVELINK_DISCONNECTED_PROP = "ccr.disconnected";

public static final String DOWNLOAD_DESTINATION = "ccr.download_dest";
	
	/**
	 * Single instance to manage access to common uplink properties inside
	 * this JVM.
	 */
	
	public static Config getInstance() {
		// A load failure becomes an unchecked IllegalStateException carrying the IOException
		// message. m_instance stays null, so the next call tries again.
		if(m_instance == null) {
			synchronized(UplinkHomeConfig.class) {
				if(m_instance == null) {
					try {
						m_instance = new UplinkHomeConfig();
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
	
	/**
	 * OCMConfig reads collector.properties first, so the perlBin override below takes effect after
	 * it.
	 */
	private UplinkHomeConfig() throws IOException {
		super(FILENAME, OVERRIDE_PROPERTY);
		
		/*
		 * In grid agent mode a non-empty perlBin system property overrides
		 * the value from the config file (collector.properties).
		 */
		if(UplinkPath.gridAgentMode()) {
			String perlBin = System.getProperty(PERLBIN_PROP);
			if(perlBin != null && perlBin.length() > 0) {
				setProperty(PERLBIN_PROP, perlBin, false);
			}
		}
	}
	
	/**
	 * Replaces the shared instance under the class lock. Callers still holding the old Config keep
	 * the old values. If loading fails, the previous instance is kept and the exception is thrown.
	 */
	public static void reload() {
		synchronized(UplinkHomeConfig.class) {
			try {
				m_instance = new UplinkHomeConfig();
			}
			catch (IOException ioe) {
				throw new IllegalStateException("Unable to load config properties (" + FILENAME + ") " +
				                                ioe.getMessage());
			}
		}
	}
	/**
	 * Prints every property as name=value, reading each value through getProperty rather than from
	 * the raw Properties.
	 */
	public static void main( String[] args ) {
		Config uhc = UplinkHomeConfig.getInstance();
		
		Properties props = uhc.getProperties();
		
		Enumeration names = props.propertyNames();
		
		while ( names.hasMoreElements() ) {
			String name = (String) names.nextElement();			
			System.out.println( name + "=" + uhc.getProperty(name));
		}
	}
}
