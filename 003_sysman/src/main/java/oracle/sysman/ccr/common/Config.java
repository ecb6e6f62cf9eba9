package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This class is a generic way to manage static configuration information.
 * It has the ability to handle system properties.
 */

public abstract class Config
{
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.common.Common");
  /**
   * Matches a ${name} placeholder, where group 1 is the name. For example, "${ORACLE_HOME}" gives
   * "ORACLE_HOME".
   */
  private static final String SYSPROP_PATTERN = "\\$\\{([^}]+)\\}";
  private static RE s_patternProperties = null;

  static {
      try {
          // Compiled once and shared. The matcher keeps match state, so
          // instantiateSystemPropertyValues locks on it.
          s_patternProperties = new RE(SYSPROP_PATTERN);
      }
      catch (RESyntaxException ex) {
          throw new RuntimeException(s_bundle.getMessage(CommonMsgID.INVALID_PATTERN, false, new String[]{SYSPROP_PATTERN}));
      }
  }

  //initialization is done in load details
  private Properties m_props = null;
  private String m_strPropFilename = null;

  public static final String CCR_PROP_PREFIX =  "oracle.sysman.ccr";

  /**
   * Loads properties based on a set of standard precedence rules.
   * 
   * @param strPropFilename The leaf name of the properties file.
   * @param dirDefault      The default directory where the property file can be found.
   * @param dirUserOverride The directory for the user specific override.
   * @param envName         The environment variable to override the default directory.
   * @exception IOException Thrown if the property file cannot be read.
   */

  protected Config( final String strPropFilename, final String dirDefault,
                    final String dirUserOverride, final String envName )  throws IOException
    {
      // Uses no system-wide config directories and does not export to system properties.
      this(strPropFilename, dirDefault, dirUserOverride, envName, null, null, false);
		}

  /**
   * Loads properties based on a set of standard precedence rules incuding system wide configuration
   * parameters in the hierarchy. The following rules apply.
   * <ol>
   * <li>If the user permissions (envName) override exist, get it.
   * <li>Otherwise, use the ${dirDefault).
   * </ol>
   * 
   * @param strPropFilename The leaf name of the properties file.
   * @param dirDefault      The default directory where the property file can be found.
   * @param dirUserOverride The directory for the user specific override.
   * @param envName         The environment variable to override the default directory.
   * @exception IOException Thrown if the property file cannot be read.
   */

  protected Config( final String strPropFilename, final String dirDefault,
                    final String dirUserOverride, final String envName,
                    final String dirConfig, final String dirUserConfig )  throws IOException
    {
      this(strPropFilename, dirDefault, dirUserOverride, envName, dirConfig, dirUserConfig, false);
		}

  /**
   * Loads properties based on a set of standard precedence rules incuding system wide configuration
   * parameters in the hierarchy. The following rules apply.
   * <ol>
   * <li>If the user permissions (envName) override exist, get it.
   * <li>Otherwise, use the ${dirDefault).
   * <li>If override properties are found, load them.
   * </ol>
   * 
   * @param strPropFilename   The leaf name of the properties file.
   * @param dirDefault        The default directory where the property file can be found.
   * @param dirUserOverride   The directory for the user specific override.
   * @param envName           The environment variable to override the default directory.
   * @param dirConfig         The default directory where the config property file can be found.
   * @param dirUserConfig     The user specific config property file can be found.
   * @param exportSystemProps Export the configuration properties to the System Properties.
   * @exception IOException Thrown if the property file cannot be read.
   */

  protected Config( final String strPropFilename, final String dirDefault,
                    final String dirUserOverride, final String envName,
                    final String dirConfig,  final String dirUserConfig,
                    final boolean exportSystemProps )  throws IOException
  {
    loadConfig(strPropFilename,
               dirDefault, dirUserOverride, envName,
               dirConfig, dirUserConfig, exportSystemProps);
  }

