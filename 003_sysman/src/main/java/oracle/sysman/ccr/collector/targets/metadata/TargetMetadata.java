/*
 * Reads the XML metadata file for one target type from the metadata directory under the Oracle
 * home and keeps its TargetMetadata root element. From that root it derives a display name, a
 * metadata version, dynamic property definitions and a map of config metrics. The constructor runs
 * these steps in a fixed order. Parsing comes first because every later step reads
 * m_elementMetadataRoot. The display node is set before the version so that the missing-version
 * warning can show the display name. Same-named config metrics are grouped in a
 * ValiditySelectorList, and getMetric asks that list for the definition that fits a given Target.
 * The parser system id is built once and shared by all instances.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TargetMetadata
{

    /* ===============================================================
     * Member Fields
     * =============================================================== */

    private static Logger s_log = Logger.getInstance(TargetMetadata.class);
    private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");

    /**
     * Static and shared by every instance; it is filled lazily by getMetadataSystemId and then
     * reused for each later parse.
     */
    private static String m_strMetadataSystemId = null;
    private String m_strTargetType = null;
    private String m_metadataVersion = null;
    private Element m_elementMetadataRoot = null;
    /**
     * Maps each Metric NAME attribute to a ValiditySelectorList of Metric objects; it holds only
     * metrics with CONFIG="TRUE" that pass isMidTierValid.
     */
    private HashMap m_hashConfigMetrics = null;
    private Vector m_dynamicProps = null;
    private Display m_displayNode = null;
    /**
     * Set to true while building m_hashConfigMetrics if any included metric has
     * COLLECT_ON_ALL_NODES set to true; it is never reset to false.
     */
    private boolean m_bCollectedAcrossNodes = false;

    private final static String ATTR_META_VER = "META_VER";

    /* ===============================================================
     * Constructor(s)
     * =============================================================== */

    /**
     * Initializes the current instance with the metadata defined for the target
     * type specified. The specified metadata is loaded, parsed, and searched for
     * metrics definitions. The resulting metadata is referenced only by the member
     * fields of the current instance.
     */
    public  TargetMetadata(String strTargetType)
        throws SAXException, FileNotFoundException
    {
        m_strTargetType = strTargetType;
        if (s_log.isEnabledFor(Logger.DEBUG))
            s_log.debug("Parsing metadata for \"" + strTargetType + "\"");
        // Must run first, since setDisplayNode, setTargetMetadataVersion, dynamicProps and
        // configMetricDefns all read the root element.
        m_elementMetadataRoot = getTargetMetadata();
        setDisplayNode();
        setTargetMetadataVersion();
        m_dynamicProps = dynamicProps();
        m_hashConfigMetrics = configMetricDefns();
    }

    /**
     * getElementsByTagName searches every descendant, but only the first InstanceProperties
     * element found in document order is examined. Each of its direct DynamicProperties children
     * that has a PROP_LIST attribute is wrapped, and it is kept only if all its fetchlet ids are
     * valid. The result is an empty Vector when nothing matches.
     */
    private Vector dynamicProps()
    throws SAXException
    {
        DynamicProperties dynProps = null;
        Vector vDynamicProps  = new Vector();
        
        NodeList nlistInstProps = m_elementMetadataRoot.getElementsByTagName("InstanceProperties");
        if (nlistInstProps.getLength() > 0)
        {
            Node nodeInstProps = nlistInstProps.item(0);
            if (nodeInstProps.getNodeType() == Node.ELEMENT_NODE)
            {
                Element elementInstProps = (Element)nodeInstProps;
                NodeList nlistDynamicProps = elementInstProps.getChildNodes();
                for (int i=0; i<nlistDynamicProps.getLength(); i++)
                {
                    Node nodeDynamicProps = nlistDynamicProps.item(i);
                    if (nodeDynamicProps.getNodeType() == Node.ELEMENT_NODE && 
                        nodeDynamicProps.getNodeName().equals("DynamicProperties"))
                    {
                        NamedNodeMap nodemapAttrs = nodeDynamicProps.getAttributes();
                        Node nodeName = nodemapAttrs.getNamedItem("NAME");
                        Node nodePropList = nodemapAttrs.getNamedItem("PROP_LIST");
                        if (nodePropList != null)
                        {
                            dynProps = new DynamicProperties((Element)nodeDynamicProps);
                            if(dynProps.areAllValidFetchletIds())
                            {
                              vDynamicProps.add(dynProps);
                            }
                        }
                    }
                }
            }
        }
        
        return vDynamicProps;
        
    }
    
    /**
     * Without a META_VER attribute the version stays null, so getMetadataVersion returns null; a
     * warning naming the type's display string is logged instead.
     */
    private void setTargetMetadataVersion()
    {
        if (m_elementMetadataRoot.hasAttribute(ATTR_META_VER) == true)
        {
            m_metadataVersion = m_elementMetadataRoot.getAttribute(ATTR_META_VER);
        }
        else
        {
            if (s_log.isEnabledFor(Logger.WARN))
            {
                s_log.warn(TargetsMetadataMsgID.META_VER_MISSING, new String[] { getTypeDisplayString() });
            }
        }
    }

    private Element getTargetMetadata()
        throws SAXException, FileNotFoundException
    {
        FileInputStream fstrmInput = null;
        // Builds the path from the Oracle home, the metadata path and the type name; for example,
        // the type "host" resolves to a file named host.xml in that directory.
        String strFile =
            FileSpec.catfile(new String[] {
                Collector.getOracleHome(),
                UplinkPath.METADATA_PATH,
                m_strTargetType + ".xml"
                });
                
        try {
            DocumentBuilderFactory factoryBuilder =
                DocumentBuilderFactory.newInstance();
            // Coalescing joins CDATA sections with the text next to them, so element text reaches
            // the readers as a single Text node.
            factoryBuilder.setCoalescing(true);
            DocumentBuilder builder = factoryBuilder.newDocumentBuilder();
            fstrmInput = new FileInputStream(strFile);
            InputSource insrc = new InputSource(fstrmInput);
            // The system id is the metadata directory's URL, which lets the parser resolve
            // relative references inside the file against that directory.
            insrc.setSystemId(getMetadataSystemId());
            Document doc = builder.parse(insrc);
            fstrmInput.close();
            return findMetadataRoot(doc);
        }
        catch (FileNotFoundException e)
        {
            // Rethrown unchanged so that callers can tell a missing file apart from a read or
            // parse error. FileNotFoundException is a subclass of IOException, so this clause must
            // come before the IOException one.
            throw e;
        }
        catch (IOException e)
        {
            throw new SAXException("Error reading target metadata "
                + "file for type " + m_strTargetType, e);
        }
        catch (SAXException e)
        {
            throw new SAXException("Error parsing target metadata "
                + "file for " + m_strTargetType, e);
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(
                "Error creating DOM document for parsing metadata", e);
        }
        finally
        {
            // Closes the stream when parsing or reading throws before the close inside the try
            // runs; an error raised while closing is ignored.
            if (fstrmInput != null)
            {
                try
                {
                    fstrmInput.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * Looks only at the document's top-level children and stops at the first element named
     * TargetMetadata. It throws SAXException when there is no such element, so
     * m_elementMetadataRoot is never null after construction.
     */
    private Element findMetadataRoot(Document docMetadata) throws SAXException
    {
        Element elementRoot = null;
        NodeList nlistMetadata = docMetadata.getChildNodes();
        for (int i=0; i < nlistMetadata.getLength() && elementRoot == null; i++)
        {
            Node node = nlistMetadata.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equals("TargetMetadata"))
            {
                elementRoot = (Element)node;
            }
        }
        if (elementRoot == null)
            throw new SAXException(
                "Unable to locate TargetMetadata element.");
        return elementRoot;
    }

    /**
     * Builds the value once as the file URL of the metadata directory. The unlocked check skips
     * locking once the value is set. The check repeated inside the lock stops two threads that
     * both saw null from each building it.
     */
    private String getMetadataSystemId() throws SAXException
    {
        if (m_strMetadataSystemId == null)
        {
            synchronized (TargetMetadata.class)
            {
                if (m_strMetadataSystemId == null)
                {
                    try
                    {
                        File            fileMetadata = null;
                        fileMetadata = new File(FileSpec.catfile(new String[] {
                            Collector.getOracleHome(),
                            UplinkPath.METADATA_PATH}));
                        m_strMetadataSystemId = fileMetadata.toURL().toExternalForm();
                    }
                    catch (MalformedURLException e)
                    {
                        throw new SAXException("Error in constructing URL for metadata SystemID", e);
                    }
                }
            }
        }
        return m_strMetadataSystemId;
    }

    /**
     * Walks every Metric element in document order and keeps only those whose CONFIG attribute is
     * exactly "TRUE" and whose isMidTierValid returns true. For example, two valid Metric elements
     * both named "a" yield one entry "a" whose list holds both, in document order.
     */
    private HashMap configMetricDefns()
    throws SAXException
    {
        HashMap hashMetricDefns = new HashMap();
        Metric metric = null;
        ValiditySelectorList list = null;
        NodeList nlistMetrics = m_elementMetadataRoot.getElementsByTagName("Metric");
        for (int i=0; i < nlistMetrics.getLength(); i++)
        {
            Node node = nlistMetrics.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                NamedNodeMap nodemapAttrs = node.getAttributes();
                Node nodeName = nodemapAttrs.getNamedItem("NAME");
                Node nodeConfig = nodemapAttrs.getNamedItem("CONFIG");
                Node nodeCollectAcrossNodes = nodemapAttrs.getNamedItem("COLLECT_ON_ALL_NODES");
                if (nodeConfig != null && nodeConfig.getNodeValue().equals("TRUE"))
                {
                    metric = new Metric((Element)node);
                    // Consider only those metrics which has corresponding mid tier oms properties
                    if(metric.isMidTierValid() == true)
                    {
                     String strName = nodeName.getNodeValue();
                     if (hashMetricDefns.containsKey(strName) == true)
                     {
                         list = (ValiditySelectorList)hashMetricDefns.get(strName);
                         list.add(metric);
                     }
                     else
                     {
                         list = new ValiditySelectorList();
                         list.add(metric);
                         hashMetricDefns.put(strName, list);
                     }
                     if(nodeCollectAcrossNodes != null)
                     {
                       // Boolean.valueOf yields true only for "true" in any letter case; any other
                       // value leaves the flag unchanged.
                       boolean bTmp = Boolean.valueOf(nodeCollectAcrossNodes.getNodeValue()).booleanValue();
                       if(bTmp == true)
                         m_bCollectedAcrossNodes = true;
                     }
                    }
                }
            }
        }
        return hashMetricDefns;
    }

    public boolean supportsConfigMetrics()
    {
        // True when at least one config metric survived the CONFIG and mid-tier filtering in
        // configMetricDefns.
        return m_hashConfigMetrics.size() > 0;
    }

    private void setDisplayNode() throws SAXException
    {
        // Looks only at direct children of the root; the first Display element wins and ends the
        // loop.
        m_displayNode = null;
        NodeList nlist = m_elementMetadataRoot.getChildNodes();
        for (int i=0; i < nlist.getLength() && m_displayNode == null; i++)
        {
            Node node = nlist.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equals("Display"))
            {
                m_displayNode = new Display((Element)node);
            }
        }
    }

    /**
     * Falls back to the raw target type name when the metadata has no Display element.
     */
    public String getTypeDisplayString()
    {
        if (m_displayNode != null)
            return m_displayNode.getDisplayName();
        else
            return m_strTargetType;
    }

    public String getMetadataVersion()
    {
        return m_metadataVersion;
    }

    /**
     * Returns null when no config metric has this name. Otherwise the list's getValidElement
     * chooses among the same-named definitions for the given target.
     */
    public Metric getMetric(String strMetricName, Target target)
    {
        ValiditySelectorList list = null;
        Metric metric = null;
        list = (ValiditySelectorList)m_hashConfigMetrics.get(strMetricName);
        if (list == null)
            return null;
        metric = (Metric)list.getValidElement(target);

        return metric;
    }
    
    /**
     * Returns the Vector held by this instance itself, so any change a caller makes to it is seen
     * by every later caller.
     */
    public Vector getDynProps()
    {
        return m_dynamicProps;
    }
    
    /**
     * Checks if this target type crosses hostboundary
     * @return true if a config metric of this type is collected on all nodes
     */
    public boolean targetTypeCrossesHosts()
    {
      return m_bCollectedAcrossNodes;
    }
    
}
