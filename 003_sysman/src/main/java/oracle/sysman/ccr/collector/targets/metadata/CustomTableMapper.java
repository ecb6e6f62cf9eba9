package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A CustomTableMapper element of a TableDescriptor: sends the metric's rows
 * to another repository table, for the mid-tier versions it is valid for, e.g.
 * <pre>
 *   &lt;CustomTableMapper REP_TABLE_NAME="MY_TABLE"&gt;
 *     &lt;ValidMidTierVersions START_VER="10.3.0.0.0"/&gt;
 *     &lt;ColumnMapper COLUMN_NAME="OS" REP_COLUMN_NAME="OS_NAME"/&gt;
 *   &lt;/CustomTableMapper&gt;
 * </pre>
 * Columns that are not mapped are left out of the upload.
 */
public class CustomTableMapper implements Serializable
{
   private static final long serialVersionUID = 1L;

   private static final String ATTR_REP_TABLE_NAME = "REP_TABLE_NAME";
   private static final String COLUMN_MAPPER = "ColumnMapper";
   private static final String ATTR_COLUMN_NAME = "COLUMN_NAME";
   private static final String ATTR_REP_COLUMN_NAME = "REP_COLUMN_NAME";

   private String m_tableName;

   /** Repository column names, by the metric's column names. */
   private HashMap m_columnMap = new HashMap();

   private ValiditySelectorList m_ValidMidTierVerList = new ValiditySelectorList();

   /**
    * @exception SAXException when the element has no REP_TABLE_NAME, or a
    *            ColumnMapper lacks one of its names
    */
   public CustomTableMapper(Element elem) throws SAXException
   {
      if (!elem.hasAttribute(ATTR_REP_TABLE_NAME))
         throw new SAXException("CustomTableMapper element does not have a " + ATTR_REP_TABLE_NAME);
      m_tableName = elem.getAttribute(ATTR_REP_TABLE_NAME);

      NodeList children = elem.getChildNodes();
      for (int i = 0; i < children.getLength(); i++)
      {
         Node node = children.item(i);
         if (node.getNodeType() != Node.ELEMENT_NODE)
            continue;
         Element child = (Element) node;
         if (child.getNodeName().equals(ValidMidTierVersions.TAGNAME))
         {
            m_ValidMidTierVerList.add(new ValidMidTierVersions(child));
         }
         else if (child.getNodeName().equals(COLUMN_MAPPER))
         {
            if (!child.hasAttribute(ATTR_COLUMN_NAME) || !child.hasAttribute(ATTR_REP_COLUMN_NAME))
               throw new SAXException(COLUMN_MAPPER + " element does not have a "
                     + ATTR_COLUMN_NAME + " or " + ATTR_REP_COLUMN_NAME);
            m_columnMap.put(child.getAttribute(ATTR_COLUMN_NAME), child.getAttribute(ATTR_REP_COLUMN_NAME));
         }
      }
   }

   /**
    * @return true if the mapper has no ValidMidTierVersions or any of them
    *         holds
    */
   public boolean isMidTierValid() throws SAXException
   {
      return m_ValidMidTierVerList.isValid(null);
   }

   /**
    * @return the name of the repository table
    */
   public String getTableName()
   {
      return m_tableName;
   }

   /**
    * @param columnName name of a column of the metric
    * @return the repository column it maps to, or null when it is not mapped
    */
   public String getMappedColumnName(String columnName)
   {
      return (String) m_columnMap.get(columnName);
   }

   /**
    * Two mappers are equal when they map to the same table and columns.
    */
   public boolean equals(Object obj)
   {
      if (!(obj instanceof CustomTableMapper))
         return false;
      CustomTableMapper other = (CustomTableMapper) obj;
      return m_tableName.equals(other.m_tableName) && m_columnMap.equals(other.m_columnMap);
   }

   public int hashCode()
   {
      return m_tableName.hashCode();
   }
}
