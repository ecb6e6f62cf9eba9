-- Stand-in for the Grid Control repository: the objects the harvester's SQL
-- touches, in H2's Oracle mode. Numeric columns carry a precision, or H2
-- makes them DECFLOAT and their text becomes "2E+3".

-- MGMT_LOG, MGMT_GLOBAL and what H2 lacks of Oracle's SQL
CREATE SCHEMA MGMT_LOG;
CREATE ALIAS MGMT_LOG.LOG_ERROR FOR 'gcrepository.Repository.logError';
CREATE SCHEMA MGMT_GLOBAL;
CREATE CONSTANT MGMT_GLOBAL.G_ERROR VALUE 20;
CREATE CONSTANT MGMT_GLOBAL.MAX_COMMIT VALUE 5000;
CREATE ALIAS FROM_TZ FOR 'gcrepository.Repository.fromTz';
CREATE CONSTANT DBTIMEZONE VALUE '+00:00';
CREATE TABLE mgmt_log_errors (module VARCHAR2(64), code NUMBER(10), msg VARCHAR2(4000), log_level NUMBER(4), logged DATE);

-- the harvester's own tables
CREATE TABLE mgmt_ocm_upl_props (name VARCHAR2(64) PRIMARY KEY, str_value VARCHAR2(4000), num_value NUMBER(20), ts_value DATE);
CREATE TABLE mgmt_ocm_upl_metrics (target_name VARCHAR2(256), target_type VARCHAR2(64), snapshot_type VARCHAR2(64), table_name VARCHAR2(64), addl_target_info VARCHAR2(512), is_changed NUMBER(1) DEFAULT 1);
CREATE TABLE mgmt_ocm_upl_metrics_tmp (target_name VARCHAR2(256), target_type VARCHAR2(64), idx NUMBER(20));
CREATE TABLE mgmt_ocm_upl_md_tbls (target_type VARCHAR2(64), snapshot_type VARCHAR2(64), table_name VARCHAR2(64), kind NUMBER(2));
CREATE TABLE mgmt_ocm_upl_periodic_full (target_type VARCHAR2(64), snapshot_type VARCHAR2(64), table_name VARCHAR2(64), period NUMBER(10,4), last_update DATE);

-- targets, snapshots, history
CREATE TABLE mgmt_targets (target_guid RAW(16) PRIMARY KEY, target_name VARCHAR2(256), target_type VARCHAR2(64), display_name VARCHAR2(256), host_name VARCHAR2(256), timezone_region VARCHAR2(64));
CREATE TABLE mgmt_target_properties (target_guid RAW(16), property_name VARCHAR2(64), property_type VARCHAR2(64), property_value VARCHAR2(1024));
CREATE TABLE mgmt_ecm_snapshot (snapshot_guid RAW(16) PRIMARY KEY, target_name VARCHAR2(256), target_type VARCHAR2(64), snapshot_type VARCHAR2(64), is_current CHAR(1), start_timestamp DATE);
CREATE TABLE mgmt_ecm_gen_snapshot (snapshot_guid RAW(16) PRIMARY KEY, target_name VARCHAR2(256), target_type VARCHAR2(64), snapshot_type VARCHAR2(64), is_current CHAR(1), start_timestamp DATE);
CREATE TABLE mgmt_delta_snap (delta_guid RAW(16), delta_type VARCHAR2(32), new_left_target_name VARCHAR2(256), target_type VARCHAR2(64), snapshot_type VARCHAR2(64), delta_timestamp DATE);
CREATE TABLE mgmt_delta_entry (delta_guid RAW(16), row_guid RAW(16), operation VARCHAR2(16));
CREATE TABLE mgmt_delta_ids (row_guid RAW(16), collection_type VARCHAR2(64));
CREATE TABLE mgmt_delta_id_values (delta_ids_guid RAW(16), name VARCHAR2(64), value VARCHAR2(1024));

-- inventory
CREATE TABLE mgmt_inv_container (container_guid RAW(16), snapshot_guid RAW(16), container_name VARCHAR2(256), container_location VARCHAR2(512), container_type VARCHAR2(1), oui_platform NUMBER(6));
CREATE TABLE mgmt_inv_container_property (container_guid RAW(16), property_name VARCHAR2(64), property_value VARCHAR2(256));
CREATE TABLE mgmt_inv_component (component_guid RAW(16), container_guid RAW(16), name VARCHAR2(256), version VARCHAR2(64));
CREATE TABLE mgmt_inv_dependency_rule (referencer_guid RAW(16), dependee_guid RAW(16));
CREATE TABLE mgmt_inv_versioned_patch (component_guid RAW(16), patchset_guid RAW(16), name VARCHAR2(256), version VARCHAR2(64), description VARCHAR2(1024), external_name VARCHAR2(256), installed_location VARCHAR2(512), min_deinstaller_version VARCHAR2(64), timestamp DATE);
CREATE TABLE mgmt_inv_patchset (patchset_guid RAW(16), name VARCHAR2(256), version VARCHAR2(64));
CREATE TABLE ECM$HIST_INV_COMPONENTS (ecm_snapshot_id RAW(16), container_location VARCHAR2(512), name VARCHAR2(256), version VARCHAR2(64), description VARCHAR2(1024), external_name VARCHAR2(256), languages VARCHAR2(256), installed_location VARCHAR2(512), installer_version VARCHAR2(64), min_deinstaller_version VARCHAR2(64), is_top_level VARCHAR2(1), timestamp DATE);
CREATE TABLE ECM$HIST_INV_PATCHES (ecm_snapshot_id RAW(16), container_location VARCHAR2(512), id VARCHAR2(64), is_rollbackable VARCHAR2(1), timestamp DATE);
CREATE TABLE ECM$HIST_INV_PATCHSETS (ecm_snapshot_id RAW(16), container_location VARCHAR2(512), name VARCHAR2(256), version VARCHAR2(64), description VARCHAR2(1024), external_name VARCHAR2(256), min_deinstaller_version VARCHAR2(64), timestamp DATE);

