/*
 * Turns configuration-change tracking data in an EM repository into OCM data files.
 * performOCMCollections first makes sure OCM is connected and running and syncs harvester
 * metadata. It then calls initOrResyncIfNeeded, which either rebuilds the tracking table
 * mgmt_ocm_upl_metrics or lets history-based and periodic passes mark changed rows.
 * generateDataFiles stages distinct targets with consecutive indexes in mgmt_ocm_upl_metrics_tmp
 * and walks them in batches. For each target it groups tracking rows into snapshots, hands each
 * group to GcCollectionMgr, and clears is_changed flags after a successful write. Resync decisions
 * rely on the static omsOCMUploadResyncNumber, the repository resync_seq_num and a marker file.
 * The staging table is truncated at the end of every run that gets past the state checks.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Holds only static helpers; the single mutable static is omsOCMUploadResyncNumber, which starts
 * at 0 each time the class is loaded and is rewritten on every resync check.
 */
public class HarvesterJobUtils {
  private static final Category s_log =
    Category.getInstance(HarvesterJobUtils.class.getName());

  /**
   * Result status codes returned by performOCMCollections.
   */
  public static interface JobResultStatus {
    /**
     * Returned only after metadata sync, optional marking passes and data-file generation all
     * complete without an exception.
     */
    public static final int SUCCESS = 0;
    /**
     * Returned when HarvesterMetadata.compareVersionVsRepository yields -2; no repository tables
     * are touched in that case.
     */
    public static final int OLD_OMS_VERSION = 1;
    /**
     * Returned when OCM is disconnected and GCConfigureCCR.configCCR fails; the repository is not
     * queried further.
     */
    public static final int OCM_IN_DISCONNECTED_MODE = 2;
    /**
     * Returned when Scheduler reports OCM stopped, checked after any reconfiguration attempt.
     */
    public static final int OCM_IS_STOPPED = 3;
  }

  /** Last known resync sequence number of OCM uploads. */
  private static int omsOCMUploadResyncNumber = 0;

  /** Marker file is used to check whether resync has already been done. */
  private static final String RESYNC_MARKER_FILENAME = "gc_upload_marker";

  /** Repository OCM upload property name for resync sequence number. */
  private static final String RESYNC_SEQ_NUM_PROP_NAME = "resync_seq_num";

  /**
   * Repository OCM upload property name for lower bound for timestamps of
   * ECM history records that should be processed.
   */
  private static final String CHANGES_TS_PROP_NAME = "changes_ts";

  /**
   * Number of EM targets to process in batches (number of targets from which to
   * get changed metrics at once).
   */
  private static final int NUM_OF_TARGET_IN_BATCH = 256;

  /** Number of target level exceptions to ignore. */
  private static final int NUM_OF_TGT_EXCEPTIONS_TO_IGNORE = 10;

  /** Length of the message prefix used to compare target level exception messages. */
  private static final int MSG_PREFIX_LENGTH = 15;

  /**
   * @param conn  OracleConnection
   * @param propName OCM upload property name
   * @param type SQL data type code (1 string, 2 number, 4 timestamp)
   * @param required is property required, or null is ok
   * @return property value
   */
  private static Object getProperty(OracleConnection conn,
    String propName, int type, boolean required) throws HarvesterException {
    Object propValue = null;

    // One bind row carrying the property name as its only parameter, bound with type code 1
    // (string).
    ArrayList bindList = new ArrayList(1);
    Object[] row = new Object[] {propName};
    bindList.add(row);
    
    String sql = null;
    // The type code picks which value column to read and is passed again as the result column
    // type, so the returned object matches that column.
    switch (type) {
    case 1:
      sql = "SELECT str_value FROM mgmt_ocm_upl_props WHERE NAME = ?"; 
      break;
    case 2:
      sql = "SELECT num_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
      break;
    case 4:
      sql = "SELECT ts_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
      break;
    // Any code other than 1, 2 or 4 fails here before a query is issued.
    default:
      String logMsg = "Internal Error: Unsupported type of OCM upload property: " + type;
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg);
    }

    ArrayList propList = null;
    try {
      propList = TrackUtilities.executePreparedStatement(conn,
        sql, new int[] {1}, bindList, new int[] {type},
        new int[]{0}, false);
    }
    catch (Exception e) {
      String logMsg = "Failed to get OCM upload property "  + propName +
        " from EM repository: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg, e);
    }

