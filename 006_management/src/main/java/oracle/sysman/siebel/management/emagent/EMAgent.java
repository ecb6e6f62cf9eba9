/*
 * Caches Siebel admin handles and server and enterprise objects in static maps keyed by gateway,
 * enterprise, server and user, so requests with the same identity share sessions. The
 * Properties-based accessors read the SIEBEL_* values, fall back from filesystem:installdir to
 * SIEBEL_BINDIR, and delegate to synchronized lookups that create an entry on a miss. A
 * SiebelServer object is cached only while it reports itself available, while the ServerAdmin
 * beneath it stays cached. getComponent finds a component by case-insensitive name.
 */
package oracle.sysman.siebel.management.emagent;

import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.siebel.management.serveraccess.EnterpriseAdmin;
import oracle.sysman.siebel.management.serveraccess.ServerAdmin;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.Component;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.SiebelEnterprise;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.SiebelServer;

/**
* Base class for use with the EM Server Agent.  
* <br>
* The purpose of this class is to provide static methods to 
* query the server for information.  This class also caches 
* admin and server objects to use the same server connections 
* for subsequent requests.
*/
public class EMAgent implements SiebelNames {
    /**
     * Every method that reads or writes these maps is synchronized on the class.
     */
    private static HashMap enterpriseAdminMap = new HashMap();
    private static HashMap serverAdminMap = new HashMap();
    private static HashMap siebelServerMap = new HashMap();
    private static HashMap siebelEnterpriseMap = new HashMap();

    /**
     * Two sessions per enterprise admin and five per server admin; the timeout is 1800000 ms, that
     * is 30 minutes.
     */
    private static final Integer ENTERPRISE_SESSIONS = new Integer(2);
    private static final Integer SERVER_SESSIONS = new Integer(5);
    private static final Long SESSION_TIMEOUT = new Long(1800000);
	
	/**
	 * Parts are joined with "/", for example gw/ent/srv/sadmin; a null part is appended as the
	 * text "null".
	 */
	protected static String getKey(String gateway, String enterprise, String server, String user) {
		return new StringBuffer().append(gateway).append("/").append(enterprise).append("/").append(server).append("/").append(user).toString();
	}
	
	protected static String getKey(Properties p) {
		String gateway = p.getProperty("SIEBEL_GATEWAY");
		String enterprise = p.getProperty("SIEBEL_ENTERPRISE");
		String server = p.getProperty("SIEBEL_SERVER");
		String user = p.getProperty("SIEBEL_USER");
		return getKey(gateway, enterprise, server, user);
	}
	
	/**
	 * Enterprise keys put "null" in the server slot, so they match the key form of a request whose
	 * server property is absent.
	 */
	protected static String getKey(String gateway, String enterprise, String user) {
		return getKey(gateway,enterprise,"null",user);
	}
    
    /**
     * The password is not part of the key, so a later call with another password gets the admin
     * created by the first call.
     */
    private static synchronized EnterpriseAdmin getEnterpriseAdmin(String bindir, String gateway, String enterprise, String user, String password) {
     	String key = getKey(gateway, enterprise, user);
        EnterpriseAdmin entadmin = (EnterpriseAdmin) enterpriseAdminMap.get(key);
        if (entadmin == null) {
	   		entadmin = new EnterpriseAdmin(bindir, gateway, enterprise, 
	    			ENTERPRISE_SESSIONS, SESSION_TIMEOUT, user, password);
	    		enterpriseAdminMap.put(key, entadmin);
        }
        return entadmin;
    }	
   
    
	protected static synchronized ServerAdmin getServerAdmin(String installdir, String gateway, String enterprise, String server, String user, String password) {
     	String key = getKey(gateway, enterprise, server, user);
        ServerAdmin sadmin = (ServerAdmin) serverAdminMap.get(key);
        if (sadmin == null) {
	    		sadmin = new ServerAdmin(installdir, gateway, enterprise, server, 
	    				SERVER_SESSIONS, SESSION_TIMEOUT, user, password);
	    		serverAdminMap.put(key, sadmin);
        }
        return sadmin;
    }
    
    
	protected static ServerAdmin getServerAdmin(Properties request) {
		
		String servername = request.getProperty("SIEBEL_SERVER");
		String enterprise = request.getProperty("SIEBEL_ENTERPRISE");
		String user = request.getProperty("SIEBEL_USER");
		String password = request.getProperty("SIEBEL_PASSWORD");
		String gateway = request.getProperty("SIEBEL_GATEWAY");
	    String installdir = request.getProperty("filesystem:installdir");
   		if (installdir == null) installdir = request.getProperty("SIEBEL_BINDIR");
		
		return getServerAdmin(installdir, gateway, enterprise, servername, user, password);	
	}	
	
