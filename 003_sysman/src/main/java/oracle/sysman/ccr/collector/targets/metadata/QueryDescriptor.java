/*
 * Turns one QueryDescriptor XML element into a fetchlet call for a target. The constructor reads
 * FETCHLET_ID and gathers every descendant Property and ValidIf element. collect builds a
 * Properties table, which may first be seeded with a display name and ENV-prefixed entries. It
 * then resolves each Property by its scope, expands %NAME% references against the table built so
 * far, and passes the table to the fetchlet registered under that id. The two compiled patterns
 * are static and shared by all instances, so each use of them is synchronized on the pattern
 * object.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryDescriptor implements ValiditySelectorEnabled
{
static Logger s_log = Logger.getInstance(QueryDescriptor.class);
static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");
static final String TAGNAME = "QueryDescriptor";
private static final String ATTR_FETCHLETID = "FETCHLET_ID";
private String m_fetchletId = null;
/**
 * Property objects in document order; getProperties resolves them in this order, so a later
 * property can reference an earlier one through %NAME%.
 */
private Vector m_properties = null;
private Element m_elementQD = null;
/**
 * Conditions checked by isElementValid; an empty list is whatever ValiditySelectorList reports for
 * no selectors.
 */
private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();
/**
 * Splits a NAME=VALUE string at its first '=' into group 1 and group 2; compiled once in the
 * static block.
 */
private static RE s_propMatch = null;
/**
 * Matches %NAME% with a non-empty name containing no '%', capturing the name in group 1.
 */
private static RE m_varExpression = null;
static final String ENV_PREFIX = "ENV";
static final String ENV_LD_PRELOAD = "LD_PRELOAD";
static final String ENV_PROP_PERL5LIB = "PERL5LIB";
static final String ENV_PROP_EMDROOT = "EMDROOT";
static final String ENV_PROP_ORACLE_HOME = "ORACLE_HOME";
static final String ENV_PROP_CCR_CONFIG_HOME = "CCR_CONFIG_HOME";
static final String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";
static final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";
static final String ENV_AGENT_HOME = "AGENT_HOME";
static final String ENV_EMSTATE = "EMSTATE";
static final String TNS_ADMIN = "TNS_ADMIN";
static final String ENV_CCR_HOME = "CCR_HOME";
static final String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";
static final String ENV_CRS_HOME = "CRS_HOME";
static final String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";
static final String ENV_COMSPEC = "COMSPEC";
static final String ENV_SYSTEMROOT = "SYSTEMROOT";
static final String ENV_TZ = "TZ";
static final String ENV_AGENTPROXYHOME = "AGENTPROXYHOME";
static final String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";
private final String ENV_WL_HOME = "WL_HOME";
private final String ENV_BEA_HOME = "BEA_HOME";
static final String ENV_JAVA_HOME = "JAVA_HOME";

/**
 * A missing FETCHLET_ID attribute and an empty one both end in a SAXException, so every
 * constructed instance has a non-empty fetchlet id.
 */
public QueryDescriptor(final Element qd) throws SAXException {
    this.m_properties = new Vector<Property>();
    this.m_elementQD = qd;
    final Attr ndFetchlet = (Attr)this.m_elementQD.getAttributes().getNamedItem("FETCHLET_ID");
    if (ndFetchlet != null) {
        this.m_fetchletId = ndFetchlet.getValue();
        if (this.m_fetchletId != null && !this.m_fetchletId.equals("")) {
            // getElementsByTagName searches all descendants, so Property and ValidIf elements
            // nested at any depth under this element are collected, in document order.
            this.addProperties();
            this.addValidIfs();
            return;
        }
        throw new SAXException("Invalid value for FETCHLET_ID in QueryDescriptor");
    }
    else {
        throw new SAXException("Invalid value for FETCHLET_ID in QueryDescriptor");
    }
}

/**
 * Adds only TYPE_DISPLAY_NAME, looked up from the target's type through the shared TargetManager.
 */
