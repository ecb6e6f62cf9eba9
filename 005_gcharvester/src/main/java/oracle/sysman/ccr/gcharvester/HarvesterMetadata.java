/*
 * Builds an in-memory catalog of configuration metadata once, when the class loads. Snapshot
 * descriptors are keyed by target type and snapshot type; each holds EM metric descriptors, which
 * in turn hold OCM metric descriptors with positional column mappings. getSnapshotMD looks entries
 * up by key. populateRepository truncates two upload metadata tables, writes one row per metric
 * (plus a periodic row for kind 2 metrics), commits per snapshot, then merges MAJOR_VERSION and
 * MINOR_VERSION into mgmt_ocm_upl_props. compareVersionVsRepository reads those stored numbers
 * back through getRepositoryMetadataVersion and classifies them against the constants.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/* A class that holds an in-memory representation of the Oracle Configuration Management metadata */

public class HarvesterMetadata
{
  /*public static HarvesterMetadata getInstance()

  @return reference to the shared HarvesterMetadata object.
  */
  public static synchronized HarvesterMetadata getInstance()
  {
    // Returns the object created by the static initializer of s_metadata, so the whole constructor
    // has already run once before any caller reaches this line. Every call returns that same
    // object.
    return s_metadata;
  }

  /* private constructor.
  Callers must use getInstance to get a reference to the HarvesterMetadata

  The purpose of this private constructor is to populate the metadata from included
  data.

  Included metadata is used to create HarvesterSnapshotMD objects
  each of which contains one or more HarvesterEMMetricMD objects
  each of which contains one or more HarvesterOCMMetricMD objects.
  These objects hold in-memory references to the metadata.

  If new metrics are added to the included metadata, the version numbers for the
  metadata must be incremented appropriately. See HarvesterMetadata.VersionCompareResult.
  */
  private HarvesterMetadata()
  {
    // Maps "targetType:::snapshotType" keys to HarvesterSnapshotMD objects. Only addSnapshotMD
    // fills it, so it must be created before the first addSnapshotMD call below.
    m_snapshots = new HashMap();
    m_snapshotsPerTargetType = new HashMap();

    //Operating System metadata
    HarvesterSnapshotMD md = new HarvesterSnapshotMD("host", "host_configuration",
                                                     "host", "ll_host_config");

    //Hardware
    {
      // Column names are positional: each entry lines up with one slot of the ECM_HW OCM metric,
      // and null entries keep places for slots that name no column here. Hardware has 11 named
      // slots followed by 7 null ones, 18 in all.
      String[] ocmColumnNames = new String[]{"hostname","domain",
                                             "vendor_name", "system_config",
                                             "machine_architecture", "clock_freq_in_mhz",
                                             "memory_size_in_mb", "local_disk_space_in_gb",
                                             "cpu_count", "cpu_board_count",
                                             "iocard_count",
                                             null, null, null, null, null, null, null};
      // Two source tables for this mapping: a snapshot table first, then the table that also names
      // the EM metric. The database and iAS mappings further down put null in the first position
      // instead.
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_HARDWARE"};

      // Kind 1 with collection frequency 0.0. populateRepository writes a periodic row only for
      // kind 2, so this metric gets only a row in the overall table.
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_HARDWARE",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_HW",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //CPU
    {
      // Six named CPU columns followed by one null slot.
      String[] ocmColumnNames = new String[]{"vendor_name","freq_in_mhz","ecache_in_mb",
                                             "impl","revision","mask",null};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_CPU_DETAILS"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_CPU_DETAILS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_HW_CPU",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //IO cards
    {
      // No null slots in this mapping; all five positions name a column.
      String[] ocmColumnNames = new String[]{"vendor_name","name",
                                             "freq_in_mhz","bus",
                                             "revision"};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_IOCARD_DETAILS"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_IOCARD_DETAILS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_HW_IOCARD",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //Network interface cards
    {
      // Eight named NIC columns followed by three null slots.
      String[] ocmColumnNames = new String[]{"name","flags",
                                             "max_transfer_unit","inet_address",
                                             "mask","broadcast_address",
                                             "mac_address","hostname_aliases",
                                             null, null, null};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_NIC_DETAILS"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_NIC_DETAILS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_HW_NIC",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //Operating system summary; the last column derives the platform id from the inventory
    {
      // Seven plain columns, four null slots and one computed slot. The computed slot is a
      // COALESCE of two scalar subqueries and a final literal -999. The first subquery reads the
      // ARU_PLATFORM_ID property of an inventory container in the same snapshot; the second reads
      // the container's oui_platform. Each passes its value through a DECODE that rewrites listed
      // values, some only when t1.address_length_in_bits is '64-bit'; in the second, an unlisted
      // value becomes -999. ROWNUM = 1 limits each subquery to one row, and the expression
      // resolves only in a query that aliases tables as t1 and s.
      String[] ocmColumnNames = new String[]{"name","vendor_name",
                                             "base_version","update_level",
                                             "distributor_version",
                                             "max_swap_space_in_mb","address_length_in_bits",
                                             null, null, null, null,
                                             "(COALESCE(  (SELECT  /* try first by aru platform id */  DECODE(cp.property_value,    2, DECODE(t1.address_length_in_bits,             '64-bit', 59, cp.property_value), 319, DECODE(t1.address_length_in_bits,             '64-bit', 212, cp.property_value), 46, DECODE(t1.address_length_in_bits,             '64-bit', 226, cp.property_value), 912, DECODE(t1.address_length_in_bits,             '64-bit', 233, cp.property_value), 269, DECODE(t1.address_length_in_bits,             '64-bit', 268, cp.property_value), 286, DECODE(t1.address_length_in_bits,             '64-bit', 288, cp.property_value), 245, DECODE(t1.address_length_in_bits,             '64-bit', 270, cp.property_value), 207, DECODE(t1.address_length_in_bits,             '64-bit', 232, cp.property_value), 276, DECODE(t1.address_length_in_bits,             '64-bit', 277, cp.property_value), 168, DECODE(t1.address_length_in_bits,             '64-bit', 24, cp.property_value), 453, DECODE(t1.address_length_in_bits,             '64-bit', 23, cp.property_value), 173, DECODE(t1.address_length_in_bits,             '64-bit', 267, cp.property_value),      cp.property_value)  FROM mgmt_inv_container c,      mgmt_inv_container_property cp  WHERE c.snapshot_guid = s.snapshot_guid  AND cp.container_guid = c.container_guid  AND cp.property_name = 'ARU_PLATFORM_ID'  AND cp.property_value IS NOT NULL  AND ROWNUM = 1),  /* try next by oui platform id */  (SELECT  DECODE(c.oui_platform,  610, DECODE(t1.address_length_in_bits,             '64-bit', 212, c.oui_platform),  87,      87, 197,     197,   2, DECODE(t1.address_length_in_bits,             '64-bit', 59, c.oui_platform), 211,     209, 227,     227,  30,      30,  90,      93, 110,     214,  46, DECODE(t1.address_length_in_bits,             '64-bit', 226, c.oui_platform), 912, DECODE(t1.address_length_in_bits,             '64-bit', 233, c.oui_platform), 233,     233, 208,     208, 453, DECODE(t1.address_length_in_bits,             '64-bit', 23, c.oui_platform),  23,      23, 173, DECODE(t1.address_length_in_bits,             '64-bit', 267, c.oui_platform), 918,     501, 162,     612, 295,     724,         -999)  FROM mgmt_inv_container c  WHERE c.snapshot_guid = s.snapshot_guid  AND c.oui_platform IS NOT NULL  AND ROWNUM = 1),  /* use -999 if platform id unknown */  -999))"};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_OS_SUMMARY"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_OS_SUMMARY",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_OS",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //Operating system components
    {
      // Computed slots are wrapped in parentheses and read from alias t1. A missing version
      // becomes 'N/A', and installation_date is rendered with the same pattern as
      // AGENT_DATE_FORMAT, so the date reaches the mapping as text rather than as a DATE value.
      String[] ocmColumnNames = new String[]{"name","type",
                                             "(NVL(t1.version, 'N/A'))",
                                             "(TO_CHAR(t1.installation_date, 'YYYY-MM-DD HH24:MI:SS'))",
                                             null};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_OS_COMPONENTS"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_OS_COMPONENTS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_OS_COMPONENT",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //File systems
    {
      // Four mount columns followed by three null slots.
      String[] ocmColumnNames = new String[]{"resource_name","mount_location",
                                             "type","mount_options",
                                             null, null, null};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_FS_MOUNT_DETAILS"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_FS_MOUNT_DETAILS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_OS_FILESYSTEM",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }

    //Operating system properties
    {
      // Three named slots and no null ones.
      String[] ocmColumnNames = new String[]{"type","name","value"};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_OS_PROPERTIES"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_OS_PROPERTIES",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_OS_PROPERTY",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }
    
    //Registered software
    {
      // Unlike the other host mappings, the first slot is null and the named columns start at
      // position two. installation_date is again turned into text.
      String[] ocmColumnNames = new String[]{null, "name", "vendor_name",
                                             "version",
                                             "(TO_CHAR(t1.installation_date, 'YYYY-MM-DD HH24:MI:SS'))",
                                             "installed_location", "description",
                                             "vendor_software_specific_info"};
      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_OS_REGISTERED_SW"};

      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_OS_REGISTERED_SW",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[]{
                                                           new HarvesterOCMMetricMD("ECM_OS_REGISTERED_SW",
                                                                                    tblGrtGetsValuesFrom,
                                                                                    ocmColumnNames)});
      md.addEMMetricMD(emMD);
    }


    // Stores the finished host snapshot. Reassigning md afterwards does not touch the stored
    // entry, because the map holds the object reference, not the variable.
    addSnapshotMD(md);

    // Inventory snapshot. Its metrics use multi-row OCM mappings, and one metric also carries two
    // mappings without columns.
    md = new HarvesterSnapshotMD("oracle_home", "oracle_home_config",
                       "oracle_home", "oracle_home_config");

    {//ComponentsMetricGroup
      // Ten slots; the last is a timestamp from t1 formatted to text.
      String[] ocmColumnNames = new String[]{"name","version",
                                             "description","external_name",
                                             "languages",
                                             "installed_location",
                                             "installer_version",
                                             "min_deinstaller_version",
                                             "is_top_level",
                                             "(TO_CHAR(t1.timestamp, 'YYYY-MM-DD HH24:MI:SS'))"};

      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_INV_COMPONENTS"};
      // The four-argument form with true marks this mapping multi-row; every host mapping above
      // uses the three-argument form.
      HarvesterOCMMetricMD ocmMetricMD = new HarvesterOCMMetricMD("Components", tblGrtGetsValuesFrom,
                                                                  ocmColumnNames,
                                                                  true); /* true = multi-row */

      //component dependencies and versioned patches carry no column mapping
      HarvesterOCMMetricMD ocmInvCompDepsMD = new HarvesterOCMMetricMD("ComponentDeps");

      // Name-only OCM metrics, like ComponentDeps above, are built without source tables or column
      // names and travel inside the same EM metric as Components.
      HarvesterOCMMetricMD ocmInvCompVersionedPatchMD = new HarvesterOCMMetricMD("VersionedPatches");

      // One EM metric holding three OCM metrics. The trailing comma inside the array initializer
      // is legal Java and adds no element.
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_INV_COMPONENTS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { ocmMetricMD,
                                                                                      ocmInvCompDepsMD,
                                                                                      ocmInvCompVersionedPatchMD,
                                                                                      });
      md.addEMMetricMD(emMD);
    }//ComponentsMetricGroup

    {//OneoffsMetricGroup->Oneoffs
      // Two null slots sit between is_rollbackable and the formatted timestamp.
      String[] ocmColumnNames = new String[]{"id","is_rollbackable",null,null,
                                             "(TO_CHAR(t1.timestamp, 'YYYY-MM-DD HH24:MI:SS'))"};

      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_INV_PATCHES"};
      HarvesterOCMMetricMD ocmMetricMD = new HarvesterOCMMetricMD("Oneoffs", tblGrtGetsValuesFrom,
                                                                  ocmColumnNames,
                                                                  true); /* true - multi-row */
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_INV_PATCHES",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { ocmMetricMD });
      md.addEMMetricMD(emMD);
    }//OneoffsMetricGroup

    {//PatchsetsMetricGroup
      // Same first four columns as Components, but the fifth slot, languages there, is null here.
      String[] ocmColumnNames = new String[]{"name","version",
                                             "description","external_name",null,
                                             "min_deinstaller_version",
                                             "(TO_CHAR(t1.timestamp, 'YYYY-MM-DD HH24:MI:SS'))"};

      String[] tblGrtGetsValuesFrom = new String[]{"mgmt_ecm_snapshot", "ECM$HIST_INV_PATCHSETS"};
      HarvesterOCMMetricMD ocmMetricMD = new HarvesterOCMMetricMD("Patchsets", tblGrtGetsValuesFrom,
                                                                  ocmColumnNames,
                                                                  true); //multi-row
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("ECM$HIST_INV_PATCHSETS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { ocmMetricMD });
      md.addEMMetricMD(emMD);
    }//PatchsetsMetricGroup

    // Stores the inventory snapshot under its own key, next to the host entry.
    addSnapshotMD(md);

    // Database and RAC snapshots are built side by side. Most blocks below add the same
    // HarvesterEMMetricMD object to both, so the two snapshots share those metric instances, and
    // any change made to one is seen through the other.
    md = new HarvesterSnapshotMD("oracle_database", "oracle_dbconfig",
                       "oracle_database", "oracle_dbconfig");
    // The RAC snapshot receives every database metric except INIT_PARAMS and SGA, which only md
    // gets.
    HarvesterSnapshotMD racMd = new HarvesterSnapshotMD("rac_database", "oracle_racconfig",
                       "rac_database", "oracle_racconfig");
    // for Database and RAC
    // CONTROLFILES
    {
      // Six slots: two plain columns, the creation date formatted to text, then three nulls.
      String[] ocmControlFiles =
                       new String[]{"file_name","status",
                                    "(TO_CHAR(t1.creation_date, 'YYYY-MM-DD HH24:MI:SS'))",
                                    null,null
                                    ,null
                                    };
      // Null first source table: only the metric's own table is named, with no snapshot table
      // paired with it as in the host and inventory mappings.
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_CONTROLFILES_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_CONTROLFILES_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_controlfiles",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmControlFiles) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }
    // DATAFILES
    {
      // Nine slots; the fourth and the last two are null.
      String[] ocmDataFiles =
          new String[]{"file_name",
                       "status",
                       "tablespace_name",
                       null,
                       "autoextensible",
                       "increment_by",
                       "max_file_size", null, null
          };
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_DATAFILES_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_DATAFILES_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_datafiles",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmDataFiles) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }
    // DBNINSTANCEINFO
    {
      // Eighteen slots: twelve named, one of them the formatted startup_time, then six trailing
      // nulls.
      String[] ocmDbNInstanceInfo =
             new String[]{"database_name","global_name",
                          "banner","host_name",
                          "instance_name",
                          "(TO_CHAR(t1.startup_time, 'YYYY-MM-DD HH24:MI:SS'))",
                          "logins","log_mode",
                          "open_mode","characterset",
                          "national_characterset","default_temp_tablespace",
                          null,null,null,null, null,null};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_DBNINSTANCEINFO_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_DBNINSTANCEINFO_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_dbNInstanceInfo",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmDbNInstanceInfo) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // FEATUREUSAGE: periodic metric (kind 2) without a column mapping
    {
      // The only kind 2 metric in this catalog, with collection frequency 30.0. Because it is
      // added to both md and racMd, populateRepository writes two periodic rows for it, one per
      // snapshot, each with period "30.0". Its OCM metric has no column mapping.
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_FEATUREUSAGE",
                                                         2,
                                                         (float)30.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_feature_usage") });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // INIT_PARAMS (database only)
    {
      // Three named slots.
      String[] ocmInitParams = new String[]{"name","value",
                                            "isdefault"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_INIT_PARAMS_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_INIT_PARAMS_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_init_params",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmInitParams) });
      md.addEMMetricMD(emMD);
    }

    // LICENSE
    {
      // Five slots, with a null third position between sessions_warning and sessions_highwater.
      String[] ocmLicense = new String[]{"sessions_max","sessions_warning",null,
                                         "sessions_highwater","users_max"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_LICENSE_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_LICENSE_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_license",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmLicense) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // OPTIONS
    {
      String[] ocmOptions = new String[]{"name","selected"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_OPTIONS_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_OPTIONS_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_options",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmOptions) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // REDOLOGS
    {
      // Ten slots: nulls in the second, fifth, seventh, eighth and ninth positions, with
      // thread_num last.
      String[] ocmRedoLogs = new String[]{"group_num",
                                          null,
                                          "members",
                                          "file_name",
                                          null,
                                          "logsize",
                                          null, null, null, "thread_num"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_REDOLOGS_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_REDOLOGS_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_redoLogs",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmRedoLogs) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // ROLLBACK_SEGS
    {
      // Sixteen slots, with nulls in the fifth and last positions.
      String[] ocmRollBackSegs = new String[]{"rollname",
                                              "status",
                                              "tablespace_name",
                                              "extents",
                                              null,
                                              "initial_size",
                                              "next_size",
                                              "maximum_extents",
                                              "minimum_extents",
                                              "pct_increase",
                                              "optsize",
                                              "aveactive",
                                              "wraps",
                                              "shrinks",
                                              "aveshrink",
                                              null};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_ROLLBACK_SEGS_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_ROLLBACK_SEGS_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_rollback_segs",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmRollBackSegs) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // SGA (database only)
    {
      // Two-slot mapping added to the database snapshot only.
      String[] ocmSga = new String[]{"sganame","sgasize"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_SGA_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_SGA_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_sga",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmSga) });
      md.addEMMetricMD(emMD);
    }

    // TABLESPACES
    {
      // Seventeen slots, with nulls at positions seven and twelve.
      String[] ocmTablespaces = new String[]{"tablespace_name",
                                             "status",
                                             "contents",
                                             "extent_management",
                                             "allocation_type",
                                             "logging",
                                             null,
                                             "initial_ext_size",
                                             "next_extent",
                                             "increment_by",
                                             "max_extents",
                                             null,
                                             "min_extents",
                                             "min_extlen",
                                             "segment_space_management",
                                             "block_size",
                                             "bigfile"
                                             };

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_DB_TABLESPACES_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_DB_TABLESPACES_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("db_tablespaces",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmTablespaces) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // HA_INFO 
    {
      // Five named slots and no null ones.
      String[] ocmHAInfo = new String[]{"dbid","log_mode",
                                        "force_logging", "database_role","flashback_on"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_HA_INFO_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_HA_INFO_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("ha_info",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmHAInfo) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }
    // HA_RMAN_CONFIG

    {
      String[] ocmHARmanConfig = new String[]{"name",
                                              "value"};

      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_HA_RMAN_CONFIG_ECM"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_HA_RMAN_CONFIG_ECM",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("ha_rman_config",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmHARmanConfig) });
      md.addEMMetricMD(emMD);
      racMd.addEMMetricMD(emMD);
    }

    // Both snapshots are stored only after every shared metric has been added. Their keys differ
    // (oracle_database:::oracle_dbconfig and rac_database:::oracle_racconfig), so neither replaces
    // the other, and the boolean from addSnapshotMD is not used.
    addSnapshotMD(md);
    addSnapshotMD(racMd);

    //iAS metrics
    md = new HarvesterSnapshotMD("oracle_ias", "oracle_ias_config", "oracle_ias", "oracle_ias_config");
    //ConfigFiles
    {
      // iAS mappings use the null-first source pair too. This one has a null third slot and a
      // modification time formatted to text.
      String[] ocmConfigFiles = new String[]{"displayfilepath","filepath",null,
                                            "(TO_CHAR(t1.modificationtime, 'YYYY-MM-DD HH24:MI:SS'))"};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_IAS_CONFIGFILES"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_IAS_CONFIGFILES",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("ConfigFiles",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmConfigFiles) });
      md.addEMMetricMD(emMD);
    }
    //ConsoleConfig
    {
      // Seven slots, all named.
      String[] ocmConsoleConfig = new String[] {"agentprotocol","agenthost",
                                                "agentport","agentpath",
                                                "consoleprotocol","consolehost",
                                                "consoleport"};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_IAS_CONSOLECONFIG"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_IAS_CONSOLECONFIG",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("ConsoleConfig",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmConsoleConfig) });
      md.addEMMetricMD(emMD);
    }
    //DCMConfig
    {
      // Single-slot mapping.
      String[] ocmDcmConfig = new String[] {"repositorytype"};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_IAS_DCMCONFIG"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_IAS_DCMCONFIG",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("DCMConfig",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmDcmConfig) });
      md.addEMMetricMD(emMD);
    }
    //DeployedApps
    {
      String[] ocmDeployedApps = new String[] {"oc4jinstancename","applicationname"};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_IAS_DEPLOYEDAPPS"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_IAS_DEPLOYEDAPPS",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("DeployedApps",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmDeployedApps) });
      md.addEMMetricMD(emMD);
    }
    //General
    {
      String[] ocmGeneral = new String[] {"installtype","infrastructuredbname","version"};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_IAS_GENERAL"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_IAS_GENERAL",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("General",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmGeneral) });
      md.addEMMetricMD(emMD);
    }
    //OPMNConfig
    {
      String[] ocmOpmn = new String[] {"requestport","remoteport","localport",
        "usessl","onsloglevel", "processmanagerloglevel"};
      String[] tblGrtGetsValuesFrom = new String[]{null, "MGMT_IAS_OPMNCONFIG"};
      HarvesterEMMetricMD emMD = new HarvesterEMMetricMD("MGMT_IAS_OPMNCONFIG",
                                                         1,
                                                         (float)0.0,
                                                         new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD("OPMNConfig",
                                                                                                               tblGrtGetsValuesFrom,
                                                                                                               ocmOpmn) });
      md.addEMMetricMD(emMD);
    }
    // Stores the iAS snapshot, the last one added. The five target types (host, oracle_home,
    // oracle_database, rac_database, oracle_ias) are distinct, so m_snapshots ends with five
    // entries.
    addSnapshotMD(md);
  }

  /* Add a snapshot to the in-memory HarvesterMetadata
   * @param snapshot a HM snapshot to add to in-memory metadata
   * @return true if a snapshot with the same target-type:snapshot-type key was replaced
   */
  private boolean addSnapshotMD(HarvesterSnapshotMD snapshot)
  {
    // Rejects null before any getter is called, so callers get IllegalArgumentException instead of
    // a NullPointerException from the key building.
    if (snapshot == null)
    {
      throw new IllegalArgumentException("GC OCM Harvester: null parameter passed to HarvesterMetadata.addSnapshotMD method");
    }
    // HashMap.put returns the previous value for the key, so true means an earlier snapshot with
    // the same pair was replaced. Example: target type oracle_database with snapshot type
    // oracle_dbconfig gives the key "oracle_database:::oracle_dbconfig". The separator keeps pairs
    // such as "a"/"b:c" and "a:b"/"c" apart, as long as no type itself contains ":::".
    return (null != m_snapshots.put(snapshot.getHarvesterTargetType() + KEY_SEPARATOR + snapshot.getHarvesterSnapshotType(), snapshot));
  }

  /* Get a snapshot for specified target and snapshot types
   * @param tgtType EM target type
   * @param snapshotType snapshot/metric group type
   * @return HarvesterSnapshotMD object that matches passed-in target and snapshot types
   */
  HarvesterSnapshotMD getSnapshotMD(String tgtType, String snapshotType)
  {
    // Builds the same key as addSnapshotMD. A null argument is concatenated as the text "null",
    // and an unknown pair makes HashMap.get return null.
    return (HarvesterSnapshotMD) m_snapshots.get(tgtType + KEY_SEPARATOR + snapshotType);
  }

  /* Determine how this HM/OCM metadata version compares to the OCM/HM metadata
   * version stored in the repository.
   *
   * Refer to HarvesterMetadata.VersionCompareResult for the
   * meaning of the return values.
   *
   * @return int indicating how this object's HM/OCM metadata version compares
   * to repository metadata version.
   */
  static int compareVersionVsRepository(OracleConnection oracleCon)
      throws HarvesterException
  {
    // A HarvesterException from the lookup passes straight through. A null result means at least
    // one of the two stored numbers is missing.
    final int[] repVersion = getRepositoryMetadataVersion(oracleCon);

    // If no repository metadata version exists...
    if (repVersion == null)
    {
      // Returns 100 whenever either stored number is absent, before any version comparison.
      return VersionCompareResult.REP_IS_NOT_SET;
    }

    // Else a repository metadata version exists...
    final int repositoryMajorVersion = repVersion[0];
    final int repositoryMinorVersion = repVersion[1];

    // If major versions are the same...
    if(HarvesterMetadata.MAJOR_VERSION == repositoryMajorVersion)
    {
      // If minor versions are the same...
      if(HarvesterMetadata.MINOR_VERSION == repositoryMinorVersion)
      {
        // With MAJOR_VERSION 1 and MINOR_VERSION 0, a stored [1, 0] lands here and yields 0.
        return VersionCompareResult.SAME;
      }
      // Else more-specifically, if minor version is greater than rep version...
      else if (HarvesterMetadata.MINOR_VERSION > repositoryMinorVersion)
      {
        // Reached when majors match and the stored minor is lower. With MINOR_VERSION 0, that
        // needs a negative stored minor; the result is +1.
        return VersionCompareResult.MAJOR_SAME_MINOR_GREATER_THAN_REP;
      }
      // Else, minor version is less than rep version...
      else
      {
        // Example: stored [1, 3]; majors match, 0 < 3, so the result is -1.
        return VersionCompareResult.MAJOR_SAME_MINOR_LESS_THAN_REP;
      }
    }
    // Else, major version is not the same; is greater than rep version...
    else if(HarvesterMetadata.MAJOR_VERSION > repositoryMajorVersion)
    {
      // Example: stored [0, 5]; once the majors differ the minor numbers are not consulted, and
      // the result is +2.
      return VersionCompareResult.MAJOR_GREATER_THAN_REP;
    }
    // Else,  major version is not the same; is less than rep version...
    else
    {
      // Example: stored [2, 0]; 1 < 2, so the result is -2.
      return VersionCompareResult.MAJOR_LESS_THAN_REP;
    }
  }

  /**
   * Clear then populate the OCM upload metadata tables
   * (mgmt_ocm_upl_md_tbls, mgmt_ocm_upl_periodic_full) and the version properties.
   * @param oracleCon Connection to the Repository database.
   * @throws HarvesterException
   */
  void populateRepository(OracleConnection oracleCon)
      throws HarvesterException
  {
      //clear tables in case values will be changed or removed
      OracleCallableStatement stmt = null;
      // Both TRUNCATEs run as dynamic SQL inside one anonymous PL/SQL block, since DDL cannot be
      // written as static PL/SQL. If either fails, the method stops before any insert. In Oracle,
      // TRUNCATE commits implicitly, so the tables stay empty if a later step fails.
      try
        {
          stmt = (OracleCallableStatement)oracleCon.prepareCall("BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_md_tbls';  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_periodic_full'; END;");
          stmt.execute();
        }
      catch(SQLException sqle)
      {
          // Wraps the SQLException with its message and keeps it as the cause. The finally block
          // still runs before the exception leaves.
          String msg = "Failed to clear metadata tables before [re]populating them: " + sqle.getMessage();
          s_log.error("GC OCM Harvester: " + msg);
          throw new HarvesterException(msg,sqle);
      }
      finally
      {
          // Runs on both the success and the failure path; stmt is still null here if prepareCall
          // itself threw.
          JDBCUtil.close(stmt);
      }
      //Now populate them...
      Collection c = m_snapshots.values();
      if (c != null)
      {
        Iterator i = c.iterator();
        if (i != null)
        {
          while (i.hasNext())
          {
            // Snapshots come out in HashMap order, which is unspecified. Each snapshot's rows are
            // built and written independently of the others.
            HarvesterSnapshotMD snapshotMD = (HarvesterSnapshotMD) i.next();

            String targetType = snapshotMD.getHarvesterTargetType();
            String snapType = snapshotMD.getHarvesterSnapshotType();
            // When this returns null, the snapshot writes no rows, but the commit further down
            // still runs for it.
            Set metricNames = snapshotMD.getMetricNames();

            //Oracle Home metrics are not written to the upload metadata tables
            if (targetType != "oracle_home" && metricNames != null)
            {
              // One parameter row per metric for the overall table; each row is an Object[4]
              // matching the four placeholders of the first INSERT.
              ArrayList listOfParameters         = new ArrayList();
              // Initial capacity of one; in this catalog, each snapshot holds at most one kind 2
              // metric. The list grows if more are added.
              ArrayList listPeriodicParameters = new ArrayList(1);
              Iterator it = metricNames.iterator();
              if (it != null)
              {
                while (it.hasNext())
                {
                  String metricName = (String) it.next();
                  // Each name from getMetricNames is looked up in the same snapshot; the kind and
                  // frequency read next come from that metric object.
                  HarvesterEMMetricMD emmtr = snapshotMD.getEMMetricMD(metricName);
                  //INSERT for each of these
                  int kind = emmtr.getKind();
                  // Row for mgmt_ocm_upl_md_tbls. The metric name goes into table_name, and kind
                  // is boxed as an Integer to match the numeric type code in the last position of
                  // typesForParameters. For the metric registered as MGMT_DB_CONTROLFILES_ECM in
                  // the database snapshot, the row is {oracle_database, oracle_dbconfig,
                  // MGMT_DB_CONTROLFILES_ECM, 1}.
                  Object[] oa = new Object[] {targetType,snapType,metricName,new Integer(kind)};
                  listOfParameters.add(oa);
                  // Only kind 2 metrics also get a periodic row. Concatenating the float with ""
                  // turns 30.0f into "30.0", matching the all-string type codes used for that
                  // insert.
                  if (kind == 2) {
                    float frequency = emmtr.getCollectionFrequency();
                    //all periodic parameters are bound as strings
                    Object[] oap = new Object[] {targetType,snapType,metricName,frequency + ""};
                    // Collected separately so the periodic insert runs only after the overall
                    // insert for this snapshot has succeeded.
                    listPeriodicParameters.add(oap);
                  }
                }// end of while
                // Records whether the first insert finished, so the catch block can name the table
                // that failed and log the matching parameter list.
                boolean overallPopulated = false;
                try
                {
                  /* typesForParameters: 3 string parameters and the numeric kind */
                  final int[] typesForParameters = new int[] {1, 1, 1, 2};
                  // Writes every row of this snapshot into the overall table in one call. Here the
                  // two output-column arguments are null, whereas getRepositoryMetadataVersion
                  // passes them in order to read values back.
                  TrackUtilities.executePreparedStatement(oracleCon,
                                                          "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_md_tbls  (target_type, snapshot_type, table_name, kind)  VALUES (?, ?, ?, ?) ",
                                                          typesForParameters,listOfParameters,
                                                          null,
                                                          null,
                                                          true
                                                         );
                  // Set only after the overall insert returns, so a failure in the periodic insert
                  // is reported as "periodic".
                  overallPopulated = true;
                  // Snapshots without a kind 2 metric, such as host or iAS, skip the periodic
                  // insert entirely.
                  if (!listPeriodicParameters.isEmpty()) {
                      final int[] typesForParams = new int[] {1, 1, 1, 1};
                      // Same call shape as above; the period arrives as the fourth string
                      // parameter.
                      TrackUtilities.executePreparedStatement(oracleCon,
                              "INSERT /*+ APPEND */ INTO mgmt_ocm_upl_periodic_full  (target_type, snapshot_type, table_name, period)  VALUES (?, ?, ?, ?) ",
                              typesForParams,listPeriodicParameters,
                              null,
                              null,
                              true
                             );

                  }
                }

                catch (Exception e)
                {
                  // Example: if the periodic insert throws, msg becomes "Failed to populate
                  // periodic table: " followed by the cause's message.
                  String msg = "Failed to populate " + (overallPopulated ? "periodic" : "overall") + " table: " + e.getMessage();
                  s_log.error("GC OCM Harvester: " + msg);
                  // Logs the list that belongs to the failed insert, one line per row through
                  // Arrays.asList, for example "[oracle_database, oracle_dbconfig,
                  // MGMT_DB_FEATUREUSAGE, 30.0]".
                  ArrayList al = overallPopulated ? listPeriodicParameters : listOfParameters;
                  s_log.error("GC OCM Harvester: Parameters: ");
                  if(al == null)
                  {
                    s_log.error("none");
                  }
                  else
                  {
                    for(int err = 0; err<al.size();err++)
                    {
                      Object[] oa = (Object[])al.get(err);
                      s_log.error(Arrays.asList(oa).toString());
                    }
                  }
                  // Throwing here skips this snapshot's commit and the version MERGE below, so the
                  // stored version numbers are not updated in this run.
                  throw new HarvesterException(msg, e);
                }
              }
            }
            // Commits after each snapshot, including ones that wrote no rows. Rows of snapshots
            // handled earlier therefore stay committed if a later snapshot fails.
            try {
              oracleCon.commit();
            } catch (SQLException e1) {
              String msg = "Failed to commit connection while populating metadata: " + e1.getMessage();
              s_log.error("GC OCM Harvester: " + msg);
              throw new HarvesterException(msg, e1);
            }
          }
        }
      }
      //store this metadata version in mgmt_ocm_upl_props;
      //each version number is bound twice (update and insert branch of the MERGE)
      ArrayList rowsOCMUplProps = new ArrayList(1);
      // Four numeric type codes, one per placeholder in the MERGE block below.
      final int[] rowsOCMUplPropsTypes
        = new int[]{2, 2, 2, 2};

      // Order matters: the placeholders appear as major update, major insert, minor update, minor
      // insert, so each number is passed twice in that order. With the current constants, the row
      // is {1, 1, 0, 0}.
      rowsOCMUplProps.add(new Object[]{new Integer(HarvesterMetadata.MAJOR_VERSION),
                                       new Integer(HarvesterMetadata.MAJOR_VERSION),
                                       new Integer(HarvesterMetadata.MINOR_VERSION),
                                       new Integer(HarvesterMetadata.MINOR_VERSION)});

      try
        {
          // Both MERGE statements and the COMMIT run inside one PL/SQL block. The row named
          // 'major_version' or 'minor_version' is updated if present and inserted otherwise, and
          // both numbers are committed together.
          TrackUtilities.executeCallableStatement(oracleCon,
                 "BEGIN\n\n  MERGE INTO mgmt_ocm_upl_props p\n  USING dual \n     ON ( name = 'major_version' )\n   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n   WHEN NOT MATCHED THEN INSERT (name, num_value)\n        VALUES ('major_version', ?);\n\n  MERGE INTO mgmt_ocm_upl_props p\n  USING dual \n     ON ( name = 'minor_version' )\n   WHEN MATCHED THEN UPDATE SET p.num_value = ?\n   WHEN NOT MATCHED THEN INSERT (name, num_value)\n        VALUES ('minor_version', ?);\n\n   COMMIT;\n\nEND;\n",
                 rowsOCMUplPropsTypes,
                 (Object[])rowsOCMUplProps.get(0),0);
        }
      catch (Exception e)
        {
          // Reached after the upload tables have already been committed, so a failure here leaves
          // new table contents beside old or missing version rows.
          String msg = "Failed to populate version information after populating metadata tables: "
            + e.getMessage();
          s_log.error("GC OCM Harvester: " + msg);
          throw new HarvesterException(msg, e);
        }
  }

  /* Get the version of HM/OCM metadata stored in the repository database.
   *
   * The caller must ensure that oracleCn is connected to the repository database.
   *
   * @param oracleCn Connection to the Repository database.
   * @return int[] = version information or null if such could not be found.
   *
   * int[0] = major version
   * int[1] = minor version
   *
   * @throws HarvesterException
   */
  static int[] getRepositoryMetadataVersion(OracleConnection oracleCn)
      throws HarvesterException
  {
      // Stays null unless both numbers are read.
      int[] result = null;
      // Two numeric output columns; o[0] and o[1] below are cast to Integer.
      int[] typesForOutputColumns = new int[]{2, 2};
      int[] getUsingGetterMethods = {0, 0};
      ArrayList resultSet = null;

      try
        {
          // Two scalar subqueries selected FROM dual always give one row, even when
          // mgmt_ocm_upl_props has no matching rows; a missing name shows up as NULL in its
          // column. A name stored in more than one row makes its subquery raise an error, which
          // becomes a HarvesterException below.
          resultSet = (ArrayList)TrackUtilities.executePreparedStatement(
              oracleCn,
              "SELECT (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'major_version'),    (SELECT num_value FROM mgmt_ocm_upl_props WHERE name = 'minor_version')   FROM dual ",
              null/* typesForParameters*/,
              null/*tripletParameters*/,
              typesForOutputColumns, getUsingGetterMethods,
              false);
        }
      catch (Exception e)
        {
          String msg = "Failed to get repository metadata version for OCM upload metadata: "
                     + e.getMessage();
          s_log.error("GC OCM Harvester: " + msg);
          throw new HarvesterException(msg, e);
        }

      // Given the dual query, a null or empty result is not expected, so it is treated as an error
      // rather than as an unset version.
      if (resultSet != null && !resultSet.isEmpty())
      {
        Object[] o = (Object[])resultSet.get(0);
        Integer major = (Integer)o[0];
        Integer minor = (Integer)o[1];
        // Both numbers must be present. A stored major with no minor still returns null, which
        // compareVersionVsRepository maps to REP_IS_NOT_SET.
        if(major != null && minor != null)
        {
          result = new int[]{major.intValue(),minor.intValue()};
        }
        //else the version is not set and result remains null.
      }
      else
      {
        String msg = "Failed to get repository metadata version for OCM upload metadata: "
                   + "no rows returned but expected exactly 1 row with version information.";
        s_log.error("GC OCM Harvester: " + msg);
        throw new HarvesterException(msg);
      }

      return result;
  }

  /* Hidden data members.
   */
  private HashMap m_snapshots;
  private HashMap m_snapshotsPerTargetType;
  /**
   * Built eagerly during class initialization. Static fields initialize in textual order, so
   * s_log, declared further down, is still null while the constructor runs; the constructor must
   * not log.
   */
  private static HarvesterMetadata s_metadata = new HarvesterMetadata();
  /**
   * A compile-time constant, so its value is already ":::" when the constructor calls
   * addSnapshotMD, even though it is declared after s_metadata.
   */
  private static final String KEY_SEPARATOR = ":::";

  /**
   * Return codes of compareVersionVsRepository. A positive value means this code's version is
   * ahead of the stored one, a negative value means it is behind; 1 marks a minor difference, 2 a
   * major one, and 100 that nothing is stored.
   */
  public interface VersionCompareResult
  {
    // If repository version exists?
    //  If this version == repository version
    static final int SAME                           =   0;
    //  If major versions are equal and this minor version > repository minor version
    static final int MAJOR_SAME_MINOR_GREATER_THAN_REP = +1;
    //  Else this major version != repository major version
    //    If this major version > repository major version
    static final int MAJOR_GREATER_THAN_REP         =  +2;
    //  If major versions are equal and this minor version < repository minor version
    static final int MAJOR_SAME_MINOR_LESS_THAN_REP    =  -1;
    //    If this major version < repository major version
    static final int MAJOR_LESS_THAN_REP            =  -2;
    //Else (no repository version)
    static final int REP_IS_NOT_SET                 = +100;
  }
  /**
   * Written to mgmt_ocm_upl_props by populateRepository and compared by
   * compareVersionVsRepository.
   */
  public static final int MAJOR_VERSION = 1;

  /**
   * Compared only when the major numbers are equal.
   */
  public static final int MINOR_VERSION = 0;
  
  /**
   * Same pattern as the TO_CHAR expressions in the column mappings above.
   */
  public static final String AGENT_DATE_FORMAT = "YYYY-MM-DD HH24:MI:SS";
      
  /**
   * Logger named after this class. It is assigned after s_metadata, so it becomes usable only once
   * the constructor has finished.
   */
  private static final Category s_log
  = Category.getInstance(classForName("oracle.sysman.ccr.gcharvester.HarvesterMetadata").getName());

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the call can
   * sit in a static field initializer, where checked exceptions are not allowed.
   */
  static Class classForName( String class1 )
  {
  Class localClass;
  try {
    // When called during HarvesterMetadata's own initialization, Class.forName returns the class
    // that the same thread is already initializing, without running its initializer again.
    localClass = Class.forName(class1);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
    return localClass;
  }
}
