package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.util.XMLOps;

/**
 * One CMDB instance: its properties in the order they were read.
 */
public class Instance {

	private ArrayList m_names = new ArrayList();
	private ArrayList m_values = new ArrayList();

	void addProperty(String name, String value) {
		m_names.add(name);
		m_values.add(value);
	}

	/**
	 * The instance as it is uploaded: an INSTANCE element with a new IVID
	 * and one element per property, in the column forms of UploadTags.
	 */
	public String generateUploadXml() {
		StringBuffer sb = new StringBuffer();
		FieldPosition fp = new FieldPosition(1);
		sb.append("  <INSTANCE>\n");
		UploadTags.ROW_FORMAT.format(new String[] { "IVID", GUID.generateGuid() }, sb, fp);
		for (int i = 0; i < m_names.size(); i++) {
			String name = (String) m_names.get(i);
			String value = (String) m_values.get(i);
			if (value.length() == 0) {
				UploadTags.ROW_NOVALUE_FORMAT.format(new String[] { name }, sb, fp);
			} else {
				MessageFormat rowFormat = XMLOps.hasSpecialChars(value) ? UploadTags.ROW_CDATA_FORMAT : UploadTags.ROW_FORMAT;
				rowFormat.format(new String[] { name, value }, sb, fp);
			}
		}
		sb.append("  </INSTANCE>\n");
		return sb.toString();
	}
}
