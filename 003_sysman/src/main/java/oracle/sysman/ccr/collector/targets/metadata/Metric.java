/*
 * Builds a metric definition from a Metric element of the targets metadata XML and answers
 * questions about its columns and keys while it collects data. The constructor reads the NAME,
 * INCREMENTAL and CMDB_FORMAT attributes from a DOM element, checks each child element against a
 * static table of known names, and stores ValidIf, ValidMidTierVersions, QueryDescriptor and
 * TableDescriptor children. init then reads the remaining attributes from SAX attributes and
 * validates them. Column lookups read m_colDescs, which the table descriptor fills. collect runs
 * the query descriptor that is valid for a target, then appends file digests to columns that are
 * read from files.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The Metric class implements the Metric element within the Target type
 * element in the metadata XML file.
 */

public class Metric implements ValiditySelectorEnabled
{

  static final Logger      s_log       = Logger.getInstance(Metric.class);
  /**
   * Used by validateElement to format the debug messages for ignored and supported children.
   */
  static MessageBundle     s_bundle    = MessageBundle
                                         .getInstance("oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata");


  static final String      TAGNAME           = "Metric";
  
  private static final String ATTR_ID       = "NAME";
  // next attribute is used to tell us what kind of metric we are dealing with
  private static final String ATTR_TYPE     = "TYPE";
  private static final String ATTR_USAGETYPE   = "USAGE_TYPE";
  private static final String ATTR_REPOS_PLSQL = "REPOS_PLSQL";
  private static final String ATTR_CUSTOM   = "CUSTOM";
  private static final String ATTR_INCREMENTAL   = "INCREMENTAL";
  private static final String ATTR_CMDB_FORMAT   = "CMDB_FORMAT";

  /**
   * Returned by getTypeId when the TYPE string matches no entry of TYPES.
   */
  static final int                 TYPEID_INVALID    = -1;

  /**
   * Each type id equals the position of its name in TYPES, because getTypeId returns the array
   * index. For example "RAW" is at index 3, which is TYPEID_RAW.
   */
  static final int                 TYPEID_NUMBER     = 0;
  static final int                 TYPEID_STRING     = 1;
  static final int                 TYPEID_TABLE      = 2;
  static final int                 TYPEID_RAW        = 3;
  static final int                 TYPEID_EXTERNAL   = 4;
  static final int                 TYPEID_REPOSITORY_TABLE      = 5;
  static final int                 TYPEID_REPOSITORY_NUMBER      = 6;
  static final int                 TYPEID_REPOSITORY_STRING      = 7;

  private static final String      TYPE_NUMBER       = "NUMBER";
  private static final String      TYPE_STRING       = "STRING";
  private static final String      TYPE_TABLE        = "TABLE";
  private static final String      TYPE_RAW          = "RAW";
  private static final String      TYPE_EXTERNAL     = "EXTERNAL";
  private static final String      TYPE_REPOSITORY_TABLE     = "REPOSITORY_TABLE";
  private static final String      TYPE_REPOSITORY_NUMBER     = "REPOSITORY_NUMBER";
  private static final String      TYPE_REPOSITORY_STRING     = "REPOSITORY_STRING";
  
  /**
   * Returned by getUsageTypeId for a non-empty string that matches no entry of USAGE_TYPES.
   */
  static final int                 USAGETYPEID_INVALID = -1;

  /**
   * As with the type ids, each usage id is the index of its name in USAGE_TYPES.
   */
  static final int                 USAGETYPEID_VIEW_COLLECT  = 0;
  static final int                 USAGETYPEID_DISPLAY_ONLY = 1;
  static final int                 USAGETYPEID_MULTI_KEY  = 2;
  static final int                 USAGETYPEID_COLLECT_ONLY = 3;

  static final String USAGETYPE_VIEW_COLLECT  = "VIEW_COLLECT";
  static final String USAGETYPE_DISPLAY_ONLY  = "DISPLAY_ONLY";
  static final String USAGETYPE_MULTI_KEY  = "MULTI_KEY";
  static final String USAGETYPE_COLLECT_ONLY  = "COLLECT_ONLY";
  