private void getDefaultProperties(final Properties params, final Target t) {
    final TargetManager target_manager = TargetManager.getInstance();
    params.put("TYPE_DISPLAY_NAME", target_manager.getTargetTypeDisplayName(t.getTargetType()));
}

/**
 * Fills ENV-prefixed keys, mostly copied from JVM system properties when they are set.
 * ENVCCR_HOME, ENVEMDROOT, ENVEMAGENT_PERL_TRACE_DIR, ENVORACLE_HOME, ENVCCR_CONFIG_HOME and
 * ENVAGENT_HOME are always set from collector paths or mode.
 */
private void getDefaultEnvProperties(final Properties params) {
    UplinkHomeConfig.getInstance();
    String value = null;
    if ((value = System.getProperty("LD_PRELOAD")) != null) {
        params.put("ENVLD_PRELOAD", value);
    }
    value = null;
    if ((value = System.getProperty("PERL5LIB")) != null) {
        params.put("ENVPERL5LIB", value);
    }
    value = null;
    if ((value = System.getProperty("CCR_JAVA_HOME")) != null) {
        params.put("ENVCCR_JAVA_HOME", value);
    }
    value = null;
    if ((value = System.getProperty("USER_ORACLE_HOME")) != null) {
        params.put("ENVUSER_ORACLE_HOME", value);
    }
    params.put("ENVCCR_HOME", FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));
    final String shlib = System.getProperty("SHLIB_VAR");
    // SHLIB_VAR holds a NAME=VALUE pair that becomes its own ENV entry. For example,
    // "LD_LIBRARY_PATH=/lib" yields the key ENVLD_LIBRARY_PATH with the value "/lib". A string
    // with no '=' adds nothing.
    if (shlib != null) {
        // The shared RE keeps match state between match and getParen, so another thread must not
        // match in between.
        synchronized (QueryDescriptor.s_propMatch) {
            if (QueryDescriptor.s_propMatch.match(shlib)) {
                params.put("ENV" + QueryDescriptor.s_propMatch.getParen(1), QueryDescriptor.s_propMatch.getParen(2));
            }
        }
    }
    params.put("ENVEMDROOT", FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH }));
    params.put("ENVEMAGENT_PERL_TRACE_DIR", FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH }));
    value = null;
    if ((value = System.getProperty("EMAGENT_PERL_TRACE_LEVEL")) != null) {
        params.put("ENVEMAGENT_PERL_TRACE_LEVEL", value);
    }
    value = null;
    if ((value = System.getProperty("TNS_ADMIN")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "TNS_ADMIN", value);
    }
    value = null;
    // Unlike the other entries, CRS_HOME is skipped when it is set but empty.
    if ((value = System.getProperty("CRS_HOME")) != null && value.length() > 0) {
        params.put(QueryDescriptor.ENV_PREFIX + "CRS_HOME", value);
    }
    params.put(QueryDescriptor.ENV_PREFIX + "ORACLE_HOME", Collector.getOracleHome());
    params.put(QueryDescriptor.ENV_PREFIX + "CCR_CONFIG_HOME", Collector.getCCRConfigHome());
    value = null;
    if ((value = System.getProperty("COMSPEC")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "COMSPEC", value);
    }
    value = null;
    if ((value = System.getProperty("SYSTEMROOT")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "SYSTEMROOT", value);
    }
    value = null;
    if ((value = System.getProperty("EMSTATE")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "EMSTATE", value);
    }
    value = null;
    if ((value = System.getProperty("TZ")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "TZ", value);
    }
    // This is a "1"/"0" flag for grid agent mode, not a directory path.
    params.put(QueryDescriptor.ENV_PREFIX + "AGENT_HOME", UplinkPath.gridAgentMode() ? "1" : "0");
    value = null;
    if ((value = System.getProperty("AGENTPROXYHOME")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "AGENTPROXYHOME", value);
    }
    value = null;
    if ((value = System.getProperty("JDBC_OCI_SWITCH")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "JDBC_OCI_SWITCH", value);
    }
    value = null;
    if ((value = System.getProperty("WL_HOME")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "WL_HOME", value);
    }
    value = null;
    if ((value = System.getProperty("BEA_HOME")) != null) {
        params.put(QueryDescriptor.ENV_PREFIX + "BEA_HOME", value);
    }
    // JAVA_HOME is exposed only in grid agent mode, and its value comes from the CCR_JAVA_HOME
    // system property.
    if (UplinkPath.gridAgentMode()) {
        value = null;
        if ((value = System.getProperty("CCR_JAVA_HOME")) != null) {
            params.put(QueryDescriptor.ENV_PREFIX + "JAVA_HOME", value);
        }
    }
}

