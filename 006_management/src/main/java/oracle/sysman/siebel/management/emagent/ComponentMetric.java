/*
 * Answers metric requests described by a Properties object with one row of string values, one cell
 * per name in the semicolon-separated SIEBEL_COLUMNS. getMetric chooses a path from the request:
 * without SIEBEL_COMPNAME it reads whole-server or component-group data through a SiebelServer,
 * and with it it reads one component from a ServerSnapshot, then SARM metrics, then per-component
 * statistics. SarmMetrics and StatsSnapshot objects are kept in static maps keyed by enterprise,
 * server and component, so repeated requests reuse them. A failure while assembling turns every
 * cell into "0", and getProcessIDs reports task process ids or "-1".
 */
package oracle.sysman.siebel.management.emagent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.InvalidKeyException;
import javax.management.openmbean.TabularData;

import oracle.sysman.siebel.management.performance.SarmMetrics;
import oracle.sysman.siebel.management.performance.StatsSnapshot;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.Component;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.SiebelServer;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.Statistic;

public class ComponentMetric extends EMServerAgent implements SiebelMetric {
	/**
	 * The logger is named after this class, whose Class object is resolved once through
	 * classForName and kept in componentMetricClass.
	 */
	private static Logger logger = Logger.getLogger((ComponentMetric.componentMetricClass == null ? (componentMetricClass = classForName("oracle.sysman.siebel.management.emagent.ComponentMetric")) : ComponentMetric.componentMetricClass).getName());
    /**
     * Both name sets start null and are built on first use; the two maps cache query objects under
     * getKey(Properties).
     */
    static Set siebelStats = null;
    static Set sarmStats = null;
    static Map sarmQueryMap = new HashMap();
    static Map compStatsMap = new HashMap();
	
	/**
	* Returns the names of the Siebel run-time statistics.
	*/
	public static synchronized Set getStatNameMap() {
		// Built once; the method is synchronized so concurrent first callers cannot build two
		// different sets.
		if (siebelStats == null) {
			siebelStats = new HashSet();
			//run-time statistics
			siebelStats.add("ReqMsgs");
			siebelStats.add("RepMsgs");
			siebelStats.add("RespTime");
			siebelStats.add("NumCompCrashes");
			siebelStats.add("SQLParses");
			siebelStats.add("ReqSize");
			siebelStats.add("RepSize");
			siebelStats.add("SQLExecTime");
		}
		return siebelStats;
	}
	
	public static synchronized Set getSarmStatsMap() {
		// assembleMetrics for a single component uses this set to decide that a column comes from
		// SARM data.
		if (sarmStats == null) {
			sarmStats = new HashSet();
			//run-time statistics
			sarmStats.add("AvgRespTime");
			sarmStats.add("AvgCPUTime");
			sarmStats.add("Requests");
			sarmStats.add("TotalCPUTime");
			sarmStats.add("TotalRespTime");
		}
		return sarmStats;
	}
	
	
	
	/**
	 * Creates the SarmMetrics for an enterprise/server/component on first request and returns the
	 * cached one afterwards, so b7xServer only matters on that first call.
	 */
	private static synchronized SarmMetrics getSarmQuery(Properties p, boolean b7xServer) throws Exception {
		String key = getKey(p);
		SarmMetrics query = (SarmMetrics) sarmQueryMap.get(key);
		if (query == null) {
			String server = p.getProperty("SIEBEL_SERVER");
			String enterprise = p.getProperty("SIEBEL_ENTERPRISE");
            String installdir = p.getProperty("filesystem:installdir");
            String logdir = p.getProperty("filesystem:logdir");
			String component = p.getProperty("SIEBEL_COMPNAME");
			String externaldir = p.getProperty("ORACLE_HOME");
            // The install directory falls back to SIEBEL_BINDIR when filesystem:installdir is
            // absent.
            if (installdir == null) installdir = p.getProperty("SIEBEL_BINDIR");
			query = new SarmMetrics(enterprise, server, installdir, externaldir, logdir, component, b7xServer);
			sarmQueryMap.put(key, query);
		}
		return query;
	}
	