-- host configuration
CREATE TABLE ECM$HIST_HARDWARE (ecm_snapshot_id RAW(16), hostname VARCHAR2(256), domain VARCHAR2(256), vendor_name VARCHAR2(128), system_config VARCHAR2(128), machine_architecture VARCHAR2(64), clock_freq_in_mhz NUMBER(10), memory_size_in_mb NUMBER(10), local_disk_space_in_gb NUMBER(10), cpu_count NUMBER(6), cpu_board_count NUMBER(6), iocard_count NUMBER(6));
CREATE TABLE ECM$HIST_CPU_DETAILS (ecm_snapshot_id RAW(16), vendor_name VARCHAR2(128), freq_in_mhz NUMBER(10), ecache_in_mb NUMBER(10,2), impl VARCHAR2(128), revision VARCHAR2(64), mask VARCHAR2(64));
CREATE TABLE ECM$HIST_IOCARD_DETAILS (ecm_snapshot_id RAW(16), vendor_name VARCHAR2(128), name VARCHAR2(128), freq_in_mhz NUMBER(10), bus VARCHAR2(64), revision VARCHAR2(64));
CREATE TABLE ECM$HIST_NIC_DETAILS (ecm_snapshot_id RAW(16), name VARCHAR2(64), flags VARCHAR2(256), max_transfer_unit NUMBER(10), inet_address VARCHAR2(64), mask VARCHAR2(64), broadcast_address VARCHAR2(64), mac_address VARCHAR2(64), hostname_aliases VARCHAR2(1024));
CREATE TABLE ECM$HIST_OS_SUMMARY (ecm_snapshot_id RAW(16), name VARCHAR2(128), vendor_name VARCHAR2(128), base_version VARCHAR2(64), update_level VARCHAR2(64), distributor_version VARCHAR2(256), max_swap_space_in_mb NUMBER(10), address_length_in_bits VARCHAR2(16));
CREATE TABLE ECM$HIST_OS_COMPONENTS (ecm_snapshot_id RAW(16), name VARCHAR2(256), type VARCHAR2(64), version VARCHAR2(64), installation_date DATE);
CREATE TABLE ECM$HIST_FS_MOUNT_DETAILS (ecm_snapshot_id RAW(16), resource_name VARCHAR2(256), mount_location VARCHAR2(256), type VARCHAR2(64), mount_options VARCHAR2(256));
CREATE TABLE ECM$HIST_OS_PROPERTIES (ecm_snapshot_id RAW(16), type VARCHAR2(64), name VARCHAR2(256), value VARCHAR2(1024));
CREATE TABLE ECM$HIST_OS_REGISTERED_SW (ecm_snapshot_id RAW(16), name VARCHAR2(256), vendor_name VARCHAR2(128), version VARCHAR2(64), installation_date DATE, installed_location VARCHAR2(512), description VARCHAR2(1024), vendor_software_specific_info VARCHAR2(1024));