  /**
   * Precedence, lowest first: base file, user override, dirConfig, dirUserConfig, then system
   * properties. A missing base file gives an empty set, and an unreadable one throws IOException.
   * Missing override files are skipped, and unreadable ones throw RuntimeException.
   */
  private void loadConfig(String strPropFilename,
                          String dirDefault, String dirUserOverride, String envName,
                          String dirConfig, String dirUserConfig,
                          boolean exportSystemProps)
      throws IOException {

    String strPropertiesFileDirectory = null;
    String strPropertiesFilePath = null;
    String strUserPropertiesDirectory = null;
    String strConfigFilePath = null;
    String strUserConfigDirectory = null;

    String dirEnv = null;

    // Check the uplink override
    if (envName != null)
      dirEnv = System.getProperty(envName);

    strPropertiesFileDirectory = new String();

    if (dirEnv == null)
      strPropertiesFileDirectory = dirDefault;
    else
      strPropertiesFileDirectory = dirEnv;

    m_strPropFilename = FileSpec.catfile(new String[]{strPropertiesFileDirectory, strPropFilename});

    try {
      m_props = loadProperties(m_strPropFilename);
    }
    catch (FileNotFoundException fnfe) {
      m_props = new Properties();
    }

    /*
     * Load the user configuration overrides.
     */
    strUserPropertiesDirectory = dirUserOverride;

    if (strUserPropertiesDirectory != null) {

      strPropertiesFilePath =
          FileSpec.catfile(new String[]{strUserPropertiesDirectory, strPropFilename});

      try {
        overrideProperties(loadProperties(strPropertiesFilePath), false);
      }
      catch (FileNotFoundException fnfe) {
        // do nothing
      }
      catch (IOException ioe) {
        // file exists but cannot be read
        throw new RuntimeException(
            "Unable to load user configuration properties (" +
            strPropertiesFilePath + ")\n" + ioe.toString());
      }
    }

    /*
     * Load the system-wide configuration overrides.
     */
    strConfigFilePath = dirConfig;

    if (strConfigFilePath != null) {

      strConfigFilePath =
          FileSpec.catfile(new String[]{strConfigFilePath, strPropFilename});

      try {
        overrideProperties(loadProperties(strConfigFilePath), false);
      }
      catch (FileNotFoundException fnfe) {
        // do nothing
      }
      catch (IOException ioe) {
        // file exists but cannot be read
        throw new RuntimeException(
            "Unable to load configuration properties (" +
            strConfigFilePath + ")\n" + ioe.toString());
      }
    }

    /*
     * Load the user configuration overrides.
     * These have the highest priority among the files.
     */
    strUserConfigDirectory = dirUserConfig;

    if (strUserConfigDirectory != null) {

      strPropertiesFilePath =
          FileSpec.catfile(new String[]{strUserConfigDirectory, strPropFilename});

      try {
        overrideProperties(loadProperties(strPropertiesFilePath), false);
      }
      catch (FileNotFoundException fnfe) {
        // do nothing
      }
      catch (IOException ioe) {
        // file exists but cannot be read
        throw new RuntimeException(
            "Unable to load user configuration properties (" +
            strPropertiesFilePath + ")\n" + ioe.toString());
      }
    }

    // And make sure the system overrides everything
    overrideProperties(System.getProperties(), true);

    // Placeholders are expanded only after every layer is merged. They resolve against system
    // properties, not against other configuration keys. This replaces m_props with a new object.
    m_props = instantiateSystemPropertyValues();

    // Every merged key is exported, including keys that came only from files.
    if (exportSystemProps == true) {
      Enumeration propertyEnum = m_props.propertyNames();
      while (propertyEnum.hasMoreElements()) {
        String propertyKey = (String) propertyEnum.nextElement();
        System.setProperty(propertyKey, m_props.getProperty(propertyKey));
      }
    }

  }


	/**
	 * This method is provided to access to a particular property variable. The
	 * following code shows its usage
	 * <blockquote>
	 *
	 * <pre>
	 * Config props = AgentConfig.getInstance();
	 * System.out.println(props.getProperty("http.proxyPassword"));
	 * </pre>
	 *
	 * </blockquote>
	 *
	 * @param propertyName  A string variable representing the name of the property
	 *
	 * @return A string representing the requested value of the property
	 */
	public String  getProperty (String propertyName)
	{
    //in case of multiple threads going to same property value
    //relying on the property from java.util.Proeprty class
    String defaultValue = m_props.getProperty(propertyName);
		// Values are trimmed, and a missing key stays null.
		return (defaultValue == null ? defaultValue : defaultValue.trim());
	}


	/**
	 * This method is provided to access to a particular property variable.
	 * If value is not found returns a default value specified to it, keeps away from null pointer
	 * exception.
	 * The following code shows its usage
	 * <blockquote>
	 *
	 * <pre>
	 * Config props = AgentConfig.getInstance();
	 * System.out.println(props.getProperty("http.proxyPassword", "userdefaultpsswd"));
	 * </pre>
	 *
	 * </blockquote>
	 *
	 * @param propertyName  A string variable representing the name of the property
	 * @param defaultValue A string variable representing the default name user want
	 *
	 * @return A string representing the requested value of the property. if value is
	 * not found return a default value specified by the user.
	 */
	public String	getProperty (String propertyName, String defaultValue)
	{
		propertyName = getProperty(propertyName);
		return (propertyName == null ? defaultValue : propertyName);
	}