    // A required property with no row is an error; an optional one falls through and yields null.
    if (required && (propList == null || propList.isEmpty())) {
      String logMsg = "Failed to get OCM upload property from EM repository: property " + propName + " is not found.";
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg);  
    }

    // Only the first column of the first row is used; any further rows with the same name are
    // ignored.
    if (propList != null && !propList.isEmpty())
      propValue = ((Object[])propList.get(0))[0];

    return propValue;
  }

  /**
   * @param conn  OracleConnection
   * @return result of a repository query
   */
  private static int getResyncNumberFromRepository(OracleConnection conn)
    throws HarvesterException {
    // resync_seq_num is required, so a missing row throws before the cast; the cast relies on the
    // numeric column coming back as an Integer.
    return ((Integer)getProperty(conn, RESYNC_SEQ_NUM_PROP_NAME, 
      2, true)).intValue();
  }

  /**
   * @param conn  OracleConnection
   * @return result of a repository query
   */
  private static Timestamp getChangesTSFromRepository(OracleConnection conn)
    throws HarvesterException {

    // Optional, so this is null when no changes_ts row exists; initOrResyncIfNeeded treats null as
    // a need for [re]initialization.
    return (Timestamp)getProperty(conn, CHANGES_TS_PROP_NAME, 
      4, false);
  }

  /**
   * Performs all OCM data collection steps.
   * @param conn OracleConnection
   * @return one of the JobResultStatus codes
   */
  static int performOCMCollections(OracleConnection conn)
    throws HarvesterException {
    // One manager is shared by every data file produced in this run.
    GcCollectionMgr collectionMgr = new GcCollectionMgr();

    // Check if we are in disconnected mode and configure ccr accordingly
    // Continue to upload OCM data only if CCR has been configured.
    if (Collector.isDisconnected()) {
        try {
            s_log.info("GC OCM Harvester: OCM is in disconnected mode. Trying to Configure it...");
            GCConfigureCCR.configCCR(conn);
            s_log.info("GC OCM Harvester: CCR configured to connected mode.");
        } catch (GCConfigureCCRException g) {
            s_log.error("Error while configuring CCR", g);
            return JobResultStatus.OCM_IN_DISCONNECTED_MODE;
        }
    }

    //return if ocm is stopped
    if (Scheduler.isStopped()) {
        final String logMsg = "OCM was stopped and is not running";
        s_log.warn("GC OCM Harvester: " + logMsg);
        return JobResultStatus.OCM_IS_STOPPED;
    }

    // generate the data-files for OCM upload
    try {  
      // -2 aborts with OLD_OMS_VERSION; -1 and 0 skip metadata population; 1, 2 and 100 repopulate
      // the repository metadata tables; any other value is an error.
      switch (HarvesterMetadata.compareVersionVsRepository(conn)) {
      case -2:
        return JobResultStatus.OLD_OMS_VERSION;
      case -1:
      case 0:
        // do not populate other tables
        break;
      case 1:        
      case 2:
      case 100:
        // populate metadata tables in the repository
      	HarvesterMetadata.getInstance().populateRepository(conn); 
        break;
      default:
        throw new HarvesterException("Unknown metadata version comparison result.");
      }

      // check resync status and perform resync if needed
      if (initOrResyncIfNeeded(conn) != null) { // null means [re]initialization; ignore the value
        performHistoryBasedUpdates(conn);
        performPeriodicCollectionUpdates(conn);
      }

      // Data files are generated whether or not a resync happened.
      generateDataFiles(conn, collectionMgr);
    }
    finally {
      // Runs even when a step above throws, so the staging table is emptied on failure too; the
      // early returns above the try never reach it.
      connectionCleanup(conn);
    }

    return JobResultStatus.SUCCESS;
  }

  /**
   * @param conn OracleConnection
   * @return changes_ts timestamp if resync was not needed; null otherwise 
   */
  private static Timestamp initOrResyncIfNeeded(OracleConnection conn) 
    throws HarvesterException {  
    // A missing changes_ts row means tracking was never initialized or a failed resync removed it,
    // so doResync starts out true.
    Timestamp changesTS = getChangesTSFromRepository(conn);
    boolean changesTSExists = (changesTS != null);

    // existence of the marker file shows whether resync has already been done
    boolean resyncFileExists = false;

    File resyncMarkerFile = null;
    int resyncSeqNumRepo = -1;

    // The marker lives in the CCR state directory under the config home, so it outlives the
    // process while the static counter does not.
    final String sOMSstate   = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), UplinkPath.STATE_PREVIOUS_PATH});
    boolean doResync = !changesTSExists;
    resyncMarkerFile = new File(sOMSstate + File.separator + RESYNC_MARKER_FILENAME);
    
    resyncFileExists = resyncMarkerFile.exists();

    // Read before any decision; a missing resync_seq_num row throws and nothing is resynced.
    resyncSeqNumRepo = getResyncNumberFromRepository(conn);

    // Decision table: marker present means adopt the repository counter and resync only if
    // changes_ts is missing. Marker absent with a differing counter means create the marker, adopt
    // the counter, and resync only if changes_ts is missing. Marker absent with an equal counter
    // forces a resync. Example: new process, counter 0, repository 0, no marker gives a forced
    // resync. If instead the repository holds 5, the marker is recreated and the counter becomes 5
    // with no forced resync.
    if (resyncFileExists) { 
      // take over the repository counter
      omsOCMUploadResyncNumber = resyncSeqNumRepo;
    }
    else { // resync marker does not exist
      if(omsOCMUploadResyncNumber != resyncSeqNumRepo) {
        // repository counter was changed by a resync: record it with a marker
        createMarkerFile(resyncMarkerFile, sOMSstate,
          "Failed to create new marker file when resync had already been done: ");
        resyncFileExists = true; // doResync stays as determined by changes_ts
        omsOCMUploadResyncNumber = resyncSeqNumRepo;
      }
      else {
        doResync = true;
      }
    }

    if (doResync) {
      // Statement is closed in the finally below whether the block succeeds or fails.
      OracleCallableStatement stmt = null;
      // The PL/SQL truncates the tracking table and refills it with current snapshots in three
      // inserts. The first covers generic snapshots except host configuration, the second host
      // configuration snapshots, and the third one row per Oracle home container and inventory
      // table, keyed by container location. It then sets changes_ts to sysdate minus 1/(24*6) day,
      // which is 10 minutes, stamps every periodic-full entry and increments resync_seq_num.
      // Commits happen between steps, so a failure can leave partial data; errors are logged as
      // -201 and re-raised.
      try {
        stmt = (OracleCallableStatement)conn.prepareCall("DECLARE\n"+
            "  l_changes_ts DATE;\n"+
            "BEGIN\n"+
            "  -- Initialization / resynch code\n"+
            "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n"+
            "\n"+
            "  -- would rather later send duplicate config than miss some changes\n"+
            "  -- assumption: history code does not take more than 10 minutes\n"+
            "  l_changes_ts := sysdate - 1 / (24 * 6); \n"+
            "\n"+
            "  -- populate metrics other than host config and oracle home target type\n"+
            "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n"+
            "    (target_name, target_type, snapshot_type, table_name)\n"+
            "    -- defaults used for:  addl_target_info, is_changed\n"+
            "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n"+
            "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n"+
            "   WHERE s.is_current = 'Y'\n"+
            "     AND s.target_type = h.target_type \n"+
            "     AND s.snapshot_type = h.snapshot_type\n"+
            "     AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration');\n"+
            "\n"+
            "  COMMIT;\n"+
            "\n"+
            "  -- populate metrics for host configs\n"+
            "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
            "    (target_name, target_type, snapshot_type, table_name) \n"+
            "    -- defaults used for:  addl_target_info, is_changed\n"+
            "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n"+
            "    FROM mgmt_ecm_snapshot s, mgmt_ocm_upl_md_tbls h\n"+
            "   WHERE s.is_current = 'Y'\n"+
            "     AND s.target_type = h.target_type\n"+
            "     AND s.snapshot_type = h.snapshot_type\n"+
            "     AND s.target_type = 'host' \n"+
            "     AND s.snapshot_type = 'host_configuration';\n"+
            "\n"+
            "  COMMIT;\n"+
            "\n"+
            "  -- populate oracle home target type metrics\n"+
            "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"+
            "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
            "    -- defaults used for:  is_changed\n"+
            "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name, c.container_location\n"+
            "    FROM mgmt_ecm_snapshot s, mgmt_inv_container c, \n"+
            "         (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n"+
            "           UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n"+
            "           UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h \n"+
            "   WHERE s.is_current = 'Y'\n"+
            "     AND s.target_type = 'host' \n"+
            "     AND s.snapshot_type = 'host_configuration'\n"+
            "     AND s.snapshot_guid = c.snapshot_guid\n"+
            "     AND c.container_type != 'I';\n"+
            "\n"+
            "  COMMIT;\n"+
            "\n"+
            "  MERGE INTO mgmt_ocm_upl_props p\n"+
            "  USING dual \n"+
            "     ON ( name = '" + CHANGES_TS_PROP_NAME + "' )\n"+
            "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n"+
            "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n"+
            "        VALUES ('" + CHANGES_TS_PROP_NAME + "', l_changes_ts);\n"+
            "\n"+
            "  -- update periodic full table since all its metrics are marked\n"+
            "  UPDATE mgmt_ocm_upl_periodic_full\n"+
            "     SET last_update = sysdate;\n"+
            "\n"+
            "  -- increment resync_seq_num\n"+
            "  UPDATE mgmt_ocm_upl_props\n"+
            "     SET num_value = num_value + 1\n"+
            "   WHERE name = '" + RESYNC_SEQ_NUM_PROP_NAME + "';\n"+
            "\n"+
            "  COMMIT;\n"+
            "\n"+
            "EXCEPTION WHEN OTHERS THEN\n"+
            "\n"+
            "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n"+
            "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n"+
            "      SQLCODE || ': ' || SQLERRM,\n"+
            "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n"+
            "\n"+
            "  RAISE;\n"+
            "\n"+
            "END;\n");

        stmt.execute();
      }
      catch (SQLException sqle) {
        String logMsg = "Failed to [re]initialize repository for OCM uploads: " + sqle.getMessage();
        s_log.error("GC OCM Harvester: " + logMsg);

        // remove changes_ts if it was successfully created
        try {
          // Deleting changes_ts after a failure makes the next run see it missing and resync again
          // instead of trusting a partly rebuilt table.
          ArrayList bindList = new ArrayList(1);
          Object[] row = new Object[] {CHANGES_TS_PROP_NAME};
          bindList.add(row);

          TrackUtilities.executePreparedStatement(conn,
            "DELETE FROM mgmt_ocm_upl_props WHERE NAME = ?",
            new int[] {1}, bindList, null, null, true);
          // The delete runs outside the failed block's transaction, so it needs its own commit.
          conn.commit();
        }
        catch (Exception e) {
          String clearChangesTSFailedLogMsg="Failed to delete changes_ts property when recovering from an error during resync: " + e.getMessage();
          s_log.error("GC OCM Harvester: " + clearChangesTSFailedLogMsg);
        }

        throw new HarvesterException(logMsg, sqle);
      } 
      finally {
        JDBCUtil.close(stmt);
      }

      // Mirrors the num_value + 1 done in the block. The counter was already equal to the
      // repository value in every branch above, so it now matches the new value; e.g. repository 3
      // becomes 4 and the counter goes from 3 to 4.
      omsOCMUploadResyncNumber++;
      
      // [re]create the resync marker file
      if (!resyncFileExists) 
        createMarkerFile(resyncMarkerFile, sOMSstate,
          "Failed to create new marker file after successful resync: ");
      
      // signal to the caller that resync was performed
      // (history and periodic collection metrics marking code should be skipped)
      changesTS = null;
    }

    return changesTS;
  }
  
  /**
   * createNewFile returns false rather than throwing when the file exists, so an existing marker
   * is not an error; only exceptions go through the retry path.
   */
  private static void createMarkerFile(File resyncMarkerFile,
    String sOMSstate, String errorMessagePrefix) throws HarvesterException {
    try {
      resyncMarkerFile.createNewFile();
    }
    catch (Exception ex) {
      String dirCreateEx = null;
      // if the state directory is missing, recreate it and retry
      File omsStateDirHandle = new File(sOMSstate);
      // The directory is recreated and creation retried only when the state directory is missing;
      // otherwise the first exception is reported.
      if (!omsStateDirHandle.exists()) {
        try {
          // The mkdirs result is not checked; whether it worked shows only through the retried
          // createNewFile.
          omsStateDirHandle.mkdirs();
          try {
            resyncMarkerFile.createNewFile();
            // Clearing ex marks the retry as successful, so nothing is thrown below.
            ex = null;
          } 
          catch(Exception ex2) {
            ex = ex2;
          }
        }
        catch(Throwable t) {
          dirCreateEx = "Failed to create directory: " + t.getMessage();
        }
      }

      // ex is non-null unless the retry succeeded, so the caller gets a HarvesterException for any
      // remaining failure.
      if (ex != null) {
        String logMsg = errorMessagePrefix + ex.getMessage() + 
          (dirCreateEx == null ? "" : ( " \n" + dirCreateEx ));
        s_log.error("GC OCM Harvester: " + logMsg);
        throw new HarvesterException(logMsg, ex);
      }
    }
  }

  /**
   * @param conn OracleConnection
   */
  private static void performHistoryBasedUpdates(OracleConnection conn)
    throws HarvesterException {
    // Called only when changes_ts existed before this run, so the NO_DATA_FOUND branch of the
    // block covers only a row removed in between.
    OracleCallableStatement stmt = null;

    // The PL/SQL marks tracking rows changed for ECM history snapshots in the window (changes_ts,
    // sysdate minus 10 minutes]. It runs three MERGEs: generic snapshots with null
    // addl_target_info, Oracle homes on hosts whose history snapshot has no delta entries (new
    // hosts, expanded to three inventory tables), and inventory changes on existing hosts, keyed
    // by CONTAINER_LOCATION. Matches set is_changed = 1 and misses are inserted, so reprocessing a
    // window only re-marks rows. After the loop changes_ts moves to the window end.
    try {
      // Marks metrics changed according to ECM history since changes_ts;
      // on failure the time range is split into smaller intervals and retried.
      stmt = (OracleCallableStatement)conn.prepareCall("DECLARE\n"+
          "  l_min_ts DATE := NULL;\n"+
          "  l_max_ts DATE := NULL;\n"+
          "  l_prev_ts DATE := NULL;\n"+
          "  l_next_ts DATE := NULL;\n"+
          "  l_overall_interval NUMBER; -- overall number of days\n"+
          "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n"+
          "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n"+
          "  l_split BOOLEAN := false; -- are we splitting into intervals?\n"+
          "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n"+
          "BEGIN\n"+
          "  BEGIN\n"+
          "    SELECT ts_value INTO l_min_ts\n"+
          "      FROM mgmt_ocm_upl_props\n"+
          "     WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n"+

          "  EXCEPTION WHEN NO_DATA_FOUND THEN\n"+
          "    raise_application_error(-20000, \n"+
          "      'Internal error: last update timestamp is unavailable to history-based code');\n"+
          "  END;\n"+
          "\n"+
          "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n"+
          "  -- should be done within 10 minutes of when it starts)\n"+
          "  l_max_ts := sysdate - 1 / (24 * 6);\n"+
          "\n"+
          "  l_prev_ts := l_min_ts;\n"+
          "  l_next_ts := l_max_ts;\n"+
          "  LOOP -- over intervals\n"+
          "    BEGIN\n"+
          "\n"+
          "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n"+
          "\n"+
          "      -- first, handle all new and old targets except for oracle homes \n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "\n"+
          "        SELECT DISTINCT s.new_left_target_name as target_name, s.target_type, \n"+
          "               s.snapshot_type, null as addl_target_info, h.table_name\n"+
          "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n"+
          "         WHERE \n"+
          "           s.delta_type = 'HISTORY'\n"+
          "           AND e.row_guid = i.row_guid (+)\n"+
          "           AND (e.operation != 'SAME' OR e.operation IS NULL) \n"+
          "           AND s.delta_guid = e.delta_guid (+)\n"+
          "           AND s.delta_timestamp > l_prev_ts \n"+
          "           AND s.delta_timestamp <= l_next_ts \n"+
          "           AND s.target_type =  h.target_type\n"+
          "           AND s.snapshot_type = h.snapshot_type\n"+
          "           AND (i.collection_type = h.table_name OR e.delta_guid IS NULL)\n"+
          "\n"+
          "         ) t\n"+
          "         ON (   p.target_type = t.target_type\n"+
          "            AND p.target_name = t.target_name\n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info is null \n"+
          "            )\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      -- handle oracle homes on new hosts\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "\n"+
          "        SELECT DISTINCT s.target_name, 'host' as target_type, 'host_configuration' as snapshot_type, \n"+
          "               i.container_location as addl_target_info, h.table_name\n"+
          "          FROM (SELECT s.new_left_target_name as target_name -- cardinality hint? to drive overall query by timestamp index?\n"+
          "                  FROM mgmt_delta_snap s\n"+
          "                 WHERE s.delta_type = 'HISTORY'\n"+
          "                   AND s.delta_timestamp > l_prev_ts \n"+
          "                   AND s.delta_timestamp <= l_next_ts \n"+
          "                   AND s.target_type =  'host'\n"+
          "                   AND s.snapshot_type = 'host_configuration'\n"+
          "                   AND NOT EXISTS (SELECT * FROM mgmt_delta_entry e WHERE s.delta_guid = e.delta_guid)\n"+
          "               ) new_hosts,\n"+
          "               mgmt_ecm_snapshot s, mgmt_inv_container i,\n"+
          "               (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n"+
          "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n"+
          "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n"+
          "         WHERE s.target_name = new_hosts.target_name\n"+
          "           AND s.target_type = 'host'\n"+
          "           AND s.snapshot_type = 'host_configuration'\n"+
          "           AND s.is_current = 'Y'\n"+
          "           AND s.snapshot_guid = i.snapshot_guid   \n"+
          "           AND i.container_type != 'I'\n"+
          "\n"+
          "          ) t \n"+
          "         ON (   p.target_type = t.target_type \n"+
          "            AND p.target_name = t.target_name \n"+
          "            AND p.snapshot_type = t.snapshot_type\n"+
          "            AND p.table_name = t.table_name\n"+
          "            AND p.addl_target_info = t.addl_target_info\n"+
          "            )\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      -- handle inserts/deletes/updates to oracle homes on existing hosts\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (\n"+
          "\n"+
          "        SELECT DISTINCT s.new_left_target_name as target_name, \n"+
          "               'host' as target_type, 'host_configuration' as snapshot_type, \n"+
          "               iv.value as addl_target_info, i.collection_type as table_name\n"+
          "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n"+
          "         WHERE s.delta_type = 'HISTORY' \n"+
          "           AND s.delta_timestamp > l_prev_ts \n"+
          "           AND s.delta_timestamp <= l_next_ts \n"+
          "           AND s.target_type = 'host'\n"+
          "           AND s.snapshot_type = 'host_configuration'\n"+
          "           AND s.delta_guid = e.delta_guid\n"+
          "           AND e.operation != 'SAME' \n"+
          "           AND e.row_guid = i.row_guid\n"+
          "           and i.collection_type in \n"+
          "               ('ECM$HIST_INV_COMPONENTS', \n"+
          "                'ECM$HIST_INV_PATCHSETS',\n"+
          "                'ECM$HIST_INV_PATCHES')\n"+
          "           and iv.delta_ids_guid = i.row_guid\n"+
          "           and iv.name = 'CONTAINER_LOCATION'\n"+
          "           and iv.value not like 'N/A%'\n"+
          "\n"+
          "      ) t\n"+
          "         ON (    p.target_type = t.target_type\n"+
          "             AND p.target_name = t.target_name\n"+
          "             AND p.snapshot_type = t.snapshot_type\n"+
          "             AND p.table_name = t.table_name\n"+
          "             AND p.addl_target_info = t.addl_target_info\n"+
          "             )\n"+
          "        WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"+
          "        WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "             VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "      IF (NOT l_split) OR l_last_interval THEN\n"+
          "        EXIT;\n"+
          "      ELSE -- split is on and this was not the last interval\n"+
          "        l_prev_ts := l_next_ts;\n"+
          "        l_next_ts := l_next_ts + l_interval;\n"+
          "        IF l_next_ts >= l_max_ts THEN\n"+
          "          l_next_ts := l_max_ts;\n"+
          "          l_last_interval := true;\n"+
          "        END IF;\n"+
          "      END IF;\n"+
          "\n"+
          "    EXCEPTION WHEN OTHERS THEN\n"+
          "      -- did we already try to split?\n"+
          "      IF l_split THEN \n"+
          "        IF l_interval > 0.04 THEN\n"+
          "          -- last try: attempt minimal interval\n"+
          "          l_interval := 0.04;\n"+
          "        ELSE -- already tried minimal interval\n"+
          "          RAISE;\n"+
          "        END IF;\n"+
          "      ELSE -- had not tried to split yet\n"+
          "        -- split interval: try to split into at least 4 parts\n"+
          "        -- but no more than one day and no less than about an hour each.\n"+
          "        l_overall_interval := l_max_ts - l_min_ts;\n"+
          "        l_interval_div_by_4 := l_overall_interval / 4;\n"+
          "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n"+
          "          l_interval := 1;\n"+
          "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n"+
          "          l_interval := 0.5;\n"+
          "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n"+
          "          l_interval := 0.25;\n"+
          "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n"+
          "          l_interval := 1/8;\n"+
          "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n"+
          "          l_interval := 0.04;\n"+
          "        ELSE\n"+
          "          RAISE; -- overall interval is already too short\n"+
          "        END IF;\n"+
          "      END IF;\n"+
          "\n"+
          "      l_split := true;\n"+
          "      l_last_interval := false;\n"+
          "      l_prev_ts := l_min_ts;\n"+
          "      l_next_ts := l_prev_ts + l_interval;\n"+
          "    END;\n"+
          "  END LOOP;\n"+
          "\n"+
          "  UPDATE mgmt_ocm_upl_props\n"+
          "     SET ts_value = l_max_ts\n"+
          "   WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n"+
          "\n"+
          "  COMMIT;\n"+
          "EXCEPTION WHEN OTHERS THEN\n"+
          "\n"+
          "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n"+
          "    'Encountered a problem during history-based updates: ' ||\n"+
          "      SQLCODE || ': ' || SQLERRM,\n"+
          "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n"+
          "  RAISE;\n"+
          "\n"+
          "END;\n");

      // On the first failure the window is split into intervals of overall/4 rounded down to 1,
      // 0.5, 0.25 or 1/8 day. If that quarter is below 1/8 but the window exceeds 0.04 day, 0.04
      // is used; otherwise the error is raised. Processing restarts from changes_ts. A later
      // failure drops to 0.04 once, then raises. Example: a 3-day window fails, the quarter is
      // 0.75, so 12-hour intervals run, six of them, with the last clipped to the end.
      stmt.execute();
    }
    catch (SQLException sqle) {
      // changes_ts is updated only after all intervals succeed, so after this failure the next run
      // retries the same window.
      String logMsg = "Failed to populate OCM metrics based on ECM history: " + sqle.getMessage();
      s_log.error(new StringBuffer("GC OCM Harvester: ").append(logMsg).toString());
      throw new HarvesterException(logMsg, sqle); 
    }
    finally {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * @param conn OracleConnection
   */
  private static void prepareTargetsForShipment(OracleConnection conn)
    throws HarvesterException {
    // Closed after each of the two blocks; the second block reuses the variable.
    OracleCallableStatement stmt = null;

    // The PL/SQL empties the staging table and drops and recreates the sequence so indexes restart
    // at 1. It then inserts each distinct (target_name, target_type) from the tracking table in
    // name/type order, giving consecutive indexes 1..N that generateDataFiles and getTargetsBatch
    // page through.
    try {
      // stage the distinct tracked targets with a running index
      stmt = (OracleCallableStatement)conn.prepareCall("BEGIN\n"+
          "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp';\n"+
          "\n"+
          "  BEGIN\n"+
          "    EXECUTE IMMEDIATE 'DROP SEQUENCE mgmt_ocm_upl_seq';\n"+
          "  EXCEPTION WHEN OTHERS THEN NULL; -- ignore if it did not exist\n"+
          "  END;\n"+
          "\n"+
          "  EXECUTE IMMEDIATE 'CREATE SEQUENCE mgmt_ocm_upl_seq INCREMENT BY 1 START WITH 1 \n"+
          "    MAXVALUE 1.0E28 MINVALUE 1 CYCLE NOORDER';\n"+
          "\n"+
          "  EXECUTE IMMEDIATE\n"+
          "  'INSERT INTO mgmt_ocm_upl_metrics_tmp (target_name, target_type, idx)\n"+
          "   SELECT target_name, target_type, mgmt_ocm_upl_seq.nextval\n"+
          "     FROM (SELECT DISTINCT target_name, target_type \n"+
          "             FROM mgmt_ocm_upl_metrics\n"+
          "            ORDER BY target_name, target_type)';\n"+
          "\n"+
          "  COMMIT;\n"+
          "\n"+
          "END;\n");

      // Running this before the fix-up block matters, since that block works only on targets
      // present in the staging table.
      stmt.execute();
    }
    catch (SQLException sqle) {
      String logMsg = "Failed to stage targets for shipment to Oracle: " + sqle.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg, sqle); 
    }
    finally {
      JDBCUtil.close(stmt);
    }

    // The PL/SQL walks staged indexes in windows of 512, [1,513), [513,1025) and so on. It deletes
    // tracking rows for targets gone from mgmt_targets and Oracle home rows whose container
    // location is absent from the host's current configuration snapshot. For homes with fewer than
    // three rows it merges in the three inventory tables; the matched branch leaves is_changed
    // unchanged. With an empty staging table max(idx) is NULL, the WHILE test is not true and
    // nothing runs.
    try {
      // in batches of staged targets: remove tracking rows of targets and
      // Oracle homes that no longer exist, and add missing Oracle home metric rows
      stmt = (OracleCallableStatement)conn.prepareCall("DECLARE \n"+   
          "  BATCH_SIZE CONSTANT NUMBER := 512;\n"+
          "\n"+
          "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n"+
          "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n"+
          "  l_max_idx NUMBER := 1;\n"+
          "BEGIN\n"+
          "\n"+
          "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n"+
          "\n"+
          "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n"+
          "\n"+
          "    -- delete targets that no longer exist\n"+
          "    DELETE FROM mgmt_ocm_upl_metrics m \n"+
          "     WHERE EXISTS (\n"+
          "             SELECT * \n"+
          "               FROM mgmt_ocm_upl_metrics_tmp t\n"+
          "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"+
          "                AND t.target_name = m.target_name\n"+
          "                AND t.target_type = m.target_type)\n"+
          "       AND NOT EXISTS (\n"+
          "             SELECT *\n"+
          "               FROM mgmt_targets tgt \n"+
          "              WHERE m.target_name = tgt.target_name\n"+
          "                AND m.target_type = tgt.target_type);\n"+
          "\n"+
          "    COMMIT;\n"+
          "\n"+
          "    -- delete no longer existing Oracle homes on hosts in the batch\n"+
          "    DELETE FROM mgmt_ocm_upl_metrics m \n"+
          "     WHERE m.target_type = 'host'\n"+
          "       AND m.addl_target_info IS NOT NULL\n"+
          "       AND EXISTS (\n"+
          "             SELECT * \n"+
          "               FROM mgmt_ocm_upl_metrics_tmp t\n"+
          "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"+
          "                AND t.target_name = m.target_name\n"+
          "                AND t.target_type = m.target_type)\n"+
          "       AND NOT EXISTS (\n"+
          "             SELECT *\n"+
          "               FROM mgmt_ecm_snapshot s, mgmt_inv_container c\n"+
          "              WHERE s.target_name = m.target_name\n"+
          "                AND s.target_type = m.target_type\n"+
          "                AND s.snapshot_type = 'host_configuration'\n"+
          "                AND s.is_current = 'Y'\n"+
          "                AND s.snapshot_guid = c.snapshot_guid\n"+
          "                AND c.container_location = m.addl_target_info);\n"+
          "\n"+
          "    COMMIT;\n"+
          "\n"+
          "    FOR home IN -- get homes with missing metrics\n"+
          "      (SELECT target_name, addl_target_info\n"+
          "        FROM (SELECT m.target_name, m.addl_target_info, COUNT(*) metric_count\n"+
          "                 FROM mgmt_ocm_upl_metrics_tmp t, mgmt_ocm_upl_metrics m\n"+
          "                WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"+
          "                  AND t.target_name = m.target_name\n"+
          "                  AND t.target_type = m.target_type\n"+
          "                  AND t.target_type = 'host'\n"+
          "                  AND m.addl_target_info IS NOT NULL\n"+
          "                  GROUP BY m.target_name, m.addl_target_info)\n"+
          "       WHERE metric_count < 3)\n"+
          "    LOOP\n"+
          "      -- insert missing metric rows\n"+
          "      MERGE INTO mgmt_ocm_upl_metrics p\n"+
          "      USING (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n"+
          "               UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n"+
          "               UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n"+
          "         ON (p.target_type = 'host'\n"+
          "        AND p.target_name = home.target_name\n"+
          "        AND p.snapshot_type = 'host_configuration'\n"+
          "        AND p.table_name = h.table_name\n"+
          "        AND p.addl_target_info = home.addl_target_info)\n"+
          "       WHEN MATCHED THEN UPDATE SET p.is_changed = p.is_changed \n"+
          "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"+
          "            VALUES (home.target_name, 'host', 'host_configuration', h.table_name, home.addl_target_info);\n"+
          "    END LOOP;\n"+
          "\n"+
          "    COMMIT;\n"+
          "\n"+
          "    l_prev_idx := l_next_idx;  \n"+
          "    l_next_idx := l_next_idx + BATCH_SIZE;\n"+
          "\n"+
          "  END LOOP; -- for each target batch\n"+
          "END;\n");

      // Commits happen per batch, so a failure leaves earlier batches already cleaned.
      stmt.execute();
    }
    catch (SQLException sqle) {
      String logMsg = "Failed to fix up metrics tracking table: " + sqle.getMessage();
      s_log.error(new StringBuffer("GC OCM Harvester: ").append(logMsg).toString());
      throw new HarvesterException(logMsg, sqle); 
    }
    finally {
      JDBCUtil.close(stmt);
    }
  }

  /**
   * @param conn OracleConnection
   */
  private static void generateDataFiles(OracleConnection conn,
    GcCollectionMgr collectionMgr) throws HarvesterException {
    // Staging must be rebuilt before the maximum index is read, because both come from
    // mgmt_ocm_upl_metrics_tmp.
    prepareTargetsForShipment(conn);
    // An empty staging table gives -1, so the batch loop below does not run.
    int maxIdx = getMaxStagingIndex(conn);

    // Prefix of the last counted target-level error, used to detect the same failure repeating on
    // consecutive targets.
    String previousTargetErrorPrefix = null;
    int repeatedTargetErrorCount = 0;
    // count "could not determine OCM target name" exceptions,
    // but only log the first NUM_OF_TGT_EXCEPTIONS_TO_IGNORE of them.
    int tgtExceptionsIgnored = 0;

    int currentIdx = 1;
    // Batches are half-open index ranges of 256: [1,257), then [257,513), and so on, independent
    // of the 512-row windows used in the repository fix-up.
    int nextIdx = currentIdx + NUM_OF_TARGET_IN_BATCH;

    while (currentIdx <= maxIdx) {
      // obtain metrics for a batch of targets
      ArrayList bindList = new ArrayList(1);
      Object[] row = new Object[] {new Integer(currentIdx), new Integer(nextIdx)};
      bindList.add(row);
    
      // Rows come back in index order; targets no longer in mgmt_targets drop out of the join, and
      // homeLocation is null when a target has no OracleHome property.
      ArrayList emTargetsBatch = getTargetsBatch(conn, currentIdx, nextIdx);   

      if (emTargetsBatch != null && !emTargetsBatch.isEmpty()) {
        HarvesterMetadata md = HarvesterMetadata.getInstance();
        
        String targetName = null;
        String targetType = null;
        String targetDisplayName = null;
        String hostName = null;
        String tzRegion = null;
        String homeLocation = null;

        int batchSize = emTargetsBatch.size();
        for (int i = 0; i < batchSize; i++) {
          int idx = 0;
          
          // Column order follows the query in getTargetsBatch: name, type, display name, host,
          // time zone region, home.
          Object[] resultRow = (Object[])emTargetsBatch.get(i);
          targetName = (String)resultRow[idx++];
          targetType = (String)resultRow[idx++];
          targetDisplayName = (String)resultRow[idx++];
          hostName = (String)resultRow[idx++];
          tzRegion = (String)resultRow[idx++];
          homeLocation = (String)resultRow[idx++];
          try {
            generateDataFilesForEMTarget(collectionMgr, conn, targetName, targetType,
                                         targetDisplayName, hostName, tzRegion, homeLocation, md);
            // reset the count of the same target-level exception in a row
            repeatedTargetErrorCount = 0;
          }
          catch (HarvesterException he) {
            String targetExceptionMsg = he.getMessage();

            // "Could not determine OCM target name" failures are only counted and never abort the
            // run; any other failure feeds the repeat check.
            if ( null == targetExceptionMsg || !targetExceptionMsg.startsWith("Could not determine OCM target name")) {
                // abort the run when exceptions with the same message prefix repeat too often in a row
                String exceptionMsgPrefix = targetExceptionMsg == null ? null :
                    targetExceptionMsg.substring(0, MSG_PREFIX_LENGTH);
                boolean bPrefixEqual = (exceptionMsgPrefix == null && previousTargetErrorPrefix == null) ||
                    (exceptionMsgPrefix != null && exceptionMsgPrefix.equals(previousTargetErrorPrefix));

                if (bPrefixEqual) {
                  repeatedTargetErrorCount++;
                }
                else {
                  repeatedTargetErrorCount = 1;
                  previousTargetErrorPrefix = exceptionMsgPrefix;
                }

                // Example: ten consecutive failures with the same prefix make the tenth one
                // propagate. A success resets the count to 0 and a different prefix restarts it at
                // 1, while ignored target-name failures leave it unchanged.
                if (repeatedTargetErrorCount >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE) {
                  throw he;
                }
            } else {
                // Post-increment logs only the first ten such messages but keeps counting all of
                // them for the summary below.
                if (tgtExceptionsIgnored++ < NUM_OF_TGT_EXCEPTIONS_TO_IGNORE) {
                    s_log.error("GC OCM Harvester: " + targetExceptionMsg);
                }
            }
          }
        } // for each target in batch
      } // batch not empty - nothing to do otherwise
      // Both bounds advance even for an empty batch, so gaps in the index range are skipped
      // without ending the loop.
      currentIdx += NUM_OF_TARGET_IN_BATCH;
      nextIdx += NUM_OF_TARGET_IN_BATCH;
    } // for each batch

    // Example: 25 target-name failures log ten messages individually and then one summary with the
    // total 25.
    if (tgtExceptionsIgnored >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE)
      s_log.error("GC OCM Harvester: Could not determine OCM target name for a total of " + tgtExceptionsIgnored + " targets");
  }
  
  /**
   * @param conn OracleConnection
   * @param targetName 
   * @param targetType
   * @param targetDisplayName 
   * @param targetHostName 
   * @param targetTZRegion 
   * @param targetHomeLocation 
   * @param md 
   */
  private static void generateDataFilesForEMTarget(GcCollectionMgr collectionMgr, OracleConnection conn,
    String targetName, String targetType, String targetDisplayName, 
    String targetHostName, String targetTZRegion, String targetHomeLocation, 
    HarvesterMetadata md) throws HarvesterException {
    // Rows come sorted with non-home rows (null addl_target_info) first, then by snapshot type,
    // with the unchanged-snapshot row ahead of changed tables.
    ArrayList oraTargetMetrics = getMetricsForTarget(conn, 
      targetName, targetType); 

    // A null list ends processing for this target without error, since the target can vanish
    // between staging and this query.
    if (oraTargetMetrics == null) {
      if (s_log.isDebugEnabled()) {
        String debugMsg = "Failed to get any metrics from OCM tracking table for " +
          "target " + targetName + " of type " + targetType +
          " even though the target is in the staging table: " +
          "target was most likely removed";
        s_log.debug("GC OCM Harvester: " + debugMsg);
      }
      return; // do not fail the whole run for such targets
    }

    int targetMetricCount = oraTargetMetrics.size();

    boolean ocmTargetSession = false;

    String ocmTargetType = null;
    String ocmSnapshotType = null;

    String snapshotType = null;
    String prevSnapshotType = null;
    String addlTargetInfo = null;
    String prevAddlTargetInfo = null;

    HarvesterSnapshotMD snapshotMD = null;

    // Collects OCM metric metadata for the current snapshot group; each group is flushed when the
    // next one starts, and the final group after the loop.
    ArrayList deltaBasedOCMMetricsForSnapshot = new ArrayList();

    // List row elements: addl_target info, snapshot_type, table_name
    for (int i = 0; i < targetMetricCount; i++) {
      Object[] metricTableNameRow = (Object[])oraTargetMetrics.get(i);
      addlTargetInfo = (String)metricTableNameRow[0];
      // Once a home group is active, snapshotType stays "oracle_home_config", so later home rows
      // split only on addl_target_info.
      if (!ocmTargetSession) // Oracle home rows use a fixed snapshot type
        snapshotType = (String)metricTableNameRow[1];

      String metricTableName = (String)metricTableNameRow[2];

      // A new group starts at the first row, when addl_target_info changes (null to a home, or one
      // home to another) or when the snapshot type changes. Because nulls sort first, all generic
      // snapshots come before any Oracle home.
      if (i == 0 || (prevAddlTargetInfo == null && addlTargetInfo != null) || 
        (prevAddlTargetInfo != null && 
        !prevAddlTargetInfo.equals(addlTargetInfo)) || !prevSnapshotType.equals(snapshotType)) {
        if (i > 0) {
          // Flushes the previous group. Home groups pass their container location; other groups
          // pass the target's OracleHome property.
          generateDataFile(collectionMgr, conn, targetName, targetType,
            prevSnapshotType, ocmTargetType, ocmSnapshotType, 
            (ocmTargetSession ? prevAddlTargetInfo : targetHomeLocation), 
            targetDisplayName, targetHostName, targetTZRegion, deltaBasedOCMMetricsForSnapshot);
        }

        deltaBasedOCMMetricsForSnapshot = new ArrayList();
        // A row with additional info is an Oracle home on a host and switches the method into home
        // mode.
        ocmTargetSession = !(addlTargetInfo == null); // rows with additional info are Oracle homes

        if (ocmTargetSession) {
          // targetType is overwritten for the rest of the method; only home groups follow, so
          // earlier groups already used the real type. generateDataFile relies on "oracle_home" to
          // map the clear back to host rows.
          targetType = "oracle_home";
          snapshotType = "oracle_home_config";
        }

        // A snapshot with no metadata fails the whole target; generateDataFiles then applies its
        // repeated-error rules.
        snapshotMD = md.getSnapshotMD(targetType, snapshotType);
        if (snapshotMD == null)
          throw new HarvesterException("Unrecognized snapshot type " + snapshotType +
            " for target type " +  targetType);

        ocmTargetType = snapshotMD.getOCMTargetType();
        ocmSnapshotType = snapshotMD.getOCMSnapshotType();

        prevAddlTargetInfo = addlTargetInfo;
        prevSnapshotType = snapshotType;
      } // if need to save data

      // Example: rows (null, S, T1), (null, S, null) and (/u01, host_configuration, inventory
      // table) give group S with T1's OCM metrics, then one home group for /u01. A null table name
      // adds nothing but still opens its group, so an unchanged snapshot gets a data file with an
      // empty list.
      addOCMMetricsToList(snapshotMD, targetType, snapshotType, 
                        metricTableName, deltaBasedOCMMetricsForSnapshot);
    } // for each metric row

    // save data of the last snapshot
    generateDataFile(collectionMgr, conn, targetName, targetType,
      snapshotType, ocmTargetType, ocmSnapshotType, 
      (ocmTargetSession ? addlTargetInfo : targetHomeLocation), 
      targetDisplayName, targetHostName, targetTZRegion, deltaBasedOCMMetricsForSnapshot);  
  }

  /**
   * @param conn OracleConnection
   * @param targetName 
   * @param targetType
   * @param snapshotType 
   * @param ocmTargetType 
   * @param ocmSnapshotType 
   * @param addlTargetInfo 
   * @param targetDisplayName 
   * @param targetHostName 
   * @param targetTZRegion 
   * @param deltaBasedOCMMetricsForSnapshot 
   */
  private static void generateDataFile(GcCollectionMgr collectionMgr, OracleConnection conn,
                  String targetName, String targetType, String snapshotType, 
                  String ocmTargetType, String ocmSnapshotType, String addlTargetInfo,
                  String targetDisplayName, String targetHostName, String targetTZRegion,
                  ArrayList deltaBasedOCMMetricsForSnapshot)
                  throws HarvesterException { 

    // The collection manager reports success with 0; any other value skips clearing, so flags stay
    // set and are retried on a later run.
    boolean successfulGeneration = (collectionMgr.collectAndPersistGcMetrics(
      new GcCollectionInfo(conn, targetName, targetDisplayName, targetType, snapshotType, targetTZRegion, 
                         targetHostName, addlTargetInfo, ocmTargetType, ocmSnapshotType, 
                         deltaBasedOCMMetricsForSnapshot)) 
                           == 0); 
    
    // Flags are cleared only after a successful write that contained changed metrics; a snapshot
    // with an empty list had no flags to clear.
    if (successfulGeneration && !deltaBasedOCMMetricsForSnapshot.isEmpty()) {
      // clear metrics for generated snapshot
      ArrayList bindList = new ArrayList(1);
      try {
        // Home data is tracked under host/host_configuration rows keyed by container location, so
        // all inventory tables of that home are cleared together.
        if ("oracle_home".equals(targetType)) {
          // for OCM, metrics are tracked for oracle home targets on host
          Object[] row = new Object[] {targetName, 
                                       "host", 
                                       "host_configuration",
                                       addlTargetInfo};
          bindList.add(row);

          TrackUtilities.executePreparedStatement(conn, 
            "UPDATE mgmt_ocm_upl_metrics " +
              "   SET is_changed = 0 " +
              " WHERE target_name = ? " +
              "   AND target_type = ? " +
              "   AND snapshot_type = ? " +
              "   AND addl_target_info = ?", 
            new int[] {1, 1, 1, 1},
            bindList, null, null, true);
        }
        else { // RT Oracle target or actual host target
          // Clears every table row of this snapshot that has no additional info, leaving the
          // host's Oracle home rows alone.
          Object[] row = new Object[] {targetName, targetType, snapshotType};
          bindList.add(row);

          TrackUtilities.executePreparedStatement(conn, 
            "UPDATE mgmt_ocm_upl_metrics " +
              "   SET is_changed = 0 " +
              " WHERE target_name = ? " +
              "   AND target_type = ? " +
              "   AND snapshot_type = ? " +
              "   AND addl_target_info IS NULL",   
            new int[] {1, 1, 1},
            bindList, null, null, true);
        }
        // Needed because the prepared update is not committed by the call.
        conn.commit();
      }
      catch (Exception e) {
        String logMsg = "Failed to clear metrics for generated snapshot " +
        "(for target " + targetName + " of type " + targetType +  
        " for snapshot type " + snapshotType + "): " + e.getMessage();
        s_log.error(new StringBuffer("GC OCM Harvester: ").append(logMsg).toString());
        throw new HarvesterException(logMsg, e); 
      }  
    }
  }

  /**
   * @param conn  OracleConnection
   * @param firstTargetRow begin (inclusive)
   * @param afterLastTargetRow end (exclusive)
   * @return list of EM targets and their properties
   */
  private static ArrayList getTargetsBatch(
    OracleConnection conn, int firstTargetRow, int afterLastTargetRow) 
    throws HarvesterException {

    ArrayList bindList = new ArrayList(1);
    // The two bounds are bound as numbers (type 2); the query keeps indexes first <= idx <
    // afterLast.
    Object[] row = new Object[] {new Integer(firstTargetRow), new Integer(afterLastTargetRow)};
    bindList.add(row);

    ArrayList resultList = null;
    try {
      // The outer join on the OracleHome property keeps targets that lack one, with a null home
      // column; six string result columns use the buffer sizes listed.
      resultList = TrackUtilities.executePreparedStatement(conn, 
        "  SELECT t.target_name, t.target_type, t.display_name, t.host_name, \n" +
        "         t.timezone_region, p.property_value as home \n" +
        "    FROM mgmt_ocm_upl_metrics_tmp o, mgmt_targets t, mgmt_target_properties p \n" +
        "   WHERE o.idx >= ? AND o.idx < ?\n" +
        "     AND t.target_name = o.target_name\n" +
        "     AND t.target_type = o.target_type\n" +
        "     AND t.target_guid = p.target_guid (+)\n" +
        "     AND 'OracleHome' = p.property_name(+)\n" +
        "   ORDER BY o.idx\n", 
        new int[] {2, 2}, bindList, 
        new int[]{1, 1, 1,
          1, 1, 1},
        new int[]{256, 64, 256, 256, 64, 1024}, false);
    }
    catch (Exception e) {
      String logMsg = "Failed to get a batch of targets to process: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg, e); 
    }

    return resultList;
  }

  /**
   * @param conn  OracleConnection
   * @return maximum index number in the staging table
   */
  private static int getMaxStagingIndex(OracleConnection conn)
    throws HarvesterException {

    ArrayList maxIdxList = null;
    try {
      // No bind parameters; one numeric result column.
      maxIdxList = TrackUtilities.executePreparedStatement(conn, 
        "SELECT max(idx) FROM mgmt_ocm_upl_metrics_tmp",
        null, null, new int[]{2}, new int[]{0}, false);
    }
    catch (Exception e) {
      String logMsg = "Failed to get maximum staging index: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg, e); 
    }

    if (maxIdxList != null && !maxIdxList.isEmpty()) {
      // max() over an empty table yields a null value, mapped to -1 so the caller's loop is
      // skipped.
      return (((Object[])maxIdxList.get(0))[0] == null ? -1 :
        ((Integer)((Object[])maxIdxList.get(0))[0]).intValue());
    }

    // Reached only when the query returns no row at all, which an aggregate without GROUP BY is
    // not expected to do.
    String logMsg = "Failed to get maximum staging index: is the staging table empty?";
    s_log.error("GC OCM Harvester: " + logMsg);
    throw new HarvesterException(logMsg);
  }

  /**
   * @param conn OracleConnection
   * @param targetName 
   * @param targetType 
   * @return list of rows: addl_target_info, snapshot_type, changed table_name
   */
  private static ArrayList getMetricsForTarget(OracleConnection conn,
    String targetName, String targetType) throws HarvesterException {

    ArrayList bindList = new ArrayList(1);
    // Binds follow the WHERE clause order: type first, then name.
    Object[] row = new Object[] {targetType, targetName};
    bindList.add(row);

    ArrayList resultList = null;
    try {
      // The CASE hides the names of unchanged tables, so DISTINCT folds all unchanged tables of a
      // snapshot into one row with a null table name. DESC NULLS FIRST puts that row first.
      // Example: tables A changed and B, C unchanged give (S, null) then (S, A).
      resultList = TrackUtilities.executePreparedStatement(conn,  
        "  SELECT DISTINCT addl_target_info, snapshot_type, \n" +
        "         CASE WHEN is_changed = 1 THEN table_name ELSE NULL END AS table_name\n" +
        "    FROM mgmt_ocm_upl_metrics \n" +
        "   WHERE target_type = ?\n" +
        "     AND target_name = ?  \n" +
        "   ORDER BY addl_target_info NULLS FIRST, snapshot_type, table_name DESC NULLS FIRST \n",
        new int[]{1, 1}, bindList, 
        new int[]{1, 1, 1}, 
        new int[]{128, 64, 30}, false);
    }
    catch (Exception e) {
      String logMsg = "Failed to get changed metrics and unchanged snapshots for target " + 
        targetName + " of type " + targetType + ": " + e.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      throw new HarvesterException(logMsg, e); 
    }

    return resultList;
  }

  /**
   * @param snapshotMD 
   * @param targetType 
   * @param snapshotType 
   * @param metricName 
   * @param opcMetrics 
   */
  private static void addOCMMetricsToList(HarvesterSnapshotMD snapshotMD,
                  String targetType, String snapshotType, String metricName,
                  ArrayList opcMetrics) throws HarvesterException {
    HarvesterEMMetricMD tableMD = null;

    // Rows for unchanged snapshots carry no table name and add no metrics.
    if (metricName == null)
      return; // snapshot row without a changed metric

    // An unknown table name aborts the whole target rather than skipping the row.
    tableMD = snapshotMD.getEMMetricMD(metricName);
    if (tableMD == null)
      throw new HarvesterException("Unrecognized metric " + metricName + 
                " in snapshot type " + snapshotType +  
                        " for target type " +  targetType);
    // A table with no mapped OCM metrics adds nothing to the list.
    HarvesterOCMMetricMD[] mds = tableMD.getOCMMetrics();
    if (mds != null) {
      for (int i = 0; i < mds.length; i++) {
        opcMetrics.add(mds[i]);
      }
    }
  }  
  
  /**
   * @param conn OracleConnection
   */
  private static void performPeriodicCollectionUpdates(OracleConnection conn) {

    OracleCallableStatement stmt = null;

    try {
      // The cursor selects periodic-full entries never updated, or whose last_update plus period
      // in days is before now; e.g. period 7 with last_update 8 days ago is selected. Each entry
      // marks its tracking rows changed and stamps last_update. If that fails, rows still at 0 are
      // updated in chunks of MGMT_GLOBAL.MAX_COMMIT until a chunk comes up short. A further
      // failure is logged as -203 and raised.
      stmt = (OracleCallableStatement)conn.prepareCall("DECLARE \n"+    
          "  l_cur_date DATE := sysdate;\n"+
          "\n"+
          "  -- selects metrics to be updated \n"+
          "  CURSOR full_update_metrics IS\n"+
          "    SELECT target_type, snapshot_type, table_name\n"+
          "      FROM mgmt_ocm_upl_periodic_full f\n"+
          "     WHERE f.last_update IS NULL\n"+
          "        OR f.last_update + f.period < l_cur_date;\n"+
          "BEGIN\n"+
          "\n"+
          "  FOR f IN full_update_metrics LOOP\n"+
          "    BEGIN \n"+
          "      UPDATE mgmt_ocm_upl_metrics m\n"+
          "         SET m.is_changed = 1\n"+
          "       WHERE m.target_type = f.target_type\n"+
          "         AND m.snapshot_type = f.snapshot_type\n"+
          "         AND m.table_name = f.table_name;\n"+
          "\n"+
          "      UPDATE mgmt_ocm_upl_periodic_full pf \n"+
          "         SET pf.last_update = l_cur_date\n"+
          "       WHERE pf.target_type = f.target_type\n"+
          "         AND pf.snapshot_type = f.snapshot_type\n"+
          "         AND pf.table_name = f.table_name; \n"+
          "\n"+
          "      COMMIT;\n"+
          "\n"+
          "    EXCEPTION WHEN OTHERS THEN\n"+
          "\n"+
          "      -- perform update in chunks\n"+
          "      DECLARE\n"+
          "        l_num NUMBER;\n"+
          "      BEGIN\n"+
          "\n"+
          "        LOOP\n"+
          "          UPDATE mgmt_ocm_upl_metrics m\n"+
          "           SET m.is_changed = 1\n"+
          "         WHERE m.is_changed = 0\n"+
          "           AND m.target_type = f.target_type\n"+
          "           AND m.snapshot_type = f.snapshot_type\n"+
          "           AND m.table_name = f.table_name\n"+
          "           AND ROWNUM <= MGMT_GLOBAL.MAX_COMMIT; \n"+
          "\n"+
          "          l_num := SQL%ROWCOUNT;\n"+
          "\n"+
          "          COMMIT;\n"+
          "\n"+
          "          EXIT WHEN l_num < MGMT_GLOBAL.MAX_COMMIT;\n"+
          "        END LOOP; \n"+
          "\n"+
          "        UPDATE mgmt_ocm_upl_periodic_full pf\n"+
          "           SET pf.last_update = l_cur_date\n"+
          "         WHERE pf.target_type = f.target_type\n"+
          "           AND pf.snapshot_type = f.snapshot_type\n"+
          "           AND pf.table_name = f.table_name;\n"+
          "\n"+
          "        COMMIT;\n"+
          "\n"+
          "      EXCEPTION WHEN OTHERS THEN\n"+
          "\n"+
          "        MGMT_LOG.LOG_ERROR('GCHARVESTER', -203, \n"+
          "          'Encountered a problem during full periodic updates for target type ' ||\n"+
          "          f.target_type || ', snapshot type ' || f.snapshot_type || ', metric ' || \n"+
          "          f.table_name || ': ' || SQLCODE || ': ' || SQLERRM,\n"+
          "          v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n"+
          "\n"+
          "        RAISE;\n"+
          "\n"+
          "      END;\n"+
          "    END;\n"+
          "  END LOOP; -- over full_update_metrics\n"+
          "END;\n");

      stmt.execute();
    }
    catch (SQLException sqle) {
      // Failure is logged locally and to the repository but not thrown, so data-file generation
      // still runs; entries committed before the failure stay updated.
      String logMsg = "Failed to populate OCM metrics based on full periodic updates: " + sqle.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      HarvesterException.logToRepository(conn, logMsg);
    } 
    finally {
      JDBCUtil.close(stmt);
    }
  }
  
  /**
   * @param conn OracleConnection
   */
  private static void connectionCleanup(OracleConnection conn) {
    // Empties the staging table so staged indexes do not outlive the run.
    OracleCallableStatement stmt = null;

    try {
      stmt = (OracleCallableStatement)conn.prepareCall("BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp'; END;");
      stmt.execute();
    }
    catch (SQLException sqle) {
      // Errors are only logged so this cleanup, run from a finally block, does not replace an
      // exception already propagating.
      String logMsg = "Failed to release OCM temp tables: " + sqle.getMessage();
      s_log.error("GC OCM Harvester: " + logMsg);
      HarvesterException.logToRepository(conn, logMsg);
    } 
    finally {
      JDBCUtil.close(stmt);
    }
  }
}
