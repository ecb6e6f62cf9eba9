/*
 * Supplies metadata version strings, loaded once into a shared static map and then served from it.
 * In grid agent mode the map is filled from the properties in protocol.ini under the agent state
 * directory, with the omsver command qualifier used instead when that file cannot be read.
 * Otherwise the map holds the first line of ocm_midtier.ver under the Oracle home. Both public
 * getters trigger the load, so the first call may throw a RuntimeException and later calls reuse
 * the cached map.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class is used to provide metadata versions.
 */

public class CCRMetadataVer
{
   // File that persists at the Mid-Tier
   private static final String OMS_VER_FILE      = "ocm_midtier.ver";
   private static final String PROTOCOL_INI_FILE = "protocol.ini";

   /**
    * Cache of version key to version string; volatile so the unsynchronized null check in the
    * loaders sees the map only after it has been fully built and published.
    */
   private static volatile HashMap m_versions = null;

   private static final String OMS = "OMS_VERSION";
   private static final String PLUGIN = "PLUGIN_";

   private static final String OMSVER_QUALIFIER = "omsver";

   /**
    * Copies every property of protocol.ini into a new map with the property names as keys, so a
    * plugin entry must be spelled PLUGIN_ plus the upper-case plugin name for getPluginVer to find
    * it.
    */
   private static void readProtocolIni() throws RuntimeException
   {
      if (m_versions != null )
         return;

      // Double-checked locking on this class object: the second null check stops a thread that
      // waited on the lock from loading the versions a second time.
      synchronized ( (cachedClass == null ? (cachedClass = classForName("oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer")) : cachedClass) )
      {
         if (m_versions != null )
            return;

         String fileName = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(),
                                                           UplinkPath.AGENT_EMD_PATH,
                                                           PROTOCOL_INI_FILE });
         FileInputStream fstream = null;

         try
         {
            fstream = new FileInputStream(fileName);

            Properties props = new Properties();
            props.load(fstream);

            HashMap versions = new HashMap();

            Enumeration pnames = props.propertyNames();
            while( pnames.hasMoreElements() )
            {
               String pname = (String)pnames.nextElement();
               String pvalue = props.getProperty(pname);
               if( (pname == null) || (pvalue == null) ) continue;
               versions.put(pname, pvalue);
            }
            m_versions = versions;
         }
         catch (IOException e)
         {
            CommandQualifier qualifierOracleHome = Collector.getQualifier(OMSVER_QUALIFIER);
            if( qualifierOracleHome == null )
            {
               throw new RuntimeException("Unable to read file: "+fileName);
            }

            // Found qualifier. Use it (even if it is not defined properly).
            HashMap versions = new HashMap();
            // This fallback map holds only the OMS_VERSION entry, so every plugin lookup then
            // falls back to it.
            versions.put(OMS,qualifierOracleHome.getQualifierValue());
            m_versions = versions;
         }
         finally
         {
            if( fstream != null )
            {
               try
               {
                  fstream.close();
               }
               catch (IOException e)
               {
               }
            }
         }
      }
   }

   private static void readOcmMidTierVer()
   throws RuntimeException
   {
      if (m_versions != null )
         return;

      synchronized ( (cachedClass == null ? (cachedClass = classForName("oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer")) : cachedClass) )
      {
         if (m_versions != null )
            return;

         // Only the first line of the file is read; if the file is empty, readLine gives null and
         // the OMS entry is stored as null, so getMetadataVer returns null.
         String buff, fileName = FileSpec.catfile(new String[] { Collector.getOracleHome(), 
                                                                 UplinkPath.METADATA_PATH,
                                                                 OMS_VER_FILE });

         FileInputStream fstream = null;
         BufferedReader reader = null;

         try
         {
            fstream = new FileInputStream(fileName);
            reader = new BufferedReader(new InputStreamReader(fstream));

            buff = reader.readLine();
            HashMap versions = new HashMap();
            versions.put(OMS,buff);
            m_versions = versions;

            reader.close();
         }
         catch (IOException e)
         {
            throw new RuntimeException("Unable to read file: "+fileName);
         }
      }
   }

   private static void readVersionInfo()
      throws RuntimeException
   {
      // Both loaders return at once when the map already exists, so whichever source fills it
      // first is used for the life of the class.
      if( UplinkPath.gridAgentMode() )
         readProtocolIni();
      else
         readOcmMidTierVer();
   }

   public static String getMetadataVer()
      throws RuntimeException
   {
      // read values if necessary
      readVersionInfo();

      return (String)m_versions.get(OMS);
   }

   public static String getPluginVer(String plugin_name)
      throws RuntimeException
   {
      // read values if necessary
      readVersionInfo();

      // For example, plugin_name "db" looks up PLUGIN_DB, and when that key is absent the
      // OMS_VERSION value is returned instead; a null plugin_name throws NullPointerException.
      String ver = (String)m_versions.get(PLUGIN+plugin_name.toUpperCase());
      if( ver == null )
         ver = (String)m_versions.get(OMS);

      return ver;
   }

   static Class cachedClass;

   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
