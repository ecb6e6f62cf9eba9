/*
 * Models one monitored target, built either from the SAX attributes of a Target XML element or
 * from explicit values, and keeps its instance properties, environment values, associations and
 * derived identity. Both constructors set the host, homes and proxy state, then call postCreation,
 * which requires a name and type, adds default instance properties, sets the time zone and, in GC
 * mode, derives an MD5-based GUID. The GUID hashes the org id, host, name, home and type. Later
 * addProperty calls may change the homes used for that GUID and the collection timestamp override.
 * Associations are first recorded by id, and storeAssocsByTargetKeys then rewrites them as
 * four-element target keys.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.metadata.DynamicProperties;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Only the non-transient strings and flags are serialized; the logger, bundle, property,
 * environment and association maps and the collection date are transient, so a deserialized
 * instance does not carry them.
 */
public class Target implements Serializable
{
   private static final long serialVersionUID = -7196199441270915507L;

   private transient Logger                  m_log                 = Logger.getInstance(Target.class);
   private transient MessageBundle           m_bundle              =
         MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");
   /**
    * Maps a property name to its TargetProperty; getTargetProperty looks here before falling back
    * to m_env.
    */
   private transient HashMap                 m_hashProperties      = null;
   /**
    * Fallback map from name to String value, read by getTargetProperty when no instance property
    * matches, and compared entry by entry in equals.
    */
   public transient HashMap                  m_env                 = null;
   /**
    * Keyed by association id; it holds TargetAssocTargetInstance values until
    * storeAssocsByTargetKeys replaces them with Vector target keys, the form getAssocTarget and
    * assocsDisjointWith expect.
    */
   public transient HashMap                  m_hashTargetAssocs    = null;
   private String                            m_strTargetName       = null;
   private String                            m_strTargetType       = null;
   private String                            m_strTimeZone         = null;
   private String                            m_strDisplayName      = "";
   /**
    * Proxied host exactly as given in ON_HOST; a non-empty value makes isRemote return true.
    */
   private String                            m_strOnHost           = "";
   private boolean                           m_bDisabled           = false;
   private String                            m_strVersion          = "";
   /**
    * Read from the NO_EMD_URL attribute and written back by getAttributesStr only when true.
    */
   private boolean                           m_bOnHost             = false;
   private String                            m_oracleHome          = null;
   private String                            m_configHome          = null;
   /**
    * Host used in the target key and the GUID; for a proxy target it is the lowercased proxied
    * host rather than the local host name.
    */
   private String                            m_hostName            = null;
   private boolean                           m_isProxyTarget       = false;
   /**
    * Chooses whether getTargetHomeForGUID hashes the config home (true) or the oracle home
    * (false); it is cleared for an empty config home, for oracle_home targets and for proxy
    * targets until an OcmProxyConfigHome property arrives.
    */
   private boolean                           m_useCfgHomeForGUID   = true;
   private String                            m_fullPath            = null;
   /**
    * Stays null until a GUID is generated or set; getGUID throws while it is null.
    */
   private String                            m_strGUID             = null;
   public final static String                HOST_TARGET           = "host";
   private final static String               RAC_DATABASE          = "rac_database";
   private final static String               WEBSPHERE_TARGET      = "ibm";
   private final static String               BEA_TARGET            = "bea";
   private final static String               IAS_FARM_TARGET       = "oracle_ias_farm";
   private final static String               IAS_CLUSTER_TARGET    = "oracle_ias_cluster";
   private final static String               CLUSTER_TARGET        = "cluster";
   private final static String               ORACLE_HOME_TARGET    = "oracle_home";
   /**
    * Set by a CCR_COLLECTION_TIMESTAMP_OVERRIDE property or directly by
    * setCollectionTimestampOverride; both getters return it.
    */
   private transient Date                    m_dateCollection      = null;
   public static final String                INSTANCE_PROP_ORACLE_HOME     = "OracleHome";
   public static final String                INSTANCE_PROP_IS_PROXY_TARGET = "IsProxyTarget";
   public static final String                INSTANCE_PROP_OCM_PROXY_HOST  = "OcmProxyHost";
   public static final String                INSTANCE_PROP_OCM_PROXY_ORACLE_HOME  =
         "OcmProxyOracleHome";
   public static final String                INSTANCE_PROP_OCM_PROXY_CONFIG_HOME  =
         "OcmProxyConfigHome";
   public static final String                INSTANCE_PROP_OCM_CROSS_HOST  = "OCM_CROSS_HOST";
   public static final String                INSTANCE_PROP_IS_REMOTE              = "IS_REMOTE";
   /**
    * Property name under which the GUID is stored; getPropertyElmtsStr skips it.
    */
   private static final String                GUID_PROP             = "GUID";
   private static final String                CCR_COLLECTION_TIMESTAMP_OVERRIDE  = "CCR_COLLECTION_TIMESTAMP_OVERRIDE";
   
