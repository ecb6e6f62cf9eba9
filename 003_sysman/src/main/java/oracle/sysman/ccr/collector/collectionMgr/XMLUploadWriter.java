/*
 * Writes one collection's metric results as a UTF-8 XML upload document and can also turn an
 * existing XML result into the same envelope. write() sets the order of output: the UPLOAD
 * preamble, the target mapping, an optional annotation rowset, one ROWSET per plain metric, then
 * the CMDB instance data, then a long-text rowset, then the closing tag. Two pieces of state
 * gather data during the metric loop and are written out only after it: m_longText holds long-text
 * column values keyed by their digest, and m_cmdbInstanceTypes holds parsed CMDB instance types.
 * The static convertToAgentFormat path parses the input with CmdbInstanceDataParser and builds a
 * Target from it, then writes the envelope without any metric rowsets. The protocol version and
 * the EMD URL are computed once and cached in static fields.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.CmdbInstanceDataParser;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.GUID;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instance;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instances;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.CSIAuthenticationKey;
import oracle.sysman.ccr.collector.security.CSIV2AuthenticationKey;
import oracle.sysman.ccr.collector.security.EmailAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TargetsMsgID;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUploadWriter implements UploadTags {

	/**
	 * Written into the upload tag as the string "true" or "false". Every constructor overwrites
	 * this initial value.
	 */
	private boolean m_bCollectorFiltered = true;
	/**
	 * When true, both preamble builders put IS_GC="TRUE" in front of the proxy attribute text.
	 */
	private boolean m_isGC = false;

	/**
	 * Supplies the target, the timestamp, the collection name and the per-metric results. The
	 * converting constructor receives null here, and the private convertToAgentFormat replaces it
	 * with a map built from the parsed target.
	 */
	private CollectionResultList m_resultMap = null;
	/**
	 * Every write goes to this writer. It is closed at the end of write() or convertToAgentFormat,
	 * so each instance produces exactly one document.
	 */
	private OutputStreamWriter m_printWriter = null;
	private static final Logger s_log = Logger.getInstance(XMLUploadWriter.class);

	/**
	 * Shared by every instance. It formats the preamble date, parses import timestamps, and its
	 * pattern is quoted in the error messages.
	 */
	private static SimpleDateFormat s_dateFormat = null;
	private final static String XMLPATTERN = "[&<>'\"]";

	/**
	 * Table and column names are upper-cased with US rules so that the default locale's case
	 * mappings cannot change them.
	 */
	private static Locale s_locale = Locale.US;

	/**
	 * Maps a digest to the full text of a long-text column value. Identical texts share one entry,
	 * and writeLongText emits them all after the metric rowsets.
	 */
	private HashMap m_longText = new HashMap();
	/**
	 * One entry is added per parsed CMDB result, or one for the whole input during conversion.
	 * writeCmdbInstanceData merges these entries before writing them.
	 */
	private ArrayList m_cmdbInstanceTypes = new ArrayList();

	static {
		s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	private static String s_protocolVersion = null;
	/**
	 * Flag for the double-checked locking in getProtocolVersion. It is volatile so that a reader
	 * who sees true also sees the stored version.
	 */
	private static volatile boolean s_protocolVersionSet = false;
	
	/**
	 * Used as the protocol version whenever OMS mode is active, in place of the metadata version.
	 */
	public final static String ADHOC_COLLECTION_PROTOCOL_VERSION = "11.0.0.0.0";

	/**
	 * Target-mapping table used when the authentication key identifies a customer. The other
	 * constant is the default for anonymous or missing keys.
	 */
	private static final String ASSOCIATED_TARGETS_TABLE = "MGMT_TARGETS";
	private static final String UNASSOCIATED_TARGETS_TABLE = "MGMT_VAGUE_TARGETS";	
	
	/**
	 * Not collector-filtered and not GC. Like the public constructors, it creates or truncates the
	 * output file at once.
	 */
	protected XMLUploadWriter(String strFileName, CollectionResultList resultMap) throws FileNotFoundException, IOException {
		init(strFileName, resultMap, false, false);		
	}

	public XMLUploadWriter(String strFileName, CollectionResultList resultMap, boolean bCollectorFiltered) throws FileNotFoundException, IOException {
		init(strFileName, resultMap, bCollectorFiltered, false);		
	}

	public XMLUploadWriter(String strFileName, CollectionResultList resultMap, boolean bCollectorFiltered, boolean bIsGC) throws FileNotFoundException, IOException {
		init(strFileName, resultMap, bCollectorFiltered, bIsGC);		
	}

	// This constructor is only used when converting an XML results file to the agent
	// format.  The public convertToAgentFormat() method creates an instance of this
	// class using this constructor and then calls the non-public convertToAgentFormat()
	// method to actually perform the conversion.  The output goes to the passed in writer.
	private XMLUploadWriter(OutputStreamWriter p_printWriter, CollectionResultList resultMap) {
		// May be null when called from the public converter, and it stays null until the private
		// convertToAgentFormat assigns it.
		m_resultMap = resultMap;
		m_bCollectorFiltered = false;
		m_isGC = false;
		m_printWriter = p_printWriter;
	}
	
	/**
	 * The file is opened last, so an open failure still leaves the fields set. Opening creates or
	 * truncates the file before anything is written.
	 */
	private void init(String strFileName, CollectionResultList resultMap, boolean bCollectorFiltered, boolean bIsGC) throws FileNotFoundException, IOException {
		m_resultMap = resultMap;
		m_bCollectorFiltered = bCollectorFiltered;
		m_isGC = bIsGC;
		openFile(strFileName);
	}
	
	/**
	 * Computed at most once per JVM. In OMS mode the value is the fixed ad hoc version, otherwise
	 * it is the collector metadata version. The flag is set only after the value is stored, and
	 * its volatile write makes the value visible to threads that skip the lock.
	 */
	public static String getProtocolVersion() {
		if (!s_protocolVersionSet) {
			synchronized (XMLUploadWriter.class) {
				if (!s_protocolVersionSet) {
					if (UplinkPath.omsMode()) {
						s_protocolVersion = ADHOC_COLLECTION_PROTOCOL_VERSION;
					} else {
						s_protocolVersion = CCRMetadataVer.getMetadataVer();
					}					
					
					s_protocolVersionSet = true;
				}
			}
		}
		return s_protocolVersion;
	}

	/**
	 * The ROW and ROWSET fragments are plain strings that callers append in order. Rows use a
	 * two-space indent.
	 */
	private String beginRow() {
		return "  <ROW>\n";
	}

	private String endRow() {
		return "  </ROW>\n";
	}

	private String endRowSet() {
		return "</ROWSET>\n";
	}

	private String endUpload() {
		return "</UPLOAD>\n";
	}

	/**
	 * Uses the customer org id held by SecurityMgr and the target's own time zone.
	 */
	private String getLiveLinkTargetMapping() {
		String custOrgId = SecurityMgr.getInstance().getCustomerOrgId();
		Target target = m_resultMap.getTargetInstance();
		return getTargetMapping(target, custOrgId, target.getTimeZone());
	}
	
	/**
	 * Builds the target-mapping element. It holds the protocol version, a chosen table name, one
	 * formatted target row and an optional config-home fragment.
	 */
	private String getTargetMapping(Target target, String custOrgId, String timeZone) {
		StringBuffer sbTarget = new StringBuffer();
		StringBuffer sbConfigHome = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		FieldPosition fp = new FieldPosition(1);
		FieldPosition fpTarget = new FieldPosition(1);
		FieldPosition fpConfigHome = new FieldPosition(1);
		FieldPosition fpFullPath = new FieldPosition(1);

		// A null or empty org id is written as "0".
		if (custOrgId == null || custOrgId.length() == 0) {
			custOrgId = "0"; // this is a non-csi
		}
		String orahost = null, oraHome = null;
		String guid = ""; // empty string if in disconnected mode
		String lcGuid = null;
		String customerEmail = null;
		// Proxy targets and grid agent mode report the target's own host and home. Otherwise the
		// local host name and the collector's Oracle home are used.
		if (target.isProxyTarget() || UplinkPath.gridAgentMode()) {
			orahost = target.getTargetHost();
			oraHome = target.getTargetHome();
		} else {
			orahost = Hostname.getHostname();
			oraHome = Collector.getOracleHome();
		}
		String configHome = target.getConfigHome();
		String fullPath = target.getFullPath();
		// In disconnected mode the GUID column stays the empty string.
		if (!Collector.isDisconnected())
			guid = target.getGUID ();
		
		// Starts from the unassociated table and switches only when a case below matches.
		String tableName = UNASSOCIATED_TARGETS_TABLE;
		
		// In OMS mode and grid agent mode the targets always go to MGMT_CMDB_TARGETS.
		if ( (UplinkPath.omsMode()) || (UplinkPath.gridAgentMode()) ) {
			tableName = "MGMT_CMDB_TARGETS";
		}
		else {
			//See if we are using a valid CSI or a valid Email.
			try {
				AuthenticationKey authenticationKey = SecurityMgr.getInstance().getAuthenticationKey();
				if (authenticationKey != null && ! (authenticationKey instanceof AnonAuthenticationKey)) {
					if ( authenticationKey instanceof CSIV2AuthenticationKey ) {
						tableName = ASSOCIATED_TARGETS_TABLE;
					}
					else if ( authenticationKey instanceof CSIAuthenticationKey ) {//See if we are using a valid CSI
						tableName = ASSOCIATED_TARGETS_TABLE;
					} else if ( authenticationKey instanceof EmailAuthenticationKey ) {//See if we are using a valid Email
						//See if the key holds a valid CSI
						if ( authenticationKey.holdsUniqueCSI() ) {
							tableName = ASSOCIATED_TARGETS_TABLE;
						}// End if we are using a valid CSI
					}// End if we are using a valid Email
					
				}// End if there is a valid AuthenticationKey
			}
			catch (AuthenticationFailure af) {
				// An AuthenticationFailure while reading the key also selects the associated
				// table.
				tableName = ASSOCIATED_TARGETS_TABLE;
			}
		}
		
		StringBuffer sbFullPath = new StringBuffer("");
		// The full-path fragment is built only for a non-empty path. Otherwise an empty string
		// fills its placeholder.
		if ( fullPath != null && fullPath.length() > 0)
			UploadTags.LIVELINK_FULL_PATH_FORMAT.format(new String[] { fullPath }, sbFullPath, fpFullPath);		
		// The argument order must match the placeholders of LIVELINK_TARGET_ROW_FORMAT. A null
		// time zone becomes "".
		UploadTags.LIVELINK_TARGET_ROW_FORMAT.format(new String[] { guid, custOrgId, orahost, target.getTargetName(), target.getTargetType(), oraHome, (timeZone == null) ? "" : timeZone, sbFullPath.toString() }, sbTarget, fpTarget);
		// The config-home fragment is left out for oracle_home targets and for empty or null
		// config homes.
		if ((configHome != null) && (configHome.length() > 0) && !(target.getTargetType().equals("oracle_home"))) {
			UploadTags.LIVELINK_ORACLE_CFGHOME_FORMAT.format(new String[] { configHome }, sbConfigHome, fpConfigHome);
		} else
			sbConfigHome.append("");
		UploadTags.LIVELINK_MAPPING_FORMAT.format(new String[] { getProtocolVersion(), tableName, sbTarget.toString(), sbConfigHome.toString() }, sb, fp);
		if (s_log.isDebugEnabled())
			s_log.debug("Writing targetMapping for (" + target.getTargetName() + ", " + target.getTargetType() + ")");
		return sb.toString();
	}
	
	/**
	 * Emits a one-row rowset whose ANNOTATION column holds the text. Invalid CDATA characters are
	 * removed and a warning is logged before the format is chosen.
	 */
	private String getAnnotationRowset(String annotation) {
		StringBuffer sb = new StringBuffer();
		FieldPosition fp = new FieldPosition(1);

		sb.append("<ROWSET TABLE=\"MGMT_ECM_SNAPSHOT_ANNOTATION\">\n");
		sb.append(beginRow());
		Object[] msgArg = null;
		if (XMLOps.hasInvalidCDATA(annotation)) {
			annotation = XMLOps.filterInvalidCDATA(annotation);
			s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
		}
		MessageFormat rowFormat = UploadTags.ROW_FORMAT;
		// Text with special XML characters is wrapped using the CDATA row format. Other text uses
		// the plain row format.
		if (XMLOps.hasSpecialChars(annotation))
			rowFormat = UploadTags.ROW_CDATA_FORMAT;
		rowFormat.format(new String[] { "ANNOTATION", annotation }, sb, fp);
		sb.append(endRow());
		sb.append(endRowSet());
		if (s_log.isDebugEnabled())
			s_log.debug("Writing annotation rowset for \"" + annotation + "\"");
		return sb.toString();
	}

	/**
	 * Opens a metric ROWSET. CMDB configuration items use the CMDB format with package, type and
	 * model type, and keep the table name's case. Other tables are upper-cased in the US locale.
	 * The incremental attribute is "TRUE" or "FALSE".
	 */
	private String getBeginMetricRowset(String metadataVersion, CollectionResult metric) {
		StringBuffer sb = new StringBuffer();
		TableDescriptor tableDescriptor = metric.getMetricTableDescriptor();
		String tableName = tableDescriptor.getTableName();
		String incremental = "FALSE";
		
		if (metric.isIncrementalMetric())
			incremental = "TRUE";
        FieldPosition fp = new FieldPosition(1);
        String protocolVersion = getProtocolVersion();
        if (tableDescriptor.isCmdbConfigurationItem()) {
            String fullType = tableDescriptor.getCmdbPackageName();
            String shortType = tableDescriptor.getCmdbTypeName();
            String modelType = tableDescriptor.getCmdbModelType();
            UploadTags.CMDB_BEGIN_ROWSET_FORMAT.format(new String[]
            {
                protocolVersion, tableName, metadataVersion, incremental, fullType, shortType, modelType
            }, sb, fp);
			if (s_log.isDebugEnabled())
				s_log.debug("Writing metricRowset for CMDB configuration item " + fullType + "/" + shortType + "/" + modelType);
        } else {
            UploadTags.BEGIN_ROWSET_FORMAT.format(new String[]
            {
                    protocolVersion, tableName.toUpperCase(s_locale), metadataVersion, incremental
            }, sb, fp);
			if (s_log.isDebugEnabled())
				s_log.debug("Writing metricRowset for table " + tableName.toUpperCase(s_locale));
        }

        return sb.toString();
	}

	private String getUploadPreamble() {
		StringBuffer sb = new StringBuffer();
		StringBuffer proxyAttributes = new StringBuffer();
		FieldPosition fp = new FieldPosition(1);
		FieldPosition fpProxy = new FieldPosition(1);
		String date;
		// When the generateTemplate property is set, the %DATE% placeholder is used instead of a
		// real date. Otherwise the collection timestamp is formatted in the agent's local time.
		if (UplinkHomeConfig.getInstance().getProperty("generateTemplate", false)) {
			date = DATE_VAR;
		} else {
			Date d = m_resultMap.getCollectionTimestamp();
			date = s_dateFormat.format(d); // local time of the agent
		}
		Target t = m_resultMap.getTargetInstance();
		String guid = "";
		// Proxy attributes are produced only for proxy targets, so isProxy here is always "true".
		// A null config home is written as "".
		if (t.isProxyTarget()) {
			String isProxy = new Boolean(t.isProxyTarget()).toString();
			String host = t.getTargetHost();
			String home = t.getTargetHome();
			UploadTags.PROXY_OPTIONAL_ATTRIBUTES.format(new String[] { isProxy, host, home, t.getConfigHome() == null ? "" : t.getConfigHome() }, proxyAttributes, fpProxy);
		}
		if( !Collector.isDisconnected() )
			guid = t.getGUID ();
		String gridAgentOnTarget = Collector.getGridAgentOnTarget();
		// The time zone is appended after a single space, giving a value such as the formatted
		// timestamp, then a space, then the zone name.
		String date_with_tz = date + " " + t.getTimeZone();
		String crossHost = t.getTargetProperty("OCM_CROSS_HOST");
		// Any casing of "true" becomes "TRUE". Every other value, null included, becomes "FALSE".
		if (crossHost != null && crossHost.equalsIgnoreCase("TRUE"))
			crossHost = "TRUE";
		else
			crossHost = "FALSE";
		String proxyAttributesStr = proxyAttributes.toString ();
		if ( m_isGC ) {
			proxyAttributesStr = " IS_GC=\"TRUE\"" + proxyAttributesStr;
		}
		// Nine arguments in the order of the AGENT_UPLOAD_FORMAT placeholders. The EMD URL comes
		// from the static cache.
		UploadTags.AGENT_UPLOAD_FORMAT.format(new String[] { getProtocolVersion(), getEmdUrl(), date_with_tz, guid, m_resultMap.getCollectionName(), new Boolean(m_bCollectorFiltered).toString(), gridAgentOnTarget, crossHost, proxyAttributesStr }, sb, fp);
		if (s_log.isDebugEnabled())
			s_log.debug("Writing upload tag for (" + t.getTargetName() + ", " + t.getTargetType() + ") collection " + m_resultMap.getCollectionName());
		return sb.toString();
	}

	/**
	 * Preamble for imported results. A supplied timestamp is only checked by parsing, and the
	 * original string is then written as is. If either the timestamp or the time zone is missing,
	 * the current time plus the supported region is used instead.
	 */
	private String getUploadPreambleForImport(Target target,
											  String collectionName,
											  String proxyHost,
											  String proxyHome,
											  String collectionTimestamp,
											  String timeZone) throws SAXException {
		StringBuffer sb = new StringBuffer();

		String date_with_tz;
		if (collectionTimestamp != null && timeZone != null) {
			Date collectionDate = parseCollectionDate(collectionTimestamp);
			if (collectionDate == null) {
				// An unparsable timestamp is logged and stops the import with a SAXException that
				// quotes the expected pattern.
				s_log.error(TargetsMsgID.INVALID_COLLECTION_TS,
							new String[] {collectionTimestamp, target.getTargetName(),
										  target.getTargetType(), s_dateFormat.toPattern()});
				throw new SAXException("Failed to parse collection timestamp: " + collectionTimestamp +
							" for target " + target.getTargetName() + " of type " + target.getTargetType() +
							". Expexted date pattern: " + s_dateFormat.toPattern());
			}
			date_with_tz = collectionTimestamp + " " + timeZone;
		} else {
			Date date = new Date();
			date_with_tz = s_dateFormat.format(date) + " " + Timezone.getInstance().getSupportedRegion();
		}

		StringBuffer sbProxyAttributes = new StringBuffer();
		FieldPosition fpProxy = new FieldPosition(1);
		// Imports always carry proxy attributes with isProxy "true". Null host, home or config
		// home become "".
		UploadTags.PROXY_OPTIONAL_ATTRIBUTES.format(new String[] { "true",
										proxyHost == null ? "" : proxyHost,
										proxyHome == null ? "" : proxyHome,
										target.getConfigHome() == null ? "" : target.getConfigHome()},
										sbProxyAttributes, fpProxy);

		String proxyAttributesStr = sbProxyAttributes.toString ();
		if ( m_isGC ) {
			proxyAttributesStr = " IS_GC=\"TRUE\"" + proxyAttributesStr;
		}
		// Imports use fixed values: "ad hoc collection" as the EMD URL, "false" for filtered,
		// "local" for the grid agent, and "FALSE" for cross host.
		UploadTags.AGENT_UPLOAD_FORMAT.format(new String[] {
									getProtocolVersion(), "ad hoc collection", date_with_tz,
									target.getGUID(), collectionName,
									"false", "local", "FALSE", proxyAttributesStr
										  },
								sb, new FieldPosition(1));
		return sb.toString();
	}

	/**
	 * Opening the stream creates or truncates the file. Output is buffered and encoded as UTF-8,
	 * so nothing reaches disk until a flush or close.
	 */
	protected void openFile(String strFileName) throws FileNotFoundException, IOException {
		File f = new File(strFileName);
		FileOutputStream fos = new FileOutputStream(f);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		m_printWriter = new OutputStreamWriter(bos, "UTF-8");
	}

	/**
	 * Parsing starts at index 0 and returns null if no date can be read. Text after a valid date
	 * is ignored.
	 */
	public static Date parseCollectionDate(String collectionTimestamp) {
		return s_dateFormat.parse(collectionTimestamp, new ParsePosition(0));
	}

	/**
	 * Produces the whole document in a fixed order and closes the writer in finally, even on
	 * failure, which leaves a partial file. A second call would write to a closed writer.
	 */
	public void write() throws IOException, SAXException {
		CollectionResult result;
		try {
		write(getUploadPreamble());
		write(getLiveLinkTargetMapping());
		
		// The annotation rowset is written only when the qualifier is given with a non-null value.
		if (Collector.qualifierSpecified("annotation")) {
			String annotation = Collector.getQualifier("annotation").getQualifierValue();
			if (annotation != null) {
				write(getAnnotationRowset(annotation));
			}
		}
		
		String metadataVer = m_resultMap.getMetadataVersion();
      	Set keys = m_resultMap.keySet();
		// CMDB-format results are only gathered here and written later in one merged block. All
		// other results are written at once, in key-set order.
		for (String key : (Set<String>) keys) {
			result = m_resultMap.getResult(key);
			if (result.isCmdbFormat()) {
				collectCmdbInstanceData(result, metadataVer);
			} else {
				write(result, metadataVer);
			}
		}
		
		// These run after the loop because both rely on state that the loop fills.
		writeCmdbInstanceData();
		writeLongText();
		write(endUpload());
		} finally {
			// now close
			m_printWriter.close();
		}
	}
	
	/**
	 * Removes invalid CDATA characters (with a warning) and then picks the CDATA or plain row
	 * format, the same steps used for annotations.
	 */
	private void formatColumnValue(String columnName, String value, StringBuffer sb, FieldPosition fp) {
		MessageFormat rowFormat;
		if (XMLOps.hasInvalidCDATA(value)) {
			value = XMLOps.filterInvalidCDATA(value);
			s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
		}
		if (XMLOps.hasSpecialChars(value))
			rowFormat = UploadTags.ROW_CDATA_FORMAT;
		else
			rowFormat = UploadTags.ROW_FORMAT;
		rowFormat.format(new String[] { columnName, value }, sb, fp);
	}
	
	/**
	 * Writes one metric's rowset. All rows are buffered and written in a single call.
	 */
	private void write(CollectionResult result, String metadataVer) throws IOException {
		String targetType = m_resultMap.getTargetInstance().getTargetType();
		String metricName = result.getMetricCollectionName();
		TableDescriptor tableDescriptor = result.getMetricTableDescriptor();
		Vector columnDescriptorVector = tableDescriptor.getColDescs();
		ColumnDescriptor colDesc;
		String tmpstr;

		FieldPosition fp = new FieldPosition(1);
		Object[] msgArg = null;

		MetricResult metricResult = result.getCollectionResult();
		Vector rowVector = null;
		// Short-circuit evaluation assigns rowVector only when metricResult is non-null. A null or
		// empty row list counts as no data.
		if ((metricResult == null) || (((rowVector = metricResult.getValueRows()) == null) || (rowVector.size() == 0))) {
			if (s_log.isEnabledFor(Logger.DEBUG))
				s_log.debug("No metric data found for metric " + result.getMetricCollectionName());
			// if we are not an incremental metric, then write an empty rowset for this metric.
			if (!result.isIncrementalMetric()) {
				write(getBeginMetricRowset(metadataVer, result));
				write(endRowSet());
			}
			return;
		}
		write(getBeginMetricRowset(metadataVer, result));
		StringBuffer valueBuffer = new StringBuffer();
		String value;
		ValueRow row;
		for (int i=0; i < rowVector.size(); i++) {
			row = (ValueRow) rowVector.get(i);
			valueBuffer.append(beginRow());
			if (tableDescriptor.isCmdbConfigurationItem()) {
				// Every row of a CMDB configuration item starts with a freshly generated IVID
				// GUID.
				UploadTags.ROW_FORMAT.format(new String[] {"IVID", GUID.generateGuid()}, valueBuffer, fp);
			}
			// Column descriptor j matches row value j by position. Disabled columns are skipped
			// while j still advances, which keeps the positions aligned.
			for (int j=0; j < columnDescriptorVector.size(); j++) {
				colDesc = (ColumnDescriptor) columnDescriptorVector.get(j);
				if(colDesc.isEnabled()){
					String colName = colDesc.getColumnName();
					value = row.getValue(j);
					
					// The key is built from lowercased parts. For example, type "host", metric
					// "cpu" and column "Speed" give "ccr.metric.host.cpu.speed". A match forces
					// the no-value element.
					if (TargetManager.m_disabledColumns.containsKey("ccr.metric." + targetType.toLowerCase() + "." + metricName.toLowerCase() + "." + colName.toLowerCase()))
						value = null;
					
					// Upper-casing happens after the lookup, which lowercases its own copy of the
					// name anyway.
					if (!tableDescriptor.isCmdbConfigurationItem()) {
						colName = colName.toUpperCase(s_locale);
					}
					if (value == null || value.length() == 0) {
						UploadTags.ROW_NOVALUE_FORMAT.format(new String[] { colName }, valueBuffer, fp);
					} else if (colDesc.isLongText()) {
						String longTextVal;
						try {
							String hash = Utils.getDigest(value);
							if (m_longText.containsKey(hash) == false) {
								m_longText.put(hash, value);
							}
							longTextVal = hash;
						} catch (NoSuchAlgorithmException nsae) {
							this.formatColumnValue(colName, value, valueBuffer, fp);
							continue;
						} catch (DigestException de) {
							this.formatColumnValue(colName, value, valueBuffer, fp);
							continue;
						}
						UploadTags.ROW_FORMAT.format(new String[] { colName, longTextVal }, valueBuffer, fp);
					} else if (colDesc.isToBeReadFromFile() && this.getClass().equals(XMLUploadWriter.class)) {
                        // The value holds a file name followed by a digest; upload the file's content instead.
					    String fileName = value.substring(0, value.lastIndexOf("$FileDigest="));
					    String fileContent=null;
					    try {
                            if (fileName == null) {
                                fileContent = "ERROR: File name is NULL";
                            } else {
                                fileContent = Utils.getFileContent(new File(fileName));
                            }
                        } catch (FileNotFoundException e) {
                            fileContent = "ERROR: File " + fileName + " was not found";
                        } catch (IOException e) {
                            fileContent = "ERROR: File " + fileName + " could not be read";
                        }
						UploadTags.ROW_CDATA_FORMAT.format(new String[] { colName, fileContent }, valueBuffer, fp);
					} else {
						this.formatColumnValue(colName, value, valueBuffer, fp);
					}
				}
			}
			valueBuffer.append(endRow());
		}
		tmpstr = valueBuffer.toString();
		write(tmpstr);
		tmpstr = endRowSet();
		write(tmpstr);
	}

	/**
	 * The single output point for every fragment. Subclasses can override it to redirect output.
	 */
	protected void write(String xmlStr) throws IOException {
		m_printWriter.write(xmlStr, 0, xmlStr.length());
	}
	
	/**
	 * Results without a metric result or a value are skipped. Parse failures are logged and the
	 * result is dropped, so the remaining metrics still get written.
	 */
	private void collectCmdbInstanceData(CollectionResult result, String metadataVer) {
		MetricResult metricResult = result.getCollectionResult();
		if (metricResult == null)
			return;
		MetricValue mv = metricResult.getValue();
		if (mv == null)
			return;
		String instanceData = mv.getContents();
		CmdbInstanceDataParser parser = new CmdbInstanceDataParser(instanceData, metadataVer);
		try {
			parser.parseInstanceData();
			m_cmdbInstanceTypes.add(parser.getInstanceTypes());
		} catch (SAXException saxe) {
			Target t = m_resultMap.getTargetInstance();
			s_log.error(CollectionMgrMsgID.ERROR_PARSING_CMDB_INSTANCE_DATA, new String[] {result.getMetricCollectionName(),
				t.getTargetName(), t.getTargetType(), saxe.getMessage()});
		} catch (java.io.IOException ioe) {
			Target t = m_resultMap.getTargetInstance();
			s_log.error(CollectionMgrMsgID.ERROR_PARSING_CMDB_INSTANCE_DATA, new String[] {result.getMetricCollectionName(),
				t.getTargetName(), t.getTargetType(), ioe.getMessage()});
		}
	}

	/**
	 * Always returns null. The output writer is closed by the conversion, so callers must not
	 * write to it afterwards.
	 */
	public static Object[] convertToAgentFormat(InputSource xmlSource,
												OutputStreamWriter output,
												TargetMapper tmapper)
												throws IOException,
														SAXException {
		XMLUploadWriter writer = new XMLUploadWriter(output, null);
		writer.convertToAgentFormat(xmlSource, tmapper);
		return null;
	}

	private void convertToAgentFormat(InputSource xmlSource, TargetMapper tmapper) throws IOException, SAXException {
		String xmlText = null;

		// The parser is created with no inline text and version "1", and reads from the
		// InputSource instead.
		CmdbInstanceDataParser parser = new CmdbInstanceDataParser((String)null, "1");
		parser.parseInstanceData(xmlSource);
		m_cmdbInstanceTypes.add(parser.getInstanceTypes());

		String targetName = parser.getTargetName();
		String targetType = parser.getTargetType();
		String collectionName = parser.getCollectionGroupName();
		String targetVersion = "1";
		String hostName = parser.getHostName();
		String installLocation = parser.getInstallLocation();
		String configLocation = parser.getConfigLocation();
		String custOrgId = parser.getOrgId();
		String collectionTS = parser.getCollectionTS();
		String timeZone = parser.getTimezone();

		// A missing or empty collection group name defaults to "defaultCollectionGroup".
		if (collectionName == null || collectionName.length() == 0) {
			collectionName = "defaultCollectionGroup";
		}

		String guid = null;
		// The mapper is consulted only when host, install location and org id are all null. Its
		// result is read by position as GUID, name, type, host, install location, config location
		// and org id. A null result keeps the parsed values.
		if (tmapper != null && hostName == null && installLocation == null && custOrgId == null) {
			String[] vals = tmapper.map(new String[] {targetName, targetType, hostName,
												installLocation, configLocation, custOrgId});
			if (vals != null) {
				int index = 0;
				guid = vals[index++];
				targetName = vals[index++];
				targetType = vals[index++];
				hostName = vals[index++];
				installLocation = vals[index++];
				configLocation = vals[index++];
				custOrgId = vals[index++];
			}
		}

		// Null host and install location become "". The parsed time zone is passed in, and Target
		// exposes it through getTimeZone().
		Target target = new Target(targetName,
								   targetType,
								   false,
								   targetName,
								   true,
								   null,
								   installLocation == null ? "" : installLocation,
								   configLocation,
								   true,
								   hostName == null ? "" : hostName,
								   timeZone,
								   targetVersion);
		String targetTimeZone = target.getTimeZone();
		// A non-empty input time zone that the Target reports as null is treated as unsupported,
		// and the import stops.
		if (timeZone != null && timeZone.length() > 0 && targetTimeZone == null) {
			s_log.error(TargetsMsgID.INVALID_COLLECTION_TIMEZONE,
						new String[] {timeZone, targetName, targetType,
									  Timezone.getTimezonesFilename()});
			throw new SAXException("Timezone " + timeZone +
							" is not supported. See " + Timezone.getTimezonesFilename() +
							" for a list of suppored timezones.");
		}

		// A mapped GUID is used as is. Otherwise one is generated from the org id and host name.
		if (guid != null) {
			target.setGUID(guid);
		} else {
			target.generateGUIDForImport(custOrgId, hostName);
		}

		m_resultMap = new CollectionResultList(target, collectionName, targetVersion);
		
		// The parsed host and install location are passed as the proxy host and proxy home.
		xmlText = getUploadPreambleForImport(target, collectionName, hostName, installLocation, collectionTS, targetTimeZone);
		write(xmlText);

		// The org id comes from the parsed input or the mapper rather than SecurityMgr.
		// getTargetMapping turns a null org id into "0".
		xmlText = getTargetMapping(target, custOrgId, targetTimeZone);
		write(xmlText);

		// No metric rowsets are written on this path, so m_longText stays empty and writeLongText
		// returns at once.
		writeCmdbInstanceData();
		writeLongText();
		xmlText = endUpload();
		write(xmlText);

		// now close
		m_printWriter.close();
	}
	
	/**
	 * Writes the merged instance types in list order. A type with a null instance list is skipped
	 * completely, including its start and end markers.
	 */
	private void writeCmdbInstanceData() throws IOException {
		ArrayList nestedInstances = Instances.mergeInstanceTypes(m_cmdbInstanceTypes);
		for (int i = 0; i < nestedInstances.size(); i++) {
			Instances instances = (Instances)nestedInstances.get(i);
			ArrayList instanceList = instances.getInstances();
			if (instanceList == null)
				continue;
			write(instances.getInstanceTypeStart());
			for (int j = 0; j < instanceList.size(); j++) {
				Instance instance = (Instance)instanceList.get(j);
				String instanceXml = instance.generateUploadXml();
				write(instanceXml);
			}
			write(instances.getInstanceTypeEnd());
		}
	}

	/**
	 * Writes one rowset with a DIGEST and PREFIX row for each stored text, in HashMap iteration
	 * order. An empty map writes nothing.
	 */
	private void writeLongText() throws IOException {
		if (m_longText.size() == 0)
			return;

		FieldPosition fp = new FieldPosition(1);
		StringBuffer sb = new StringBuffer();
		UploadTags.LONG_TEXT_ROWSET_HDR.format(new String[] { getProtocolVersion() }, sb, fp);
		for (String hash : (Set<String>) m_longText.keySet()) {
			String prefix = (String)m_longText.get(hash);
			sb.append(beginRow());
			UploadTags.ROW_FORMAT.format(new String[] { "DIGEST", hash }, sb, fp);
			Object[] msgArg = null;
			MessageFormat rowFormat = UploadTags.ROW_FORMAT;
			if (XMLOps.hasInvalidCDATA(prefix)) {
				prefix = XMLOps.filterInvalidCDATA(prefix);
				s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
			}
			if (XMLOps.hasSpecialChars(prefix))
				rowFormat = UploadTags.ROW_CDATA_FORMAT;
			rowFormat.format(new String[] { "PREFIX", prefix }, sb, fp);
			sb.append(endRow());
		}
		sb.append(endRowSet());
		write(sb.toString());
	}

	/**
	 * Cache for getEmdUrl, shared by all instances. Once it holds a non-null value, that value is
	 * returned on every later call.
	 */
	private static String m_emdUrl = null;
	/**
	 * Placeholder date written in template mode.
	 */
	static final String DATE_VAR = "%DATE%";
	private static final String EMD_URL_QUALIFIER = "emdurl";
	
	/**
	 * For grid agent, the emdurl is:
	 *    1) Passed in the collector command line
	 *    2) Or, obtained from AgentConfig.getInstance().getProperties().getProperty("EMD_URL")
	 *    3) Or, a fallback of http://<hostname>/ccr
	 * For other modes, the emdurl is always a fallback of http://<hostname>/ccr
	 */
	private static String getEmdUrl() {
		if (m_emdUrl != null) {
			return m_emdUrl;
		}

		// If the qualifier is present, its value is returned even when that value is null. In that
		// case nothing is cached and the lookup runs again on the next call.
		if (UplinkPath.gridAgentMode()) {
		    CommandQualifier emdUrlQualifier = Collector.getQualifier(EMD_URL_QUALIFIER);
		    if (emdUrlQualifier != null) {
	            m_emdUrl = emdUrlQualifier.getQualifierValue();
	            return m_emdUrl;
		    }
			// A missing EMD_URL property falls through to the host-based fallback.
			m_emdUrl = AgentConfig.getInstance().getProperties().getProperty("EMD_URL");
			if (m_emdUrl != null) {
				return m_emdUrl;
			}
		}
			
		// fallback
		m_emdUrl = "http://" + Hostname.getHostname() + "/ccr";
		return m_emdUrl;
	}	
	
    /** 
     * Converts the upload xml in the source file into the agent upload format and
     * writes it to the output file.
     */
    public static final void main(String args[]) {
        // Both the source and the output path are required. Without them the method prints a
        // message and returns without converting.
        if (args.length < 2) {
            System.err.println("Did not find sourceFileName and outputFileName arguments on the command line.");
            return;
        }
        String fromFile = args[0];
        String toFile = args[1];
        FileInputStream is = null;
        // The conversion is written to memory first, so the output file is created only after the
        // conversion succeeds.
        ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
        BufferedOutputStream os = null;
        try {
            try {
                is = new FileInputStream(new File(fromFile));
            } catch (FileNotFoundException fnfe) {
                throw new RuntimeException("Source file is not found: '" +
                        fnfe.getMessage() + "'; " + fnfe.toString());
            } catch (SecurityException se) {
                throw new RuntimeException("Security exception while opening source file: '" +
                                se.getMessage() + "'; " + se.toString());
            }
            
            // convertToAgentFormat closes this writer. Closing flushes the buffered bytes into bao
            // before toByteArray reads them.
            OutputStreamWriter osw = new OutputStreamWriter(new BufferedOutputStream(bao), "UTF-8");
            convertToAgentFormat(new InputSource(is), osw, null); 
            
            ByteArrayInputStream bais = new ByteArrayInputStream(bao.toByteArray());
            // flush out the in-memory content into the output file
            File outputFile = new File(toFile);
            FileOutputStream fos = new FileOutputStream(outputFile);
            os = new BufferedOutputStream(fos);
            int nb = 0;
            // Copies the bytes one at a time through the buffered output stream.
            while ((nb = bais.read()) != -1) {
                os.write(nb);
            }
        } catch (Exception e) {
            // Every failure is rethrown as a RuntimeException. The finally block closes both
            // streams and ignores any errors from closing.
            throw new RuntimeException("Caught exception in main(): " + e.getMessage() + "; " + e.toString());
        } finally {
            try {
                if (os != null) os.close();
            } catch (Throwable t) {
            }
            try {
                if (is != null) is.close();
            } catch (Throwable t) {
            }
        }
        // Printed only when no exception escaped the conversion and the copy.
        System.out.println("Finished conversion: success");
    }
	
}
