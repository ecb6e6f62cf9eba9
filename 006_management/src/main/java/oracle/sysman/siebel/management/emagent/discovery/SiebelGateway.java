/*
 * Wraps a gateway's settings as a Properties object, alongside the name and parent inherited from
 * SiebelObject.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.Properties;

public class SiebelGateway extends SiebelObject {
	
	private Properties params;

	public SiebelGateway(SiebelObject parent, String name, Properties gatewayProps) {
		super (parent, name);
		this.params = gatewayProps;
	}
	
	public Properties getParams() {
		return params;
	}

	public void setParams(Properties params) {
		this.params = params;
	}
}
