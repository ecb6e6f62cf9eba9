/*
 * Holds the JVM's default time zone and turns it into a region name the collector can use. A
 * single shared instance, built on the first call to getInstance, records the default zone ID and
 * its current offset in seconds. Region lookups read a timezones.properties file on first use and
 * map a zone ID to a substitute region. When no mapping exists, the offset is formatted as a
 * signed hours:minutes string. The last result is kept in one field that every lookup method
 * overwrites, and the no-argument getSupportedRegion reuses it once it is set.
 */
package oracle.sysman.ccr.collector.timezone;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
* This is a singleton class which holds timezone information, as well as information
* about which alternative time zone we should use should we encounter an unsupported offset.
*/
public class Timezone {
  /**
   * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
   */
  private static volatile Timezone s_instance = null;
  public static String FILENAME = "timezones.properties";
  
  public Timezone() {
    m_TZ = TimeZone.getDefault();
    m_strTZDefaultRegion = m_TZ.getID();
    
    int iOffsetMillis = m_TZ.getRawOffset();
    int iOffsetSeconds = iOffsetMillis / 1000;
    
    Calendar cal = Calendar.getInstance();
    // getOffset with the current date and millisecond of the day includes any daylight saving in
    // effect now, unlike getRawOffset; at 13:05:02.250 the last argument is
    // ((13*60+5)*60+2)*1000+250 = 47102250.
    m_nOffset = m_TZ.getOffset(cal.get(cal.ERA), cal.get(cal.YEAR), cal.get(cal.MONTH),
                               cal.get(cal.DAY_OF_MONTH), cal.get(cal.DAY_OF_WEEK),
                               ((cal.get(cal.HOUR_OF_DAY) * 60 + cal.get(cal.MINUTE)) * 60
                                + cal.get(cal.SECOND)) * 1000 + cal.get(cal.MILLISECOND));
    // Kept in seconds, so a +5:30 zone gives 19800000 / 1000 = 19800.
    m_nOffset = m_nOffset / 1000;
  }
  
  public static Timezone getInstance() {
    if(s_instance == null) {
      synchronized(Timezone.class) {
        if(s_instance == null) {
          s_instance = new Timezone();
        }
      }
    }
    
    return s_instance;
  }
  
  public int getOffset() {
    return m_nOffset;
  }
  
  public synchronized String findSupportedRegion(String strRegion) {
    // Cleared first so that a missing key yields null rather than an earlier answer.
    m_strSupportedRegion = null;
    
    // If the load fails, m_properties stays null, so the file is read again on the next call.
    if(m_properties == null) {
      m_properties = load();
    }
    
    if(m_properties != null) {
      m_strSupportedRegion = (String)m_properties.get(strRegion);
    }
    
    return m_strSupportedRegion;
  }
  
  public synchronized String getSupportedRegion(String strRegion) {
    findSupportedRegion(strRegion);
    
    if(m_strSupportedRegion == null) {
      // Falls back to the offset captured at construction, not to an offset for strRegion.
      m_strSupportedRegion = calculateOffsetRegion(m_nOffset);
    }
    
    return m_strSupportedRegion;
  }
  public synchronized String getSupportedRegion() {
    // Once any lookup has set the shared field, this returns it without looking up the default
    // region again.
    if(m_strSupportedRegion == null) {
      m_strSupportedRegion = getSupportedRegion(m_strTZDefaultRegion);
      if(s_log.isDebugEnabled()) {
        s_log.debug("Supported TZ Region = " + m_strSupportedRegion + "\n");
      }
    }
    
    return m_strSupportedRegion;
  }
  
  /**
   * Formats a signed second count as +HH:MM and drops leftover seconds; -19800 becomes 19800, then
   * 330 minutes, which is 5 hours and 30 minutes, giving -05:30, while 0 gives +00:00.
   */
  private String calculateOffsetRegion(int nOffset) {
    StringBuffer strRegion = null;
    
    boolean bNegative = (nOffset < 0);
    
    if(bNegative) {
      nOffset = nOffset * -1;
    }
    
    int nOffsetMinutes = nOffset / 60;
    int nOffsetHours   = nOffsetMinutes / 60;
    nOffsetMinutes = nOffsetMinutes % 60;
    
    strRegion = new StringBuffer();
    
    if(bNegative) {
      strRegion.append("-");
    }
    else {
      strRegion.append("+");
    }
    
    // Hours of 10 or more are written without padding, so 45000 seconds gives +12:30.
    if(nOffsetHours < 10) {
      strRegion.append("0");
    }
    strRegion.append(nOffsetHours).append(":");
    
    if(nOffsetMinutes < 10) {
      strRegion.append("0");
    }
    strRegion.append(nOffsetMinutes);
    
    return strRegion.toString();
  }
  
  public static String getTimezonesFilename() {
    String strRet = null;
    // In OMS mode the file sits directly in the OMS config directory; otherwise it sits under the
    // default config path of the CCR root config directory.
    if(UplinkPath.omsMode())
      strRet = FileSpec.catfile(new String[] { UplinkPath.omsConfigDir(),
                                               FILENAME });
    else {
      strRet = FileSpec.catfile(new String[] { AgentConfig.getCCRRootConfigDir(),
                                               UplinkPath.DEFAULT_CONFIG_PATH,
                                               FILENAME });
    }
    
    return strRet;
  }
  
  private Properties load() {
    BufferedInputStream in = null;
    File file = null;
    FileInputStream fin = null;
    Properties props = new Properties();
    String strTimezones = getTimezonesFilename();
    
    try {
      file = new File(strTimezones);
      
      fin = new FileInputStream(file);
      in = new BufferedInputStream(fin);
      
      props.load(in);
      in.close();
    }
    catch (FileNotFoundException fnf) {
      // A missing or unreadable file is logged and turned into a null result, which callers treat
      // as having no mappings.
      s_log.error(TimezoneMsgID.TIMEZONE_DATA_FNF, new String[] { strTimezones }, fnf);
      props = null;
    }
    catch (IOException ioe) {
      s_log.error(TimezoneMsgID.TIMEZONE_READERR, new String[] { strTimezones }, ioe);
      props = null;
    }
    finally {
      // Closes the stream on every path, including after a failed read.
      if(in != null) {
        try {
          in.close();
        }
        catch (IOException e) {}
      }
    }
    return props;
  }
  
  //
  // Member Variables
  //
  private Properties m_properties;
  private String m_strSupportedRegion = null;
  private String m_strTZDefaultRegion = null;
  private TimeZone m_TZ = null;
  private static int NULL_OFFSET = -999;
  private int        m_nOffset = NULL_OFFSET;
  
  private static Logger s_log = Logger.getInstance( Timezone.class );
  private final static MessageBundle s_msgBundle = MessageBundle.getInstance ("oracle.sysman.ccr.collector.timezone.Timezone");
}
