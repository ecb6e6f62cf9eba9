package oracle.sysman.ccr.gcharvester;

/**
 * This class represents a single metadata entry for an OCM metric collection.
 * Mapping information between the EM database schema and the OCM data structures
 * is captured by these objects.
 */

public class HarvesterOCMMetricMD {
   /** Alias prepended to column names from the first EM table specified */
   private static final String TABLE1_PREFIX = "t1.";

   /** Left parenthesis indicates that the column name is a SQL expression */
   private static final String OPEN_PAREN = "(";

   /** Agent collection end time date format */
   private static final String AGENT_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";

   /** Name of OCM metric */
   private String m_name;

   /** A SQL query that extracts this metrics data from the EM DB and returns
    *  in the format required to populate the OCM metric's data structures
    *  */
   private String m_emToOcmQuery;

   /** Layout of parameter list to supply to m_emToOcmQuery.  This is important
    * for queries in which the order of the parameters in the query differ,
    * for various reasons.
    */
   private int m_emToOcmQueryParamLayout;

   /** Number of columns returned by the query */
   private int m_ocmColumnCount;


   /**
    * Constructor that accepts table and column information.  If the 1st
    * table name is null, the "mgmt_ecm_gen_snapshot" table is used.  For
    * those columns whose corresponding values will come from the n'th table
    * (n > 1), the n'th table name is the table name belonging to that table.
    *
    * @param name              Name of OCM metric
    * @param tableNames        Array of table names from which metric data comes.
    *                          This is the only time the actual SQL table name should appear.
    * @param columns           Array of column names associated with metric.
    */
   public HarvesterOCMMetricMD(String name, String[] tableNames,
                                               String[] columns) {
       // Metrics built through this constructor bind the target type from the caller rather than
       // the fixed value 'host'.
       this(name, tableNames, columns, false/*hostOnly*/);
   }


   /**
    * Constructor that accepts table and column information.  If the 1st
    * table name is null, the "mgmt_ecm_gen_snapshot" table is used.  For
    * those columns whose corresponding values will come from the n'th table
    * (n > 1), the n'th table name is the table name belonging to that table.
    *
    * @param name              Name of OCM metric
    * @param tableNames        Array of table names from which metric data comes.
    *                          This is the only time the actual SQL table name should appear.
    * @param columns           Array of column names associated with metric.
    * @param hostOnly          true if this metric applies only to host targets;
    *                          false if it applies to all target types.
    */
   public HarvesterOCMMetricMD(String name, String[] tableNames,
                                               String[] columns, boolean hostOnly) {
      if (name == null) {
         throw new IllegalArgumentException(HarvesterException.HARVESTER_LOGGING_PREFIX +
                                            "invalid parameter passed to HarvesterOCMMetricMD constructor"
                                            );
      }
      m_name             = name;
      // The column count is taken from the array length. Null entries count, because each becomes
      // a NULL column that keeps later values in their positions.
      m_ocmColumnCount   = columns.length;

      // generateSql reads tableNames[0], so tableNames needs at least one entry.
      generateSql(tableNames, columns, hostOnly);
   }


   /**
    * Constructor that just accepts metric name, and uses this
    * to deduce dynamically constructed SQL query using special
    * knowledge about certain metrics.
    *
    * @param name  Name of OCM metric
    */
   public HarvesterOCMMetricMD(String name) {
      if (name == null) {
         throw new IllegalArgumentException(HarvesterException.HARVESTER_LOGGING_PREFIX +
                           "invalid parameter passed to HarvesterOCMMetricMD constructor(String)"
                           );
      }

      m_name             = name;

      // Check for certain metrics with which we have special knowledge.
      // These are the simplest cases.  Harder ones like multi-dimensional
      // metrics don't go this route.

      if ("ComponentDeps".equals(name)) {
         generateComponentDepsMetricQuery();
      }
      else if ("VersionedPatches".equals(name)) {
         generateVersionedPatchesMetricQuery();
      }
      else if ("db_feature_usage".equals(name)) {
         generateDbFeatureUsageMetricQuery();
      }
   }


   /**
    * Gets this metric's name
    *
    * @return Metric's name
    */
   String getName() {
      return m_name;
   }


   /**
    * Gets this metric's SQL query.
    *
    * @return SQL query that retrieves values for this metric's columns from the EM DB.
    */
   String getEmToOcmQuery() {
      return m_emToOcmQuery;
   }


   /**
    * Gets layout of parameter list to supply to m_emToOcmQuery.
    *
    * @return Layout of parameter list to supply to m_emToOcmQuery
    */
   int getEmToOcmQueryParamLayout() {
      return m_emToOcmQueryParamLayout;
   }


   /**
    * Gets this metric's column count
    *
    * @return This metric's column count
    */
    int getOcmColumnCount() {
      return m_ocmColumnCount;
   }


