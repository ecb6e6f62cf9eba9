package oracle.sysman.ccr.gcharvester;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sql.RAW;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * An instance of this class encapsulates EM snapshot-handling functionality
 * for the harvester.  The snapshot can be for either a host or an Oracle
 * home target.
 */
class GcSnapshot {
   private Connection m_connection        = null;
   private String     m_targetName        = null;
   private String     m_targetType        = null;
   private String     m_snapshotType      = null;
   private String     m_homePath          = null;
   private RAW        m_snapshotGuid      = null;
   private Timestamp  m_startTimestamp    = null;
   private boolean    m_targetExists      = true;
   // Time zone of the target
   private           String     m_emTargetTimezone            = null;

   static Class gcSnapshotClass;

   /**
    * The logger category is named after this class's fully qualified name; the Class object is
    * looked up once and kept in gcSnapshotClass.
    */
   private static final Category s_log  = Category.getInstance(
            (gcSnapshotClass == null ? (gcSnapshotClass = GcSnapshot.classForName("oracle.sysman.ccr.gcharvester.GcSnapshot")) : gcSnapshotClass).getName());


   /**
    * Constructs an instance.
    *
    * @param colInfo  Collection information object for this snapshot
    *
    * @throws HarvesterException if there is a problem getting current
    *                 EM snapshot guid for collection
    */
   GcSnapshot(GcCollectionInfo colInfo) throws HarvesterException {
      m_connection      = colInfo.getConnection();
      m_targetName      = colInfo.getTargetName();
      m_targetType      = colInfo.getTargetType();
      m_snapshotType    = colInfo.getSnapshotType();
      m_homePath        = colInfo.getHomePath();
      // Time zone of the target
      m_emTargetTimezone = colInfo.getTargetTimezone();

      // A null guid means there is no current snapshot, so the target is treated as not existing
      // from the start.
      m_snapshotGuid    = getCurrentSnapshotGuid();

      if (null == m_snapshotGuid) {
         m_targetExists = false;
      }
   }


   /**
    * Identifies whether the collection's EM snapshot has
    * changed, meaning that data has not been collected for the
    * most recent snapshot.
    *
    * @return  true if the collection's EM snapshot has changed,
    * meaning that data has not been collected for the most recent
    * snapshot.  If true is returned, the internal snapshot guid
    * is also updated.
    *
    * @throws HarvesterException if there is a problem
    *                                getting current EM snapshot guid
    */
   boolean snapshotChanged() throws HarvesterException {
      boolean changed = false;
      RAW snapshotGuid = getCurrentSnapshotGuid();

      // A vanished current snapshot counts as a change and marks the target as gone. The stored
      // guid keeps its last value.
      if (null == snapshotGuid) {
         m_targetExists = false;
         changed = true;
      }
      else {
         changed = !m_snapshotGuid.equals(snapshotGuid);
         if (changed) {
            m_snapshotGuid = snapshotGuid;
         }
      }

      return changed;
   }


   /**
    * Identifies whether the target exists.
    *
    * @param verifyTargetsHome  Flag that tells of whether the target Oracle
    *                           home should be verified as well
    *
    * @return  true if the target exists (and in the case of an Oracle home
    *          target, still has the current home), or false if it does not.
    *
    * @throws HarvesterException if there is a problem
    * determining target existence
    */
   boolean targetExists(boolean verifyTargetsHome) throws HarvesterException {
      boolean targetExists = m_targetExists;

      if (targetExists && verifyTargetsHome) {
         // Verify Oracle target still has the same home
         String sql = "SELECT 1" +
         " FROM mgmt_ecm_snapshot s, mgmt_inv_container c" +
         " WHERE s.snapshot_guid = :sg AND s.is_current = 'Y'" +
         " AND c.snapshot_guid = s.snapshot_guid AND c.container_location = :hp";

         ArrayList params = new ArrayList(1);
         // The values bind in the order :sg, :hp.
         params.add(new Object[] {m_snapshotGuid, m_homePath});

         ArrayList outParams = null;
         int[] outBindTypes =  new int[1];
         int[] outBindLengths =  new int[1];

         outBindTypes[0] = 2;

         try {
            outParams = TrackUtilities.executePreparedStatement(
               (OracleConnection)m_connection,
               sql, new int[] {5, 1},
               params, outBindTypes, outBindLengths, false);
         }
         catch (Exception ex) {
            String msg = "Home existence check failed for target / type / path = " +
                     m_targetName + " / " +
                     m_targetType + " / " +
                     m_homePath +
                     " : " + ex.getMessage();
            s_log.error(HarvesterException.HARVESTER_LOGGING_PREFIX +
                     msg);

            throw new HarvesterException(msg, ex);
         }

         // A null result is taken to mean that no row matched, so the home is no longer in the
         // current snapshot.
         if (null == outParams) {
            targetExists = false;
         }
      }
      return targetExists;
   }