	/**
	 * The Component passed in is used only when the snapshot is first created; later calls with
	 * the same key get the snapshot bound to that first component.
	 */
	private static synchronized StatsSnapshot getCompStats(Properties p, Component c) throws Exception {
		String key = getKey(p);
		StatsSnapshot snapshot = (StatsSnapshot) compStatsMap.get(key);
		if (snapshot == null) {
			snapshot = new StatsSnapshot(c); 
			compStatsMap.put(key, snapshot);
		}
		return snapshot;
	}

	
	/**
	 * Requests that differ only in other properties, such as user or gateway, share the same
	 * cached SARM and statistics objects.
	 */
	protected static String getKey(Properties p) {
		String enterprise = p.getProperty("SIEBEL_ENTERPRISE");
		String server = p.getProperty("SIEBEL_SERVER");
		String component = p.getProperty("SIEBEL_COMPNAME");
		return getKey(enterprise, server, component);
	}
	
	
	/**
	 * Returns a map of SARM statistic names and values for the component,
	 * or an empty map if the query fails.
	 */
	private static Map getSarmMetricMap(Properties request, boolean b7xServer) {
		// On failure the stack trace is printed and an empty map returned, so the caller leaves
		// SARM columns at "0".
		Map m = null;
		try {
			SarmMetrics query = getSarmQuery(request, b7xServer);
			m = query.getCompData();
		} catch (Exception e) {
			e.printStackTrace();
			m = new HashMap();
		}
		return m;
	}

    public static String[][] getMetric(Properties request) throws Exception {
		logProperties((componentMetricClass == null ? (componentMetricClass = classForName("oracle.sysman.siebel.management.emagent.ComponentMetric")) : componentMetricClass).getName() + ".getMetric()", request);
        String columnString = request.getProperty("SIEBEL_COLUMNS");
        // SIEBEL_COLUMNS is required: a missing value fails here, outside the try below, so it is
        // thrown instead of becoming zeros. For "RespTime;ReqSize" there are two keys and the row
        // has two cells.
        String[] keys = columnString.trim().split(";");
        String compname = request.getProperty("SIEBEL_COMPNAME");
        String compgroup = request.getProperty("SIEBEL_COMPGROUP");
        String[][] result;
		try {
    		// Decision order: no component and no group means the whole server, a group without a
    		// component means that group, and any component name means that single component.
    		if (compname == null) {  //oracle_siebel_server
                SiebelServer server = getSiebelServer(request);
	    		if (compgroup == null) {  //whole server
					result = assembleMetrics(server, keys);
	    		} else {  //oracle_siebel_compgroup
					result = assembleMetrics(server, compgroup, keys);
	    		}
    		} else {  //single component
    			result = assembleMetrics(request, keys);
    		}
        } catch (Exception e) {
        	e.printStackTrace();
			// Any exception yields a single row of "0", one per requested column, so the caller
			// still gets keys.length values.
			result = new String[1][keys.length];
        		for (int i=0; i<keys.length; i++) result[0][i]="0";
        }
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("logging stats:");
			// Keys and cells line up because every path sizes the row by keys.length.
			for (int i=0; i<result[0].length; i++) logger.fine(keys[i] + " = " + result[0][i]);
		}

