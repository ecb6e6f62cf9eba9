package oracle.sysman.ccr.collector.util;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.util.crypt.Crypt;

/**
 * Writer for the properties of a specific system instance, kept in an
 * instance specific file and a system specific file on top of the
 * system configuration.  The hierarchy is:
 * 
 * HIGH order [Instance Properties]
 * HOST HOST_OVERRIDE_PATH/ccr.properties
 * USER USER_OVERRIDE_PATH/ccr.properties
 * LOW  [System Properties]
 * 
 */
public class UplinkSystemConfigWriter extends ConfigWriter
{
  private Properties m_systemUserProps = null;
  private Properties m_instanceUserProps = null;
  private   static volatile UplinkSystemConfigWriter m_instance = null;
 static Class uplinkSystemConfigClass;
 /**
  * Loads the user override set before the host override set, because processSensitiveProperties
  * reads both. Passing true forces a proxy password that has no stored seed to be encrypted and
  * written during construction.
  */
 private UplinkSystemConfigWriter()
          throws FileReadException, FileWriteException
  {
    super(UplinkSystemConfig.getInstance());
    m_systemUserProps = loadProperties(OCMConfig.USER_OVERRIDE_PATH, "ccr.properties");
    m_instanceUserProps = loadProperties(OCMConfig.HOST_OVERRIDE_PATH, "ccr.properties");
    processSensitiveProperties(true);
  }

  /**
   * Lazy singleton. The lock is the UplinkSystemConfig class object, which is looked up by name
   * once and then cached in uplinkSystemConfigClass.
   */
  public static ConfigWriter getInstance() throws FileReadException, FileWriteException
  {
  if (m_instance == null) {
    Class cls = uplinkSystemConfigClass;
    if (null == cls) {
      cls = classForName("oracle.sysman.ccr.collector.util.UplinkSystemConfig");
      uplinkSystemConfigClass = cls;
    }
    synchronized(cls) {
      if (m_instance == null) {
          m_instance = new UplinkSystemConfigWriter();
      }
    }
    }
  return m_instance;
  }

  protected void reloadConfigInstance()
  {
   //reset the base class config instance
   UplinkSystemConfig.reload();
   //get reference to reloaded config instance
   super.reload(UplinkSystemConfig.getInstance());
  }


  /**
   * The instance set is updated only when the base call returns true.
   */
  public void setProperty(String key, String value)
  {
    if(super.setProperty(key, value, true)) {
      m_instanceUserProps.setProperty(key, value);
    } 
  }

  /**
   * Removes the key from the base configuration and from both override sets, so propertyValue
   * finds it in neither override set.
   */
  public void removeProperty(String key)
  {
     super.remove(key, true);
     m_systemUserProps.remove(key);
     m_instanceUserProps.remove(key);
  }

  /*
   * Checks for the proxy password ("http.proxyPassword") being
   * stored in plain text and if so will persist the password after
   * generating a Random seed and storing that seed as well.  The 
   * seed is used later on to decrypt the proxy password.
   * If the proxy password is not set then the seed is removed.
   */
   private void processSensitiveProperties(boolean force) throws FileWriteException
   {
     String password = null;
     boolean systemPlatform = false;
     Properties props = null;
     
     // An instance-level password takes precedence over a user-level one. The seed check below
     // looks only in the set that holds the password.
     if ((password = m_instanceUserProps.getProperty("http.proxyPassword")) == null) {
        if ((password = m_systemUserProps.getProperty("http.proxyPassword")) == null) {
           /*
            * Password is blank. Clean up the seed to keep things consistent. 
            */
           removeProperty("ccr.proxypswd.seed");
           return;
        }
        systemPlatform = true;
        props = m_systemUserProps;
     } else {
        props = m_instanceUserProps;
     }

     // Only encrypt when no seed is stored alongside the password yet.
     if (props.getProperty("ccr.proxypswd.seed") == null) {
       encryptSave(password, force, systemPlatform);
     }
   }

  /**
   * Order matters here. The password is encrypted in memory and then the file is written. The
   * file, the live settings and this writer's set end up holding the same ciphertext with its seed.
   */
  private void encryptSave(String password, boolean force, boolean systemPlatform) 
          throws FileWriteException
  {
    Crypt crypt = new Crypt();

    Properties props = systemPlatform ? m_systemUserProps : m_instanceUserProps;

    String seed = props.getProperty("ccr.proxypswd.seed");

    // With force true this runs from the constructor. From persistProperties it runs only when
    // settings have changed.
    if (force || getSettingsChanged()) {
      Random rand = new SecureRandom();
      // The seed is a SecureRandom long stored as a decimal string, for example "4821937465".
      long longSeed = Math.abs(rand.nextLong());
      seed = Long.toString(longSeed);
      //SET the ENCRYPTED version of the password in the MEMORY properties.
      props.setProperty("http.proxyPassword", crypt.encrypt(password, seed));
      // The seed is stored in the set that holds the password, and the live settings get the
      // encrypted password with its seed, as the next run reads them from the file.
      props.setProperty("ccr.proxypswd.seed", seed);
      super.setProperty("ccr.proxypswd.seed", seed, true);
      super.setProperty("http.proxyPassword", props.getProperty("http.proxyPassword"), true);
      setSettingsChanged(true);

      /* This is where we save the changes to disk using directly the
       * ConfigWriter function.
       */
      if(systemPlatform)
         persistProperties(OCMConfig.USER_OVERRIDE_PATH, "ccr.properties", m_systemUserProps);
      else
         persistProperties(OCMConfig.HOST_OVERRIDE_PATH, "ccr.properties", m_instanceUserProps);
      // Cleared because the write above already persisted the change.
      setSettingsChanged(false);
    }
  }
  
  /**
   * Sensitive processing runs before the instance file is written. Only the instance set is
   * persisted here, and only if the encryption of a new password did not write it already.
   */
  public void persistProperties() throws FileWriteException 
  {
     processSensitiveProperties(false);
     
     if (getSettingsChanged())
        persistProperties(OCMConfig.HOST_OVERRIDE_PATH ,"ccr.properties" ,m_instanceUserProps);
  }

  public String toString() 
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append("Instance Properties:\n").append(m_instanceUserProps.toString());
    buf.append("\nSystem Properties:\n").append(m_systemUserProps);
    
    return(buf.toString());
  }

  /**
   * Lookup follows the class hierarchy: the instance set, then the user-level set, then the base
   * configuration. Returns null if none of them has the key.
   */
  public String propertyValue(String key) {
    String value = null;
    
    value = m_instanceUserProps.getProperty(key);
    
    if (value == null) {
      value = m_systemUserProps.getProperty(key);
    }
    
    if (value == null) {
      value = super.propertyValue(key);
    }
    
    return(value);
  }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so getInstance need
     * not declare it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


}
