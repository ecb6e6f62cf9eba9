/*
 * Holds the settings of one column parsed from a ColumnDescriptor XML element: its name, source
 * column name, data type id, and flags such as key, transient, long text, date, timestamp, file
 * name and stateless alerts. The constructor checks the element name and the type, and keeps the
 * defaults (NUMBER type, all flags false) for absent attributes. After parsing, only the column
 * name and the enabled status can change, through their setters, and both take part in equals.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * <p>
 *<Pre>
 * DOCUMENT BLOCK
 *
 * &lt;ColumnDescriptor
 *    NAME="V$SYSTEM_PARAMETER.VALUE1" | "SOME_COMPUTED_COLUMN2"
 *    TYPE="NUMBER" | "STRING" | "CLOB" | "BLOB"
 *    COLUMN_NAME="VALUE" | "VALUE1"
 * /&gt;
 *
 *&lt;ColumnDescriptor
 *   NAME="SOME_COMPUTED_COL"
 *   TYPE="NUMBER" | "STRING" | "CLOB" | "BLOB"
 *   COMPUTE_EXPR=f(V$SYSTEM_PARAMETER.VALUE1)
 * /&gt;
 *</Pre>
 */

public class ColumnDescriptor implements Serializable
{
   private static final long serialVersionUID = -860975950450755435L;
   /**
    * Element name the constructor requires, matched exactly, including case.
    */
   static final String TAGNAME = "ColumnDescriptor";

   private final static String ATTR_NAME = "NAME";
   private final static String ATTR_TYPE = "TYPE";
   private final static String ATTR_ISFILENAME = "IS_FILENAME";
   private final static String ATTR_IS_KEY = "IS_KEY";
   private final static String ATTR_TRANSIENT = "TRANSIENT";
   private final static String ATTR_COMPUTE_EXPR = "COMPUTE_EXPR";
   private final static String ATTR_COLUMN_NAME = "COLUMN_NAME";
   private final static String ATTR_LONG_TEXT = "IS_LONG_TEXT";
   private final static String ATTR_IS_DATE = "IS_DATE";
   private final static String ATTR_STATELESS_ALERTS = "STATELESS_ALERTS";
   private final static String ATTR_IS_TIMESTAMP = "IS_TIMESTAMP";

   private String m_name = null;
   private int m_typeId = TYPEID_NUMBER;
   private boolean m_bIsFilename = false;
   private boolean m_bKey = false;
   private boolean m_bTransient = false;
   private String m_computeExpr = null;
   /**
    * Not read from the XML: starts true and is changed only by setEnabledStatus.
    */
   private boolean m_bIsEnabled = true;
   private String m_columnName = null;
   private boolean m_bLongText = false;
   private boolean m_bIsDate = false;
   private boolean m_bStatelessAlerts = false;
   private boolean m_bIsTimestamp = false;

   private TableDescriptor m_nstTblDesc = null;


   /**
    * Type name to type id lookup used by setColumnType; keys are case-sensitive, and only the four
    * names put in the static block are accepted.
    */
   static HashMap m_hashColumnTypes;

   private static final String TYPE_NUMBER = "NUMBER";
   private static final String TYPE_STRING = "STRING";
   private static final String TYPE_RAW = "RAW";
   private static final String TYPE_CLOB = "CLOB";
   private static final String TYPE_BLOB = "BLOB";

   private static final int TYPEID_NUMBER = 1;
   private static final int TYPEID_STRING = 2;
   private static final int TYPEID_RAW = 3;
   private static final int TYPEID_CLOB = 4;
   private static final int TYPEID_BLOB = 5;


   public static final String FILE_DIGEST_DELIM="$FileDigest=";

   static 
   {
      m_hashColumnTypes = new HashMap();

      m_hashColumnTypes = new HashMap();
      m_hashColumnTypes.put(TYPE_NUMBER, new Integer(TYPEID_NUMBER));
      m_hashColumnTypes.put(TYPE_STRING, new Integer(TYPEID_STRING));
      m_hashColumnTypes.put(TYPE_CLOB, new Integer(TYPEID_CLOB));
      m_hashColumnTypes.put(TYPE_BLOB, new Integer(TYPEID_BLOB));
   }