        return result;
    }
    
	/**
	* debug methods - log property names and values
	*/
	private static void logProperties(String classname, Properties props) {
		// Names containing "PASSW", such as SIEBEL_PASSWORD, are logged with a masked value.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("method " + classname);
			for (Enumeration keys = props.propertyNames(); keys.hasMoreElements();) {
				String pname = (String) keys.nextElement();
				String value;
				if (pname.indexOf("PASSW") >= 0) {
					value = "********";
				} else {
					value = props.getProperty(pname);
				}
				logger.fine(pname + " = " + value );
			}
		}
	}    
	
    /**
     * Only the first row of the "list server" result is read; a column absent from it raises
     * InvalidKeyException and is then looked up by case-insensitive name in the server statistics,
     * which are fetched at most once per call. Columns found in neither keep "0".
     */
    private static String[][] assembleMetrics(SiebelServer server, String[] statkeys) throws Exception {
		String[][] result = new String[1][statkeys.length];
    		    Statistic[] stats = null;
    		TabularData tab = server.invoke("list server");
    		for (int i=0; i<statkeys.length; i++) {
    			String name = statkeys[i];
        			result[0][i]="0";
				boolean found = false;
				Iterator iter = tab.values().iterator();
				if (iter.hasNext()) {
					CompositeData dataRow = (CompositeData) iter.next();
					try {
						result[0][i] = (String) dataRow.get(name);
						found = true;
					} catch (InvalidKeyException ike) {
						found = false;
					}
				}
				if (!found) {  //not a server statistic
	    				if (stats == null) stats = server.getStatistics();  //instead of compgroup, just perform a server component stats query
		    			for (int j=0; i<statkeys.length && j<stats.length; j++) {
		    				Statistic s = stats[j];
		    				String statname = s.getName();
		    				if (name.equalsIgnoreCase(statname)) {
		    					result[0][i] = s.getValue();
		    					break;
		    				}
		    			}
	    			}
        	}
		return result;
    }
    
    /**
     * For SIEBEL_STARTTIME the cell is " " when the server is unavailable, otherwise the
     * CP_START_TIME attribute of the available component that started earliest, or "" if no
     * component is available.
     */
    private static String[][] assembleMetrics(SiebelServer server, String compgroup, String[] statkeys) throws Exception {
		String[][] result = new String[1][statkeys.length];
    	    Statistic[] stats = null;
    		TabularData tab = server.invoke("list compgroup " + compgroup);
    		for (int i=0; i<statkeys.length; i++) {
    				String name = statkeys[i];
        			result[0][i]="0";
        			if (name.equalsIgnoreCase("SIEBEL_STARTTIME")) {
						result[0][i]=" ";
	   					if (server.isAvailable()) {
			    			Component[] comps = server.getComponents(null, compgroup);
			    			// Starting at Long.MAX_VALUE lets the first available component win;
			    			// with available components starting at 1000 ms and 500 ms, the second
			    			// one's CP_START_TIME is reported.
			    			long starttime = Long.MAX_VALUE;
			    			String startdate = "";
			    			for (int j=0; j<comps.length; j++) {
			    				Component c = comps[j];
			    				Date cdate = c.getStartTime();
			    				long cstart = cdate.getTime();
			    				if (c.isAvailable() && cstart < starttime) {
			    					starttime = cstart;
			    					startdate = (String) c.getAttribute("CP_START_TIME");
			    				}
			    			}
			    			result[0][i]=startdate;
		    			}
        			} else {  //not SIEBEL_STARTTIME
        				boolean found = false;
        				Iterator iter = tab.values().iterator();
        				if (iter.hasNext()) {
        					CompositeData dataRow = (CompositeData) iter.next();
        					try {
        						result[0][i] = (String) dataRow.get(name);
        						found = true;
        					} catch (InvalidKeyException ike) {
        						found = false;
        					}
        				}
        				//no statistic by this name yet then try getting the statistics
        				if (!found) {
	        				// Group statistics are fetched once per call, with the query narrowed
	        				// by the " for compgroup " suffix.
	        				if (stats == null) stats = server.getStatistics(" for compgroup " + compgroup);
	        				for (int j=0; i<statkeys.length && j<stats.length; j++) {
	        					Statistic s = stats[j];
	        					String statname = s.getName();
	        					if (name.equalsIgnoreCase(statname)) {
	        						result[0][i] = s.getValue();
	        						break;
	        					}
	        				}
        				}
        			}
   		}
      	return result;
    }
    
    /**
     * Lookup order per column: attributes already in stats, then SARM data, then the task and
     * start-time fields of the component, then its full statistics. Later fetches are merged into
     * stats, so columns after the first SARM or statistics fetch are found by the first branch.
     */
    private static String[][] assembleMetrics(Properties p, String[] statkeys) throws Exception {
		String[][] result = new String[1][statkeys.length];
    	boolean gotCompStats = false;
    	ServerSnapshot snapshot = ServerSnapshot.getServerSnapshot(p);
		String compname = p.getProperty("SIEBEL_COMPNAME");
		Component component;
		Map stats;
		if (snapshot.isAvailable()) {
			component = getComponent(snapshot.getComponents(), compname);
			if (component == null) {
				stats = new HashMap();
			} else {
				stats = component.getAttributesMap();
			}
		} else {
			component = null;
			stats = new HashMap();
		}
		for (int i=0; i<statkeys.length; i++) {
			String name = statkeys[i];
			result[0][i]="0";
			if (stats.containsKey(name)) {  // already fetched with the component attributes
				result[0][i] = (String) stats.get(name);
			} else if (getSarmStatsMap().contains(name)) { // sarm stats
    			// The whole SARM map is merged on the first SARM column that is missing from
    			// stats.
    			stats.putAll(getSarmMetricMap(p, snapshot.is7xServer()));   //fetch into local attribute cache
    			String value = (String) stats.get(name);
    			if (value != null) result[0][i] = (String) stats.get(name);
			} else { // unknown stat - retrieve all component statistics
				if (component != null) {
    				// Start time is reported here as epoch milliseconds, unlike the
    				// component-group path, which returns the CP_START_TIME string.
    				if (name.equalsIgnoreCase("SIEBEL_MAXTASKS")) {
    				    result[0][i] = Integer.toString(component.getMaxNumTasks());
    				    continue;
    				} else if (name.equalsIgnoreCase("SIEBEL_TASKS")) {
    				    result[0][i] = Integer.toString(component.getNumTasks());
    				    continue;
	 			} else if (name.equalsIgnoreCase("SIEBEL_STARTTIME")) {
	    				    result[0][i] = Long.toString(component.getStartTime().getTime());
	    				    continue;
		 			}
    				// The gotCompStats flag limits the component statistics query to one per call,
    				// however many unknown columns are requested.
    				if (!gotCompStats && component != null) {
    					gotCompStats = true;
    	    			StatsSnapshot compStats = getCompStats(p, component);  //might be cached run time app statistics
    					stats.putAll(compStats.getStatistics()); // query all component stats in case more are requested
    				}
				}
    			// When the component is null or the name is found nowhere, the cell stays "0".
    			String value = (String) stats.get(name);  //some statistics are only available in the component instance via the getAttributesMap
    			if (value != null) {
    				result[0][i] = value;
    			}
			}
		}
    	return result;
    }
    
	/**
	 * With no SIEBEL_COMPNAME every process id is returned; otherwise only those whose component
	 * name matches ignoring case. If the snapshot is unavailable or has no processes, the row is
	 * the single value "-1". If processes exist but none match, the row is empty.
	 */
	public static String[][] getProcessIDs(Properties request) throws Exception {
		ServerSnapshot snapshot = ServerSnapshot.getServerSnapshot(request);
		String compName = request.getProperty("SIEBEL_COMPNAME");
		oracle.sysman.siebel.management.serveraccess.objinterfaces.Process[] procs = null;
		if (snapshot.isAvailable()) {
			procs = snapshot.getProcesses();
		}
		if (procs != null && procs.length > 0) {
			ArrayList procIds = new ArrayList();
		    for (int i=0; i<procs.length; i++) {
		    		oracle.sysman.siebel.management.serveraccess.objinterfaces.Process p = procs[i];
			    	if (compName != null) {
			    		if (p.getComponentName().equalsIgnoreCase(compName)) {
			    			procIds.add(p.getTaskProcessId());
			    		}
			    	} else {
			    		procIds.add(p.getTaskProcessId());
			    	}
		    }
		    String[][] result = new String[1][procIds.size()];
		    for (int i=0; i<procIds.size(); i++) {
		    		result[0][i] = (String) procIds.get(i);
		    }
            return result;
		}
		//no processes available: report -1
        String[][] result = new String[1][1];
        result[0][0] = "-1";
		return result;
	}

    /**
     * Builds the request from the command-line options, adds a sample component group and column
     * list, and runs getMetric, which takes the group path unless the arguments supply
     * SIEBEL_COMPNAME.
     */
    public static void main(String[] args) {
        Options opts = new Options(args);
		Properties p = opts.getProperties();
    		p.put("SIEBEL_COMPGROUP", "callcenter");  //for example
		String columns = "CG_NUM_COMPONENTS;RespTime;ReqSize;SIEBEL_STARTTIME";
    		p.put("SIEBEL_COLUMNS", columns);
    		try {
    			String[][] result = getMetric(p);
    			printResult(p, columns, result);
    		} catch (Exception e) {
	    		e.printStackTrace();
    		}
    }
    
	/**
	 * Prints only the requested column list, not the values in result.
	 */
	private static void printResult(Properties p, String columns, String[][] result) {
		System.out.println("Metrics: " + columns);
	}

    
	/**
	* Loads a class by name, rethrowing a missing class as
	* NoClassDefFoundError.
	*/
	static Class componentMetricClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