  /**
   * Returned by findColumnId and getKeyColumnId when no column matches.
   */
  static final int               COLUMN_NOT_EXIST           = -1;


  /**
   * The order of this array defines the TYPEID_* values, so reordering or inserting entries
   * changes every id after that point.
   */
  public static final String       TYPES[]           =
                                                       {TYPE_NUMBER, TYPE_STRING, TYPE_TABLE, TYPE_RAW, TYPE_EXTERNAL, TYPE_REPOSITORY_TABLE, TYPE_REPOSITORY_NUMBER, TYPE_REPOSITORY_STRING,};

  static final String              USAGE_TYPES[] =  {USAGETYPE_VIEW_COLLECT, USAGETYPE_DISPLAY_ONLY, USAGETYPE_MULTI_KEY, USAGETYPE_COLLECT_ONLY,};
                                                      

  /**
   * These defaults hold until init runs. The constructor sets only the name and the two boolean
   * flags.
   */
  private String                   m_metricId        = null;
  private int                      m_typeId          = TYPEID_NUMBER;
  private int                      m_usageTypeId    = USAGETYPEID_VIEW_COLLECT;
  private boolean                  m_isIncremental = false;
  private String                   m_reposPlSql      = null;
  private String                   m_custom = null;

  /**
   * Checked by isElementValid to decide whether the metric applies to a target.
   */
  private ValiditySelectorList     m_ValidIfList       = new ValiditySelectorList();
  private ValiditySelectorList     m_ValidMidTierVerList    = new ValiditySelectorList();
  private TableDescriptor          m_tblDesc           = null;
  /**
   * collect picks one entry of this list, the one that the list reports as valid for the target.
   */
  private ValiditySelectorList     m_queryDescList    =  new ValiditySelectorList();
  /**
   * Starts empty and is replaced by the table descriptor's column list in setTblDesc. A metric
   * without a TableDescriptor therefore reports zero columns. The position of a descriptor in this
   * list is the value index used in ValueRow.
   */
  private Vector                   m_colDescs          = new Vector();

  private Element                  m_metricElement     = null;

  private boolean                  m_isCmdbFormat      = false;


  //Following HashMap contains the known elements that can appear as children
  //of the "Metric" element. The elements are divided into 3 types -
  //1. Supported Elements, 2. Elements that are ignored while reading the XML,
  //3. Unsupported Elements. The parser will throw an SAXException on
  //encountering an "Unsupported" Element. Also parser will throw exception for elements
  //that are not known children of the "Metric" element.
  private static HashMap<String, Integer> m_hashMetricElements = null;
  /**
   * Category codes stored in m_hashMetricElements and returned by validateElement.
   */
  private static final int               UNKNOWN_ELEMENT  = -1;
  private static final int               IGNORED_ELEMENT  = 0;
  private static final int               SUPPORTED_ELEMENT = 1;
  private static final int               UNSUPPORTED_ELEMENT = 2;

  //Static initializer for the HashMap that contains information on known
  //elements that can be a child of the Metric element.
  static
  {
    // Filled once when the class loads. No entry here uses UNSUPPORTED_ELEMENT, so only a child
    // name that is absent from the map makes the constructor throw.
    m_hashMetricElements = new HashMap<String, Integer>();
    m_hashMetricElements.put("ValidIf",                             new Integer(SUPPORTED_ELEMENT));
    m_hashMetricElements.put("ValidMidTierVersions",                new Integer(SUPPORTED_ELEMENT));
    m_hashMetricElements.put("Display",                             new Integer(IGNORED_ELEMENT));
    m_hashMetricElements.put("CategoryValue",                       new Integer(IGNORED_ELEMENT));
    m_hashMetricElements.put("TableDescriptor",                     new Integer(SUPPORTED_ELEMENT));
    m_hashMetricElements.put("QueryDescriptor",                     new Integer(SUPPORTED_ELEMENT));
    m_hashMetricElements.put("ExecutionDescriptor",                 new Integer(SUPPORTED_ELEMENT));
    m_hashMetricElements.put("PushDescriptor",                      new Integer(SUPPORTED_ELEMENT));
  }

