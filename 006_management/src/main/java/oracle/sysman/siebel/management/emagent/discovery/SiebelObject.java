/*
 * Base node of the parsed tree: a name, a parent link, string maps of parameters and attributes,
 * and a change state that compare sets by matching both maps against an older copy. The getters
 * return values with doubled backslashes collapsed, while compare works on the raw maps.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SiebelObject {

	private String name;
	private HashMap parameters;
	/**
	 * Starts as 1, which is NEW.
	 */
	private int state = 1;

	// parent object in hierarchy
	protected SiebelObject parent;

	protected Map attributes;

	public final static int NEW = 1;
	public final static int CHANGED = 2;
	public final static int REMOVED = 3;
	public static final int UNCHANGED = 0;

	public SiebelObject(SiebelObject parent, String name) {
		this.parent = parent;
		this.parameters = new HashMap();
		this.attributes = new HashMap();
		this.name = name;
	}

	/**
	 * Checks only map1's keys; a key with a null value on one side and absent on the other counts
	 * as equal, since get returns null for both.
	 */
	protected boolean oneWayCompare(Map map1, Map map2) {

		Iterator i = map1.keySet().iterator();

		while (i.hasNext()) {

			String key = (String) i.next();

			String val1 = (String) map1.get(key);
			String val2 = (String) map2.get(key);

			// both are null case
			if (val1 == null && val2 == null)
				continue;
			else if (val1 == null && val2 != null) {
				return false;
			}
			if (val2 == null && val1 != null) {
				return false;
			} // not null but not equal case
			if (!val1.equals(val2)) {
				return false;
			}
		}
		return true;
	}

	protected boolean compare(Map oldMap, Map newMap) {
		// Compares in both directions, so an extra key on either side is a mismatch: {a=1} against
		// {a=1, b=2} fails on the second pass.
		return oneWayCompare(newMap, oldMap) && oneWayCompare(oldMap, newMap);
	}

	public boolean compare(SiebelObject old) {
		
		if (compare(attributes, old.getAttributes()) 
				&& compare(parameters, old.getParameters())) {
			setState(UNCHANGED);
			return true;
		}
		else {
			setState(CHANGED);
			return false;
		}
		
	}

	public SiebelObject getParent() {
		return parent;
	}

	/**
	 * Delegates up the parent chain, so the value comes from whichever ancestor overrides this
	 * method.
	 */
	public String getInstalldir() {
		return getParent().getInstalldir();
	}

	public String getName() {
		return name;
	}

	public Map getParameters() {
		return parameters;
	}

	public Map getAttributes() {
		return attributes;
	}

	public String getParam(String name) {
		String result = (String) getParameters().get(name);
		return sanitize(result);
	}

	public String getAttribute(String name) {
		String result = (String) getAttributes().get(name);
		return sanitize(result);
	}
	
	public void addParam (String key, String value) {
		getParameters().put(key, value);
	}	
	
	public void addAttribute (String key, String value) {
		getAttributes().put(key, value);
	}

	// collapses each doubled backslash into a single one
	protected String sanitize(String in) {
		int pos = 0;
		while (in != null && (pos = in.indexOf("\\\\", pos)) >= 0) {
			in = in.substring(0, pos) + in.substring(pos + 1);
			// Steps past the backslash just kept, so each pair shrinks once: a run of four becomes
			// two, and a run of three also becomes two.
			pos++;
		}
		return in;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public String getStateString() {
		switch (state) {
		case NEW:
			return "NEW";
		case CHANGED:
			return "CHANGED";
		case REMOVED:
			return "REMOVED";
		// Any unknown value reads as UNCHANGED.
		default:
			return "UNCHANGED";
		}
	}
}
