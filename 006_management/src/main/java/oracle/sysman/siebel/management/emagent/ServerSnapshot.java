/*
 * Caches, per connection key, a snapshot of a server's components and processes. getServerSnapshot
 * looks in the static map and otherwise wraps a server obtained from EMAgent. Only available
 * servers are stored, so an unavailable one is rebuilt on every request. retrieveData fetches
 * components and processes together. A process failure is logged and stored as null rather than
 * failing the components. getComponents and getProcesses drop this snapshot from the map when the
 * server is unavailable or no data came back.
 */
package oracle.sysman.siebel.management.emagent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.sysman.siebel.management.serveraccess.objinterfaces.Component;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.Process;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.SiebelServer;

public class ServerSnapshot extends CacheBase {

	private SiebelServer server = null;
	private static HashMap snapshots = new HashMap();

	private static Logger logger = Logger.getLogger(ServerSnapshot.class.getName());

	private ServerSnapshot(SiebelServer s, long stale) {
		super(stale);
		this.server = s;
	}

	private ServerSnapshot(SiebelServer s) {
		this.server = s;
	}

	public boolean isAvailable() {
		return server.isAvailable();
	}

	public boolean is7xServer() {
		return server.is7xServer();
	}

	protected Object retrieveData() throws Exception {

		Component[] c = server.getComponents();

		Process[] p;

		try {
			p = server.getProcesses();
		} catch (Exception e) {
			logger.severe(new StringBuffer().append("Cannot retrieve process stats: ").append(e.getMessage()).toString());
			p = null;
		}

		ServerResult r = new ServerResult(c, p);
		return r;
	}

	/**
	 * Removal only affects later lookups; this call still answers from the data it already holds.
	 */
	public Component[] getComponents() throws Exception {

		ServerResult result = (ServerResult) getData();
		if (result == null || !server.isAvailable()) {
			removeServerSnapshot(this);
		}
		return result.getComponents();

	}

	public Process[] getProcesses() throws Exception {

		ServerResult result = (ServerResult) getData();
		if (result == null || !server.isAvailable()) {
			removeServerSnapshot(this);
		}
		return result.getProcesses();

	}

	/**
	 * Finds the entry by identity rather than by key and removes only the first matching one.
	 */
	protected synchronized static void removeServerSnapshot(ServerSnapshot snap) {

		Iterator i = snapshots.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			if (snapshots.get(key) == snap) {
				snapshots.remove(key);
				break;
			}
		}

	}

	public synchronized static ServerSnapshot getServerSnapshot(Properties p) throws Exception {

		String key = null;

		key = EMAgent.getKey(p);

		ServerSnapshot result = (ServerSnapshot) snapshots.get(key);

		if (result == null) {
			SiebelServer s = EMAgent.getSiebelServer(p);
			result = new ServerSnapshot(s);
			// An unavailable server is still returned but not stored.
			if (s.isAvailable())
				snapshots.put(key, result);
		} else if (!result.isAvailable()) {

		}

		return result;
	}

	/**
	 * Keyed by gateway, enterprise, server and user, so a different password reuses a stored
	 * snapshot.
	 */
	protected synchronized static ServerSnapshot getServerSnapshot(String bindir, String gateway, String enterprise, String server, String user, String password) {

		String key = EMAgent.getKey(gateway, enterprise, server, user);
		ServerSnapshot result = (ServerSnapshot) snapshots.get(key);

		if (result == null) {
			SiebelServer s = EMAgent.getSiebelServer(bindir, gateway, enterprise, server, user, password);
			result = new ServerSnapshot(s);
			if (s.isAvailable())
				snapshots.put(key, result);
		} 

		return result;

	}

	private class ServerResult {

		private Component[] c;
		private Process[] p;

		public ServerResult(Component[] comps, Process[] procs) {
			c = comps;
			p = procs;
		}

		public Component[] getComponents() {
			return c;
		}

		public Process[] getProcesses() {
			return p;
		}

	}

}
