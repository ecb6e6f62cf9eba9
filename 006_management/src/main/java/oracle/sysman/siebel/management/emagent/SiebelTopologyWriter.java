package oracle.sysman.siebel.management.emagent;

import java.util.Properties;

/**
 * Writes a discovered Siebel topology. Every start call is closed by its end call, and elements
 * nest in the order of the calls: an enterprise holds its gateway, servers and database store, a
 * server its component groups, a group its components, and a web server its applications.
 * Properties belong to the element last started.
 */
public interface SiebelTopologyWriter {

	public void writeHeader() throws Exception;

	public void writeFooter() throws Exception;

	public void startEnterprise(String name, String user, String password) throws Exception;

	public void endEnterprise() throws Exception;

	public void startGateway(String name) throws Exception;

	public void endGateway() throws Exception;

	public void startServer(String name) throws Exception;

	public void endServer() throws Exception;

	public void startDBStore(String name) throws Exception;

	public void endDBStore() throws Exception;

	public void startCompGroup(String name) throws Exception;

	public void endCompGroup() throws Exception;

	public void startComponent(String name) throws Exception;

	public void endComponent() throws Exception;

	public void startWebServer(String name, String host, String port, String protocol,
			String installDir) throws Exception;

	public void endWebServer() throws Exception;

	public void startApplication(String name, String type, String applicationType, String uri,
			String componentName) throws Exception;

	public void endApplication() throws Exception;

	/**
	 * Writes each property as by writeParam.
	 */
	public void writeProps(Properties props) throws Exception;

	public void writeParam(String key, String value) throws Exception;
}