	/**
	 * This method is provided to access to a particular boolean property variable.
	 * If value is not found returns a default value specified to it, keeps away from null pointer
	 * exception.
	 * The following code shows its usage
	 * <blockquote>
	 *
	 * <pre>
	 * Config props = AgentConfig.getInstance();
	 * System.out.println(props.getProperty("ccr.enabled", true));
	 * </pre>
	 *
	 * </blockquote>
	 *
	 * @param propertyName  A string variable representing the name of the property
	 * @param defaultValue A boolean variable representing the default value user want
	 *
	 * @return A booleanvalue representing the requested value of the property. if value is
	 * not found return a default value specified by the user.
	 */

  public boolean	getProperty (String propertyName, boolean defaultValue)
  {
   propertyName = getProperty(propertyName);
   // Anything other than "true", in any letter case, gives false. For example, "yes" or "1" gives
   // false.
   return (propertyName == null ? defaultValue : Boolean.valueOf(propertyName.trim()).booleanValue());
  }

	/**
	 * This method is provided to access to a particular int property variable.
	 * If value is not found returns a default value specified to it, keeps away from null pointer
	 * exception.
	 * The following code shows its usage
	 * <blockquote>
	 *
	 * <pre>
	 * Config props = AgentConfig.getInstance();
	 * System.out.println(props.getProperty("ccr.popup", 100));
	 * </pre>
	 *
	 * </blockquote>
	 *
	 * @param propertyName  A string variable representing the name of the property
	 * @param defaultValue An int variable representing the default value user want
	 *
	 * @return An int value representing the requested value of the property. if value is
	 * not found return a default value specified by the user.
	 * If the user specified property is not a number or Integer, then we return default
	 * value.
	 */
  public int	getProperty (String propertyName, int defaultValue)
  {
   propertyName = getProperty(propertyName);
   if( propertyName == null ) return defaultValue;
   // Surrounding blanks are ignored. An unparseable value such as "12a" returns the given default.
   try{
	   defaultValue = Integer.valueOf(propertyName.trim()).intValue();
	   }catch( NumberFormatException e )
	   {
		   defaultValue = defaultValue;
	   }
   return (defaultValue);
  }

  /**
   * Returns a property object.
   * 
   * @return  Properties containing the final property set.
   */
  public Properties getProperties()
  {
    // Returns a copy, so changes to it do not reach this configuration.
    Properties copyProps = new Properties();
    
    for(Enumeration p = m_props.propertyNames(); p.hasMoreElements(); )
    {
      String name = (String)p.nextElement();
      
      copyProps.setProperty(name, m_props.getProperty(name));
    }
    
    return(copyProps);
	}


  /**
   * Returns the property filename that was instantiated.
   * 
   * @return  String that contains the property filename.
   */
  public String getConfigFilename()
  {
    return m_strPropFilename;
  }

  /**
   * Remove a property.
   *
   * Given a key, delete the key from the configuration properties and
   * optionally from the system properties.
   *
   * @param  String  key name to be removed
   * @param  boolean should the system property also be removed?
   * @return String value removed from the configuration properties
	 */

  public String removeProperty (String key, boolean deleteSystem)
  {
   // Removing a key from system properties affects the whole JVM, not just this configuration.
   Hashtable systemProps = System.getProperties();

   if (deleteSystem)
     systemProps.remove(key);

   return (String)m_props.remove(key);
  }

  /**
   * Set a property.
   *
   * Set a key-value pair in the configuration properties and optionally
   * in the system properties.
   * 
   * @param  String key name of the property
   * @param  String value to hold for the property value
   * @param  boolean also set the value as a system property
   */

  public void setProperty(String key, String value, boolean updateSystem)
  {
    // The call is ignored while m_props is null.
    if(m_props != null)
    {
      m_props.put(key, value);
      if (updateSystem)
        System.setProperty(key, value);
     }
  }

  /**
   * Load a set of properties into memory.
   *
   * Given a Properties object, iterate through the pairs and add the
   * property to the current properiety set. 
   * 
   * @param  Properties key-values to be added to property bundle
   * @param  boolean also set the values as system properties
   */
   protected void setProperties(Properties props, boolean updateSystem)
   {
     if(m_props != null)
     {
       for(Enumeration e = props.propertyNames();e.hasMoreElements();)
       {
         String p = (String)e.nextElement();
         String value = props.getProperty(p);
      
         m_props.put(p, value);
         if (updateSystem)
           System.setProperty(p, value);
       }
     }
  }