   /**
    * Target Attribute definitions
    */
   /**
    * Attribute used to store the type of the target.
    */
   public static final String                ATTR_TYPE             = "TYPE";
   /**
    * Attribute used to store the unique name of the target.
    */
   public static final String                ATTR_NAME             = "NAME";
   /**
    * Attribute used to store the display name for the target.
    */
   public static final String                ATTR_DISPLAY_NAME     = "DISPLAY_NAME";
   /**
    * Attribute used to store the name of the host the target is proxied for.
    */
   public static final String                ATTR_ON_HOST          = "ON_HOST";
   /**
    * Attribute used to indicate if the target property EMD_URL is set
    */
   public static final String                ATTR_NO_EMD_URL       = "NO_EMD_URL";
   /**
    * Attribute used to store the time zone region for the target.
    */
   public static final String                ATTR_TIMEZONE_REGION  = "TIMEZONE_REGION";
   /**
    * Attribute used to indicate if the target is enabled or disabled
    */
   public static final String                ATTR_DISABLED         = "DISABLED";
   /**
    * Attribute used to store the version of the target.
    */
   public static final String                ATTR_VERSION          = "VERSION";
   /**
    * Target Element definitions
    */
   /**
    * Element used to store the target details.
    */
   public static final String                TARGET                = "Target";