-- database configuration (single instance and RAC)
CREATE TABLE MGMT_DB_CONTROLFILES_ECM (ecm_snapshot_id RAW(16), file_name VARCHAR2(512), status VARCHAR2(16), creation_date DATE);
CREATE TABLE MGMT_DB_DATAFILES_ECM (ecm_snapshot_id RAW(16), file_name VARCHAR2(512), status VARCHAR2(16), tablespace_name VARCHAR2(64), autoextensible VARCHAR2(3), increment_by NUMBER(20), max_file_size NUMBER(20));
CREATE TABLE MGMT_DB_DBNINSTANCEINFO_ECM (ecm_snapshot_id RAW(16), database_name VARCHAR2(64), global_name VARCHAR2(256), banner VARCHAR2(256), host_name VARCHAR2(256), instance_name VARCHAR2(64), startup_time DATE, logins VARCHAR2(16), log_mode VARCHAR2(16), open_mode VARCHAR2(16), characterset VARCHAR2(64), national_characterset VARCHAR2(64), default_temp_tablespace VARCHAR2(64));
CREATE TABLE MGMT_DB_INIT_PARAMS_ECM (ecm_snapshot_id RAW(16), name VARCHAR2(64), value VARCHAR2(512), isdefault VARCHAR2(8));
CREATE TABLE MGMT_DB_LICENSE_ECM (ecm_snapshot_id RAW(16), sessions_max NUMBER(10), sessions_warning NUMBER(10), sessions_highwater NUMBER(10), users_max NUMBER(10));
CREATE TABLE MGMT_DB_OPTIONS_ECM (ecm_snapshot_id RAW(16), name VARCHAR2(64), selected VARCHAR2(8));
CREATE TABLE MGMT_DB_REDOLOGS_ECM (ecm_snapshot_id RAW(16), group_num NUMBER(10), members NUMBER(10), file_name VARCHAR2(512), logsize NUMBER(20), thread_num NUMBER(10));
CREATE TABLE MGMT_DB_ROLLBACK_SEGS_ECM (ecm_snapshot_id RAW(16), rollname VARCHAR2(64), status VARCHAR2(16), tablespace_name VARCHAR2(64), extents NUMBER(10), initial_size NUMBER(20), next_size NUMBER(20), maximum_extents NUMBER(20), minimum_extents NUMBER(20), pct_increase NUMBER(10), optsize NUMBER(20), aveactive NUMBER(20), wraps NUMBER(10), shrinks NUMBER(10), aveshrink NUMBER(20));
CREATE TABLE MGMT_DB_SGA_ECM (ecm_snapshot_id RAW(16), sganame VARCHAR2(64), sgasize NUMBER(20));
CREATE TABLE MGMT_DB_TABLESPACES_ECM (ecm_snapshot_id RAW(16), tablespace_name VARCHAR2(64), status VARCHAR2(16), contents VARCHAR2(16), extent_management VARCHAR2(16), allocation_type VARCHAR2(16), logging VARCHAR2(16), initial_ext_size NUMBER(20), next_extent NUMBER(20), increment_by NUMBER(20), max_extents NUMBER(20), min_extents NUMBER(20), min_extlen NUMBER(20), segment_space_management VARCHAR2(16), block_size NUMBER(10), bigfile VARCHAR2(3));
CREATE TABLE MGMT_HA_INFO_ECM (ecm_snapshot_id RAW(16), dbid NUMBER(20), log_mode VARCHAR2(16), force_logging VARCHAR2(3), database_role VARCHAR2(32), flashback_on VARCHAR2(3));
CREATE TABLE MGMT_HA_RMAN_CONFIG_ECM (ecm_snapshot_id RAW(16), name VARCHAR2(128), value VARCHAR2(1024));
CREATE TABLE mgmt_db_featureusage (target_guid RAW(16), dbid NUMBER(20), name VARCHAR2(128), version VARCHAR2(32), detected_usages NUMBER(10), total_samples NUMBER(10), currently_used VARCHAR2(5), first_usage_date DATE, last_usage_date DATE, aux_count NUMBER(10), last_sample_date DATE, last_sample_period NUMBER(10));

-- application server configuration
CREATE TABLE MGMT_IAS_CONFIGFILES (ecm_snapshot_id RAW(16), displayfilepath VARCHAR2(512), filepath VARCHAR2(512), modificationtime DATE);
CREATE TABLE MGMT_IAS_CONSOLECONFIG (ecm_snapshot_id RAW(16), agentprotocol VARCHAR2(8), agenthost VARCHAR2(256), agentport NUMBER(6), agentpath VARCHAR2(256), consoleprotocol VARCHAR2(8), consolehost VARCHAR2(256), consoleport NUMBER(6));
CREATE TABLE MGMT_IAS_DCMCONFIG (ecm_snapshot_id RAW(16), repositorytype VARCHAR2(32));
CREATE TABLE MGMT_IAS_DEPLOYEDAPPS (ecm_snapshot_id RAW(16), oc4jinstancename VARCHAR2(128), applicationname VARCHAR2(128));
CREATE TABLE MGMT_IAS_GENERAL (ecm_snapshot_id RAW(16), installtype VARCHAR2(64), infrastructuredbname VARCHAR2(128), version VARCHAR2(32));
CREATE TABLE MGMT_IAS_OPMNCONFIG (ecm_snapshot_id RAW(16), requestport NUMBER(6), remoteport NUMBER(6), localport NUMBER(6), usessl VARCHAR2(8), onsloglevel NUMBER(2), processmanagerloglevel VARCHAR2(16));

-- the management server's settings read when it configures the collector
CREATE TABLE mgmt_oms_proxy (protocol VARCHAR2(8), host VARCHAR2(256), port NUMBER(6), proxy_user VARCHAR2(256), proxy_passwd VARCHAR2(256));
CREATE TABLE mgmt_oms_metalink_creds (user_name VARCHAR2(256), password VARCHAR2(256));
