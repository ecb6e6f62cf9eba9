/*
 * Holds the SQL and PL/SQL text that the harvester runs to keep a change-tracking list of
 * configuration metrics and to stage targets for upload. The statements share state only through
 * repository tables. mgmt_ocm_upl_md_tbls and mgmt_ocm_upl_periodic_full are cleared by
 * CLEAR_MD_TBLS and refilled row by row, and they decide which snapshot tables RESYNC_CODE and
 * HISTORY_POPULATE_CODE track in mgmt_ocm_upl_metrics. The 'changes_ts' row in mgmt_ocm_upl_props
 * must exist before HISTORY_POPULATE_CODE runs, and it is created by RESYNC_CODE.
 * PREPARE_DATA_SHIPMENT_SQL numbers targets in mgmt_ocm_upl_metrics_tmp, and GET_MAX_STAGING_IDX,
 * GET_TARGET_BATCH and FIXUP_METRICS_SQL then read those numbers in index ranges.
 */
package oracle.sysman.ccr.gcharvester;

/**
 * SQL and PL/SQL statements run by the harvester against the repository.
 * Data values are passed with bind variables rather than appended to the SQL.
 */
public class HarvesterSql
{
    
    /*
    * @name: get the number/timestamp/string value of a property, or delete a property, in mgmt_ocm_upl_props
    * @placeholder: the name of the property
    * @grain: one value per specified property name
    */
   static final String  GET_NUMERIC_PROPERTY  = "SELECT num_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
   /**
    * Reads the ts_value column for the bound name, so it returns nothing useful for a property
    * stored only as a number or string. The 'changes_ts' row is written by RESYNC_CODE and
    * advanced by HISTORY_POPULATE_CODE, each time to sysdate minus 1/(24*6) day, which is ten
    * minutes. For example, a run at 12:00 stores 11:50. The next history run then scans deltas
    * with timestamps after 11:50 up to its own time minus ten minutes. A name with no row gives an
    * empty result set, not a NULL row.
    */
   static final String  GET_TS_PROPERTY       = "SELECT ts_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
   /**
    * Reads the str_value column. None of the statements here write str_value, so a row created
    * only by the MERGE statements for version numbers or 'changes_ts' returns NULL from this
    * query. The WHERE clause matches the name exactly, so a property that does not exist gives no
    * rows. A caller therefore has to tell no row apart from a row whose string column is NULL.
    */
   static final String  GET_STRING_PROPERTY   = "SELECT str_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
   /**
    * Removes the whole property row, which drops its number, timestamp and string values together.
    * After 'changes_ts' is deleted, HISTORY_POPULATE_CODE stops with error -20000 until
    * RESYNC_CODE recreates the row through its MERGE. The version rows come back through the MERGE
    * in UPDATE_METADATA_VERSION. 'resync_seq_num' is only changed by a plain UPDATE in
    * RESYNC_CODE, so once deleted it is not recreated by any statement here. Deleting a name with
    * no row affects zero rows and raises no error.
    */
   static final String  DELETE_PROPERTY       = "DELETE FROM mgmt_ocm_upl_props WHERE NAME = ?";
   
   /*
    * @name: get the maximum number used to identify an EM target for this data shipment
    * @result yes:1
    * @destination_table: N/A
    * @placeholder: N/A
   */
   static final String GET_MAX_STAGING_IDX = "SELECT max(idx) FROM mgmt_ocm_upl_metrics_tmp";
    
   /*
    * @name: TRUNCATE ()
    * @result: N/A
    * @destination_table: mgmt_ocm_upl_metrics_tmp
    * @placeholder: N/A
   */
   static final String RELEASE_TMP_TABLES =
     "BEGIN "
   + "EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp'; "
   + "END;";
   
   /*
    * @name: TRUNCATE ()
    * @result: N/A
    * @destination_table: mgmt_ocm_upl_md_tbls, mgmt_ocm_upl_periodic_full
    * @placeholder: N/A
   */
   static final String CLEAR_MD_TBLS  =
     "BEGIN "
   + "EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_md_tbls'; "
   + " EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_periodic_full'; "
   + "END;";
   