  /**
   * Process the Metric element, acting on each child node that we are expecting.
   * @param metricElement The node corresponding to the metric element.
   * @exception SAXException if an erroneous condition is found in the XML file.
   */
  public Metric(Element metricElement) throws SAXException
  {

    // DOM getAttribute returns an empty string for a missing attribute, so the equalsIgnoreCase
    // checks below cannot hit null.
    m_metricId = metricElement.getAttribute(ATTR_ID); // Assign id to Metric Name. Rest of the values are initialized in init()
    
    if ( s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug("Working on metric " + m_metricId);
    }

    // Only "true", in any case, sets the flag. A missing attribute or any other value leaves it
    // false.
    if (metricElement.getAttribute(ATTR_INCREMENTAL).equalsIgnoreCase("true"))
    {
      m_isIncremental = true;
    }

    if (metricElement.getAttribute(ATTR_CMDB_FORMAT).equalsIgnoreCase("true"))
    {
      m_isCmdbFormat = true;
    }

    m_metricElement = metricElement;
    int rc = SUPPORTED_ELEMENT;
    boolean hasUnsupportedChild = false;

    NodeList nodes = metricElement.getChildNodes();

    // Only element nodes are examined. Text and comment nodes between children are skipped.
    for (int i=0; i<nodes.getLength(); i++)
    {
      Node node = nodes.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        // Every child is classified first so that unknown names get logged. Processing continues
        // even when a name is unexpected.
        rc = validateElement(node.getNodeName());
        if(rc == UNSUPPORTED_ELEMENT || rc == UNKNOWN_ELEMENT) // unexpected element
        {
          // The error is recorded instead of thrown at once, so all children are processed and
          // each unexpected one is logged before the single exception at the end.
          hasUnsupportedChild = true;
        }
        // Ignored children such as Display, and supported ExecutionDescriptor or PushDescriptor
        // children, match none of these branches and are not stored here.
        if (node.getNodeName().equals("ValidIf"))
        {
          m_ValidIfList.add(new ValidIf((Element) node));
        }
        if (node.getNodeName().equals("ValidMidTierVersions"))
        {
          m_ValidMidTierVerList.add(new ValidMidTierVersions((Element) node));
        }
        if (node.getNodeName().equals("QueryDescriptor"))
        {
          m_queryDescList.add(new QueryDescriptor((Element) node)); 
        }
        // If several TableDescriptor children appear, the last one replaces the earlier ones,
        // including their column list.
        if (node.getNodeName().equals("TableDescriptor"))
        {
          setTblDesc(new TableDescriptor((Element) node));
        }
      }
    }