  /**
   * Load properties from a file as a raw set of properties.
   * 
   * @param  filename  fully specified file name.
   * @exception IOException Thrown if the file cannot be read.
   * @exception FileNotFoundException Thrown if the file does not exist.
   */
   protected Properties loadProperties(String filename) 
       throws FileNotFoundException, IOException
   {
    // The explicit existence check turns a missing file into a FileNotFoundException, which
    // callers treat as optional. Any other read failure becomes an IOException that names the path
    // and drops the original message. Errors on close are ignored.
    Properties props = new Properties();
    File configFile = new File(filename);
    FileInputStream fis = null;

    try
    {
      if (configFile.exists())
      {
        fis = new FileInputStream(configFile);
      }
      else
      {
        throw new FileNotFoundException("Cannot find Property file: "+configFile.getPath());
      }
      props.load(fis);
    }
    catch (FileNotFoundException e)
    {
      throw e;   // rethrow
    }
    catch (IOException e)
    {
       throw new IOException("Cannot read Property file: "+configFile.getPath());
    }
    finally
    {
      try{if (fis != null) { fis.close(); } }
      catch (IOException e1){;}
    }
    return props;
  }

  /**
   * Builds a new set in which each ${name} is replaced by the system property of that name.
   * Placeholders with no such property stay as literal text. For example, "${ORACLE_HOME}/bin"
   * with ORACLE_HOME set to "/u01/app" gives "/u01/app/bin".
   */
  private Properties instantiateSystemPropertyValues ()
  {
   Properties newProperties = new Properties();

   for(Enumeration e = m_props.propertyNames();e.hasMoreElements();)
   {
     String tmpPropName = (String)e.nextElement();
     String tmpPropValue = m_props.getProperty(tmpPropName);
     synchronized (s_patternProperties) {
         int paramPos = 0;
         while (s_patternProperties.match(tmpPropValue, paramPos) == true) {
             //full match of the entire wrapped property name and paren holds the actual inner value
             String parenLongPropertyName = s_patternProperties.getParen(0);
             //paren 1 holds property key
             String propertyToMatch = s_patternProperties.getParen(1);

             String systemPropertyValue = System.getProperty(propertyToMatch);
             if (systemPropertyValue != null) {
                 RE subst = null;
                 String wrappedName = null;
                 try {
                     // $, { and } are escaped so the placeholder text is matched literally during
                     // substitution.
                     wrappedName = escapeString(parenLongPropertyName);
                     subst = new RE(wrappedName);
                     tmpPropValue = subst.subst(tmpPropValue, systemPropertyValue);
                     // Scanning resumes just past the inserted text, so a system value that itself
                     // contains ${...} is not expanded again.
                     paramPos = s_patternProperties.getParenStart(0) + systemPropertyValue.length();
                 }
                 catch (RESyntaxException rse) {
                     throw new RuntimeException(s_bundle.getMessage(CommonMsgID.SUBSTRING_SUBST_ERR, false, new String[]{parenLongPropertyName, tmpPropName}));
                 }
             }
             else {
                 // An unresolved placeholder is skipped and the scan continues after it, so the
                 // loop always moves forward.
                 paramPos = s_patternProperties.getParenEnd(0);
             }
         }
     }
     newProperties.setProperty(tmpPropName, tmpPropValue);
   }

   return newProperties;
  }


  /**
   * File sets add every key. System properties only replace keys already present or add keys
   * starting with "oracle.sysman.ccr". For example, "user.dir" is ignored unless a file defined
   * it.
   */
  private void overrideProperties(Properties props, boolean isSystemProps)
  {
    if(m_props != null)
    {
      for( Enumeration e = props.propertyNames(); e.hasMoreElements(); )
      {
        String p = (String)e.nextElement();
        
        if((m_props.containsKey(p)) || !isSystemProps || p.startsWith(CCR_PROP_PREFIX))
          m_props.put(p, props.getProperty(p));
      }
    }
  }
  
   /**
    * Backslash-escapes only $, { and }. Every other character is copied unchanged.
    */
   private String escapeString(String str) {
       StringBuffer buf = new StringBuffer();

       for (int i = 0; i < str.length(); i++) {
         switch (str.charAt(i)) {
            case '$' :
            case '{' :
            case '}' : buf.append("\\");
                       buf.append(str.charAt(i));
                       break;
            default:buf.append(str.charAt(i));
         }
       }
       return buf.toString();
   }

}