   /*
    * @name: insert a metadata row into mgmt_ocm_upl_md_tbls
    * @result: no:0
    * @destination_table: mgmt_ocm_upl_md_tbls
    * @placeholder: target type, snapshot type, table name, kind
   */
   static final String POPULATE_MD_TBL =
      "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_md_tbls "
    + " (target_type, snapshot_type, table_name, kind) "
    + " VALUES (?, ?, ?, ?) ";
   
   /**
    * Binds are the target type, snapshot type, table name and period, in that order.
    * PERIODIC_NON_HISTORY_POPULATE_CODE adds the period to last_update as a date, so the period is
    * a number of days. For example, a period of 7 with last_update at Monday 09:00 makes the
    * metric due only when the run's sysdate is strictly later than the next Monday 09:00.
    * last_update is not set here and is left to the column default. RESYNC_CODE stamps last_update
    * to sysdate on every row, so rows inserted before a resync are not due again until a full
    * period has passed. CLEAR_MD_TBLS empties this table, so reloading it after that call does not
    * create duplicates.
    */
   static final String POPULATE_PERIODIC_FULL_TBL =
      "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_periodic_full "
    + " (target_type, snapshot_type, table_name, period) "
    + " VALUES (?, ?, ?, ?) ";
   
   
   /*
    * @name: update the repository metadata version
    * @destination_table: mgmt_ocm_upl_props
    * @placeholder: ?,?,?,?: Major version number, major version number, Minor version number, Minor version number
   */   

   static final String UPDATE_METADATA_VERSION =
       "BEGIN"
       + "\n\n"
       + "  MERGE INTO mgmt_ocm_upl_props p\n"
       + "  USING dual \n"
       + "     ON ( name = 'major_version' )\n"
       + "   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n"
       + "   WHEN NOT MATCHED THEN INSERT (name, num_value)\n"
       + "        VALUES ('major_version', ?);\n\n"

       + "  MERGE INTO mgmt_ocm_upl_props p\n"
       + "  USING dual \n"
       + "     ON ( name = 'minor_version' )\n"
       + "   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n"
       + "   WHEN NOT MATCHED THEN INSERT (name, num_value)\n"
       + "        VALUES ('minor_version', ?);\n\n"
     
       + "   COMMIT;\n\n"

       + "END;\n"
       ;
   
   /*
    * @name: retrieve the repository metadata version
    * @destination_table: mgmt_ocm_upl_props
    * @placeholder: N/A
    * @grain: one row with the major and minor version
   */
   static final String GET_REPOSITORY_METADATA_VERSION =
       "SELECT (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'major_version'), "
       + "   (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'minor_version') "
       + "  FROM dual ";
   
   /*
    * @name: get a batch of targets identified by number, with their Oracle home property
    * @destination_table: from o: mgmt_ocm_upl_metrics_tmp; 
    *   from t: mgmt_targets; from p: mgmt_target_properties
    * @placeholder: first index (inclusive), last index (exclusive)
    * @grain: one row per target in the batch
   */
   static final String GET_TARGET_BATCH =
     "  SELECT t.target_name, t.target_type, t.display_name, t.host_name, \n"
     + "         t.timezone_region, p.property_value as home \n"
     + "    FROM mgmt_ocm_upl_metrics_tmp o, mgmt_targets t, mgmt_target_properties p \n"
     + "   WHERE o.idx >= ? AND o.idx < ?\n"
     + "     AND t.target_name = o.target_name\n"
     + "     AND t.target_type = o.target_type\n"
     + "     AND t.target_guid = p.target_guid (+)\n"
     + "     AND 'OracleHome' = p.property_name(+)\n"
     + "   ORDER BY o.idx\n";
   
   /*
    * @name: get metrics for a target
    * @destination_table: mgmt_ocm_upl_metrics
    * @placeholder: target type, target name
    * @comments: table_name is returned only for changed metrics; rows without additional
    *   target info come first
   */
   static final String GET_TARGET_METRICS =
     "  SELECT DISTINCT addl_target_info, snapshot_type, \n"
     + "         CASE WHEN is_changed = 1 THEN table_name ELSE NULL END AS table_name\n"
     + "    FROM mgmt_ocm_upl_metrics \n"
     + "   WHERE target_type = ?\n"
     + "     AND target_name = ?  \n"
     + "   ORDER BY addl_target_info NULLS FIRST, snapshot_type, table_name DESC NULLS FIRST \n";
   