   /**
    * Generates a simple SQL query that gets the OCM metric's
    * values from the EM DB.  This method is not used for
    * dynamically constructed metrics like ComponentDeps.
    *
    * @param tableNames         Array of table names from which metric data comes.
    *                           This is the only time the actual SQL table name should appear.
    * @param columns            Array of column names associated with metric
    * @param hostOnly           true if this metric applies only to host targets;
    *                           false if it applies to all target types.
    */
   private void generateSql(String[] tableNames, String[] columns,
                                         boolean hostOnly) {
      String delim = "";
      StringBuffer buf = new StringBuffer();

      // Append columns
      buf.append("SELECT ");

      for (int i = 0 ; i < columns.length ; ++i) {
         buf.append(delim);
         delim = ", ";

         if (null != columns[i]) {
            // Bare column names are qualified with t1, the alias of the second table. Names
            // already prefixed with t1. and parenthesized expressions are left as given.
            if (!columns[i].startsWith(TABLE1_PREFIX) &&
                !columns[i].startsWith(OPEN_PAREN)) {
               buf.append(TABLE1_PREFIX);
            }
            buf.append(columns[i]);
         }
         else {
            buf.append("NULL");
         }
      }

      // Append FROM clause
      buf.append(" FROM ");

      // Append the 1st entry (a table or a SQL expression)
      if (null != tableNames[0]) {
         buf.append(tableNames[0]);
      }
      else {
         buf.append("mgmt_ecm_gen_snapshot");
      }
      buf.append(' ');
      buf.append('s');
      buf.append(' ');

      for (int i = 1 ; i < tableNames.length ; ++i) {
         buf.append(',');
         buf.append(' ');

         buf.append(tableNames[i]);
         buf.append(' ');
         buf.append('t').append(i);
         buf.append(' ');
      }

      // Append WHERE clause
      buf.append("WHERE s.is_current = 'Y' AND s.target_name = :tn AND s.snapshot_type = :st ");

      // For host-only metrics the target type is fixed in the SQL, so the third bind value goes to
      // :hp instead of :tt.
      if (hostOnly) {
         buf.append("AND s.target_type = 'host' ");
      }
      else {
         buf.append("AND s.target_type = :tt ");
      }

      for (int i = 1 ; i < tableNames.length ; ++i) {
         // Every extra table is joined to the current snapshot through its ecm_snapshot_id.
         buf.append("AND s.snapshot_guid = ");
         buf.append(" t").append(i);
         buf.append(".ecm_snapshot_id ");
         if (hostOnly) {
            // The first extra table is matched to the bound home path, and later tables are
            // matched to t1's container_location, so all of them refer to the same home.
            if (i > 1) {
               buf.append ("AND ").append(TABLE1_PREFIX).append("container_location = ");
            }
            else {
               buf.append("AND :hp = ");
            }
            buf.append(" t").append(i);
            buf.append(".container_location ");
         }
      }

      m_emToOcmQuery = "" + buf;
      // Always this layout, whichever of :tt or :hp receives the third bind.
      m_emToOcmQueryParamLayout = HarvesterOCMMetricMD.ParameterLayout.TN_ST_TTHP;
      }


   /**
    * Generates query and metadata for "ComponentDeps" metric
    */
   private void generateComponentDepsMetricQuery() {
      String delim = "";
      StringBuffer buf = new StringBuffer();
      String[] columns = {
                         "r.name AS referencer",
                         "r.version AS ref_version",
                         "d.name AS dependee",
                         "d.version AS dependee_version",
                         };

      // Must match the number of select-list entries, since GcMetric reads exactly this many
      // columns per row.
      m_ocmColumnCount = columns.length;

      // Append columns
      buf.append("SELECT ");

      for (int i = 0 ; i < columns.length ; ++i) {
         buf.append(delim);
         delim = ", ";

         if (null != columns[i]) {
            buf.append(columns[i]);
         }
         else {
            buf.append("NULL");
         }
      }

      // Append FROM clause
      buf.append(" FROM ");

      buf.append("mgmt_ecm_snapshot s, ");
      buf.append(" mgmt_inv_container c, ");
      buf.append(" mgmt_inv_component r, ");
      buf.append(" mgmt_inv_dependency_rule dr, ");
      buf.append(" mgmt_inv_component d ");

      // Append WHERE clause
      buf.append("WHERE s.target_name    = :tn AND ");
      buf.append("s.target_type        = 'host' AND ");
      buf.append("s.snapshot_type      = 'host_configuration' AND ");
      buf.append("s.is_current         = 'Y' AND ");
      buf.append("c.container_location = :hp AND ");
      buf.append("c.snapshot_guid      = s.snapshot_guid AND ");
      buf.append("r.container_guid     = c.container_guid AND ");
      buf.append("dr.referencer_guid   = r.component_guid AND ");
      buf.append("d.component_guid     = dr.dependee_guid AND ");
      // Both components must be in the same home's container, so dependencies on other homes are
      // not returned.
      buf.append("d.container_guid     = c.container_guid ");

      m_emToOcmQuery = "" + buf;
      m_emToOcmQueryParamLayout = HarvesterOCMMetricMD.ParameterLayout.TN_TTHP;
   }


