package oracle.sysman.ccr.collector.collectionMgr;

import java.text.MessageFormat;

/**
 * The pieces of an upload file, as XMLUploadWriter fills them in. An upload
 * file is one UPLOAD element holding the target mapping rowset, an optional
 * annotation rowset, one rowset per metric, the CMDB instances and the long
 * text rowset:
 * <pre>
 * &lt;UPLOAD VERSION=.. EMD_URL=.. COLLECTION_TIMESTAMP=.. TARGET_GUID=.. COLLECTION=.. FILTERED=.. ...&gt;
 *   &lt;ROWSET TABLE="MGMT_TARGETS" VERSION=..&gt; &lt;ROW&gt;..&lt;/ROW&gt; &lt;/ROWSET&gt;
 *   &lt;ROWSET TABLE="HOST_OS" VERSION=.. META_VER=.. INCREMENTAL=..&gt;
 *     &lt;ROW&gt; &lt;OS&gt;Linux&lt;/OS&gt; &lt;/ROW&gt;
 *   &lt;/ROWSET&gt;
 * &lt;/UPLOAD&gt;
 * </pre>
 * Free text is written as CDATA, so that paths and names need no escaping.
 */
public interface UploadTags {

	/**
	 * Opening of the file: {0} protocol version, {1} EMD url, {2} collection
	 * time with its time zone, {3} target GUID, {4} collection name, {5} whether
	 * the data is a delta against the previous upload, {6} target the grid agent
	 * collects on, {7} whether the target crosses hosts, {8} optional attributes
	 * (IS_GC, PROXY_OPTIONAL_ATTRIBUTES).
	 */
	public static final MessageFormat AGENT_UPLOAD_FORMAT = new MessageFormat(
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"<UPLOAD VERSION=\"{0}\" EMD_URL=\"{1}\" COLLECTION_TIMESTAMP=\"{2}\" TARGET_GUID=\"{3}\"" +
		" COLLECTION=\"{4}\" FILTERED=\"{5}\" ON_TARGET=\"{6}\" CROSS_HOST=\"{7}\"{8}>\n");

	/**
	 * Attributes of the UPLOAD element for a target collected by proxy: {0}
	 * "true", {1} proxied host, {2} proxied home, {3} proxied config home.
	 */
	public static final MessageFormat PROXY_OPTIONAL_ATTRIBUTES = new MessageFormat(
		" PROXY=\"{0}\" PHOST=\"{1}\" PHOME=\"{2}\" PCFGHOME=\"{3}\"");

	/**
	 * Target mapping rowset: {0} protocol version, {1} targets table, {2} the
	 * row's target columns (LIVELINK_TARGET_ROW_FORMAT), {3} the optional
	 * config home column.
	 */
	public static final MessageFormat LIVELINK_MAPPING_FORMAT = new MessageFormat(
		"<ROWSET TABLE=\"{1}\" VERSION=\"{0}\">\n" +
		"  <ROW>\n" +
		"{2}{3}" +
		"  </ROW>\n" +
		"</ROWSET>\n");

	/**
	 * Target columns: {0} GUID, {1} customer org id, {2} host, {3} target name,
	 * {4} target type, {5} oracle home, {6} time zone region, {7} the optional
	 * full path column.
	 */
	public static final MessageFormat LIVELINK_TARGET_ROW_FORMAT = new MessageFormat(
		"    <TARGET_GUID>{0}</TARGET_GUID>\n" +
		"    <CUSTOMER_ORG_ID>{1}</CUSTOMER_ORG_ID>\n" +
		"    <HOST_NAME><![CDATA[{2}]]></HOST_NAME>\n" +
		"    <TARGET_NAME><![CDATA[{3}]]></TARGET_NAME>\n" +
		"    <TARGET_TYPE>{4}</TARGET_TYPE>\n" +
		"    <ORACLE_HOME><![CDATA[{5}]]></ORACLE_HOME>\n" +
		"    <TIMEZONE_REGION>{6}</TIMEZONE_REGION>\n" +
		"{7}");

	/** Full path column: {0} full path. */
	public static final MessageFormat LIVELINK_FULL_PATH_FORMAT = new MessageFormat(
		"    <FULL_PATH><![CDATA[{0}]]></FULL_PATH>\n");

	/** Config home column: {0} config home. */
	public static final MessageFormat LIVELINK_ORACLE_CFGHOME_FORMAT = new MessageFormat(
		"    <ORACLE_CONFIG_HOME><![CDATA[{0}]]></ORACLE_CONFIG_HOME>\n");

	/**
	 * Opening of a metric rowset: {0} protocol version, {1} table, {2} metadata
	 * version, {3} TRUE if the metric is incremental.
	 */
	public static final MessageFormat BEGIN_ROWSET_FORMAT = new MessageFormat(
		"<ROWSET TABLE=\"{1}\" VERSION=\"{0}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\">\n");

	/**
	 * Opening of a CMDB configuration item rowset: as BEGIN_ROWSET_FORMAT, with
	 * {4} package name, {5} type name, {6} model type.
	 */
	public static final MessageFormat CMDB_BEGIN_ROWSET_FORMAT = new MessageFormat(
		"<ROWSET TABLE=\"{1}\" VERSION=\"{0}\" META_VER=\"{2}\" INCREMENTAL=\"{3}\"" +
		" PACKAGE_NAME=\"{4}\" TYPE_NAME=\"{5}\" MODEL_TYPE=\"{6}\">\n");

	/** Column of a row: {0} column, {1} value without XML special characters. */
	public static final MessageFormat ROW_FORMAT = new MessageFormat(
		"    <{0}>{1}</{0}>\n");

	/** Column of a row: {0} column, {1} any value. */
	public static final MessageFormat ROW_CDATA_FORMAT = new MessageFormat(
		"    <{0}><![CDATA[{1}]]></{0}>\n");

	/** Column of a row that has no value: {0} column. */
	public static final MessageFormat ROW_NOVALUE_FORMAT = new MessageFormat(
		"    <{0}/>\n");

	/**
	 * Opening of the long text rowset, whose rows hold the texts of long text
	 * columns by their digest: {0} protocol version.
	 */
	public static final MessageFormat LONG_TEXT_ROWSET_HDR = new MessageFormat(
		"<ROWSET TABLE=\"MGMT_ECM_LONG_TEXT\" VERSION=\"{0}\">\n");
}