   /**
    * Binds are target name, target type and snapshot type, in that order. This differs from
    * GET_TARGET_METRICS, which takes the type before the name. The statement resets is_changed to
    * 0 on every table_name row of that snapshot at once. It is a separate statement for rows with
    * no additional target info because an "addl_target_info = ?" comparison never matches NULL in
    * SQL, so the non-null variant cannot clear these rows. Rows are only cleared here; the
    * history, resync and periodic code set is_changed back to 1 when new changes or a due period
    * are found.
    */
   static final String CLEAR_TARGET_METRICS_W_NULL_ADDL_INFO =
     "UPDATE mgmt_ocm_upl_metrics "
     + "   SET is_changed = 0 "
     + " WHERE target_name = ? "
     + "   AND target_type = ? "
     + "   AND snapshot_type = ? "
     + "   AND addl_target_info IS NULL";

   /**
    * Takes the same first three binds as the NULL variant, then the additional target info as the
    * fourth bind. For host_configuration rows that value is an Oracle home location, the
    * container_location or CONTAINER_LOCATION value stored by the resync and history code. One
    * call clears all three inventory metric rows of that home together, because table_name is not
    * part of the filter. A NULL fourth bind matches no row, so rows with no additional target info
    * have to go through the NULL variant.
    */
   static final String CLEAR_TARGET_METRICS_W_NON_NULL_ADDL_INFO =
     "UPDATE mgmt_ocm_upl_metrics "
     + "   SET is_changed = 0 "
     + " WHERE target_name = ? "
     + "   AND target_type = ? "
     + "   AND snapshot_type = ? "
     + "   AND addl_target_info = ?";
   
   /*
    * @name: OCM [re]initialization
    * @comments: rebuilds mgmt_ocm_upl_metrics from the current snapshots (other metrics, host
    *   configurations and Oracle homes), records the changes timestamp, marks the periodic full
    *   metrics as updated and increments resync_seq_num. Errors are logged and re-raised.
    * @placeholder: none
   */
   
   static final String RESYNC_CODE =
     "DECLARE\n"
     + "  l_changes_ts DATE;\n"
     + "BEGIN\n"

     + "  -- Initialization / resynch code\n"
     + "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n\n"

     + "  -- would rather later send duplicate config than miss some changes\n"
     + "  -- assumption: history code does not take more than 10 minutes\n"
     + "  l_changes_ts := sysdate - 1 / (24 * 6); \n\n"

     + "  -- populate metrics other than host config and oracle home target type\n"
     + "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n"
     + "    (target_name, target_type, snapshot_type, table_name)\n"
     + "    -- defaults used for:  addl_target_info, is_changed\n"
     + "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n"
     + "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n"
     + "   WHERE s.is_current = 'Y'\n"
     + "     AND s.target_type = h.target_type \n"
     + "     AND s.snapshot_type = h.snapshot_type\n"
     + "     AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration');\n\n"

     + "  COMMIT;\n\n"

     + "  -- populate metrics for host configs\n"
     + "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"
     + "    (target_name, target_type, snapshot_type, table_name) \n"
     + "    -- defaults used for:  addl_target_info, is_changed\n"
     + "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n"
     + "    FROM mgmt_ecm_snapshot s, mgmt_ocm_upl_md_tbls h\n"
     + "   WHERE s.is_current = 'Y'\n"
     + "     AND s.target_type = h.target_type\n"
     + "     AND s.snapshot_type = h.snapshot_type\n"
     + "     AND s.target_type = 'host' \n"
     + "     AND s.snapshot_type = 'host_configuration';\n\n"

     + "  COMMIT;\n\n"

     + "  -- populate oracle home target type metrics\n"
     + "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n"
     + "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"
     + "    -- defaults used for:  is_changed\n"
     + "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name, c.container_location\n"
     + "    FROM mgmt_ecm_snapshot s, mgmt_inv_container c, \n"
     + "         (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n"
     + "           UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n"
     + "           UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h \n"
     + "   WHERE s.is_current = 'Y'\n"
     + "     AND s.target_type = 'host' \n"
     + "     AND s.snapshot_type = 'host_configuration'\n"
     + "     AND s.snapshot_guid = c.snapshot_guid\n"
     + "     AND c.container_type != 'I';\n\n"

