package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * An instance of this class represents an OCM metric.  The metric
 * can be for either a host or an Oracle home target.
 */
class GcMetric {
   private           HarvesterOCMMetricMD m_ocmMMd            = null;
   private           String               m_targetName        = null;
   private           String               m_harvesterTargetType = null;
   private           String               m_harvesterSnapshotType = null;
   private           String               m_collectionName    = null;
   private           String               m_homePath          = null;

   static Class gcMetricClass;

   /**
    * The logger category is named after this class's fully qualified name; the Class object is
    * looked up once and kept in gcMetricClass.
    */
   private static final Category s_log   = Category.getInstance(
            (gcMetricClass == null ? (gcMetricClass = GcMetric.classForName("oracle.sysman.ccr.gcharvester.GcMetric")) : gcMetricClass).getName());

   // Table row prefetch size, used in metric collect.
   private static final int ROW_PREFETCH_SIZE = 100;


   /**
    * Constructs an instance.
    *
    * @param ocmMMd          HarvesterOCMMetricMD object that describes metric
    * @param targetName      Name of EM target
    * @param targetType      EM target type
    * @param snapshotType    EM snapshot type
    * @param collectionName  OCM collection name to which metric belongs
    * @param homePath        Oracle home path
    */
   GcMetric(HarvesterOCMMetricMD ocmMMd, String targetName,
            String targetType, String snapshotType, String collectionName,
            String homePath) {
      m_ocmMMd            = ocmMMd;
      m_targetName        = targetName;
      m_harvesterTargetType = targetType;
      m_harvesterSnapshotType = snapshotType;
      m_collectionName    = collectionName;
      m_homePath          = homePath;
   }


   /**
    * Collects the data for this metric from the database
    *
    * @param conn     Database connection to use for collection
    *
    * @return         MetricResult object containing the collected data
    *
    * @throws HarvesterException if unable to collect metric
    */
   MetricResult collect(Connection conn) throws HarvesterException {
      MetricResult result = new MetricResult();

      // For an Oracle home target, the host configuration snapshot type
      // and the home path are used
      String emTargetType   = m_harvesterTargetType;
      String emSnapshotType = m_harvesterSnapshotType;
      // An Oracle home's data sits under the host configuration snapshot, so for that target type
      // the home path takes the place of the target type in the binds.
      if ((HarvesterSnapshotMD.OH_TARGET_TYPE).equals(m_harvesterTargetType)) {
         emTargetType   = m_homePath;
         emSnapshotType = HarvesterSnapshotMD.HOST_EM_SNAPSHOT_TYPE;
      }

      OraclePreparedStatement stmt = null;
      OracleResultSet         rs   = null;

      try {
         stmt = (OraclePreparedStatement)((OracleConnection)conn).prepareStatement(
                               m_ocmMMd.getEmToOcmQuery());
         // Fetches up to ROW_PREFETCH_SIZE rows per round trip to the database.
         stmt.setRowPrefetch(ROW_PREFETCH_SIZE);

         // Binds are set by position, so their order must match the order of the placeholders in
         // the generated query.
         int tnp = 1;
         stmt.setString(tnp++, m_targetName);

         // TN_ST_TTHP expects target name, snapshot type, then target type or home path; any other
         // layout gets target name, then target type or home path.
         if (m_ocmMMd.getEmToOcmQueryParamLayout() ==
                                   HarvesterOCMMetricMD.ParameterLayout.TN_ST_TTHP) {
            stmt.setString(tnp++, emSnapshotType);
            stmt.setString(tnp++, emTargetType);
         }
         else {
            stmt.setString(tnp++, emTargetType);
         }

         int columns = m_ocmMMd.getOcmColumnCount();
         int cols    = columns;
         int rsCol   = 0;

         rs = (OracleResultSet) stmt.executeQuery();
         if (null != rs) {
            while(rs.next()) {
               ValueRow vRow = result.addValueRow();

               for (int i = 0 ; i < cols ; i++) {
                  // JDBC columns start at 1, so value slot i reads result column i+1.
                  rsCol   = i+1;
                  vRow.setValue(i,
                                rs.getString(rsCol));
               }
            }
         }
      }
      catch (SQLException se) {
         // The message carries the bound values and the SQL text so that the failed query can be
         // rerun by hand.
         String msg = "collect failed for  target / " +
                  "EM snapshot type / targetTypeOrHomePath / sql = " +
                  m_targetName + " / " +
                  emSnapshotType + " / " +
                  emTargetType+ " / " +
                  m_ocmMMd.getEmToOcmQuery() + " :" + se.getMessage();
         s_log.error(
                  HarvesterException.HARVESTER_LOGGING_PREFIX +
                  msg);
         throw new HarvesterException(msg, se);
      }
      finally {
         // Runs on success and on failure, so the statement and result set are closed either way.
         JDBCUtil.close(stmt,
                        rs);
      }

      return result;
   }


   /**
    * Wraps the checked ClassNotFoundException in an Error so it can be used in a static field
    * initializer.
    */
   static Class classForName(String className) {
     try {
       return Class.forName(className);
     } catch(ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
     }
   }

}
