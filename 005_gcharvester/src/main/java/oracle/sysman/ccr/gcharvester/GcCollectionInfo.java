/*
 * Gathers what is needed to harvest one EM target into OCM: the EM target's name, type, timezone,
 * host and home, the OCM type and snapshot type, and the metric descriptions. From these the
 * constructor builds the OCM Target object. Unless an OCM target name is passed in, the
 * constructor derives one, by a repository query for oracle_home, oracle_database, rac_database
 * and oracle_ias targets and from the EM name otherwise. If the resulting Target's timezone is not
 * recognized, the Target is rebuilt under GMT. GcCollectionMgr reads the values through the
 * getters and shares the lastOhMetricIsEmpty flag with this object during a collection.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

class GcCollectionInfo
{
  /**
   * Package-visible start of the message the constructor throws when the OCM target name comes out
   * null or empty; the EM target, harvester target type and snapshot type are appended to it.
   */
  static final String OCM_TARGET_NAME_IS_NULL = "Could not determine OCM target name";

  private static final String GCH_LOG_PRIFIX = "GC OCM Harvester: ";

  /**
   * Used for every lookup query in this class and handed to GcMetric.collect by GcCollectionMgr;
   * the queries cast it to OracleConnection, so it must be an Oracle JDBC connection.
   */
  private Connection m_connection = null;

  /**
   * EM-side identity of the target; for host and oracle_home types the constructor rewrites the
   * timezone, and for host also the home path, instead of keeping the values passed.
   */
  private String m_emTargetName = null;
  private String m_emDisplayTargetName = null;
  private String m_harvesterTargetType = null;
  private String m_harvesterSnapshotType = null;
  private String m_emTargetTimezone = null;
  private String m_emHostName = null;
  private String m_emHomePath = null;

  /**
   * OCM-side identity; the name is either passed in or derived in the constructor, and it is the
   * name given to m_ocmTarget.
   */
  private String m_ocmTargetName = null;
  private String m_ocmTargetType = null;
  private String m_ocmSnapshotType = null;
  /**
   * GcCollectionMgr casts each element to HarvesterOCMMetricMD and collects them in list order.
   */
  private ArrayList m_ocmMetricInfos = null;  

  /**
   * Written by GcCollectionMgr after collecting the last metric of an oracle_home target and then
   * passed to GcSnapshot.targetExists; false until first written.
   */
  private boolean m_lastOhMetricIsEmpty = false;

  /**
   * Built by the constructor; replaced by the Target of a GMT-based copy when the first one
   * reports no timezone.
   */
  private Target m_ocmTarget = null;
  
  private final static Category s_log = Category.getInstance(GcCollectionInfo.class.getName());
  
  /**
   * @param connection
   * @param emTargetName
   * @param emDisplayTargetName
   * @param harvesterTargetType
   * @param harvesterSnapshotType
   * @param emTargetTimezone
   * @param emHostName
   * @param emHomePath
   * @param ocmTargetType
   * @param ocmSnapshotType
   * @param ocmMetricInfos
   * @throws HarvesterException
   */
  GcCollectionInfo(Connection      connection,
                   String          emTargetName,
                   String          emDisplayTargetName,
                   String          harvesterTargetType,
                   String          harvesterSnapshotType,
                   String          emTargetTimezone,
                   String          emHostName,
                   String          emHomePath,
                   String          ocmTargetType,
                   String          ocmSnapshotType,
                   ArrayList       ocmMetricInfos) throws HarvesterException
  {
    // Delegates with a null OCM target name, so the full constructor derives the name from the
    // harvester target type.
    this (connection,
          emTargetName,
          emDisplayTargetName,
          harvesterTargetType,
          harvesterSnapshotType,
          emTargetTimezone,
          emHostName,
          emHomePath,
          ocmTargetType,
          ocmSnapshotType,
          ocmMetricInfos,
          null); // ocmTargetName
  }
  
  /**
   * @param connection
   * @param emTargetName
   * @param emDisplayTargetName
   * @param harvesterTargetType
   * @param harvesterSnapshotType
   * @param emTargetTimezone
   * @param emHostName
   * @param emHomePath
   * @param ocmTargetType
   * @param ocmSnapshotType
   * @param ocmMetricInfos
   * @param ocmTargetName
   * @throws HarvesterException
   */
  GcCollectionInfo(Connection      connection,
                   String          emTargetName,
                   String          emDisplayTargetName,
                   String          harvesterTargetType,
                   String          harvesterSnapshotType,
                   String          emTargetTimezone,
                   String          emHostName,
                   String          emHomePath,
                   String          ocmTargetType,
                   String          ocmSnapshotType,
                   ArrayList       ocmMetricInfos,
                   String          ocmTargetName) throws HarvesterException
  {
    m_connection = connection;
    m_emTargetName = emTargetName;
    m_emDisplayTargetName = emDisplayTargetName;
    m_harvesterTargetType = harvesterTargetType;
    m_harvesterSnapshotType = harvesterSnapshotType;

    // host and oracle_home targets always use GMT
    if ("host".equals(m_harvesterTargetType) || "oracle_home".equals(m_harvesterTargetType))
    {
      m_emTargetTimezone = "GMT";
      if ("host".equals(m_harvesterTargetType))
      {
        // For host targets the passed home path is dropped and N/A is stored instead, which is
        // also what the Target receives as its home.
        m_emHomePath = "N/A";
      }
      else
      {
        m_emHomePath = emHomePath;
      }
    }
    else
    {
      m_emTargetTimezone = emTargetTimezone;
      m_emHomePath = emHomePath;
    }

    m_emHostName = emHostName;
    m_ocmTargetName = ocmTargetName;
    m_ocmTargetType = ocmTargetType;
    m_ocmSnapshotType = ocmSnapshotType;
    m_ocmMetricInfos = ocmMetricInfos;

    try
    {
      // A name supplied by the caller, as in the GMT retry below, skips all lookup queries.
      if (null == m_ocmTargetName)
      {
        // Need to determine OCM target name based on target type
        if ("oracle_home".equals(m_harvesterTargetType))
        {
          m_ocmTargetName = getHomeName();
        }
        else if ("oracle_database".equals(m_harvesterTargetType))
        {
          m_ocmTargetName = getDbName();
        }
        else if ("rac_database".equals(m_harvesterTargetType))
        {
          // Slots hold DBName, DBDomain, DataGuardStatus and ClusterName in that order; a null
          // array leaves the name null, which fails the check below.
          String[] racDbPropertyValues = getRacDbPropertyValues();
          if (null != racDbPropertyValues)
          {
            // The name is DBName, then .DBDomain when the domain is non-empty, then _ClusterName
            // when the Data Guard status is not blank and not Primary. For example, sales, corp,
            // Physical Standby and clu1 give sales.corp_clu1, while status Primary gives
            // sales.corp.
            m_ocmTargetName = racDbPropertyValues[0];
            if ((null != racDbPropertyValues[1]) && !"".equals(racDbPropertyValues[1]))
            {
              m_ocmTargetName = m_ocmTargetName + "." + racDbPropertyValues[1];
            }
            // Because of the trim test, a status made only of spaces counts as not standby.
            boolean isStandby = ((null != racDbPropertyValues[2]) &&
                                 !"".equals(racDbPropertyValues[2]) &&
                                 !"".equals(racDbPropertyValues[2].trim()) &&
                                 !"Primary".equals(racDbPropertyValues[2]));
            if (isStandby)
            {
              m_ocmTargetName = m_ocmTargetName + "_" + racDbPropertyValues[3];
            }
          }
        }
        else if ("oracle_ias".equals(m_harvesterTargetType))
        {
          m_ocmTargetName = getIasName();
        }
        else
        {
          // All other harvester target types use the EM target name
          m_ocmTargetName = m_emTargetName;
        }
      }

      // Catches both a lookup that found nothing and a name that is an empty string.
      if (null == m_ocmTargetName || "".equals(m_ocmTargetName))
      {
        final String errorMessage = OCM_TARGET_NAME_IS_NULL + " for EM target / harvester target type / harvester snapshot type = " +
          m_emTargetName + " / " + m_harvesterTargetType + " / " + m_harvesterSnapshotType;
        throw new HarvesterException(errorMessage);
      }

      // Now create the OCM Target
      m_ocmTarget = new Target(m_ocmTargetName,
                               m_ocmTargetType,
                               false,
 
                               m_emDisplayTargetName,
                               false,
                               m_emHostName,
                               m_emHomePath,
                               null,
                               true,
                               m_emHostName,
                               m_emTargetTimezone,
                               TargetMetadataManager.getTargetMetadata(m_ocmTargetType).getMetadataVersion());
     }
     catch (HarvesterException he)
     {
       // Rethrown as is, so the missing-name message is not wrapped or logged a second time by the
       // catch below.
       throw he;
     }
     catch (Throwable t)
     {
       // Any other failure, such as a query or metadata lookup error, is logged with its stack
       // trace and wrapped.
       final String message = "Failed creating Target object for " + m_emTargetName + " :" + t.getMessage();
       s_log.error(GCH_LOG_PRIFIX + message, t);
       throw new HarvesterException(message, t);
     }

    if (null == m_ocmTarget.getTimeZone())
    {
      // a null timezone on the Target object means the timezone does not
      // correspond to a java timezone; we log an error and then retry
      // creating the Target object using GMT
      final String targetTzStr = getTargetTimezone();
      // For host and oracle_home the timezone is already GMT, so a null timezone there ends in an
      // exception instead of a retry. The same rule inside the retry stops the recursion after one
      // extra level.
      final boolean targetIsGMT = "GMT".equals(getTargetTimezone());
      final String message = "Timezone " + targetTzStr + " not supported when creating Target object for " + getTargetName() +
        (targetIsGMT ? "" : "; trying to use GMT...");
      s_log.error(GCH_LOG_PRIFIX + message);
      if (targetIsGMT)
      {
        throw new HarvesterException(message);
      }
      else
      {
        if (s_log.isDebugEnabled())
        {
          final String debugMessage = "Retrying Target object creation using GMT timezone for " + m_emTargetName;
          s_log.debug(GCH_LOG_PRIFIX + debugMessage);
        }
        // The copy receives the already-derived OCM name, so no query is repeated. Only the copy's
        // Target is kept, so this object's m_emTargetTimezone keeps the original value while
        // m_ocmTarget uses GMT.
        m_ocmTarget = new GcCollectionInfo(m_connection,
                                           m_emTargetName,
                                           m_emDisplayTargetName,
                                           m_harvesterTargetType,
                                           m_harvesterSnapshotType,
                                           "GMT",
                                           m_emHostName,
                                           m_emHomePath,
                                           m_ocmTargetType,
                                           m_ocmSnapshotType,
                                           m_ocmMetricInfos,
                                           m_ocmTargetName).getOcmTarget();
      }
    }
  }

  Connection getConnection()
  {
    return m_connection;
  }

  /**
   * EM target name; also used as the target label in log and error messages.
   */
  String getTargetName()
  {
    return m_emTargetName;
  }

  String getDisplayTargetName()
  {
    return m_emDisplayTargetName;
  }

  String getTargetType()
  {
    return m_harvesterTargetType;
  }

  String getSnapshotType()
  {
    return m_harvesterSnapshotType;
  }

  /**
   * GMT for host and oracle_home targets, whatever value was passed.
   */
  String getTargetTimezone()
  {
    return m_emTargetTimezone;
  }

  String getHostName()
  {
    return m_emHostName;
  }

  /**
   * N/A for host targets.
   */
  String getHomePath()
  {
    return m_emHomePath;
  }

  /**
   * Not null or empty once construction has succeeded.
   */
  String getOcmTargetName()
  {
    return m_ocmTargetName;
  }

  String getOcmTargetType()
  {
    return m_ocmTargetType;
  }

  String getOcmSnapshotType()
  {
    return m_ocmSnapshotType;
  }

  ArrayList getOcmMetricInfos()
  {
    return m_ocmMetricInfos;
  }

  Target getOcmTarget()
  {
    return m_ocmTarget;
  }

  /**
   * Called by GcCollectionMgr.collectConfigMetricData only for oracle_home targets, when the last
   * metric in the list has been collected.
   */
  void setLastOhMetricIsEmpty(boolean lastOhMetricIsEmpty)
  {
    m_lastOhMetricIsEmpty = lastOhMetricIsEmpty;
  }

  boolean getLastOhMetricIsEmpty()
  {
    return m_lastOhMetricIsEmpty;
  }

  /**
   * Returns the name of the inventory container at this target's home path. The container is read
   * from the current host_configuration snapshot of the host whose name equals the EM target name.
   * Returns null when the query result is null.
   */
  private String getHomeName() throws HarvesterException
  {
    String homeName = null;

    final String HOME_NAME_QUERY =
      "SELECT c.container_name " +
      "FROM   mgmt_ecm_snapshot s, mgmt_inv_container c " +
      "WHERE  s.target_name = :tn " +
      "AND    s.target_type = 'host' " +
      "AND    s.snapshot_type = 'host_configuration' " +
      "AND    s.is_current = 'Y' " + // assume only one current snapshot; otherwise name conflict...
      "AND    c.snapshot_guid = s.snapshot_guid " +
      "AND    c.container_location = :hp";
    // One bind row holding both values in the order of :tn and :hp, which matches the two CHAR
    // bind types passed below.
    ArrayList bindValues = new ArrayList(1);
    Object[] queryParams = {m_emTargetName, m_emHomePath};
    bindValues.add(queryParams);

    // result column types
    int[] paramTypes = {Types.CHAR};
    // result column sizes
    int[] paramSizes = {64};

    ArrayList queryResult = null;
    try
    {
      // The first int array gives one type per bind placeholder, and the result type and size
      // describe the single returned column, up to 64 characters. A failure is logged without a
      // stack trace and wrapped, and the constructor passes it up unchanged.
      queryResult = TrackUtilities.executePreparedStatement((OracleConnection) m_connection,
                                                            HOME_NAME_QUERY,
                                                            new int[] {Types.CHAR, Types.CHAR},
                                                            bindValues,
                                                            paramTypes,
                                                            paramSizes,
                                                            false);
    }
    catch (Throwable t)
    {
      final String message = "Getting home name failed: " + t.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message);
      throw new HarvesterException(message, t);
    }

    if (null != queryResult)
    {
      // Only the first column of the first row is used; any further rows are ignored.
      homeName = (String) ((Object[]) queryResult.get(0))[0];
    }

    return homeName;
  }

  /**
   * Reads the INSTANCE property DBName of the oracle_database target that has the EM target name,
   * as a column of up to 1024 characters. Returns null when the query result is null, and
   * otherwise returns the first row's value.
   */
  private String getDbName() throws HarvesterException
  {
    String dbName = null;

    final String DB_NAME_QUERY =
      "SELECT p.property_value " +
      "FROM   mgmt_target_properties p, mgmt_targets t " +
      "WHERE  t.target_name = :tn " +
      "AND    t.target_type = 'oracle_database' " +
      "AND    t.target_guid = p.target_guid " +
      "AND    p.property_name = 'DBName' " +
      "AND    p.property_type = 'INSTANCE'";
    ArrayList bindValues = new ArrayList(1);
    Object[] queryParams = {m_emTargetName};
    bindValues.add(queryParams);

    // result column types
    int[] paramTypes = {Types.CHAR};
    // result column sizes
    int[] paramSizes = {1024};

    ArrayList queryResult = null;
    try
    {
      queryResult = TrackUtilities.executePreparedStatement((OracleConnection) m_connection,
                                                            DB_NAME_QUERY,
                                                            new int[] {Types.CHAR},
                                                            bindValues,
                                                            paramTypes,
                                                            paramSizes,
                                                            false);
    }
    catch (Throwable t)
    {
      final String message = "Getting db name failed: " + t.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message);
      throw new HarvesterException(message, t);
    }

    if (null != queryResult)
    {
      dbName = (String) ((Object[]) queryResult.get(0))[0];
    }

    return dbName;
  }

  /**
   * Fetches four INSTANCE properties of the rac_database target in one query, one name/value row
   * each, and sorts them into a fixed four-slot array so the constructor can read them by
   * position.
   */
  private String[] getRacDbPropertyValues() throws HarvesterException
  {
    String[] props = null;

    final String RAC_DB_PROPERTY_QUERY =
      "SELECT p.property_name, p.property_value " +
      "FROM   mgmt_target_properties p, mgmt_targets t " +
      "WHERE  t.target_name = :tn " +
      "AND    t.target_type = 'rac_database' " +
      "AND    t.target_guid = p.target_guid " +
      "AND    p.property_name IN ('DBName', 'DBDomain', 'DataGuardStatus', 'ClusterName') " +
      "AND    p.property_type = 'INSTANCE'";
    ArrayList bindValues = new ArrayList(1);
    Object[] queryParams = {m_emTargetName};
    bindValues.add(queryParams);

    // result column types
    int[] paramTypes = {Types.CHAR, Types.CHAR};
    // result column sizes
    int[] paramSizes = {64, 1024};

    ArrayList queryResult = null;
    try
    {
      // One bind type for :tn; the two result columns are the property name (up to 64 characters)
      // and its value (up to 1024 characters).
      queryResult = TrackUtilities.executePreparedStatement((OracleConnection) m_connection,
                                                            RAC_DB_PROPERTY_QUERY,
                                                            new int[] {Types.CHAR},
                                                            bindValues,
                                                            paramTypes,
                                                            paramSizes,
                                                            false);
    }
    catch (Throwable t)
    {
      final String message = "Getting rac db properties failed: " + t.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message);
      throw new HarvesterException(message, t);
    }

    if (null != queryResult)
    {
      props = new String[4]; // [0]->DBName, [1]->DBDomain, [2]->DataGuardStatus, [3]->ClusterName
      // A slot stays null when the query did not return that property; a repeated property name
      // keeps the value from the later row, and unknown names are skipped.
      Arrays.fill(props, null);

      for (int i = 0; i < queryResult.size(); i++)
      {
        Object[] o = (Object[]) queryResult.get(i);
        String propName = (String) o[0];
        String propValue = (String) o[1];

        if ("DBName".equals(propName))
        {
          props[0] = propValue;
        }
        else if ("DBDomain".equals(propName))
        {
          props[1] = propValue;
        }
        else if ("DataGuardStatus".equals(propName))
        {
          props[2] = propValue;
        }
        else if ("ClusterName".equals(propName))
        {
          props[3] = propValue;
        }
      }
    }

    return props;
  }

  /**
   * Names oracle_ias targets from their Version property, which is read the same way as DBName in
   * getDbName.
   */
  private String getIasName() throws HarvesterException
  {
    String iasName = null;
    String iasVersion = null;

    final String IAS_VERSION_QUERY =
      "SELECT p.property_value " +
      "FROM   mgmt_target_properties p, mgmt_targets t " +
      "WHERE  t.target_name = :tn " +
      "AND    t.target_type = 'oracle_ias' " +
      "AND    t.target_guid = p.target_guid " +
      "AND    p.property_name = 'Version' " +
      "AND    p.property_type = 'INSTANCE'";
    ArrayList bindValues = new ArrayList(1);
    Object[] queryParams = {m_emTargetName};
    bindValues.add(queryParams);

    // result column types
    int[] paramTypes = {Types.CHAR};
    // result column sizes
    int[] paramSizes = {1024};

    ArrayList queryResult = null;
    try
    {
      queryResult = TrackUtilities.executePreparedStatement((OracleConnection) m_connection,
                                                            IAS_VERSION_QUERY,
                                                            new int[] {Types.CHAR},
                                                            bindValues,
                                                            paramTypes,
                                                            paramSizes,
                                                            false);
    }
    catch (Throwable t)
    {
      final String message = "Getting ias name failed: " + t.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message);
      throw new HarvesterException(message, t);
    }

    if (null != queryResult)
    {
      iasVersion = (String) ((Object[]) queryResult.get(0))[0];
    }
    // 1.0.2.x instances are named after their home path
    if ((null != iasVersion) && !"".equals(iasVersion) &&
        iasVersion.startsWith("1.0.2."))
    {
      iasName = "iASR1_" + m_emHomePath;
    }
    else
    {
      iasName = m_emTargetName;
    }

    return iasName;
  }
}