     + "  COMMIT;\n\n"

     + "  MERGE INTO mgmt_ocm_upl_props p\n"
     + "  USING dual \n"
     + "     ON ( name = 'changes_ts' )\n"
     + "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n"
     + "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n"
     + "        VALUES ('changes_ts', l_changes_ts);\n\n"

     + "  -- update periodic full table since all its metrics are marked\n"
     + "  UPDATE mgmt_ocm_upl_periodic_full\n"
     + "     SET last_update = sysdate;\n\n"

     + "  -- increment resync_seq_num\n"
     + "  UPDATE mgmt_ocm_upl_props\n"
     + "     SET num_value = num_value + 1\n"
     + "   WHERE name = 'resync_seq_num';\n\n"

     + "  COMMIT;\n\n"

     + "EXCEPTION WHEN OTHERS THEN\n\n"

     + "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n"
     + "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n"
     + "      SQLCODE || ': ' || SQLERRM,\n"
     + "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n\n"

     + "  RAISE;\n\n"

     + "END;\n";


   /*
    * @name: OCM history-based change marking
    * @comments: marks metrics in mgmt_ocm_upl_metrics as changed from the ECM history deltas
    *   between the stored changes timestamp and now (minus 10 minutes): other targets, Oracle homes
    *   on new hosts and Oracle home changes on existing hosts. On failure the interval is split
    *   into smaller ones and retried. Errors are logged and re-raised.
    * @placeholder: none
   */

   static final String HISTORY_POPULATE_CODE =
       "DECLARE\n"

       + "  l_min_ts DATE := NULL;\n"
       + "  l_max_ts DATE := NULL;\n"
       + "  l_prev_ts DATE := NULL;\n"
       + "  l_next_ts DATE := NULL;\n"
       + "  l_overall_interval NUMBER; -- overall number of days\n"
       + "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n"
       + "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n"
       + "  l_split BOOLEAN := false; -- are we splitting into intervals?\n"
       + "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n"
       + "BEGIN\n"

       + "  BEGIN\n"
       + "    SELECT ts_value INTO l_min_ts\n"
   	   + "      FROM mgmt_ocm_upl_props\n"
       + "     WHERE name = 'changes_ts';\n"
       + "  EXCEPTION WHEN NO_DATA_FOUND THEN\n"
       + "    raise_application_error(-20000, \n"
       + "      'Internal error: last update timestamp is unavailable to history-based code');\n"
       + "  END;\n\n"

       + "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n"
       + "  -- should be done within 10 minutes of when it starts)\n"
       + "  l_max_ts := sysdate - 1 / (24 * 6);\n\n"

       + "  l_prev_ts := l_min_ts;\n"
       + "  l_next_ts := l_max_ts;\n"
       + "  LOOP -- over intervals\n"
       + "    BEGIN\n\n"

       + "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n\n"

       + "      -- first, handle all new and old targets except for oracle homes \n"
       + "      MERGE INTO mgmt_ocm_upl_metrics p\n"
       + "      USING (\n\n"

       + "        SELECT DISTINCT s.new_left_target_name as target_name, s.target_type, \n"
       + "               s.snapshot_type, null as addl_target_info, h.table_name\n"
       + "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n"
       + "         WHERE \n"
       + "           s.delta_type = 'HISTORY'\n"
       + "           AND e.row_guid = i.row_guid (+)\n"
       + "           AND (e.operation != 'SAME' OR e.operation IS NULL) \n"
       + "           AND s.delta_guid = e.delta_guid (+)\n"
       + "           AND s.delta_timestamp > l_prev_ts \n"
       + "           AND s.delta_timestamp <= l_next_ts \n"
       + "           AND s.target_type =  h.target_type\n"
       + "           AND s.snapshot_type = h.snapshot_type\n"
       + "           AND (i.collection_type = h.table_name OR e.delta_guid IS NULL)\n\n"

