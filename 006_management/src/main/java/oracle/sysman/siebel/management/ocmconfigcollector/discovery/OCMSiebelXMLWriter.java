/*
 * Writes Siebel topology as nested Target elements with Property children to a console stream and,
 * when given, a second file stream. Callers pair each start method with its end method; every
 * start raises the indent level and every end lowers it, so calls must be balanced for the nesting
 * and indentation to line up. writeParam and writeProps write escaped values to both streams,
 * while writeOCMParams writes unescaped values to the file stream only. Web server and application
 * elements use their own lowercase tags; every other element is a Target whose TYPE is a siebel_
 * type name.
 */
package oracle.sysman.siebel.management.ocmconfigcollector.discovery;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.sysman.siebel.management.emagent.SiebelTopologyWriter;
import oracle.sysman.siebel.management.emagent.SiebelXMLWriter;

/**
 * Generates XML topology for use in the OCMCFG collector.
 */
public class OCMSiebelXMLWriter implements SiebelTopologyWriter {
	private PrintStream stream;
	/**
	 * Null when built with the one-argument constructor; the start, end and writeParam methods
	 * check it before printing.
	 */
	private PrintStream fileStream;

	/**
	 * Starts at -1 so the first start call moves to level 0 with an empty prefix.
	 */
	private int indentLevel;
	private String indent;

	/**
	 * Indentation is taken as the first level times three characters of this string.
	 */
	final static String INDENT = "                                                                    ";

	/**
	 * Creates a new OCMSiebelXMLWriter which will write the XML to the given
	 * Stream.
	 */
	OCMSiebelXMLWriter(OutputStream output) {
		this.stream = new PrintStream(output);
		this.indentLevel = -1;
	}

	OCMSiebelXMLWriter(OutputStream output, OutputStream fileOut) {
		this.stream = new PrintStream(output);
		this.fileStream = new PrintStream(fileOut);
		this.indentLevel = -1;
	}

	public void writeHeader() {
		// Emits nothing
	}

	public void writeFooter() {
		// Emits nothing
	}

	public void startWebServer(String name, String host, String port,
			String protocol, String installDir) {
		incIndent();

		stream.println("<" + "webserver" + " name=" + "\"" + name + "\""
				+ " type=" + "\"" + "siebel_webserver" + "\"" + ">");
		if (fileStream != null)
			fileStream.println("<" + "webserver" + " name=" + "\"" + name + "\""
					+ " type=" + "\"" + "siebel_webserver" + "\"" + ">");

		// Host and install directory are written as Property lines inside the webserver element.
		writeParam("host", host);
		writeParam("installDir", installDir);
	}

	public void endWebServer() {
		stream.println("</" + "webserver" + ">");
		if (fileStream != null)
			fileStream.println("</" + "webserver" + ">");
		decIndent();
	}

	public void startApplication(String name, String type,
			String applicationType, String uri, String componentName) {
		incIndent();

		stream.println("<" + "application" + " name=" + "\"" + name + "\""
				+ " type=" + "\"" + type + "\"" + ">");
		if (fileStream != null)
			fileStream.println("<" + "application" + " name=" + "\"" + name + "\""
					+ " type=" + "\"" + type + "\"" + ">");

		writeParam("applicationType", applicationType);
		writeParam("uri", uri);
		writeParam("componentName", componentName);
	}

	public void endApplication() {
		stream.println("</" + "application" + ">");
		if (fileStream != null)
			fileStream.println("</" + "application" + ">");
		decIndent();
	}

	public void startEnterprise(String name, String user, String password) {
		startItem("enterprise", name, "siebel_enterprise");

		writeParam("user", user);
		writeParam("password", password);
	}

	public void endEnterprise() {
		endItem("enterprise");
	}

	/**
	 * The ON_HOST attribute is added only to the console line; the file line always omits it.
	 */
	private void startItem(String nodeName, String name, String type, String host) {
		incIndent();
		if (host != null)
			stream.println(this.indent + "<Target" + " TYPE=" + "\"" + type
					+ "\"" + " NAME=" + "\"" + name + "\"" + " ON_HOST="
					+ "\"" + host + "\">");
		else
			stream.println(this.indent + "<Target" + " TYPE=" + "\"" + type
					+ "\"" + " NAME=" + "\"" + name + "\"" + ">");
		if (fileStream != null)
			fileStream.println(this.indent + "<Target" + " TYPE=" + "\"" + type
					+ "\"" + " NAME=" + "\"" + name + "\"" + ">");
	}

	private void startItem(String nodeName, String name, String type) {
		startItem(nodeName, name, type, null);
	}

	/**
	 * The closing tag is always </Target>, whatever type is passed.
	 */
	private void endItem(String type) {
		stream.println(this.indent + "</Target>");
		if (fileStream != null)
			fileStream.println(this.indent + "</Target>");
		decIndent();
	}

	public void startGateway(String name) {
		startItem("siebelgateway", name, "siebel_gateway");
	}

	public void endGateway() {
		endItem("siebelgateway");
	}

	public void startServer(String name) {
		startServer(name, null);
	}

	public void startServer(String name, String host) {
		startItem("siebelserver", name, "siebel_server", host);
	}

	public void endServer() {
		endItem("siebelserver");
	}

	public void startDBStore(String name) {
		startItem("siebeldbstore", name, "siebel_dbstore");
	}

	public void endDBStore() {
		endItem("siebeldbstore");
	}

	public void startCompGroup(String name) {
		startCompGroup(name, null);
	}

	public void startCompGroup(String name, String host) {
		startItem("compgroup", name, "siebel_component_group", host);
	}

	public void endCompGroup() {
		endItem("compgroup");
	}

	public void startComponent(String name) {
		startComponent(name, null);
	}

	public void startComponent(String name, String host) {
		startItem("component", name, "siebel_component", host);
	}

	public void endComponent() {
		endItem("component");
	}

	private void incIndent() {
		indentLevel++;
		// For example level 2 gives a six-space prefix.
		this.indent = INDENT.substring(0, indentLevel * 3);
	}

	private void decIndent() {
		indentLevel--;
		// Clamping at zero keeps an extra end call from passing a negative length to substring.
		if (indentLevel <= 0) {
			this.indent = "";
		} else {
			this.indent = INDENT.substring(0, indentLevel * 3);
		}
	}

	/**
	 * Keys come out in the hash order of the Properties table, not in insertion order.
	 */
	public void writeProps(Properties props) {
		Set keys = props.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			writeParam(k, (String) props.get(k));
		}
	}

	public void writeParam(String key, String value) {
		// String.valueOf turns a null value into the text "null" before escaping.
		String escaped = SiebelXMLWriter.escape(String.valueOf(value));
		// The three extra spaces nest each Property under its enclosing Target.
		stream.println(this.indent + "   <Property" + " NAME=" + "\"" + key
				+ "\" VALUE=" + "\"" + escaped + "\" />");

		if (fileStream != null)
			fileStream.println(this.indent + "   <Property" + " NAME=" + "\""
					+ key + "\" VALUE=" + "\"" + escaped + "\" />");
	}

	// Writes the parameters to the file stream only
	public void writeOCMParams(Map params) {
		Set keys = params.keySet();
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String k = (String) i.next();
			writeOCMParam(k, (String) params.get(k));
		}
	}

	/**
	 * The value is printed without escaping, and a null value prints as "null".
	 */
	public void writeOCMParam(String key, String value) {
		fileStream.println(this.indent + "   <Property" + " NAME="
				+ "\"" + key + "\" VALUE=" + "\"" + value + "\" />");
	}

}