   /**
    * Starts from the collector's oracle home, config home, full path and local host name, then
    * lets each recognized attribute override them, so the attribute order does not change the
    * outcome.
    */
   public Target(Attributes attributes) throws SAXException
   {
      m_hashProperties = new HashMap();
      m_env = new HashMap();
      m_hashTargetAssocs = new HashMap();

      m_oracleHome = Collector.getOracleHome();
      m_configHome = Collector.getConfigHome();
      // With no config home the GUID falls back to the oracle home.
      if (m_configHome == null || m_configHome.length() == 0)
         m_useCfgHomeForGUID = false;
      
      m_fullPath = Collector.getFullPath();
      m_hostName = Hostname.getHostname();
      String strAttrName = null;
      // Unrecognized attribute names are only logged as warnings, so an element with extra
      // attributes still builds a target.
      for (int i = 0; i < attributes.getLength(); i++)
      {
         strAttrName = attributes.getQName(i);
         if (strAttrName.equals(Target.ATTR_NAME))
         {
            m_strTargetName = attributes.getValue(i);
         }
         else if (strAttrName.equals(Target.ATTR_TYPE))
         {
            m_strTargetType = attributes.getValue(i);
            // An oracle_home target hashes its oracle home, never a config home, whatever the
            // collector config home is.
            if (m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET))
            {
               m_useCfgHomeForGUID = false;
            }
         }
         else if (strAttrName.equals(Target.ATTR_DISABLED))
         {
            // Boolean.valueOf yields true only for "true" in any case; any other value, including
            // an empty one, leaves the target enabled.
            m_bDisabled = Boolean.valueOf(attributes.getValue(i)).booleanValue();
         }
         else if (strAttrName.equals(Target.ATTR_DISPLAY_NAME))
         {
            m_strDisplayName = attributes.getValue(i);
         }
         else if (strAttrName.equals(Target.ATTR_NO_EMD_URL))
         {
            m_bOnHost = Boolean.valueOf(attributes.getValue(i)).booleanValue();
         }
         else if (strAttrName.equals(Target.ATTR_ON_HOST))
         {
            // ON_HOST turns this into a proxy target. The config home is dropped so the GUID uses
            // the oracle home unless a later OcmProxyConfigHome property sets one, and the host
            // becomes the lowercased proxied host, also stored as OcmProxyHost.
            m_strOnHost = attributes.getValue(i);
            m_isProxyTarget = true;
            m_configHome = null;
            m_useCfgHomeForGUID = false;
            m_hostName = attributes.getValue(i).toLowerCase(); // set the target host to the
            // proxied host value
            addProperty(Target.INSTANCE_PROP_OCM_PROXY_HOST, m_hostName);
         }
         else if (strAttrName.equals(Target.ATTR_TIMEZONE_REGION))
         {
            m_strTimeZone = attributes.getValue(i);
         }
         else if (strAttrName.equals(Target.ATTR_VERSION))
         {
            m_strVersion = attributes.getValue(i);
         }
         else
         {
            if (m_log.isEnabledFor(Logger.WARN))
            {
               String[] msgArgs =
               {
                  strAttrName
               };
               m_log.warn(TargetsMsgID.UNSUPPORTED_TARGET_ATTR, msgArgs);
            }
         }
      }
      // Passing true makes postCreation take the time zone from the collector's supported region,
      // so a TIMEZONE_REGION value read above is replaced; whether a GUID is made depends only on
      // GC mode.
      boolean generateGUID = true;        
      postCreation(generateGUID, null);
   }

   /**
    * Takes every value from the caller instead of the collector; hostName is used unless the
    * target is a proxy with a non-null onHost.
    */
   public Target(String strTargetName, String strTargetType, boolean bDisabled,
         String strDisplayName, boolean bOnHost, String hostName, String oracleHome,
         String configHome, boolean isProxyTarget, String onHost, String timeZoneRegion, String version)
         throws SAXException
   {
      m_hashProperties = new HashMap();
      m_env = new HashMap();
      m_strTargetName = strTargetName;
      m_strTargetType = strTargetType;
      m_bDisabled = bDisabled;      
      m_strDisplayName = strDisplayName;
      m_bOnHost = bOnHost;
      m_hostName = hostName;
      m_useCfgHomeForGUID = true;
      // An empty config home or an oracle_home type makes the GUID use the oracle home, the same
      // rule the attribute constructor applies.
      if (configHome == null || configHome.length() == 0 || m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET))
         m_useCfgHomeForGUID = false;      
     
      m_oracleHome = oracleHome;
      m_configHome = configHome;
      m_isProxyTarget = isProxyTarget;
      m_strOnHost = onHost;
      if (m_isProxyTarget)
      {
         // The proxied host is lowercased, as in the attribute constructor; with a null onHost the
         // given host name is kept and still recorded as OcmProxyHost.
         m_hostName = m_strOnHost == null ? m_hostName : m_strOnHost.toLowerCase();
         addProperty(Target.INSTANCE_PROP_OCM_PROXY_HOST, m_hostName);
      }
      m_strVersion = version;

      // Passing false makes postCreation map the given region through findSupportedRegion, or
      // leave the time zone null when no region is given.
      postCreation(false, timeZoneRegion);
   }

   // perform common creation tasks.
   private void postCreation(boolean generateGUID, String timeZoneRegion) throws SAXException
   {
      // Name and type are required here, before any property, GUID or log message reads them.
      if (m_strTargetName == null || m_strTargetType == null)
         throw new SAXException("TARGET element does not have a " + Target.ATTR_NAME
               + " or " + Target.ATTR_TYPE);

      // The default properties are in place before the GUID step, so lookups made during GUID
      // generation already see NAME, TYPE and the proxy flags.
      addDefaultInstanceProperties();

      if (generateGUID)
         setTimeZone();
      else
      {
         if (timeZoneRegion != null)
            m_strTimeZone = Timezone.getInstance().findSupportedRegion(timeZoneRegion);
         else
            m_strTimeZone = null;
      }

      // Outside GC mode no GUID is made here; getGUID then throws until setGUID or
      // generateGUIDForImport supplies one.
      if (UplinkPath.isGCMode())
      {
         generateTargetGUIDProperty();
      }
      String[] objects =
      {
            getTargetName(), getTargetType()
      };
      m_log.info(TargetsMsgID.PROCESSING_TARGET, objects);
   }

   /**
    * Stores NAME, TYPE, DISPLAY_NAME, IsProxyTarget and IS_REMOTE as string properties, the last
    * two as "true" or "false"; IS_REMOTE reflects the collector mode, not the ON_HOST value that
    * isRemote checks.
    */
   void addDefaultInstanceProperties()
   {
      addProperty(ATTR_NAME, getTargetName());
      addProperty(ATTR_TYPE, getTargetType());
      addProperty(ATTR_DISPLAY_NAME, getDisplayName());

      addProperty(INSTANCE_PROP_IS_PROXY_TARGET, new Boolean(m_isProxyTarget).toString());

      boolean isRemote = Collector.isRemoteGridAgentMode();
      addProperty(INSTANCE_PROP_IS_REMOTE, new Boolean(isRemote).toString());
   }

   /**
    * Uses the security manager's org id and the host chosen by getTargetHostForGUID, then stores
    * the result both in m_strGUID and as the GUID property.
    */
   void generateTargetGUIDProperty() throws SAXException
   {
      String guid = generateGUID();
      m_strGUID = guid;

      m_log.debug("target GUID is " + guid);

      addProperty(GUID_PROP, guid);
   }

   /**
    * Returns the host portion used in the GUID calculations. Targets that cross hosts use an
    * empty string.
    */
   private String getTargetHostForGUID()
   {
      String host = null;

      // Metadata for this type decides whether the type spans hosts.
      TargetMetadata targetMetadata = TargetManager.getInstance().getTargetMetadata(
            getTargetType());

      // An instance property OCM_CROSS_HOST equal to "true" in any case also marks the target as
      // crossing hosts.
      String crosshost = getTargetProperty(INSTANCE_PROP_OCM_CROSS_HOST); 
      boolean crossesHosts = (( crosshost != null) && (crosshost).equalsIgnoreCase("TRUE")) ? true : false;      
      
      // For these types the host part of the key is empty, so the same target seen from two nodes
      // hashes to one GUID; a rac_database on node a and on node b both get host "".
      if (targetMetadata.targetTypeCrossesHosts() || crossesHosts
            || getTargetType().equals(RAC_DATABASE) || getTargetType().equals(CLUSTER_TARGET)
            || getTargetType().equals(IAS_FARM_TARGET) || getTargetType().equals(IAS_CLUSTER_TARGET))
      {
         host = "";
      }
      else
      {
         host = m_hostName;
      }

      return host;
   }

   /**
    * Replaces the GUID and the GUID property with the given value as is, with no check of its
    * form.
    */
   public void setGUID(String guid)
   {
      m_strGUID = guid;

      m_log.debug("SETGUID target GUID is " + m_strGUID);
      addProperty(GUID_PROP, m_strGUID);
   }

   /**
    * Same hashing as generateTargetGUIDProperty, but with a caller-given org id and host instead
    * of the security manager's org id and the host rules of getTargetHostForGUID.
    */
   public void generateGUIDForImport(String orgId, String host) throws SAXException
   {
      String guid = generateGuid(orgId, host);
      m_strGUID = guid;

      m_log.debug("target GUID is " + guid);

      addProperty(GUID_PROP, guid);
   }

   private String generateGUID() throws SAXException
   {
      return generateGuid(SecurityMgr.getInstance().getCustomerOrgId(), getTargetHostForGUID());
   }

   /**
    * Builds the key org:host:name:home:type; org and host are lowercased together, the type is
    * lowercased and name and home keep their case. For org "Org1", host "Node1", name "db1", home
    * "/u01/oh" and type "Oracle_Database" the key is "org1:node1:db1:/u01/oh:oracle_database".
    * Null org, host or home become empty strings.
    */
   private String generateGuid(String custAccntID, String host) throws SAXException
   {
      try
      {
         if (custAccntID == null)
            custAccntID = "";
         if (host == null)
            host = "";

         String strHomeForGUID = getTargetHomeForGUID();
         if (strHomeForGUID == null)
            strHomeForGUID = "";
         MessageDigest md = MessageDigest.getInstance("MD5");
         String hashedKey = custAccntID + ":" + host;
         hashedKey = hashedKey.toLowerCase() + ":" + getTargetName() + ":" + strHomeForGUID + ":"
               + getTargetType().toLowerCase();
         if (m_log.isEnabledFor(Logger.DEBUG))
            m_log.debug("Target " + getTargetName() + "," + getTargetType()
                  + " is using a MD5 key of: " + hashedKey);
         // getBytes uses the platform default charset, so keys with non-ASCII characters are
         // encoded per platform; MD5 always gives 16 bytes, hence a 32-character GUID.
         byte[] b = md.digest(hashedKey.getBytes());
         StringBuffer guid = new StringBuffer();
         for (int i = 0; i < b.length; i++)
         {
            // Masking with 0xff turns the signed byte into 0..255, and a single hex digit is
            // padded, so 0x0a becomes "0a" and every byte adds exactly two characters before the
            // result is uppercased.
            String temp = Integer.toHexString(b[i] & 0xff);
            if (temp.length() == 1)
            {
               temp = "0" + temp;
            }
            guid.append(temp);
         }
         return guid.toString().toUpperCase();
      }
      catch (NoSuchAlgorithmException e)
      {
         throw new SAXException("Unable to get MD5 GUID" + "\n" + e.getMessage());
      }
   }

   /**
    * Returns the home of the target to use in the GUID calculations.
    */
   private String getTargetHomeForGUID()
   {
      String home = null;
      // Host, bea, ibm, farm and ias cluster targets leave the home out of the key; any other type
      // uses the config home or the oracle home according to m_useCfgHomeForGUID.
      if (getTargetType().equalsIgnoreCase(HOST_TARGET) || getTargetType().equalsIgnoreCase(BEA_TARGET)
            || getTargetType().equalsIgnoreCase(WEBSPHERE_TARGET)
            || getTargetType().equalsIgnoreCase(IAS_FARM_TARGET)
            || getTargetType().equalsIgnoreCase(IAS_CLUSTER_TARGET))
      {
         home = "";
      }
      else
      {
         home = m_useCfgHomeForGUID ? m_configHome : m_oracleHome;
      }
      return home;
   }

   /**
    * Sets the date directly, bypassing the parsing and warning done for the property form.
    */
   public void setCollectionTimestampOverride(Date collectionTimestamp)
   {
      m_dateCollection = collectionTimestamp;
   }

   public Date getCollectionTimestampOverride()
   {
      return m_dateCollection;
   }

   /**
    * Parses one Property element. On a proxy target an explicit OcmProxyHost is dropped with a
    * warning, because the constructor already set it from ON_HOST.
    */
   void addProperty(Attributes attributes) throws SAXException
   {
      TargetProperty prop = new TargetProperty(attributes);
      // a proxy target does not allow OCM_PROXY_HOST to be set explicitly
      if (m_isProxyTarget && prop.getName().equals(INSTANCE_PROP_OCM_PROXY_HOST))
      {
         if (m_log.isEnabledFor(Logger.WARN))
         {
            String[] msgArgs =
            {
               m_strTargetName
            };
            m_log.warn(TargetsMsgID.PROXY_HOST_PROP_IGNORED, msgArgs);
         }
         return;
      }

      // A property with an existing name replaces the earlier one; the timestamp override is
      // checked on every stored property.
      m_hashProperties.put(prop.getName(), prop);
      setCollectionTimestamp(prop.getName(), prop.getValue());

      // On a proxy target OcmProxyOracleHome sets the oracle home and, with no config home, the
      // GUID home; a GUID already computed is not recomputed here.
      if (m_isProxyTarget && prop.getName().equals(INSTANCE_PROP_OCM_PROXY_ORACLE_HOME))
      {
         m_oracleHome = prop.getValue();
         if (null == m_configHome)
            m_useCfgHomeForGUID = false;
      }
      // OcmProxyConfigHome sets the config home and makes it the GUID home, taking precedence over
      // OcmProxyOracleHome whichever arrives first.
      if (m_isProxyTarget && prop.getName().equals(INSTANCE_PROP_OCM_PROXY_CONFIG_HOME))
      {
         m_configHome = prop.getValue();
         m_useCfgHomeForGUID = true;
      }
      
      if (UplinkPath.gridAgentMode() && !m_isProxyTarget 
    		  && prop.getName().equals(INSTANCE_PROP_ORACLE_HOME))
      {
         // in grid agent mode a non-proxied target uses its own oracle home
         m_oracleHome = prop.getValue();
      }
   }

   /**
    * Stores unconditionally, without the proxy-host filtering of the Attributes form, which is how
    * the constructors record OcmProxyHost.
    */
   void addProperty(String strPropName, String strPropValue)
   {
      m_hashProperties.put(strPropName, new TargetProperty(strPropName, strPropValue));
      setCollectionTimestamp(strPropName, strPropValue);
   }
   
   /**
    * An association with an id already present replaces the earlier one.
    */
   public void addTargetAssoc(Attributes attributes) throws SAXException
   {
      TargetAssocTargetInstance assoc = new TargetAssocTargetInstance(attributes);
      m_hashTargetAssocs.put(assoc.getAssocId(), assoc);
   }

   /**
    * Rebuilds each association as a key of this target's host and home with the associated type
    * and name, e.g. id "x" becomes [host, home, type, name]. It reads TargetAssocTargetInstance
    * values, so it runs once, after every addTargetAssoc call.
    */
   public void storeAssocsByTargetKeys()
   {
      // nothing to do if no associations are present for this target.
      if (m_hashTargetAssocs.isEmpty())
      {
         return;
      }

      // instantiate a new list to store the target assoc data
      HashMap hashTargetAssocsNew = new HashMap();
      // iterate over each of the existing associations and store them by target key in the new list.
      Iterator iter = m_hashTargetAssocs.keySet().iterator();
      while (iter.hasNext())
      {
         TargetAssocTargetInstance assoc = (TargetAssocTargetInstance) (m_hashTargetAssocs.get(iter
               .next()));
         Vector target = getTargetKey(getTargetHost(), getTargetHome(), assoc.getTargetType(), assoc
               .getTargetName());
         hashTargetAssocsNew.put(assoc.getAssocId(), target);

         if (m_log.isEnabledFor(Logger.DEBUG))
         {
            m_log.debug("Association \"" + assoc.getAssocId() + "\" stored for target ("
                  + getTargetName() + ", " + getTargetType() + "). Association = "
                  + getTargetKey().toString() + " --> " + target);
         }
      }
      // replace the existing associations with the ones stored by target key
      m_hashTargetAssocs = hashTargetAssocsNew;
      return;
   }

   /**
    * Vector equality is element by element, so keys built by getTargetKey match; the result is
    * true when no association key is in the set, including when there are no associations.
    */
   public boolean assocsDisjointWith(Set targets)
   {
      HashSet intersection = new HashSet(m_hashTargetAssocs.values());
      intersection.retainAll(targets);
      return intersection.isEmpty();
   }

   public boolean hasTargetAssocs()
   {
      return (!m_hashTargetAssocs.isEmpty());
   }

   /**
    * Returns null for an unknown id; the value is a target key only after storeAssocsByTargetKeys.
    */
   public Vector getAssocTarget(String assocId)
   {
      return (Vector) m_hashTargetAssocs.get(assocId);
   }

   /**
    * An unparseable override gives a null date and a warning, clearing any date set earlier.
    */
   private void setCollectionTimestamp(String strPropName, String strPropValue)
   {
      if (strPropName.equals(CCR_COLLECTION_TIMESTAMP_OVERRIDE))
      {
         m_dateCollection = XMLUploadWriter.parseCollectionDate(strPropValue);
         if (m_dateCollection == null && m_log.isEnabledFor(Logger.WARN))
         {
            String[] msgArgs =
            {
                  m_strTargetName, m_strTargetType, strPropValue
            };
            m_log.warn(TargetsMsgID.INVALID_COLLECTION_TS_OVERRIDE, msgArgs);
         }
      }
   }

   /**
    * Returns the same field as getCollectionTimestampOverride.
    */
   public Date getCollectionTimestamp()
   {
      return m_dateCollection;
   }

   public final String getTargetName()
   {
      return m_strTargetName;
   }

   public final String getTargetType()
   {
      return m_strTargetType;
   }

   public String getDisplayName()
   {
      return m_strDisplayName;
   }
   
   public final String getTargetHost()
   {
      return m_hostName;
   }

   public final String getTargetHome()
   {
      return m_oracleHome;
   }

   public final String getConfigHome()
   {
      return m_configHome;
   }

   public final String getFullPath()
   {
      return m_fullPath;
   }

   public boolean isProxyTarget()
   {
      return m_isProxyTarget;
   }

   /**
    * The key order is host, home, type, name; getTargetType(Vector) depends on the type sitting at
    * index 2.
    */
   public Vector getTargetKey()
   {
      return getTargetKey(getTargetHost(), getTargetHome(), getTargetType(), getTargetName());
   }

   public static Vector getTargetKey(String targetHost, String targetHome, String targetType,
         String targetName)
   {
      Vector target = new Vector(4);
      target.addElement(targetHost);
      target.addElement(targetHome);
      target.addElement(targetType);
      target.addElement(targetName);

      return target;
   }

   public static String getTargetType(Vector target)
   {
      return (String) target.get(2);
   }

   /**
    * Instance properties take precedence over m_env; a name found in neither returns null and is
    * logged at debug level.
    */
   public String getTargetProperty(String strTargetPropName)
   {
      TargetProperty prop = (TargetProperty) m_hashProperties.get(strTargetPropName);
      if (prop == null)
      {
         String strTargetPropValue = (String) m_env.get(strTargetPropName);

         if (strTargetPropValue == null)
         {
            if (m_log.isEnabledFor(Logger.DEBUG))
            {
               m_log.debug("Instance Property (" + strTargetPropName + ") not found for target ("
                     + getTargetName() + "," + getTargetType() + ")");
            }

         }
         return strTargetPropValue;
      }
      else
      {
         return prop.getValue();
      }
   }

   /**
    * Lists every instance property with its value and its encrypted and dynamic flags, in the
    * map's iteration order.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();
      buffer.append("Target (name,value) = ");
      buffer.append(m_strTargetName);
      buffer.append(", ");
      buffer.append(m_strTargetType);
      buffer.append("\n");
      for (Iterator iter = m_hashProperties.keySet().iterator(); iter.hasNext();)
      {
         buffer.append("\t\t");
         TargetProperty tgtProp = (TargetProperty) m_hashProperties.get(iter.next());
         buffer.append("Name = ");
         buffer.append(tgtProp.getName());
         buffer.append(", Value = ");
         buffer.append(tgtProp.getValue());
         buffer.append(", Encrypted = ");
         buffer.append(tgtProp.isEncrypted());
         buffer.append(", isDynamic = ");
         buffer.append(tgtProp.isDynamic());
         buffer.append("\n");

      }
      return buffer.toString();
   }

   /**
    * Fails fast while no GUID exists, that is, outside GC mode until setGUID or
    * generateGUIDForImport is called.
    */
   public String getGUID()
   {
      if (m_strGUID != null)
      {
         return m_strGUID;
      }
      else
      {
         throw new RuntimeException("Target is not fully instatiated!");
      }
   }

   /**
    * Uses the collector's supported region rather than any per-target value.
    */
   private void setTimeZone()
   {
      Timezone tz = Timezone.getInstance();
      m_strTimeZone = tz.getSupportedRegion();
   }

   public String getTimeZone()
   {
      return m_strTimeZone;
   }

   public boolean isDisabled()
   {
      return m_bDisabled;
   }

   public void disable(boolean disabled)
   {
      m_bDisabled = disabled;
   }

   /**
    * Writes an empty Target element carrying only the attributes from getAttributesStr, followed
    * by the platform line separator.
    */
   public String toXML()
   {
      // build the Target XML.
      StringBuffer sbXML = new StringBuffer();
      sbXML.append("<").append(TARGET).append(" ");
      sbXML.append(getAttributesStr());
      sbXML.append(">");

      sbXML.append(XMLOps.getEndTag(TARGET));
      sbXML.append(System.getProperty("line.separator"));

      return sbXML.toString();
   }

   /**
    * Private support method for method toXML(). This method is responsible for obtaining the
    * Target attribute key-value pairs from the Target object.
    *
    * @return A String containing the attribute key-value pairs.
    */
   private String getAttributesStr()
   {
      Boolean onHost = new Boolean(m_bOnHost);//for NO_EMD_URL attribute
      Boolean disabled = new Boolean(m_bDisabled);
      StringBuffer buffer = new StringBuffer();

      buffer.append(XMLOps.makeNVPair(ATTR_NAME, m_strTargetName));
      buffer.append(XMLOps.makeNVPair(ATTR_TYPE, m_strTargetType));
      // ON_HOST is written from the lowercased host name, so it may differ in case from the value
      // read in.
      if (m_isProxyTarget)
         buffer.append(XMLOps.makeNVPair(ATTR_ON_HOST, m_hostName));
      buffer.append(XMLOps.makeNVPair(ATTR_DISABLED, disabled.toString()));
      if (m_bOnHost)
         buffer.append(XMLOps.makeNVPair(ATTR_NO_EMD_URL, onHost.toString()));
      return (buffer.toString().trim());
   }

   /**
    * Concatenates the XML of each instance property except the GUID.
    */
   private String getPropertyElmtsStr()
   {
      Set targetPropKeySet = m_hashProperties.keySet();
      StringBuffer buffer = new StringBuffer();
   
      for (Iterator iter = targetPropKeySet.iterator(); iter.hasNext();)
      {
         String key = (String) iter.next();
         if (key.equals(Target.GUID_PROP))
            continue;
         TargetProperty targetProp = (TargetProperty) m_hashProperties.get(key);
         buffer.append(targetProp.toXML().toString());
      }
      return buffer.toString();
   }


   /**
    * Two targets are equal when their name, type, display name, ON_HOST value, time zone, version
    * and both flags match and their property and environment maps hold equal entries; GUID, homes
    * and associations are not compared.
    */
   public boolean equals(Target targetToComp)
   {
       boolean isEqual=false;

      if (targetToComp == null) return isEqual;
      if (targetToComp == this) 
    	  isEqual=true;
      else if (m_strTargetName.equals(targetToComp.m_strTargetName) 
                   && m_strTargetType.equals(targetToComp.m_strTargetType)
                   && m_strDisplayName.equals(targetToComp.m_strDisplayName)
                   && m_strOnHost.equals(targetToComp.m_strOnHost)
                   && (m_strTimeZone == null ? targetToComp.m_strTimeZone == null
                         : m_strTimeZone.equals(targetToComp.m_strTimeZone))
                   && m_strVersion.equals(targetToComp.m_strVersion)
                   && m_bDisabled == targetToComp.m_bDisabled
                   && m_bOnHost == targetToComp.m_bOnHost)
      {
         Set hashSet1 = m_hashProperties.keySet();
         Set hashSet2 = targetToComp.m_hashProperties.keySet();

         isEqual=true;
         Iterator itr = hashSet1.iterator();
         // Equal sizes plus a match for each of this side's keys means both maps hold the same
         // keys.
         if (hashSet1.size()!=hashSet2.size())
             isEqual=false;

         while (itr.hasNext() && isEqual) {
             Object key = itr.next();
             TargetProperty obj1 = (TargetProperty) m_hashProperties.get(key);
             TargetProperty obj2 = (TargetProperty) targetToComp.m_hashProperties.get(key);
             isEqual = obj1.equals(obj2);
         }
         
         if (isEqual)
         {
           Set envSet = m_env.keySet();
           Set otherSet= targetToComp.m_env.keySet();
   
           itr = envSet.iterator();
           if (envSet.size()!=otherSet.size())
        	   isEqual=false;
           while (itr.hasNext() && isEqual) {
              Object key = itr.next();
              String val = (String)m_env.get(key);
              isEqual = val.equals((String)targetToComp.m_env.get(key));
           }
         }
      }
    return isEqual;  
   }

   /**
    * Evaluates each element against this target in list order; every element must be a
    * DynamicProperties, and an exception from one stops the rest.
    */
   public void evaluateDynProps(Vector slicedProps) throws SAXException
   {
      for (int i = 0; i < slicedProps.size(); i++)
      {
         // call the evaluate method for all target sliced prop.
         ((DynamicProperties) slicedProps.get(i)).evaluate(this);
      }
   }
   
    /**
     * True only when a non-empty ON_HOST value was given, independent of the collector-mode
     * IS_REMOTE property.
     */
    public boolean isRemote()
    {
     if (m_strOnHost != null && m_strOnHost.length() > 0)
        return true;
     else
        return false;
    }
}