       + "         ) t\n"
       + "         ON (   p.target_type = t.target_type\n"
       + "            AND p.target_name = t.target_name\n"
       + "            AND p.snapshot_type = t.snapshot_type\n"
       + "            AND p.table_name = t.table_name\n"
       + "            AND p.addl_target_info is null \n"
       + "            )\n"
       + "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"
       + "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"
       + "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n"

       + "      COMMIT;\n\n"

       + "      -- handle oracle homes on new hosts\n"
       + "      MERGE INTO mgmt_ocm_upl_metrics p\n"
       + "      USING (\n\n"

       + "        SELECT DISTINCT s.target_name, 'host' as target_type, 'host_configuration' as snapshot_type, \n"
       + "               i.container_location as addl_target_info, h.table_name\n"
       + "          FROM (SELECT s.new_left_target_name as target_name -- cardinality hint? to drive overall query by timestamp index?\n"
       + "                  FROM mgmt_delta_snap s\n"
       + "                 WHERE s.delta_type = 'HISTORY'\n"
       + "                   AND s.delta_timestamp > l_prev_ts \n"
       + "                   AND s.delta_timestamp <= l_next_ts \n"
       + "                   AND s.target_type =  'host'\n"
       + "                   AND s.snapshot_type = 'host_configuration'\n"
       + "                   AND NOT EXISTS (SELECT * FROM mgmt_delta_entry e WHERE s.delta_guid = e.delta_guid)\n"
       + "               ) new_hosts,\n"
       + "               mgmt_ecm_snapshot s, mgmt_inv_container i,\n"
       + "               (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n"
       + "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n"
       + "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n"
       + "         WHERE s.target_name = new_hosts.target_name\n"
       + "           AND s.target_type = 'host'\n"
       + "           AND s.snapshot_type = 'host_configuration'\n"
       + "           AND s.is_current = 'Y'\n"
       + "           AND s.snapshot_guid = i.snapshot_guid   \n"
       + "           AND i.container_type != 'I'\n\n"

       + "          ) t \n"
       + "         ON (   p.target_type = t.target_type \n"
       + "            AND p.target_name = t.target_name \n"
       + "            AND p.snapshot_type = t.snapshot_type\n"
       + "            AND p.table_name = t.table_name\n"
       + "            AND p.addl_target_info = t.addl_target_info\n"
       + "            )\n"
       + "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"
       + "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"
       + "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n"

       + "      COMMIT;\n\n"

       + "      -- handle inserts/deletes/updates to oracle homes on existing hosts\n"
       + "      MERGE INTO mgmt_ocm_upl_metrics p\n"
       + "      USING (\n\n"

       + "        SELECT DISTINCT s.new_left_target_name as target_name, \n"
       + "               'host' as target_type, 'host_configuration' as snapshot_type, \n"
       + "               iv.value as addl_target_info, i.collection_type as table_name\n"
       + "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n"
       + "         WHERE s.delta_type = 'HISTORY' \n"
       + "           AND s.delta_timestamp > l_prev_ts \n"
       + "           AND s.delta_timestamp <= l_next_ts \n"
       + "           AND s.target_type = 'host'\n"
       + "           AND s.snapshot_type = 'host_configuration'\n"
       + "           AND s.delta_guid = e.delta_guid\n"
       + "           AND e.operation != 'SAME' \n"
       + "           AND e.row_guid = i.row_guid\n"
       + "           and i.collection_type in \n"
       + "               ('ECM$HIST_INV_COMPONENTS', \n"
       + "                'ECM$HIST_INV_PATCHSETS',\n"
       + "                'ECM$HIST_INV_PATCHES')\n"
       + "           and iv.delta_ids_guid = i.row_guid\n"
       + "           and iv.name = 'CONTAINER_LOCATION'\n"
       + "           and iv.value not like 'N/A%'\n\n"

       + "      ) t\n"
       + "         ON (    p.target_type = t.target_type\n"
       + "             AND p.target_name = t.target_name\n"
       + "             AND p.snapshot_type = t.snapshot_type\n"
       + "             AND p.table_name = t.table_name\n"
       + "             AND p.addl_target_info = t.addl_target_info\n"
       + "             )\n"
       + "        WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n"
       + "        WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"
       + "             VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n\n"

       + "      COMMIT;\n\n"

