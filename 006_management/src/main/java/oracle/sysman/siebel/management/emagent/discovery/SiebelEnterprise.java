/*
 * Root of a parsed tree: holds an enterprise's servers, component groups and subsystem maps keyed
 * by name, plus an optional gateway object. compare classifies the enterprise and each of its
 * servers against an earlier snapshot, setting states the same way component groups do for their
 * components.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiebelEnterprise extends SiebelObject {

	private Map servers = new HashMap();
	private Map compGroups = new HashMap();
	private Map subSystems = new HashMap();
	private SiebelGateway gateway;

	public SiebelEnterprise(SiebelObject parent, String name) {
		super(parent, name);
	}

	public Map getServers() {
		return servers;
	}

	public void setServers(Map servers) {
		this.servers = servers;
	}


	public Map getCompGroups() {
		return compGroups;
	}

	public void setCompGroups(Map compGroups) {
		this.compGroups = compGroups;
	}

	/**
	 * A server absent from the old map is NEW; an old server absent now is REMOVED and copied into
	 * this map so it stays visible. Returns true only if every server compared equal and none was
	 * added or removed.
	 */
	private boolean compareServers(Map oldServers) {

		boolean result = true;

		Iterator newKeys = servers.keySet().iterator();

		while (newKeys.hasNext()) {
			String key = (String) newKeys.next();
			SiebelServer cNow = (SiebelServer) servers.get(key);
			SiebelServer cOld = (SiebelServer) oldServers.get(key);
			if (cOld == null) {
				result = false;
				cNow.setState(NEW);
			} else {
				boolean comp = cNow.compare(cOld);
				if (comp) {
					cNow.setState(UNCHANGED);
				} else {
					cNow.setState(CHANGED);
					result = false;
				}
			}
		}

		Iterator oldKeys = oldServers.keySet().iterator();
		
		while (oldKeys.hasNext()) {
			String key = (String) oldKeys.next();
			SiebelServer cNow = (SiebelServer) servers.get(key);
			SiebelServer cOld = (SiebelServer) oldServers.get(key);

			if (cNow == null) {
				result = false;
				cOld.setState(REMOVED);
				servers.put(key, cOld);
			}
		}
		return result;
	}
	
	public void setState(int state) {
		super.setState(state);
		// Only NEW and REMOVED cascade, and only to servers.
		if (state == NEW  || state == REMOVED ) {			
			Map servers = getServers();
			Iterator iterator = servers.keySet().iterator();
			while (iterator.hasNext()) {
				SiebelServer s = (SiebelServer)servers.get((String)iterator.next());			
				s.setState(state);
			}			
		}
	}	

	public boolean compare(SiebelEnterprise old) {

		// A null old snapshot means the whole enterprise is new, which cascades NEW to all of its
		// servers.
		if (old == null) {
			setState(NEW);
			return false;
		} else {

			boolean objectMatch = super.compare(old);
			// Runs even when objectMatch is false, so server states are always set.
			boolean serversMatch = compareServers(old.getServers());

			if (objectMatch && serversMatch) {
				setState(UNCHANGED);
				return true;
			} else {
				setState(CHANGED);
				return false;
			}
		}
	}

	public SiebelGateway getGateway() {
		return gateway;
	}

	public void setGateway(SiebelGateway gateway) {
		this.gateway = gateway;
	}

	public Map getSubSystems() {
		return subSystems;
	}

	public void setSubSystems(Map subSystems) {
		this.subSystems = subSystems;
	}

}
