package oracle.sysman.siebel.management.emagent.discovery;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a topology written earlier by SiebelXMLWriter back into an enterprise tree, so a new
 * discovery can be compared with it. Targets already reported as REMOVED are left out. Each
 * Property becomes a parameter under its written name, except the ones below that stand for the
 * run mode, component type, application name and interactivity, which go back to the names the
 * siebns.dat parser uses. Groups and components read back count as enabled.
 */
public class RepositoryParser {

	private File m_file;

	public RepositoryParser(File file) {
		m_file = file;
	}

	/**
	 * Returns the first enterprise of the file, or null if it has none.
	 */
	public SiebelEnterprise parseFile() throws ParserConfigurationException, SAXException, IOException {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m_file).getDocumentElement();
		NodeList targets = root.getChildNodes();
		for (int i = 0; i < targets.getLength(); i++) {
			Node n = targets.item(i);
			if (isTarget(n, "siebel_enterprise")) {
				SiebelEnterprise ent = new SiebelEnterprise(null, ((Element) n).getAttribute("NAME"));
				parseTarget((Element) n, ent);
				return ent;
			}
		}
		return null;
	}

	private boolean isTarget(Node n, String type) {
		return n instanceof Element && n.getNodeName().equals("Target") && ((Element) n).getAttribute("TYPE").equals(type);
	}

	/**
	 * Reads the properties of a target into obj and builds the child targets the tree knows:
	 * servers of an enterprise, groups of a server and components of a group.
	 */
	private void parseTarget(Element target, SiebelObject obj) {
		NodeList children = target.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (!(children.item(i) instanceof Element)) {
				continue;
			}
			Element child = (Element) children.item(i);
			if (child.getNodeName().equals("Property")) {
				addProperty(obj, child.getAttribute("NAME"), child.getAttribute("VALUE"));
				continue;
			}
			if (isRemoved(child)) {
				continue;
			}
			String name = child.getAttribute("NAME");
			if (obj instanceof SiebelEnterprise && isTarget(child, "siebel_server")) {
				SiebelServer server = new SiebelServer(obj, name);
				parseTarget(child, server);
				((SiebelEnterprise) obj).getServers().put(name, server);
			} else if (obj instanceof SiebelServer && isTarget(child, "siebel_component_group")) {
				SiebelCompGroup group = new SiebelCompGroup(obj, name);
				group.addAttribute("enable state", "enabled");
				parseTarget(child, group);
				((SiebelServer) obj).getCompGroups().put(name, group);
			} else if (obj instanceof SiebelCompGroup && isTarget(child, "siebel_component")) {
				SiebelComponent comp = new SiebelComponent(obj, name);
				comp.addAttribute("enable state", "enabled");
				parseTarget(child, comp);
				((SiebelCompGroup) obj).getComponents().put(name, comp);
			}
		}
	}

	private boolean isRemoved(Element target) {
		NodeList props = target.getChildNodes();
		for (int i = 0; i < props.getLength(); i++) {
			Node n = props.item(i);
			if (n instanceof Element && n.getNodeName().equals("Property")
					&& ((Element) n).getAttribute("NAME").equals("SIEBEL_DISCOVERY_STATE")) {
				return ((Element) n).getAttribute("VALUE").equals("REMOVED");
			}
		}
		return false;
	}

	private void addProperty(SiebelObject obj, String name, String value) {
		if (name.equals("SIEBEL_DISCOVERY_STATE")) {
			return;
		} else if (name.equals("SIEBEL_RUNMODE")) {
			obj.addAttribute("run mode", value);
		} else if (name.equals("SIEBEL_COMPTYPE")) {
			obj.addAttribute("component type", value);
		} else if (name.equals("SIEBEL_APPNAME")) {
			obj.addParam("cfgapplicationname", value);
		} else if (name.equals("SIEBEL_HIGHINTERACTIVITY")) {
			obj.addParam("highinteractivity", value);
		} else {
			obj.addParam(name, value);
		}
	}
}