       + "      IF (NOT l_split) OR l_last_interval THEN\n"
       + "        EXIT;\n"
       + "      ELSE -- split is on and this was not the last interval\n"
       + "        l_prev_ts := l_next_ts;\n"
       + "        l_next_ts := l_next_ts + l_interval;\n"
       + "        IF l_next_ts >= l_max_ts THEN\n"
       + "          l_next_ts := l_max_ts;\n"
       + "          l_last_interval := true;\n"
       + "        END IF;\n"
       + "      END IF;\n\n"

       + "    EXCEPTION WHEN OTHERS THEN\n"
       + "      -- did we already try to split?\n"
       + "      IF l_split THEN \n"
       + "        IF l_interval > 0.04 THEN\n"
       + "          -- last try: attempt minimal interval\n"
       + "          l_interval := 0.04;\n"
       + "        ELSE -- already tried minimal interval\n"
       + "          RAISE;\n"
       + "        END IF;\n"
       + "      ELSE -- had not tried to split yet\n"
       + "        -- split interval: try to split into at least 4 parts\n"
       + "        -- but no more than one day and no less than about an hour each.\n"
       + "        l_overall_interval := l_max_ts - l_min_ts;\n"
       + "        l_interval_div_by_4 := l_overall_interval / 4;\n"
       + "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n"
       + "          l_interval := 1;\n"
       + "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n"
       + "          l_interval := 0.5;\n"
       + "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n"
       + "          l_interval := 0.25;\n"
       + "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n"
       + "          l_interval := 1/8;\n"
       + "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n"
       + "          l_interval := 0.04;\n"
       + "        ELSE\n"
       + "          RAISE; -- overall interval is already too short\n"
       + "        END IF;\n"
       + "      END IF;\n\n"

       + "      l_split := true;\n"
       + "      l_last_interval := false;\n"
       + "      l_prev_ts := l_min_ts;\n"
       + "      l_next_ts := l_prev_ts + l_interval;\n"
       + "    END;\n"
       + "  END LOOP;\n\n"

       + "  UPDATE mgmt_ocm_upl_props\n"
       + "     SET ts_value = l_max_ts\n"
       + "   WHERE name = 'changes_ts';\n\n"

       + "  COMMIT;\n"
       + "EXCEPTION WHEN OTHERS THEN\n\n"

       + "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n"
       + "    'Encountered a problem during history-based updates: ' ||\n"
       + "      SQLCODE || ': ' || SQLERRM,\n"
       + "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n"
       + "  RAISE;\n\n"

       + "END;\n";

   /*
    * @name: periodic full updates
    * @comments: for each metric in mgmt_ocm_upl_periodic_full whose period has elapsed (or that
    *   was never updated), marks its rows in mgmt_ocm_upl_metrics as changed and records the update
    *   date; on failure the marking is retried in chunks of MGMT_GLOBAL.MAX_COMMIT rows.
    * @placeholder: none
    * @destination_table: mgmt_ocm_upl_metrics (1), mgmt_ocm_upl_periodic_full (2)
   */
   
   static final String PERIODIC_NON_HISTORY_POPULATE_CODE =

       "DECLARE \n"
       + "  l_cur_date DATE := sysdate;\n\n"

       + "  -- selects metrics to be updated \n"
       + "  CURSOR full_update_metrics IS\n"
       + "    SELECT target_type, snapshot_type, table_name\n"
       + "      FROM mgmt_ocm_upl_periodic_full f\n"
       + "     WHERE f.last_update IS NULL\n"
       + "        OR f.last_update + f.period < l_cur_date;\n"
       + "BEGIN\n\n"

       + "  FOR f IN full_update_metrics LOOP\n"
       + "    BEGIN \n"
       + "      UPDATE mgmt_ocm_upl_metrics m\n"
       + "         SET m.is_changed = 1\n"
       + "       WHERE m.target_type = f.target_type\n"
       + "         AND m.snapshot_type = f.snapshot_type\n"
       + "         AND m.table_name = f.table_name;\n\n"

       + "      UPDATE mgmt_ocm_upl_periodic_full pf \n"
       + "         SET pf.last_update = l_cur_date\n"
       + "       WHERE pf.target_type = f.target_type\n"
       + "         AND pf.snapshot_type = f.snapshot_type\n"
       + "         AND pf.table_name = f.table_name; \n\n"