    if(hasUnsupportedChild)
    {
      throw new SAXException("Unexpected ELEMENT encountered");
    }
  }


  /**
   * Parse attributes from the Metric element. These attributes are common to any whether
   * it is a simple or table metric.
   */

  public void init(Attributes attributes) throws SAXException
  {
    // Overwrites the name set by the constructor. SAX getValue returns null for an absent
    // attribute, which the checks below handle.
    m_metricId = attributes.getValue(ATTR_ID); 
    // A missing TYPE gives null, which matches no entry, so init throws even though the field's
    // default is NUMBER.
    m_typeId   = getTypeId(attributes.getValue(ATTR_TYPE));
    m_usageTypeId   = getUsageTypeId(attributes.getValue(ATTR_USAGETYPE));
    m_reposPlSql = attributes.getValue(ATTR_REPOS_PLSQL);
    m_custom = attributes.getValue(ATTR_CUSTOM);

    if (m_metricId == null || m_metricId.equals(""))
    {
      throw new SAXException("Invalid value for NAME in Metric");    
    }  
 
    // Repository types need a non-empty REPOS_PLSQL. This check runs before the invalid-type
    // check, so both errors cannot occur together for one call.
    if((m_typeId==TYPEID_REPOSITORY_TABLE || m_typeId==TYPEID_REPOSITORY_NUMBER || m_typeId==TYPEID_REPOSITORY_STRING) && (m_reposPlSql == null || m_reposPlSql.equals("")))
    {
      throw new SAXException("Invalid value for REPOS_PLSQL in Metric:"+m_metricId+"");    
    }
 
    if (m_typeId == TYPEID_INVALID)
    {
      throw new SAXException("Invalid value for type  : " + attributes.getValue(ATTR_TYPE) + " in " + TAGNAME + ":" + m_metricId);
    }

    if (m_usageTypeId == USAGETYPEID_INVALID)
    {
      throw new SAXException("Invalid value for usage type  : " + attributes.getValue(ATTR_USAGETYPE) + " in " + TAGNAME + ":" + m_metricId);
    }
  }


  public String getCustomString(){
    return m_custom;
  }

  /**
   * Linear, case-sensitive match against TYPES. A null or unknown string gives TYPEID_INVALID, and
   * "TABLE" gives 2.
   */
  public static int getTypeId(String type)
  {
    int typeId = TYPEID_INVALID;
    for (int i = 0; i < TYPES.length; i++)
    {
      if (TYPES[i].equals(type))
      {
        typeId = i;
        break;
      }
    }
    return typeId;
  }

  /**
   * A null or empty string defaults to VIEW_COLLECT. A non-empty string must match exactly, so
   * "view_collect" gives USAGETYPEID_INVALID.
   */
  public static int getUsageTypeId(String usageType)
  {
    int usageTypeId = USAGETYPEID_INVALID;
    if(usageType==null || usageType.length()==0)
    {
      usageTypeId =  USAGETYPEID_VIEW_COLLECT;  // Set default UsageType Id
    }
    else
    {
      for (int i = 0; i < USAGE_TYPES.length; i++)
      {
        if (USAGE_TYPES[i].equals(usageType))
        {
          usageTypeId = i;
          break;
        }
      }
    }
    return usageTypeId;
  }

  public String getMetricId()
  {
    return m_metricId;
  }

  /**
   * The metric name also serves as its display label and as the display name of every column.
   */
  public String getDisplayLabel()
  {
    return m_metricId;
  }

  public int getTypeId()
  {
    return m_typeId;
  }

  public int getUsageTypeId()
  {
    return m_usageTypeId;
  }

  public String getReposPlSql()
  {
    return m_reposPlSql;
  }

  /**
   * A null descriptor clears m_tblDesc but leaves m_colDescs unchanged.
   */
  private void setTblDesc(TableDescriptor tblDesc)
  {
    m_tblDesc = tblDesc;
    if (tblDesc == null) return;
    m_colDescs = tblDesc.getColDescs();
  }  


  public TableDescriptor getTblDesc()
  {
    return m_tblDesc;
  }

  /**
   * The cast holds because the constructor adds only QueryDescriptor objects to this list.
   */
  private QueryDescriptor getValidQueryDesc(Target target)
  {
    return (QueryDescriptor) (m_queryDescList.getValidElement(target));
  }

  /**
   * NUMBER, STRING and EXTERNAL metrics have a single value. RAW, TABLE and the repository types
   * are treated as tabular by the column methods below.
   */
  public boolean isSimpleMetric()
  {
    return ((getTypeId() == TYPEID_NUMBER) || (getTypeId() == TYPEID_STRING) || (getTypeId() == TYPEID_EXTERNAL)) ? true : false;
  }


  public boolean isCmdbFormat()
  {
    return m_isCmdbFormat;
  }

  public boolean isRawMetric()
  {
    return (getTypeId() == TYPEID_RAW) ? true : false;
  }

  public String getTableName()
  {
    return (m_tblDesc == null) ? null : m_tblDesc.getTableName();
  }


  /**
   * Gathers the key column names of this metric, using getColumnName, then appends the keys of the
   * parent column's nested table. For example, own key A and parent key B give [A, B]. It returns
   * null when there is no table descriptor, even if a parent is given, and null when no key column
   * is found at all.
   */
  public Vector getPrimaryKey(ColumnDescriptor parentColDesc)
  {
    if (m_tblDesc == null) return null;
    Vector vKeys = null;
    String keyName = null;

    for (int i = 0; i < m_colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      if (colDesc.isKey())
      {
        if (vKeys == null) vKeys = new Vector();
        keyName = colDesc.getColumnName();
        vKeys.addElement(keyName);
      }
    }

    if (parentColDesc == null)
      return vKeys;

    // The parent column must have a nested table descriptor, because its result is dereferenced
    // without a check.
    Vector pKeys = parentColDesc.getNestedTblDesc().getColDescs();
    for (int i = 0; i < pKeys.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) pKeys.elementAt(i);
      if (colDesc.isKey())
      {
        if (vKeys == null) vKeys = new Vector();
        keyName = colDesc.getColumnName();
        vKeys.addElement(keyName);
      }
    }

    return vKeys;
  }

  /**
   * Matches on getName rather than getColumnName and returns the first matching index. col_name
   * must not be null because it is dereferenced.
   */
  public int findColumnId(String col_name)
  {
    if(m_colDescs == null) return COLUMN_NOT_EXIST;
    for(int i=0; i<m_colDescs.size(); i++)
    {
      String colName = ((ColumnDescriptor) m_colDescs.elementAt(i)).getName(); 
      if(col_name.equals(colName))
      {
        return i;
      }
    }

    return COLUMN_NOT_EXIST;
  }

  /**
   * Returns the getName value of the first key column, or null when there is none.
   */
  public String getKeyName()
  {
    String keyName = null;
    if(m_colDescs == null) return null;

    for(int i=0; i<m_colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      if (colDesc.isKey()) 
      {
        keyName = colDesc.getName();
        break;
      }
    }

    return keyName;
  }


  public int getKeyColumnId()
  {
    if(m_colDescs == null) return COLUMN_NOT_EXIST;

    for(int i=0; i<m_colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      if (colDesc.isKey()) 
      {
        return i;
      }
    }

    return COLUMN_NOT_EXIST;
  }

  /**
   * Collects every key column index in order. For example, columns [key, value, key] give {0, 2},
   * and no key columns give an empty array.
   */
  public int[] getKeyColumnIds()
  {
    Vector vColId = new Vector();
    for(int i=0; i<m_colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      if (colDesc.isKey())
      {
        vColId.addElement(new Integer(i));     
      }
    }

    int[] aColId = new int[vColId.size()];
    for(int i=0; i<aColId.length; i++) aColId[i] = ((Integer)vColId.elementAt(i)).intValue(); 
    return aColId;
  }

  /**
   * Reads the row value at the position of the first key column. It returns null when no column is
   * a key.
   */
  public String getKeyValue(ValueRow row)
  {  
    String keyValue = null;
    if(m_colDescs == null) return null;

    for(int i=0; i<m_colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      if (colDesc.isKey()) 
      {
        keyValue = row.getValue(i);
        break;
      }
    }

    return keyValue;
  }

  /**
   * Joins the non-null values at the given indexes with commas and skips nulls without leaving
   * empty slots. Values "a", null and "c" give "a,c". If every value is null, the result is an
   * empty string.
   */
  public String getKeyValue(ValueRow row, int[] allKeys)
  {  
    String value  = null;
    StringBuffer keyValue = null;
    boolean appended = false;

    keyValue = new StringBuffer();

    for(int i=0; i<allKeys.length; i++) 
    {
      value = row.getValue(allKeys[i]);
      if(value != null) {
        if(appended) keyValue.append(",");
        keyValue.append(value);
        appended = true;
      }
    }

    return keyValue.toString();
  }


  /**
   * A simple metric counts as one column. Any other metric reports its descriptor count, which is
   * 0 without a table descriptor.
   */
  public int getColumnNumber()
  {
    if(isSimpleMetric()) return 1;
    return m_colDescs.size();
  }

  /**
   * An out-of-range index returns false here, whereas getColumnName and getColumnType pass the
   * index straight to Vector.elementAt, which throws.
   */
  public boolean isKeyColumn(int i)
  {
    if(isSimpleMetric()) return false;
    if(i>=0 && i<m_colDescs.size()) 
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      return colDesc.isKey();
    }
    else return false;
  }

  public boolean hasComputedColumn()
  {
    return ((m_tblDesc != null) && m_tblDesc.hasComputedColumn());
  }

  public boolean isTransientColumn(int i)
  {
    if(isSimpleMetric()) return false;
    if(i>=0 && i<m_colDescs.size()) 
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      return colDesc.isTransient();
    }
    else return false;
  }

  public boolean isLongText(int i)
  {
    if(isSimpleMetric()) return false;
    if(i>=0 && i<m_colDescs.size()) 
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) m_colDescs.elementAt(i);
      return colDesc.isLongText();
    }
    else return false;
  }

  public String getColumnName(int i)
  {
    if(isSimpleMetric()) return null;
    return ((ColumnDescriptor) m_colDescs.elementAt(i)).getColumnName(); 
  }

  /**
   * For a simple metric the column type is the metric's own TYPEID_* value. Otherwise it is the
   * column descriptor's type id.
   */
  public int getColumnType(int i)
  {
    if(isSimpleMetric()) return getTypeId();
    return ((ColumnDescriptor) m_colDescs.elementAt(i)).getTypeId(); 
  }

  /**
   * These display helpers return fixed values for every index.
   */
  public boolean isForSummaryUI(int i)
  {
    return false; 
  }

  public String getColumnShortName(int i)
  {
    return null;
  }

  public String getColumnDisplayUnitName(int i)
  {
    return "";
  }

  public String getColumnDisplayName(int i)
  {
    return getDisplayLabel();
  }

  public TableDescriptor getColumnNestedTblDesc(int i)
  {
    if(isSimpleMetric()) return null;
    return ((ColumnDescriptor) m_colDescs.elementAt(i)).getNestedTblDesc();  
  }


  /**
   * Applies only to RAW metrics. It lists the names of date columns, taken from the parent's
   * nested table when a parent is given and from this metric's own columns otherwise. It returns
   * null when no date column is found.
   */
  public Vector getDateColumns(ColumnDescriptor parentColDesc)
  {
    if(!isRawMetric() || m_colDescs == null) return null;
    Vector colDescs = m_colDescs;

    if(parentColDesc != null)
    {
      colDescs = parentColDesc.getNestedTblDesc().getColDescs();
    }

    if(colDescs == null) return null;

    Vector vDateCols = null;
    for(int i=0; i<colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) colDescs.elementAt(i);
      // Null descriptors are skipped rather than causing a failure.
      if(colDesc == null || !colDesc.isDate()) continue;
      if (vDateCols == null) vDateCols = new Vector();
      vDateCols.addElement(colDesc.getColumnName());
    }

    return vDateCols;
  }


  /**
   * Validate the found child elements against data held in the validation (HashMap) above.
   * If the child element is unknown or unsupported log a message.
   *
   * @param childElement The Metric child element name to validate.
   * @return int - the element category, or UNKNOWN_ELEMENT if the element is not known.
   */
  private int validateElement(String childElement)
  {

    Integer value;
    int rc = UNKNOWN_ELEMENT;

    value = (Integer)(m_hashMetricElements.get(childElement));

    if (value == null)
    {
      s_log.error(TargetsMetadataMsgID.UNEXPECTED_METRIC_CHILD, new String[] {childElement});
    }
    else
    {
      rc = value.intValue();
      switch (rc)
      {
        case IGNORED_ELEMENT:
          if ( s_log.isEnabledFor(Logger.DEBUG) )
          {
            s_log.debug(s_bundle.getMessage(TargetsMetadataMsgID.IGNORED_METRIC_CHILD, false, new String[] {childElement}));
          }
          break;
        case SUPPORTED_ELEMENT:
          if ( s_log.isEnabledFor(Logger.DEBUG) )
          {
            s_log.debug(s_bundle.getMessage(TargetsMetadataMsgID.SUPPORTED_METRIC_CHILD, false, new String[] {childElement}));
          }
          break;
        case UNSUPPORTED_ELEMENT:
          if ( s_log.isEnabledFor(Logger.WARN) )
          {
            s_log.warn(TargetsMetadataMsgID.UNSUPPORTED_METRIC_CHILD, new String[] {childElement});
          }
          break;
        default:
          break;
      }
    }
    return rc;
  }


  public boolean isIncremental()
  {
    return m_isIncremental;
  }


  /* This method returns Metric results.
     Returns null if no valid query descriptor applies to the target.  */
  public MetricResult collect(Target target) throws SAXException, FetchletException
  {
    // The digest step runs only when a query descriptor applies. With none, collect returns null
    // and touches no rows.
    MetricResult metricResult = null;
    QueryDescriptor qryDesc = getValidQueryDesc(target);
    if (qryDesc != null)
    {
      metricResult = qryDesc.collect(target);
      addDigestToFileNameCols(metricResult);
    }
    return metricResult;
  }

  /**
   * Each column marked to be read from a file holds a file path in the rows. That value becomes
   * path + "$FileDigest=" + digest. For example, "out.txt" becomes "out.txt$FileDigest=<digest>".
   * Does nothing when the metric has no table descriptor.
   */
  private void addDigestToFileNameCols(MetricResult metricResult)
  {

    // Column index i in the descriptor list is used as the value index in each row, so row values
    // must follow descriptor order.
    if (m_tblDesc == null) return;
    Vector colDescs = m_tblDesc.getColDescs();
    if (colDescs == null) return;

    for (int i = 0; i < colDescs.size(); i++)
    {
      ColumnDescriptor colDesc = (ColumnDescriptor) colDescs.get(i);

      if (!colDesc.isToBeReadFromFile())
        continue;
      Vector valueRows = metricResult.getValueRows();
      // Every column shares the same rows, so having no rows ends the whole pass, not just this
      // column.
      if (valueRows == null) return;

      for (int j = 0; j < valueRows.size(); j++)
      {
        ValueRow valueRow= (ValueRow) valueRows.get(j);
        String fileName = valueRow.getValue(i);
        if (fileName == null)
          continue;

        // generate a hash digest for the file
        File cmdOutFile = new File(fileName);
        String md5ChkSumAttr = new Date().toString(); // current time is used when no digest can be computed
        // Any of the three failures is swallowed and the timestamp set above is kept. The value is
        // still rewritten with the "$FileDigest=" suffix.
        try
        {
          md5ChkSumAttr = Utils.getDigest(cmdOutFile);
        } 
        catch (NoSuchAlgorithmException e){ }
        catch (FileNotFoundException fnfe){ }
        catch (IOException e){ }

        String newFileName = new StringBuffer().append(fileName).append("$FileDigest=").append(md5ChkSumAttr).toString();
        valueRow.setValue(i,newFileName);
      }
    }

  }


  /**
   * The result comes from the ValidIf selectors gathered in the constructor, evaluated against
   * this target.
   */
  public boolean isElementValid(Target target) throws SAXException
  {
    return m_ValidIfList.isValid(target);
  }

  /**
   * Passes a null target, so mid-tier version selectors are evaluated without any target.
   */
  public boolean isMidTierValid() throws SAXException
  {
    return m_ValidMidTierVerList.isValid(null);
  }


}
