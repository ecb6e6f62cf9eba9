package oracle.sysman.siebel.management.emagent;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the service definitions (siebel_svc_def.xml), which give the components behind the
 * critical web applications their EM target type:
 * <pre>
 * &lt;services&gt;&lt;service component="SCCObjMgr_enu" type="siebel_callcenter_svc"/&gt;&lt;/services&gt;
 * </pre>
 */
public class ApplicationProcessor {

	/** Component name, in the file's case, to target type */
	private HashMap m_criticalApps = new HashMap();

	public ApplicationProcessor(File svcdef) throws Exception {
		NodeList services = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(svcdef)
				.getDocumentElement().getElementsByTagName("service");
		for (int i = 0; i < services.getLength(); i++) {
			Element service = (Element) services.item(i);
			m_criticalApps.put(service.getAttribute("component"), service.getAttribute("type"));
		}
	}

	public HashMap getCriticalApps() {
		return m_criticalApps;
	}
}