       + "      COMMIT;\n\n"

       + "    EXCEPTION WHEN OTHERS THEN\n\n"

       + "      -- perform update in chunks\n"
       + "      DECLARE\n"
       + "        l_num NUMBER;\n"
       + "      BEGIN\n\n"

       + "        LOOP\n"
       + "          UPDATE mgmt_ocm_upl_metrics m\n"
       + "           SET m.is_changed = 1\n"
       + "         WHERE m.is_changed = 0\n"
       + "           AND m.target_type = f.target_type\n"
       + "           AND m.snapshot_type = f.snapshot_type\n"
       + "           AND m.table_name = f.table_name\n"
       + "           AND ROWNUM <= MGMT_GLOBAL.MAX_COMMIT; \n\n"

       + "          l_num := SQL%ROWCOUNT;\n\n"

       + "          COMMIT;\n\n"

       + "          EXIT WHEN l_num < MGMT_GLOBAL.MAX_COMMIT;\n"
       + "        END LOOP; \n\n"

       + "        UPDATE mgmt_ocm_upl_periodic_full pf\n"
       + "           SET pf.last_update = l_cur_date\n"
       + "         WHERE pf.target_type = f.target_type\n"
       + "           AND pf.snapshot_type = f.snapshot_type\n"
       + "           AND pf.table_name = f.table_name;\n\n"

       + "        COMMIT;\n\n"

       + "      EXCEPTION WHEN OTHERS THEN\n\n"

       + "        MGMT_LOG.LOG_ERROR('GCHARVESTER', -203, \n"
       + "          'Encountered a problem during full periodic updates for target type ' ||\n"
       + "          f.target_type || ', snapshot type ' || f.snapshot_type || ', metric ' || \n"
       + "          f.table_name || ': ' || SQLCODE || ': ' || SQLERRM,\n"
       + "          v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n\n"

       + "        RAISE;\n\n"

       + "      END;\n"
       + "    END;\n"
       + "  END LOOP; -- over full_update_metrics\n"
       + "END;\n";
   
   /*
    * @name: Preparation before an upload
    * @result: N/A
    * @comments: empties the staging table, recreates the mgmt_ocm_upl_seq sequence and numbers
    *   each distinct target of mgmt_ocm_upl_metrics in the staging table.
    * @placeholder: none
    * @destination_table: mgmt_ocm_upl_metrics_tmp
   */
 
   static final String PREPARE_DATA_SHIPMENT_SQL =
       "BEGIN\n"

       + "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp';\n\n"

       + "  BEGIN\n"
       + "    EXECUTE IMMEDIATE 'DROP SEQUENCE mgmt_ocm_upl_seq';\n"
       + "  EXCEPTION WHEN OTHERS THEN NULL; -- ignore if it did not exist\n"
       + "  END;\n\n"

       + "  EXECUTE IMMEDIATE 'CREATE SEQUENCE mgmt_ocm_upl_seq INCREMENT BY 1 START WITH 1 \n"
       + "    MAXVALUE 1.0E28 MINVALUE 1 CYCLE NOORDER';\n\n"

       + "  EXECUTE IMMEDIATE\n"
       + "  'INSERT INTO mgmt_ocm_upl_metrics_tmp (target_name, target_type, idx)\n"
       + "   SELECT target_name, target_type, mgmt_ocm_upl_seq.nextval\n"
       + "     FROM (SELECT DISTINCT target_name, target_type \n"
       + "             FROM mgmt_ocm_upl_metrics\n"
       + "            ORDER BY target_name, target_type)';\n\n"

       + "  COMMIT;\n\n"

       + "END;\n";

   /*
    * @name: metrics cleanup
    * @result: N/A
    * @comments: in batches of staged targets, eliminates rows in mgmt_ocm_upl_metrics for targets
    * that no longer exist and for removed Oracle homes, and adds missing inventory metric rows for homes.
    * @placeholder: N/A
    * @destination_table: mgmt_ocm_upl_metrics
   */
   