private void addValidIfs() throws SAXException {
    final NodeList nlValidIfs = this.m_elementQD.getElementsByTagName("ValidIf");
    for (int index = 0; index < nlValidIfs.getLength(); ++index) {
        final Node ndValidIf = nlValidIfs.item(index);
        // Node type 1 is Node.ELEMENT_NODE.
        if (ndValidIf.getNodeType() == 1) {
            this.m_ValidIfList.add(new ValidIf((Element)ndValidIf));
        }
    }
}

private void addProperties() throws SAXException {
    final NodeList nlProperties = this.m_elementQD.getElementsByTagName("Property");
    for (int index = 0; index < nlProperties.getLength(); ++index) {
        final Node ndProperty = nlProperties.item(index);
        if (ndProperty.getNodeType() == 1) {
            this.addProperty(new Property((Element)ndProperty));
        }
        else if (QueryDescriptor.s_log.isEnabledFor(Logger.DEBUG)) {
            QueryDescriptor.s_log.debug("Encountered a non-element Property node");
        }
    }
}

public String getFetchletId() {
    return this.m_fetchletId;
}

public void addProperty(final Property property) {
    this.m_properties.add(property);
}

/**
 * Defaults are written before the descriptor's own properties, so a Property with the same name
 * overwrites a default entry. A null result means a required property could not be resolved and
 * the fetchlet was not called.
 */
public MetricResult collect(final Target target, final boolean doAll) throws FetchletException {
    final Fetchlet fetchlet = this.getFetchletInstance();
    final Properties fetchletParams = new Properties();
    if (doAll) {
        this.getDefaultProperties(fetchletParams, target);
        this.getDefaultEnvProperties(fetchletParams);
    }
    if (!this.getProperties(fetchletParams, target)) {
        return null;
    }
    return fetchlet.getMetric(fetchletParams);
}

public MetricResult collect(final Target target) throws FetchletException {
    return this.collect(target, true);
}

/**
 * Resolves each Property by scope id: 0 and 7 use the contents literally, 1 reads a target
 * property, 3 reads a configuration property (throwing if absent), and 4 reads a property of the
 * host target whose name equals the target's host. Any other scope throws. The method returns
 * false at the first required property whose value is null; optional ones are just left out of the
 * table.
 */
private boolean getProperties(final Properties params, final Target target) throws FetchletException {
    String value = null;
    final Config config = UplinkHomeConfig.getInstance();
    for (int index = 0; index < this.m_properties.size(); ++index) {
        value = null;
        final Property property = (Property)this.m_properties.get(index);
        final String propertyName = property.getName();
        final String propertyId = property.getContents();
        // The check looks for the property's contents, not its name, among the keys already in the
        // table.
        this.logDuplicateEncountered(params, propertyId);
        switch (property.getScopeId()) {
            case 0:
            case 7: {
                value = propertyId;
                break;
            }
            case 1: {
                value = target.getTargetProperty(propertyId);
                break;
            }
            case 3: {
                value = config.getProperty(propertyId);
                if (value == null) {
                    throw new FetchletException("Unable to locate Oracle Configuration Manager SYSTEMGLOBAL property " + propertyId);
                }
                break;
            }
            case 4: {
                final TargetManager targetMgr = TargetManager.getInstance();
                Target hostTarget = null;
                final Target[] hostTargets = targetMgr.getTargetInstances("host");
                // Takes the first host target whose name equals this target's host name. If none
                // matches, the lookup throws instead of yielding null.
                for (int i = 0; i < hostTargets.length; ++i) {
                    if (target.getTargetHost().equals(hostTargets[i].getTargetName())) {
                        hostTarget = hostTargets[i];
                        break;
                    }
                }
                if (hostTarget != null) {
                    value = hostTarget.getTargetProperty(propertyId);
                    break;
                }
                throw new FetchletException("Unable to locate Oracle Configuration Manager HOST scope property " + propertyId + " for target " + target.getTargetName());
            }
            default: {
                throw new FetchletException("Unsupported QueryDescriptor (" + property.getScopeId() + ") encountered");
            }
        }
        if (value != null) {
            // Substitution sees the table built so far, so only defaults and earlier properties
            // can be referenced by name before falling back to target and configuration lookups.
            params.put(propertyName, this.replaceVariables(value, params, target));
        }
        if (null != value || property.isOptional()) {
            continue;
        }
        return false;
    }
    return true;
}