   /**
    * Parses a ColumnDescriptor element.
    *
    * @param elem -- element to parse
    *
    * @throws SAXException
    */
   public ColumnDescriptor(Element elem) throws SAXException
   {
      if (!elem.getNodeName().equals(TAGNAME))
         throw new SAXException("Invalid element node passed to constructor, not ColumnDescriptor");

      // NAME and COLUMN_NAME are read without a hasAttribute check, so, as DOM defines
      // getAttribute, an absent attribute gives an empty string here, never null.
      m_name = elem.getAttribute(ATTR_NAME);
      if (elem.hasAttribute(ATTR_TYPE))
         setColumnType(elem.getAttribute(ATTR_TYPE));
      m_columnName = elem.getAttribute(ATTR_COLUMN_NAME);

      // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" or "1"
      // leaves the flag false.
      if (elem.hasAttribute(ATTR_ISFILENAME))
         m_bIsFilename = Boolean.valueOf(elem.getAttribute(ATTR_ISFILENAME)).booleanValue();

      if (elem.hasAttribute(ATTR_IS_KEY))
         m_bKey = Boolean.valueOf(elem.getAttribute(ATTR_IS_KEY)).booleanValue();

      // Guarded so m_computeExpr stays null when the attribute is absent; isComputed relies on
      // that null.
      if (elem.hasAttribute(ATTR_COMPUTE_EXPR))
         m_computeExpr = elem.getAttribute(ATTR_COMPUTE_EXPR);

      if (elem.hasAttribute(ATTR_TRANSIENT))
         m_bTransient = Boolean.valueOf(elem.getAttribute(ATTR_TRANSIENT)).booleanValue();

      if (elem.hasAttribute(ATTR_LONG_TEXT))
         m_bLongText = Boolean.valueOf(elem.getAttribute(ATTR_LONG_TEXT)).booleanValue();

      if (elem.hasAttribute(ATTR_IS_DATE))
         m_bIsDate = Boolean.valueOf(elem.getAttribute(ATTR_IS_DATE)).booleanValue();

      if (elem.hasAttribute(ATTR_STATELESS_ALERTS))
         m_bStatelessAlerts = Boolean.valueOf(elem.getAttribute(ATTR_STATELESS_ALERTS)).booleanValue();

      if( elem.hasAttribute(ATTR_IS_TIMESTAMP) )
         m_bIsTimestamp = Boolean.valueOf(elem.getAttribute(ATTR_IS_TIMESTAMP)).booleanValue();
   }

   /**
    * Turns a TYPE value into its id, e.g. "CLOB" gives 4; an unknown or differently cased name
    * such as "clob" throws SAXException and aborts the constructor.
    */
   private void setColumnType(String columnType) throws SAXException
   {
      if (!m_hashColumnTypes.containsKey(columnType))
         throw new SAXException("Invalid column type specified - " + columnType);
      m_typeId = ((Integer) m_hashColumnTypes.get(columnType)).intValue();
   }

   /**
    * True only when the column is marked as a file name and holds a CLOB or BLOB; for example
    * IS_FILENAME="true" with TYPE="STRING" gives false.
    */
   public boolean isToBeReadFromFile()
   {
      return (m_bIsFilename && (m_typeId == TYPEID_CLOB || m_typeId == TYPEID_BLOB));
   }


   public boolean isDate()
   {
      return m_bIsDate;
   }


   /**
    *
    * @return
    *         name attribute for the ColumnDescriptor
    */
   public String getName()
   {
      return m_name;
   }

   public String getColumnName()
   {
      return m_columnName;
   }

   /**
    * Replaces the COLUMN_NAME value read from the XML; because equals compares this field, the
    * change also affects equality.
    */
   public void setColumnName(String columnName)
   {
      m_columnName = columnName;
   }

   public boolean isEnabled()
   {
      return m_bIsEnabled;
   }

   public void setEnabledStatus(boolean statusToSet)
   {
      m_bIsEnabled = statusToSet;
   }

   public int getTypeId()
   {
      return m_typeId;
   }

   public boolean isLongText()
   {
      return m_bLongText;
   }

   public boolean isTransient()
   {
      return m_bTransient;
   }

   public String getComputeExpr()
   {
      return m_computeExpr;
   }

   /**
    * True whenever COMPUTE_EXPR was present, even with an empty value, since only null counts as
    * not computed.
    */
   public boolean isComputed()
   {
      if (m_computeExpr != null)
         return true;
      else
         return false;
   }

   public boolean isKey()
   {
      return m_bKey;
   }

   public TableDescriptor getNestedTblDesc()
   {
      return m_nstTblDesc;
   }

   /**
    * Compares every field: the flags, type id and enabled status by value, the nested table
    * descriptor by reference, and the name, column name and compute expression as strings, where
    * two nulls count as a match.
    */
   public boolean equals(Object a)
   {
      if (!(a instanceof ColumnDescriptor))
         return false;

      ColumnDescriptor colDescA = (ColumnDescriptor) a;

      if (m_bIsDate != colDescA.m_bIsDate)
         return false;
      if (m_bIsFilename != colDescA.m_bIsFilename)
         return false;
      if (m_bIsTimestamp != colDescA.m_bIsTimestamp)
         return false;
      if (m_bKey != colDescA.m_bKey)
         return false;
      if (m_bLongText != colDescA.m_bLongText)
         return false;
      if (m_bStatelessAlerts != colDescA.m_bStatelessAlerts)
         return false;
      if (m_bTransient != colDescA.m_bTransient)
         return false;
      if (m_nstTblDesc != colDescA.m_nstTblDesc)
         return false;
      if (m_typeId != colDescA.m_typeId)
         return false;
      if (m_bIsEnabled != colDescA.m_bIsEnabled)
         return false;

      if (m_columnName == null)
      {
         if (colDescA.m_columnName != null)
            return false;
      }
      else
         if (!m_columnName.equals(colDescA.m_columnName))
            return false;

      if (m_name == null)
      {
         if (colDescA.m_name != null)
            return false;
      }
      else
         if (!m_name.equals(colDescA.m_name))
            return false;

      if (m_computeExpr == null)
      {
         if (colDescA.m_computeExpr != null)
            return false;
      }
      else
         if (!m_computeExpr.equals(colDescA.m_computeExpr))
            return false;

      return true;
   }
}