   static final String FIXUP_METRICS_SQL =
       "DECLARE \n"
       + "  BATCH_SIZE CONSTANT NUMBER := 512;\n\n"
       + "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n"
       + "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n"
       + "  l_max_idx NUMBER := 1;\n"
       + "BEGIN\n\n"

       + "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n\n"

       + "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n\n"

       + "    -- delete targets that no longer exist\n"
       + "    DELETE FROM mgmt_ocm_upl_metrics m \n"
       + "     WHERE EXISTS (\n"
       + "             SELECT * \n"
       + "               FROM mgmt_ocm_upl_metrics_tmp t\n"
       + "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"
       + "                AND t.target_name = m.target_name\n"
       + "                AND t.target_type = m.target_type)\n"
       + "       AND NOT EXISTS (\n"
       + "             SELECT *\n"
       + "               FROM mgmt_targets tgt \n"
       + "              WHERE m.target_name = tgt.target_name\n"
       + "                AND m.target_type = tgt.target_type);\n\n"

       + "    COMMIT;\n\n"

       + "    -- delete no longer existing Oracle homes on hosts in the batch\n"
       + "    DELETE FROM mgmt_ocm_upl_metrics m \n"
       + "     WHERE m.target_type = 'host'\n"
       + "       AND m.addl_target_info IS NOT NULL\n"
       + "       AND EXISTS (\n"
       + "             SELECT * \n"
       + "               FROM mgmt_ocm_upl_metrics_tmp t\n"
       + "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"
       + "                AND t.target_name = m.target_name\n"
       + "                AND t.target_type = m.target_type)\n"
       + "       AND NOT EXISTS (\n"
       + "             SELECT *\n"
       + "               FROM mgmt_ecm_snapshot s, mgmt_inv_container c\n"
       + "              WHERE s.target_name = m.target_name\n"
       + "                AND s.target_type = m.target_type\n"
       + "                AND s.snapshot_type = 'host_configuration'\n"
       + "                AND s.is_current = 'Y'\n"
       + "                AND s.snapshot_guid = c.snapshot_guid\n"
       + "                AND c.container_location = m.addl_target_info);\n\n"

       + "    COMMIT;\n\n"

       + "    FOR home IN -- get homes with missing metrics\n"
       + "      (SELECT target_name, addl_target_info\n"
       + "        FROM (SELECT m.target_name, m.addl_target_info, COUNT(*) metric_count\n"
       + "                 FROM mgmt_ocm_upl_metrics_tmp t, mgmt_ocm_upl_metrics m\n"
       + "                WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n"
       + "                  AND t.target_name = m.target_name\n"
       + "                  AND t.target_type = m.target_type\n"
       + "                  AND t.target_type = 'host'\n"
       + "                  AND m.addl_target_info IS NOT NULL\n"
       + "                  GROUP BY m.target_name, m.addl_target_info)\n"
       + "       WHERE metric_count < 3)\n"
       + "    LOOP\n"

       + "      -- insert missing metric rows\n"
       + "      MERGE INTO mgmt_ocm_upl_metrics p\n"
       + "      USING (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n"
       + "               UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n"
       + "               UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n"
       + "         ON (p.target_type = 'host'\n"
       + "        AND p.target_name = home.target_name\n"
       + "        AND p.snapshot_type = 'host_configuration'\n"
       + "        AND p.table_name = h.table_name\n"
       + "        AND p.addl_target_info = home.addl_target_info)\n"
       + "       WHEN MATCHED THEN UPDATE SET p.is_changed = p.is_changed \n"
       + "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n"
       + "            VALUES (home.target_name, 'host', 'host_configuration', h.table_name, home.addl_target_info);\n"
       + "    END LOOP;\n\n"

       + "    COMMIT;\n\n"

       + "    l_prev_idx := l_next_idx;  \n"
       + "    l_next_idx := l_next_idx + BATCH_SIZE;\n\n"

       + "  END LOOP; -- for each target batch\n"
       + "END;\n";

   /*
    * @name: log an error to the repository
    * @result: N/A
    * @placeholder: error message
   */
   
   static final String LOG_ERROR_TO_REP = 
                      "BEGIN\n"
                      + "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -200, ?,\n"
                      + "    v_log_level_in => MGMT_GLOBAL.G_ERROR);\n"
                      + "END;    \n";

}
