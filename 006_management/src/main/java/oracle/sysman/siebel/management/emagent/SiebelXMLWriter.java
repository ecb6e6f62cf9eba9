package oracle.sysman.siebel.management.emagent;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Writes the topology as one XML document for discovery in EM: a Targets root holding nested
 * Target elements, each with a TYPE and a NAME, and Property elements with a NAME and a VALUE.
 * Names and values are escaped, and a property with a null value is left out. RepositoryParser
 * reads this format back as the previous topology.
 */
public class SiebelXMLWriter implements SiebelTopologyWriter {

	/** Three spaces per nesting level */
	final static String INDENT = "   ";

	private PrintStream m_out;
	private String m_indent = "";

	public SiebelXMLWriter(OutputStream output) {
		try {
			m_out = new PrintStream(output, false, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public void writeHeader() {
		m_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		m_out.println("<Targets>");
	}

	public void writeFooter() {
		m_out.println("</Targets>");
		m_out.flush();
	}

	private void startTarget(String type, String name) {
		m_indent = m_indent + INDENT;
		m_out.println(m_indent + "<Target TYPE=\"" + escape(type) + "\" NAME=\"" + escape(name) + "\">");
	}

	private void endTarget() {
		m_out.println(m_indent + "</Target>");
		m_indent = m_indent.substring(INDENT.length());
	}

	public void startEnterprise(String name, String user, String password) {
		startTarget("siebel_enterprise", name);
		writeParam("user", user);
		writeParam("password", password);
	}

	public void endEnterprise() {
		endTarget();
	}

	public void startGateway(String name) {
		startTarget("siebel_gateway", name);
	}

	public void endGateway() {
		endTarget();
	}

	public void startServer(String name) {
		startTarget("siebel_server", name);
	}

	public void endServer() {
		endTarget();
	}

	public void startDBStore(String name) {
		startTarget("siebel_dbstore", name);
	}

	public void endDBStore() {
		endTarget();
	}

	public void startCompGroup(String name) {
		startTarget("siebel_component_group", name);
	}

	public void endCompGroup() {
		endTarget();
	}

	public void startComponent(String name) {
		startTarget("siebel_component", name);
	}

	public void endComponent() {
		endTarget();
	}

	public void startWebServer(String name, String host, String port, String protocol, String installDir) {
		startTarget("siebel_webserver", name);
		writeParam("host", host);
		writeParam("port", port);
		writeParam("protocol", protocol);
		writeParam("installDir", installDir);
	}

	public void endWebServer() {
		endTarget();
	}

	/**
	 * The application's target type is its service type, e.g. siebel_callcenter_svc.
	 */
	public void startApplication(String name, String type, String applicationType, String uri, String componentName) {
		startTarget(type, name);
		writeParam("applicationType", applicationType);
		writeParam("uri", uri);
		writeParam("componentName", componentName);
	}

	public void endApplication() {
		endTarget();
	}

	/**
	 * Properties are written sorted by name, so the output does not depend on hashing.
	 */
	public void writeProps(Properties props) {
		Iterator i = new TreeSet(props.keySet()).iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			writeParam(key, props.getProperty(key));
		}
	}

	public void writeParam(String key, String value) {
		if (value != null) {
			m_out.println(m_indent + INDENT + "<Property NAME=\"" + escape(key) + "\" VALUE=\"" + escape(value) + "\"/>");
		}
	}

	/**
	 * Escapes the characters that may not stand as they are in an attribute value.
	 */
	public static String escape(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				result.append("&amp;");
				break;
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '"':
				result.append("&quot;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
