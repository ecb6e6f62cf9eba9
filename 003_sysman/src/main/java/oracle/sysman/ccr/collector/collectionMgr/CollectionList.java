/*
 * Loads the default collection definitions for one target type from an XML file under the Oracle
 * home and keeps the resulting Collection objects as this Vector's elements. The constructor runs
 * a fixed pipeline. parseCollection locates the file from the target type and parses it with a
 * shared system id, getRootElement accepts only a TargetCollection root without NAME, and
 * getCollectionItems turns each CollectionItem whose CONFIG is true into a Collection. When
 * CollectionMgr names a requested collection for this same target type, only that item is kept,
 * and its absence is an error. Checked failures other than a missing file are rethrown as
 * SAXException.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CollectionList extends java.util.Vector
{
    // Logging
    private static Logger      s_log        = Logger.getInstance(CollectionList.class);

    private String  m_strTargetType      = null;
    private String  m_strName            = null;
    private String  m_strLevel           = null;

    /**
     * Static and computed once by getSystemId, so every list shares one base URL, the default
     * collection directory, against which the parser resolves relative references in the XML.
     */
    private static String m_strSystemId  = null;

    public static final String TAGNAME   = "TargetCollection";
    public static final String ATTR_NAME = "NAME";

    /**
     * The target type must be stored before parsing, because the file name and every error message
     * are built from it.
     */
    public CollectionList(String targetType)
        throws SAXException, FileNotFoundException
    {
        m_strTargetType = targetType;
        getCollectionItems(getRootElement(parseCollection()));
    }

    private Document parseCollection()
        throws SAXException, FileNotFoundException
    {
        // The file name is the target type plus ".xml", e.g. type "host" reads host.xml from the
        // default collection directory under the Oracle home.
        File fCollection = new File(FileSpec.catfile(new String[]{Collector.getOracleHome(),
                                                               UplinkPath.DEFAULT_COLLECTION_PATH,
                                                               m_strTargetType +
                                                               ".xml"}));

        Document xDoc = null;
        try
        {
            // parse the default collection file
            if (s_log.isEnabledFor(Logger.DEBUG))
            {
                s_log.debug("Parsing default collection file for " + m_strTargetType);
            }

            // If the file is missing, this throws FileNotFoundException, which the handler below
            // rethrows unchanged so callers can tell a missing file apart from a bad one.
            FileInputStream fis = new FileInputStream(fCollection);
            try
            {
                InputSource collectionSource = new InputSource(fis);
                collectionSource.setSystemId(getSystemId());
                xDoc = javax.xml.parsers.DocumentBuilderFactory.
                    newInstance().newDocumentBuilder().parse(collectionSource);
            }
            finally
            {
                // Runs whether parsing succeeds or fails; an IOException from close is wrapped by
                // the IOException handler below.
                fis.close();
            }
        }
        catch (FileNotFoundException fEX)
        {
            // Pass this one through
            throw fEX;
        }
        catch (SAXException sEX)
        {
            // The new exception carries only the original message text, prefixed with context.
            throw
                new SAXException("Default Collection parser failure\n" +
                                 sEX.getMessage());
        }
        catch (IOException ioEX)
        {
            throw
                new SAXException("IO Error parsing default collection for " +
                                 m_strTargetType + "\n" +
                                 ioEX.getMessage());
        }
        catch (javax.xml.parsers.ParserConfigurationException fcEX)
        {
            throw
                new SAXException("Problem with configuring parser for default" +
                                 "Collection for "+ m_strTargetType +"\n" +
                                 fcEX.getMessage());
        }

        // Every failure path above throws, so a Document is returned only after a successful
        // parse.
        return xDoc;
    }

    private Element getRootElement(Document xDoc)
        throws SAXException
    {
        Element elemRoot = null;

        // Only the document's direct children are scanned; since a document has a single root
        // element, this accepts only a root named TargetCollection, and a root such as
        // <TargetCollection NAME="x"> ends in the exception below.
        NodeList tlist = xDoc.getChildNodes();
        for (int i = 0;
             ((i < tlist.getLength()) && (elemRoot == null));
             i++)
        {
            Node node = tlist.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equals(TAGNAME))
            {
                Element testElem = (Element) node;
                if (!testElem.hasAttribute(ATTR_NAME))
                {
                    elemRoot = testElem;
                }
            }
        }

        if (elemRoot == null)
        {
            throw
                new SAXException("TargetCollection root element for default collection for type " +
                    m_strTargetType+" not found.");
        }

        return elemRoot;
    }

    private String getSystemId()
        throws SAXException
    {
        // The check is done twice: the first avoids taking the lock once the value exists, and the
        // second, under the class lock, stops two threads from both building it.
        if (m_strSystemId == null)
        {
            synchronized (CollectionList.class)
            {
                if (m_strSystemId == null)
                {
                    try
                    {
                        m_strSystemId = new File(FileSpec.catfile(new String[]{Collector.getOracleHome(),
                                                                            UplinkPath.DEFAULT_COLLECTION_PATH}))
                            .toURL().toExternalForm();
                    }
                    catch (MalformedURLException mEX)
                    {
                        throw
                            new SAXException("Error in constructing URL for metadata SystemID\n" +
                                             mEX.getMessage());
                    }
                }
            }
        }

        return m_strSystemId;
    }

    private void getCollectionItems(Element elemRoot)
        throws SAXException
    {
        // All CollectionItem descendants are visited in document order, so the list keeps the
        // file's order.
        NodeList nlist = elemRoot.getElementsByTagName(Collection.TAGNAME);
        CollectionMgr cm = CollectionMgr.getInstance();
        String strCollection = null;
        boolean bFoundCol = false;

        // restrict to a single collection item if one was requested for this target type
        try
        {
            String strColTargetType = cm.getCollectionTargetType();
            if (strColTargetType != null)
            {
                // The filter applies only when the requested type equals this list's type;
                // otherwise strCollection stays null and every configured item is added.
                if (m_strTargetType.equals(strColTargetType))
                {
                    strCollection = cm.getCollectionItem();
                }
            }
        }
        catch (CommandException ce)
        {
            throw new SAXException(ce.getMessage());
        }
        for (int i = 0; i < nlist.getLength(); i++)
        {
            if (nlist.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Element elemCollection = (Element) nlist.item(i);
                // Items without CONFIG, or whose CONFIG is anything but "true" in any letter case,
                // are skipped.
                if (elemCollection.hasAttribute(Collection.ATTR_CONFIG))
                {
                    boolean bAddCollection = (Boolean.valueOf(elemCollection.
                        getAttribute(
                            Collection.ATTR_CONFIG))).
                        booleanValue();

                    if (bAddCollection)
                    {
                        if (strCollection != null)
                        {
                            // now only add those that are specified
                            // by the collectionitem
                            if (strCollection.equals(elemCollection.
                                getAttribute(Collection.ATTR_NAME)))
                            {
                                // Collection's constructor throws SAXException for a missing NAME,
                                // which ends this whole list's construction.
                                addCollection(new Collection(elemCollection));
                                bFoundCol = true;
                                // Stops at the first match, so a later item with the same name is
                                // never added.
                                break;
                            }
                        }
                        else

                        {
                            // add all
                            addCollection(new Collection(elemCollection));
                        }
                    }
                }
            }
        }

        // Reached both when no item has the requested name and when the only match has CONFIG
        // other than true, e.g. requesting "x" where x is CONFIG="false".
        if ((strCollection != null) && (bFoundCol == false))
        {
            throw
                new SAXException("CollectionItem " +
                                 strCollection +
                                 " not found in default collection for type "+
                                 m_strTargetType);
        }
    }

    private void addCollection(Collection collToAdd)
    {
        add(collToAdd);
    }
}
