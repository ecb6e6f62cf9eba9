package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The instances of one CMDB instance type.
 */
public class Instances {

	private static final MessageFormat INSTANCE_TYPE_START_FORMAT = new MessageFormat(
		"<INSTANCE_TYPE NAME=\"{0}\" META_VER=\"{1}\">\n");

	private String m_typeName;
	private String m_metadataVer;

	/** Null until the first instance is added. */
	private ArrayList m_instances = null;

	Instances(String typeName, String metadataVer) {
		m_typeName = typeName;
		m_metadataVer = metadataVer;
	}

	void addInstance(Instance instance) {
		if (m_instances == null) {
			m_instances = new ArrayList();
		}
		m_instances.add(instance);
	}

	/**
	 * @return the Instance objects, or null when the type has none
	 */
	public ArrayList getInstances() {
		return m_instances;
	}

	public String getInstanceTypeStart() {
		return INSTANCE_TYPE_START_FORMAT.format(new String[] { m_typeName, m_metadataVer });
	}

	public String getInstanceTypeEnd() {
		return "</INSTANCE_TYPE>\n";
	}

	/**
	 * Merges the instance types read by several parsers, so that each type is
	 * written once with all its instances. The first occurrence of a type gives
	 * its place and metadata version.
	 *
	 * @param instanceTypes the results of CmdbInstanceDataParser.getInstanceTypes
	 * @return list of Instances, one per type name
	 */
	public static ArrayList mergeInstanceTypes(ArrayList instanceTypes) {
		LinkedHashMap merged = new LinkedHashMap();
		for (int i = 0; i < instanceTypes.size(); i++) {
			Iterator it = ((ArrayList) instanceTypes.get(i)).iterator();
			while (it.hasNext()) {
				Instances types = (Instances) it.next();
				Instances into = (Instances) merged.get(types.m_typeName);
				if (into == null) {
					into = new Instances(types.m_typeName, types.m_metadataVer);
					merged.put(types.m_typeName, into);
				}
				if (types.m_instances != null) {
					for (int j = 0; j < types.m_instances.size(); j++) {
						into.addInstance((Instance) types.m_instances.get(j));
					}
				}
			}
		}
		return new ArrayList(merged.values());
	}
}