   /**
    * Gets the snapshot start timestamp.
    *
    * @return  Snapshot start timestamp
    */
   Timestamp getStartTimestamp() {
      return m_startTimestamp;
   }


   /**
    * Gets the current EM snapshot guid for the collection's
    * target and snapshot type, and records the snapshot start timestamp.
    *
    * @return   Current snapshot GUID, or null if there is no current snapshot
    *
    * @throws HarvesterException if there is a problem getting the current
    *                                snapshot GUID
    */
   private RAW getCurrentSnapshotGuid() throws HarvesterException {
      RAW snapshotGuid = null;
      String snapshotTable;

      // Host and Oracle home snapshots are kept in mgmt_ecm_snapshot
      if (!HarvesterSnapshotMD.HOST_EM_TARGET_TYPE.equals(m_targetType) &&
          !HarvesterSnapshotMD.OH_TARGET_TYPE.equals(m_targetType)) {
         snapshotTable = "mgmt_ecm_gen_snapshot";
      }
      else {
         snapshotTable = "mgmt_ecm_snapshot";
      }

      // The time zone for the start timestamp goes between head and tail
      String sqlHead =
         "SELECT snapshot_guid, " +
         "(TO_CHAR(" +
         "   NVL(FROM_TZ(CAST(s.start_timestamp AS TIMESTAMP), dbtimezone)" +
         "        AT TIME ZONE '";

      String sqlTail =
         "'," +
         "         s.start_timestamp)," +
         "    'YYYY-MM-DD HH24:MI:SS'))" +
         "    FROM " + snapshotTable + " s" +
         "  WHERE s.is_current = 'Y'" +
         "  AND s.target_name    = :tn" +
         "  AND s.target_type    = :tt" +
         "  AND s.snapshot_type  = :st";

      ArrayList params = new ArrayList(1);
      String tType     = m_targetType;
      String sType     = m_snapshotType;

      // An Oracle home has no snapshot of its own here, so the lookup uses the host's
      // configuration snapshot under the same target name.
      if ((HarvesterSnapshotMD.OH_TARGET_TYPE).equals(m_targetType)) {
         tType = HarvesterSnapshotMD.HOST_EM_TARGET_TYPE;
         sType = HarvesterSnapshotMD.HOST_EM_SNAPSHOT_TYPE;
      }

      // A single bind set, in placeholder order :tn, :tt, :st.
      params.add(new Object[] {m_targetName, tType, sType});

      ArrayList outParams = null;
      int[] bindTypes =  new int[] {1, 1, 1};
      int[] outBindTypes =  new int[] {5, 4};
      int[] outBindLengths =  new int[] {16, 0};

      // Quotes are doubled because the time zone sits inside a SQL string literal
      String timezone = (null == m_emTargetTimezone) ?
                           null : m_emTargetTimezone.replace("'", "''");

      try {
         outParams = TrackUtilities.executePreparedStatement(
            (OracleConnection)m_connection,
            sqlHead + timezone + sqlTail, bindTypes, params, outBindTypes, outBindLengths, false);
      }
      catch (Exception ex) {
         // Any failure of the first attempt, such as a zone name the database rejects, is logged
         // only at debug level. The query is then retried with GMT.
         if (s_log.isDebugEnabled()) {
            String msg = "First get of current snapshot guid failed for target / type = " +
                     m_targetName + " / " +
                     m_targetType +
                     " : " + ex.getMessage();
            s_log.debug(HarvesterException.HARVESTER_LOGGING_PREFIX +
                     msg);
         }

         // Retry with the start timestamp in GMT
         try {
            outParams = TrackUtilities.executePreparedStatement(
               (OracleConnection)m_connection,
               sqlHead + "GMT" + sqlTail, bindTypes, params, outBindTypes, outBindLengths, false);
         }
         catch (Exception ex2) {
            String msg = "Getting current snapshot guid failed for target / type = " +
                     m_targetName + " / " +
                     m_targetType +
                     " : " + ex2.getMessage();
            s_log.error(HarvesterException.HARVESTER_LOGGING_PREFIX +
                     msg);

            throw new HarvesterException(msg, ex2);
         }
      }

      if (null != outParams) {
         Object[] outData = (Object[])outParams.get(0);
         snapshotGuid    = (RAW)outData[0];
         m_startTimestamp = (Timestamp)outData[1];
      }

      return snapshotGuid;
   }


   static Class classForName(String className) {
     try {
       return Class.forName(className);
     } catch(ClassNotFoundException e) {
       throw new NoClassDefFoundError(e.getMessage());
     }
   }

}
