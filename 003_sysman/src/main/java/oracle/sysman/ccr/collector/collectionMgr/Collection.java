/*
 * Holds one collection item read from a CollectionItem XML element: its name, upload, timing,
 * proxy-target and flag attributes, plus the sorted set of metric names it covers. The element
 * constructor reads NAME first and throws SAXException if it is absent. It then reads each
 * optional attribute through the two getAttr overloads, falling back to a default, and finally
 * gathers metrics: the collection's own name is added first, then one name per nested MetricColl
 * element. The name-only constructor starts with no metrics, which callers add through addMetric,
 * and getMetrics copies the names out in sorted order.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Collection
{
    /**
     * Used as a sorted set: keys are metric names and values are always null, so a repeated name
     * keeps one entry and getMetrics returns names in String order, e.g. adding "b", "a", "b"
     * yields [a, b].
     */
    private TreeMap    m_configMetrics   = new TreeMap();

    /**
     * These public names are shared with CollectionList, which builds a Collection only from
     * CollectionItem elements whose CONFIG attribute parses as true.
     */
    public static final String TAGNAME                          = "CollectionItem";
    public static final String ATTR_CONFIG                      = "CONFIG";
    public static final String ATTR_NAME                        = "NAME";

    private static final String ATTR_LEVEL                      = "LEVEL";
    private static final String ATTR_UPLOAD                     = "UPLOAD";
    private static final String ATTR_UPLOAD_ON_FETCH            = "UPLOAD_ON_FETCH";
    private static final String ATTR_ATOMIC_UPLOAD              = "ATOMIC_UPLOAD";
    private static final String ATTR_POSTLOAD_PROC              = "POSTLOAD_PROC";
    private static final String ATTR_PRELOAD_PROC               = "PRELOAD_PROC";
    private static final String ATTR_CONFIG_METADATA_VERSION    = "CONFIG_METADATA_VERSION";
    private static final String ATTR_TIMEOUT                    = "TIMEOUT";
    private static final String ATTR_COLLECT_WHEN_DOWN          = "COLLECT_WHEN_DOWN";
    private static final String ATTR_COLLECT_WHEN_ALTSKIP       = "COLLECT_WHEN_ALTSKIP"; 
    private static final String ATTR_COMBINE_WITH_OTHER_COLLECTION = "COMBINE_WITH_OTHER_COLLECTION";

    private static final String ATTR_PROXY_TARGET_NAME          = "PROXY_TARGET_NAME";
    private static final String ATTR_PROXY_TARGET_TYPE          = "PROXY_TARGET_TYPE";
    private static final String ATTR_PROXY_TARGET_TZ            = "PROXY_TARGET_TZ";
    private static final String ATTR_PROXY_TARGET_TZ_REGION     = "PROXY_TARGET_TZ_REGION";
    private static final String ATTR_INITIAL_UPLOADS            = "INITIAL_UPLOADS";

    private static final String ATTR_DISABLED                   = "DISABLED";
    private static final String ATTR_REQUIRED                   = "REQUIRED";

    /**
     * The field defaults here match the defaults passed to getAttr, so an attribute absent from
     * the element leaves the same value as a name-only Collection has.
     */
    private String  m_strCollectionName         = null;
    private String  m_strLevel                  = "";
    private String  m_strUpload                 = "";
    private boolean m_bUploadOnFetch            = false;
    private boolean m_bAtomicUpload             = false;
    private String  m_strPostloadProc           = "";
    private String  m_strPreloadProc            = "";
    private boolean m_bConfig                   = false;
    private String  m_strConfigMetdataVersion   = "";
    private String  m_strTimeout                = "";
    private boolean m_bCollectWhenDown          = false;
    private boolean m_bCollectWhenAltSkip       = false;
    private boolean m_bCombineCollections       = false ;
    private String  m_strProxyTargetName       = "";
    private String  m_strProxyTargetType       = "";
    private String  m_strProxyTargetTz         = "";
    private String  m_strProxyTargetTzRegion   = "";
    private String  m_strInitialUploads        = "";
    private boolean m_bDisabled                 = false;
    private boolean m_bRequired                 = false;

    private static final String METRIC_COL = "MetricColl";

    public Collection(String col)
    {
        m_strCollectionName = col;
    }

    public Collection(Element elemCol)
        throws SAXException
    {
        setName(elemCol);
        m_strLevel = getAttr(elemCol, ATTR_LEVEL, "");
        m_strUpload = getAttr(elemCol, ATTR_UPLOAD, "");
        m_bUploadOnFetch = getAttr(elemCol, ATTR_UPLOAD_ON_FETCH, false);
        m_bAtomicUpload = getAttr(elemCol, ATTR_ATOMIC_UPLOAD, false);
        m_strPostloadProc = getAttr(elemCol, ATTR_POSTLOAD_PROC, "");
        m_strPreloadProc = getAttr(elemCol, ATTR_PRELOAD_PROC,  "");
        m_bConfig = getAttr(elemCol, ATTR_CONFIG, false);
        m_strConfigMetdataVersion = getAttr(elemCol, ATTR_CONFIG_METADATA_VERSION, "");
        m_strTimeout = getAttr(elemCol, ATTR_TIMEOUT, "");
        m_bCollectWhenDown = getAttr(elemCol, ATTR_COLLECT_WHEN_DOWN, false);
        m_bCollectWhenAltSkip = getAttr(elemCol, ATTR_COLLECT_WHEN_ALTSKIP, false);
        m_bCombineCollections = getAttr(elemCol, ATTR_COMBINE_WITH_OTHER_COLLECTION, false);
        m_strProxyTargetName = getAttr(elemCol, ATTR_PROXY_TARGET_NAME, "");
        m_strProxyTargetType = getAttr(elemCol, ATTR_PROXY_TARGET_TYPE, "");
        m_strProxyTargetTz = getAttr(elemCol, ATTR_PROXY_TARGET_TZ, "");
        m_strProxyTargetTzRegion = getAttr(elemCol, ATTR_PROXY_TARGET_TZ_REGION, "");
        m_strInitialUploads = getAttr(elemCol, ATTR_INITIAL_UPLOADS, "");
        m_bDisabled = getAttr(elemCol, ATTR_DISABLED, false);
        m_bRequired = getAttr(elemCol, ATTR_REQUIRED, false);
        
        // Must run after setName, because it adds the collection name as a metric and quotes it in
        // its error message.
        getCollectionMetrics(elemCol);
    }

    private void getCollectionMetrics(Element elemCol)
        throws SAXException
    {
        // Every collection is also a metric
        addMetric(getCollectionName());

        // getElementsByTagName matches descendants at any depth, not only direct children, in
        // document order.
        NodeList nlist = elemCol.getElementsByTagName(METRIC_COL);
        for (int i = 0; i < nlist.getLength(); i++)
        {
            if (nlist.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Element elemMetricCol = (Element) nlist.item(i);
                // A MetricColl without NAME aborts the whole constructor, so no partly built
                // Collection reaches the caller.
                if (!elemMetricCol.hasAttribute(ATTR_NAME))
                {
                    throw
                        new SAXException("MetricCol is missing the metricName in collection " + m_strCollectionName);
                }

                addMetric(elemMetricCol.getAttribute(ATTR_NAME));
            }
        }
    }

    /**
     * A present attribute wins even when its value is empty, e.g. LEVEL="" gives "" rather than
     * the default.
     */
    private String getAttr(Element elem, String strAttr, String defVal)
    {
        String retVal = defVal;
        if (elem.hasAttribute(strAttr))
        {
            retVal = elem.getAttribute(strAttr);
        }

        return retVal;
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case, so a present attribute such as
     * "TRUE" gives true while "1", "yes" or "" give false whatever the default.
     */
    private boolean getAttr(Element elem, String strAttr, boolean defVal)
    {
        boolean retVal = defVal;
        if (elem.hasAttribute(strAttr))
        {
            retVal = (Boolean.valueOf(elem.getAttribute(strAttr))).
                booleanValue();
        }

        return retVal;
    }

    /**
     * A missing NAME is fatal, since the name identifies the collection and is its first metric.
     */
    private void setName(Element elemConfItem)
        throws SAXException
    {
        if (elemConfItem.hasAttribute(ATTR_NAME))
        {
            m_strCollectionName = elemConfItem.getAttribute(ATTR_NAME);
        }
        else
        {
            throw new SAXException("Name is missing from the Collection");
        }
    }

    private String getName()
    {
        return m_strCollectionName;
    }

    /**
     * A null name makes TreeMap throw NullPointerException, because keys are compared by natural
     * order.
     */
    public void addMetric(String strMetric)
    {
        m_configMetrics.put(strMetric, null);
    }

    // public accessible accessors
    public Vector getMetrics()
    {
        // A new Vector is built on each call, so changes the caller makes to it do not reach the
        // stored metric set.
        Vector vec = new Vector();
        Set metricset = m_configMetrics.keySet();
        Iterator it = metricset.iterator();
        while (it.hasNext())
        {
            vec.add((String) it.next());
        }

        return vec;
    }

    public String getCollectionName()
    {
        return m_strCollectionName;
    }
}