	/**
	 * A cached server that is no longer available is dropped. A new one is cached only if
	 * available, so an unavailable server is rebuilt on every call, each time over the ServerAdmin
	 * from serverAdminMap.
	 */
	protected static synchronized SiebelServer getSiebelServer(String installdir, String gateway, String enterprise, String server, String user, String password) {
     	String key = getKey(gateway, enterprise, server, user);
        SiebelServer result = (SiebelServer) siebelServerMap.get(key);
        if (result != null && !result.isAvailable()) {
        		siebelServerMap.remove(key);
        		result = null;
        }
        if (result == null) {
        		result = new SiebelServer(getServerAdmin(installdir, gateway, enterprise, server, user, password));
        		if (result.isAvailable()) {
	    			siebelServerMap.put(key, result);
        		}
        }
        return result;
    }
    
    /**
     * Unlike servers, enterprise objects are cached without an availability check and kept once
     * created.
     */
    private static synchronized SiebelEnterprise getSiebelEnterprise(String installdir, String gateway, String enterprise, String user, String password) {
     	String key = getKey(gateway, enterprise, user);
        SiebelEnterprise result = (SiebelEnterprise) siebelEnterpriseMap.get(key);
        if (result == null) {
        		result = new SiebelEnterprise(getEnterpriseAdmin(installdir, gateway, enterprise, user, password));
    			siebelEnterpriseMap.put(key, result);
        }
        return result;
    }    
    
	protected static SiebelServer getSiebelServer(Properties request) {
		
		String servername = request.getProperty("SIEBEL_SERVER");
		String enterprise = request.getProperty("SIEBEL_ENTERPRISE");
		String user = request.getProperty("SIEBEL_USER");
		String password = request.getProperty("SIEBEL_PASSWORD");
		String gateway = request.getProperty("SIEBEL_GATEWAY");
	    String installdir = request.getProperty("filesystem:installdir");
   		if (installdir == null) installdir = request.getProperty("SIEBEL_BINDIR");
		
		return getSiebelServer(installdir, gateway, enterprise, servername, user, password);	
	}
	
	
	protected static SiebelEnterprise getSiebelEnterprise(Properties request) {
		String enterprise = request.getProperty("SIEBEL_ENTERPRISE");
		String user = request.getProperty("SIEBEL_USER");
		String password = request.getProperty("SIEBEL_PASSWORD");
		String gateway = request.getProperty("SIEBEL_GATEWAY");
		String installdir = request.getProperty("filesystem:installdir");
		if (installdir == null) installdir = request.getProperty("SIEBEL_BINDIR");
		return getSiebelEnterprise(installdir, gateway, enterprise, user, password);	
	}
	
	/**
	 * Returns the first component whose name matches ignoring case, or null when none matches,
	 * including when compname is null.
	 */
	protected static Component getComponent(Component[] components, String compname) {
		for (int i=0; i<components.length; i++) {
			Component c = components[i];
			String thisComp = c.getName();
			if (thisComp.equalsIgnoreCase(compname)) {
				return components[i];
			}
		}
		return null;
	}      
}
