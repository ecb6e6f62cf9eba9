package oracle.sysman.ccr.common;

import java.io.IOException;
import java.util.Enumeration;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class loads the agent's "emd.properties" configuration file.
 */

public class AgentConfig extends Config
{
   private static final String OVERRIDE_PROPERTY = "CCR_AGENT_CONFIG";
   private static String DEFAULT_PATH = null;

   private   static volatile Config m_instance = null;
   private   static String m_rootStateDir = null;
   private   static String m_rootConfigDir = null;
   private   static String m_agentSeed = null;

   static String USER_OVERRIDE_PATH = null;

   static final String FILENAME = "emd.properties";

   /*
    * emdURL = The Grid Agent URL
    */
   public static final String EMDURL_PROP            = "EMD_URL";

   // Place the default and user override paths under the root state directory when one is set.
   static {
      DEFAULT_PATH = UplinkPath.AGENT_CONFIG_PATH;
      String rootStateDir = getRootStateDir();
      if (rootStateDir != null) {
         String trimmedDir = rootStateDir.trim();
         // A blank or whitespace-only root leaves the defaults in place. USER_OVERRIDE_PATH then
         // stays null, and Config skips the user override file.
         if (trimmedDir.length() != 0) {
            DEFAULT_PATH = FileSpec.catfile(new String[]{trimmedDir, UplinkPath.AGENT_CONFIG_PATH});
            USER_OVERRIDE_PATH = FileSpec.catfile(new String[]{trimmedDir, UplinkPath.CONFIG_PATH});
         }
      }
   }

   /**
    * Return an instance of the Agent/EMD configuration
    * 
    * @return Config An instance of the Agent Configuration
    */
   public static Config getInstance()
   {
    // Double-checked lazy init. A missing emd.properties yields an empty configuration. Other read
    // failures become IllegalStateException, so callers need not handle IOException.
    if (m_instance == null) {
      synchronized(AgentConfig.class) {
        if (m_instance == null) {
            try {
               m_instance = new AgentConfig();
            } catch (IOException ioe) {
               throw new IllegalStateException("Unable to load config properties (" + FILENAME + ") " + ioe.getMessage());
            }
         }
      }
    }
    return (m_instance);
   }

   private AgentConfig() throws IOException
   {
      super(FILENAME, DEFAULT_PATH, USER_OVERRIDE_PATH, OVERRIDE_PROPERTY);
   }


  /**
   * Return the "root" agent state directory, which is $EMSTATE for a Grid
   * Agent when set, otherwise the CCR_CONFIG_HOME system property.
   * 
   * @return String to the "root" agent directory.
   */
  public static String getRootStateDir()
  {
    // The value is cached only once a non-null one is found. If EMSTATE does not apply and
    // CCR_CONFIG_HOME is unset, the lookup repeats on every call.
    if(null != m_rootStateDir)
      return(m_rootStateDir);
    
    if(UplinkPath.gridAgentMode())
    {
      String temp = System.getProperty("EMSTATE");
      
      if(null != temp)
      {
        m_rootStateDir = temp;
        return(m_rootStateDir);
      }
    }

    m_rootStateDir = System.getProperty("CCR_CONFIG_HOME");
    
    return(m_rootStateDir);
  }
  

  /**
   * Return a root configuration directory for the Agent's configuration
   * information.
   * 
   * @return  String of the oracle configuration directory.
   */
  public static String getCCRRootConfigDir()
  {
    if(null != m_rootConfigDir)
      return(m_rootConfigDir);
    
    // Same precedence as getRootStateDir. The fallback is the live link path under ORACLE_HOME.
    if(UplinkPath.gridAgentMode())
    {
      String temp = System.getProperty("EMSTATE");
      
      if(null != temp)
      {
        m_rootConfigDir = temp;
        return(m_rootConfigDir);
      }
    }
    
    m_rootConfigDir = FileSpec.catfile(new String[]{System.getProperty("ORACLE_HOME"),
                                       UplinkPath.LIVE_LINK_PATH}) ;
    
    return(m_rootConfigDir);
  }

  /**
   * The seed is kept only in this static field, not in any properties file.
   */
  public static void setAgentSeed(String seed)
  {
	  m_agentSeed = seed;
  }
  
  public static String getAgentSeed()
  {
     return m_agentSeed;
  }
  
  public static void main(String[] args)
  {
    Config props = AgentConfig.getInstance();

    for(Enumeration e = props.getProperties().propertyNames(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();

      System.out.println(name + "=" + props.getProperty(name));
    }
    
  }

}