private void logDuplicateEncountered(final Properties params, final String propertyId) {
    if (params.containsKey(propertyId) && QueryDescriptor.s_log.isEnabledFor(Logger.WARN)) {
        QueryDescriptor.s_log.warn(TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR, new String[] { propertyId });
    }
}

/**
 * FileNotFoundException is caught before its parent IOException so that a missing registry gets
 * its own message.
 */
private Fetchlet getFetchletInstance() throws FetchletException {
    FetchletManager fetchletManager = null;
    try {
        fetchletManager = FetchletManager.getInstance();
    }
    catch (FileNotFoundException fnfe) {
        throw new FetchletException("Unable to load fetchlets registry", fnfe);
    }
    catch (IOException ioe) {
        throw new FetchletException("Error in reading fetchlet registry", ioe);
    }
    return fetchletManager.getFetchlet(this.getFetchletId());
}

/**
 * Lookup order is the parameter table, then the target's properties, then the configuration; the
 * first non-null value wins.
 */
private String getReplacementForProperty(final String varname, final Properties varTable, final Target target) {
    String newValue = (String)varTable.get(varname);
    if (newValue == null && (newValue = target.getTargetProperty(varname)) == null) {
        newValue = UplinkHomeConfig.getInstance().getProperty(varname);
    }
    return newValue;
}

// Substitutes %NAME% references; unresolved names are left in place.
private String replaceVariables(final String text, final Properties varTable, final Target target) throws FetchletException {
    int index = 0;
    String tmp = text;
    synchronized (QueryDescriptor.m_varExpression) {
        while (QueryDescriptor.m_varExpression.match(tmp, index)) {
            final String match = QueryDescriptor.m_varExpression.getParen(0);
            final String newValue = this.getReplacementForProperty(QueryDescriptor.m_varExpression.getParen(1), varTable, target);
            if (newValue == null) {
                index = QueryDescriptor.m_varExpression.getParenEnd(0);
            }
            else {
                RE re = null;
                try {
                    re = new RE(match);
                }
                catch (RESyntaxException ex) {
                    throw new FetchletException("Invalid variable name encountered in the variable substitution (" + match + ")");
                }
                tmp = re.subst(tmp, newValue);
                index = QueryDescriptor.m_varExpression.getParenStart(0) + newValue.length();
            }
        }
    }
    return tmp;
}

@Override
public boolean isElementValid(final Target target) throws SAXException {
    // Delegates entirely to the ValidIf list built in the constructor.
    return this.m_ValidIfList.isValid(target);
}

static {
    QueryDescriptor.s_propMatch = null;
    QueryDescriptor.m_varExpression = null;
    try {
        QueryDescriptor.s_propMatch = new RE("^([^=]*)=(.*)$");
        QueryDescriptor.m_varExpression = new RE("%([^%]+)%");
    }
    catch (RESyntaxException ex) {
        throw new RuntimeException("Error with creating regular expression - " + ex.getMessage());
    }
}
}
