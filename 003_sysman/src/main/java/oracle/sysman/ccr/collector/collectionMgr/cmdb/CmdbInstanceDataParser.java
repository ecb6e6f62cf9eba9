package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads CMDB instance data, as a CMDB_FORMAT metric returns it or as an
 * ad hoc collection file holds it:
 * <pre>
 * &lt;CmdbInstanceData TARGET_NAME=".." TARGET_TYPE=".." COLLECTION_GROUP=".." HOST_NAME=".."
 *     INSTALL_LOCATION=".." CONFIG_LOCATION=".." ORG_ID=".."
 *     COLLECTION_TIMESTAMP="yyyy-MM-dd HH:mm:ss" TIMEZONE=".."&gt;
 *   &lt;InstanceType NAME="pkg.Type"&gt;
 *     &lt;Instance&gt;
 *       &lt;NAME&gt;a&lt;/NAME&gt;
 *       &lt;VERSION&gt;1.0&lt;/VERSION&gt;
 *     &lt;/Instance&gt;
 *   &lt;/InstanceType&gt;
 * &lt;/CmdbInstanceData&gt;
 * </pre>
 * The attributes of the root element describe the collection and are all
 * optional; each child element of an Instance is one of its properties.
 */
public class CmdbInstanceDataParser extends DefaultHandler {

	private static final String INSTANCE_TYPE = "InstanceType";
	private static final String INSTANCE = "Instance";

	private String m_instanceXml;
	private String m_metadataVer;

	/** The Instances read, in document order. */
	private ArrayList m_instanceTypes = new ArrayList();

	private Attributes m_rootAttrs = null;
	private Instances m_curType = null;
	private Instance m_curInstance = null;
	private String m_curProperty = null;
	private StringBuffer m_text = new StringBuffer();

	/**
	 * @param instanceXml the instance data, for parseInstanceData(); may be
	 *        null when the data is read from an InputSource
	 * @param metadataVer metadata version the instance types are uploaded with
	 */
	public CmdbInstanceDataParser(String instanceXml, String metadataVer) {
		m_instanceXml = instanceXml;
		m_metadataVer = metadataVer;
	}

	/**
	 * Parses the instance data given to the constructor.
	 */
	public void parseInstanceData() throws SAXException, IOException {
		parseInstanceData(new InputSource(new StringReader(m_instanceXml)));
	}

	public void parseInstanceData(InputSource source) throws SAXException, IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, this);
		} catch (ParserConfigurationException pce) {
			throw new SAXException("Unable to create an XML parser", pce);
		}
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		if (m_rootAttrs == null) {
			m_rootAttrs = new AttributesImpl(attrs);
		} else if (qName.equals(INSTANCE_TYPE)) {
			String name = attrs.getValue("NAME");
			if (name == null)
				throw new SAXException("InstanceType element does not have a NAME");
			m_curType = new Instances(name, m_metadataVer);
			m_instanceTypes.add(m_curType);
		} else if (qName.equals(INSTANCE)) {
			if (m_curType == null)
				throw new SAXException("Instance element encountered outside of InstanceType");
			m_curInstance = new Instance();
			m_curType.addInstance(m_curInstance);
		} else if (m_curInstance != null) {
			m_curProperty = qName;
			m_text.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (m_curProperty != null)
			m_text.append(ch, start, length);
	}

	public void endElement(String namespaceURI, String localName, String qName) {
		if (qName.equals(m_curProperty)) {
			m_curInstance.addProperty(m_curProperty, m_text.toString());
			m_curProperty = null;
		} else if (qName.equals(INSTANCE)) {
			m_curInstance = null;
		} else if (qName.equals(INSTANCE_TYPE)) {
			m_curType = null;
		}
	}

	/**
	 * @return list of Instances, one per InstanceType element; merged by
	 *         Instances.mergeInstanceTypes
	 */
	public Object getInstanceTypes() {
		return m_instanceTypes;
	}

	private String getRootAttr(String name) {
		return m_rootAttrs == null ? null : m_rootAttrs.getValue(name);
	}

	public String getTargetName() {
		return getRootAttr("TARGET_NAME");
	}

	public String getTargetType() {
		return getRootAttr("TARGET_TYPE");
	}

	public String getCollectionGroupName() {
		return getRootAttr("COLLECTION_GROUP");
	}

	public String getHostName() {
		return getRootAttr("HOST_NAME");
	}

	public String getInstallLocation() {
		return getRootAttr("INSTALL_LOCATION");
	}

	public String getConfigLocation() {
		return getRootAttr("CONFIG_LOCATION");
	}

	public String getOrgId() {
		return getRootAttr("ORG_ID");
	}

	/**
	 * @return the collection time, in the form yyyy-MM-dd HH:mm:ss
	 */
	public String getCollectionTS() {
		return getRootAttr("COLLECTION_TIMESTAMP");
	}

	public String getTimezone() {
		return getRootAttr("TIMEZONE");
	}
}
