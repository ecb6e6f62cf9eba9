/*
 * Edits the collector.properties settings of the home configuration. Each change goes both to the
 * wrapped UplinkHomeConfig, through ConfigWriter, and to a separate user set loaded from the
 * config directory under the CCR_CONFIG_HOME system property. persistProperties writes only that
 * user set back to the same file, and propertyValue prefers it over inherited values.
 */
package oracle.sysman.ccr.collector.util;

import java.util.Properties;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.util.FileSpec;

public class UplinkHomeConfigWriter extends ConfigWriter {
	private UplinkHomeConfigWriter() throws FileReadException {
		super(UplinkHomeConfig.getInstance());
		
		m_homeUserProps = loadProperties(
			FileSpec.catfile(new String[] { System.getProperty(
				UplinkHomeConfig.CCR_CONFIG_HOME_PROP
			), "config" }),
			UplinkHomeConfig.FILENAME
		);
	}
	
	/**
	 * Rebuilds the UplinkHomeConfig singleton before handing it to the superclass, because
	 * getInstance keeps returning the old object until reload replaces it.
	 */
	protected void reloadConfigInstance() {
		UplinkHomeConfig.reload();
		super.reload(UplinkHomeConfig.getInstance());
	}
	
	public static ConfigWriter getInstance() throws FileReadException {
		if(m_instance == null) {
			synchronized(UplinkSystemConfig.class) {
				if(m_instance == null) {
					m_instance = new UplinkHomeConfigWriter();
				}
			}
		}
		
		return m_instance;
	}
	
	public void setProperty(
		String name,
		String value
	) {
		if(setProperty(name, value, false)) {
			// New or modified.
			m_homeUserProps.setProperty(name, value);
		}
	}
	
	public void removeProperty(
		String name
	) {
		// Removes the key from both the wrapped configuration and the user set, so the next
		// persist no longer writes it.
		super.remove(name, false);
		m_homeUserProps.remove(name);
	}
	
	public void persistProperties() throws FileWriteException {
		persistProperties(
			FileSpec.catfile(new String[] { System.getProperty(
				UplinkHomeConfig.CCR_CONFIG_HOME_PROP
			), "config" }),
			UplinkHomeConfig.FILENAME,
			m_homeUserProps
		);
	}
	
	/**
	 * Shows only the user set, not the inherited configuration.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("Home properties:\n");
		buf.append(m_homeUserProps.toString());
		
		return buf.toString();
	}
	
	public String propertyValue(
		String key
	) {
		String value = m_homeUserProps.getProperty(key);
		
		if(value == null) {
			value = super.propertyValue(key);
		}
		
		return value;
	}
	
	private Properties m_homeUserProps = null;
	private static volatile ConfigWriter m_instance = null;
}
