/*
 * Holds one component group and its components keyed by name, and marks each one NEW, CHANGED,
 * UNCHANGED or REMOVED when compared with an earlier snapshot of the same group. Its enable checks
 * read the "enable state" attribute of this group or of the same-named group under the enterprise.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiebelCompGroup extends SiebelObject {

	private Map components = new HashMap();
	
	public SiebelCompGroup(SiebelObject parent, String name) {
		super(parent, name);
	}

	public Map getComponents() {
		return components;
	}

	public void setComponents(Map components) {
		this.components = components;
	}
	
	/**
	 * For a server-level group this walks from server to enterprise and reads the same-named
	 * enterprise group. For an enterprise-level group it reaches the enterprise's parent, which is
	 * null when the parser builds the tree, so the result is false.
	 */
	public boolean isEnterpriseEnabled() {
		SiebelEnterprise ent = (SiebelEnterprise)parent.getParent();
		if( ent == null ) {
			return false;
		}
		SiebelCompGroup entgroup = (SiebelCompGroup)(ent.getCompGroups().get(getName()));
		if( entgroup == null ) {
			return false;
		}		
		String enable = entgroup.getAttribute("enable state");
		if( enable == null ) {
			return false;
		}		
		return enable.equalsIgnoreCase("enabled");
	}
	
	public boolean isEnabled() {
		String enable = getAttribute("enable state");
		return "enabled".equalsIgnoreCase(enable);
	}	
	
	/**
	 * Only components enabled now are classed NEW, CHANGED or UNCHANGED. An old component that is
	 * missing or disabled now is marked REMOVED and replaces the current entry, so callers still
	 * see it. Returns true only if nothing was new, changed or removed.
	 */
	private boolean compareComps(Map oldComps) {
		
		boolean result = true;
		
		Iterator newKeys = components.keySet().iterator();
		
		while (newKeys.hasNext()) {
			String key = (String)newKeys.next();
			SiebelComponent cNow = (SiebelComponent) components.get(key);

			if (cNow != null && cNow.isEnabled() ) {
				SiebelComponent cOld = (SiebelComponent) oldComps.get(key);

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
		}

		Iterator oldKeys = oldComps.keySet().iterator();

		while (oldKeys.hasNext()) {
			String key = (String) oldKeys.next();
			SiebelComponent cNow = (SiebelComponent) components.get(key);
			SiebelComponent cOld = (SiebelComponent) oldComps.get(key);

			if (cNow == null || !cNow.isEnabled()) {
				result = false;
				cOld.setState(REMOVED);
				components.put(key, cOld);
			}
		}

		return result;
	}

	
	public boolean compare(SiebelCompGroup old) {

		boolean result = super.compare(old);
		// Computed separately so that components are classified even when the group's own
		// attributes differ.
		boolean componentsMatch = compareComps(old.getComponents());

		result &= componentsMatch;

		if( result ) {
			setState(UNCHANGED);
			return true;
		}
		else {
			setState(CHANGED);
			return false;
		}		
	}
	
	public void setState(int state) {
		super.setState(state);
		// NEW and REMOVED cascade to every component; CHANGED and UNCHANGED leave the states that
		// compareComps set.
		if (state == NEW  || state == REMOVED ) {			
			Map comps = getComponents();
			Iterator iterator = comps.keySet().iterator();
			while (iterator.hasNext()) {
				SiebelComponent comp = (SiebelComponent)comps.get((String)iterator.next());
				comp.setState(state);
			}			
		}
	}	
}
