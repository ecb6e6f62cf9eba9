package oracle.sysman.siebel.management.emagent;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the component definitions (siebelcompdef.xml), which give component groups and components
 * a class:
 * <pre>
 * &lt;compdefs&gt;
 *   &lt;compgroup name="CallCenter" class="normal"&gt;&lt;component name="SCCObjMgr_enu" class="normal"/&gt;&lt;/compgroup&gt;
 *   &lt;compgroup name="SystemAux" class="excluded"/&gt;
 * &lt;/compdefs&gt;
 * </pre>
 * "excluded" leaves a group or component out of the topology, "normal" is the default, and any
 * other class is written as SIEBEL_COMPCLASS. Names match in any case.
 */
public class ComponentProcessor {

	static final String NORMAL = "normal";

	/** Lower-case group name, or "group/component", to its class */
	private HashMap m_classes = new HashMap();

	public ComponentProcessor(File compdefs) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(compdefs).getDocumentElement();
		NodeList groups = root.getElementsByTagName("compgroup");
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			String groupName = group.getAttribute("name").toLowerCase();
			m_classes.put(groupName, group.getAttribute("class"));
			NodeList comps = group.getElementsByTagName("component");
			for (int j = 0; j < comps.getLength(); j++) {
				Element comp = (Element) comps.item(j);
				m_classes.put(groupName + "/" + comp.getAttribute("name").toLowerCase(), comp.getAttribute("class"));
			}
		}
	}

	private String classOf(String key) {
		String result = (String) m_classes.get(key.toLowerCase());
		return (result == null || result.length() == 0) ? NORMAL : result;
	}

	public String getCompGroupType(String group) {
		return classOf(group);
	}

	public String getComponentType(String group, String comp) {
		return classOf(group + "/" + comp);
	}
}