   /**
    * Generates query and metadata for "VersionedPatches" metric
    */
   private void generateVersionedPatchesMetricQuery() {
      String delim = "";
      StringBuffer buf = new StringBuffer();
      String[] columns = {
                         "vp.name",
                         "vp.version",
                         "ps.name as ps_name",
                         "ps.version as ps_version",
                         "vp.description",
                         "vp.external_name",

                         null,         // oracle_home
                         "vp.installed_location",

                         "vp.min_deinstaller_version",
                         "(TO_CHAR(vp.timestamp, '" + AGENT_DATE_FORMAT + "'))", // collection_date

                         };

      m_ocmColumnCount = columns.length;

      // Append columns
      buf.append("SELECT ");

      for (int i = 0 ; i < columns.length ; ++i) {
         buf.append(delim);
         delim = ", ";

         if (null != columns[i]) {
            buf.append(columns[i]);
         }
         else {
            buf.append("NULL");
         }
      }

      // Append FROM clause
      buf.append(" FROM ");

      buf.append("mgmt_ecm_snapshot s, ");
      buf.append(" mgmt_inv_container h, ");
      buf.append(" mgmt_inv_component c, ");
      buf.append(" mgmt_inv_versioned_patch vp, ");
      buf.append(" mgmt_inv_patchset ps ");

      // Append WHERE clause
      buf.append("WHERE s.target_name    = :tn AND ");
      buf.append("s.target_type        = 'host' AND ");
      buf.append("s.snapshot_type      = 'host_configuration' AND ");
      buf.append("s.is_current         = 'Y' AND ");
      buf.append("h.container_location = :hp AND ");
      buf.append("h.snapshot_guid      = s.snapshot_guid AND ");
      buf.append("c.container_guid     = h.container_guid AND ");
      buf.append("vp.component_guid    = c.component_guid AND ");
      // The outer join keeps versioned patches that have no patchset; their ps_ columns come back
      // null.
      buf.append("vp.patchset_guid     = ps.patchset_guid (+) ");

      m_emToOcmQuery = "" + buf;
      // Binds :tn and :hp, with the home path as the second value.
      m_emToOcmQueryParamLayout = HarvesterOCMMetricMD.ParameterLayout.TN_TTHP;
   }


   /**
    * Generates query and metadata for "db_feature_usage" metric
    */
   private void generateDbFeatureUsageMetricQuery() {
      String delim = "";
      StringBuffer buf = new StringBuffer();
      String[] columns = {
                         "dbid",
                         "name",
                         "version",
                         "detected_usages",
                         "total_samples",
                         "currently_used",
                         "(TO_CHAR(" + TABLE1_PREFIX + "first_usage_date" +
                         ", '" + AGENT_DATE_FORMAT + "'))",
                         "(TO_CHAR(" + TABLE1_PREFIX + "last_usage_date" +
                         ", '" + AGENT_DATE_FORMAT + "'))",
                         "aux_count",
                         "(TO_CHAR(" + TABLE1_PREFIX + "last_sample_date" +
                         ", '" + AGENT_DATE_FORMAT + "'))",
                         "last_sample_period",
                         null,         // component_name

                         };

      m_ocmColumnCount = columns.length;

      // Append columns
      buf.append("SELECT ");

      for (int i = 0 ; i < columns.length ; ++i) {
         buf.append(delim);
         delim = ", ";

         if (null != columns[i]) {
            // The dates are already qualified with t1. inside TO_CHAR, so only bare names get the
            // prefix here.
            if (!columns[i].startsWith(OPEN_PAREN)) {
               buf.append(TABLE1_PREFIX);
            }
            buf.append(columns[i]);
         }
         else {
            buf.append("NULL");
         }
      }

      // Append FROM clause
      buf.append(" FROM ");

      buf.append("mgmt_db_featureusage t1, ");
      buf.append(" mgmt_targets tgt ");

      // Append WHERE clause
      buf.append("WHERE t1.target_guid = tgt.target_guid AND ");
      buf.append("tgt.target_name = :tn AND ");
      // Not tied to any snapshot; the second bind value here is the target type.
      buf.append("tgt.target_type = :tt ");

      m_emToOcmQuery = "" + buf;
      m_emToOcmQueryParamLayout = HarvesterOCMMetricMD.ParameterLayout.TN_TTHP;
   }


   /**
    * Provides named constants for the various possible layouts of the
    * parameters in the prepared statement used to collect an OCM metric.
    */
   public interface ParameterLayout {
      /** <n> <n+1> <n+2> => target_name snapshot_type target_type_or_home_path */
      public static final int TN_ST_TTHP = 1;

      /** <n> <n+1> => target_name target_type_or_home_path */
      public static final int TN_TTHP = 2;
   }

} // HarvesterOCMMetricMD
