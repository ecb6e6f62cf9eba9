package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Represents the result of a fetchlet. A MetricResult is an arbitrarily
 * complex (multi-level nested) metric data set. 1) A simple metric has one
 * row and one named column containing a single floating-point value. 2) A
 * multi-column metric has one row and many named columns, each containing
 * floating-point values. 3) A simple tabular metric has a table with may rows
 * and one unnamed column with a floating-point value 4) A multi-column tabular
 * metric has multiple rows and multiple named columns, each containing a
 * floating-point value. 5) Such metrics may also be multi-level nested. Each
 * column of each row may consist of either a floating-point value or another
 * table. <br>
 * The data is intended to be serialized as an XML document where the tags may
 * have descriptive attributes, but only the innermost tag actually has content
 * data. The data is not normalized, so that the required columns might be very
 * sparse in a given row.
 */
public class MetricResult implements Serializable
{

  /**
   * Keep unchanged while the serialized fields stay compatible; a different value makes earlier
   * serialized results unreadable.
   */
  private static final long serialVersionUID = -2851588453520926374L;

  /***************************************************************************
   * XML tag which identifies a metric result
   */

  static final String TAGNAME = "MetricResult";

  private static final String ATTR_TYPE = "TYPE";

  private static final String ATTR_DATE = "DATE";

  // Date format used in XML produced for metric results
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  // Formatter used in XML produced for metric results
  private static final SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

  /***************************************************************************
   * The type of metric. A fetchlet may execute multiple commands, each of
   * which returns the same type of metric. All such commands must return the
   * same typeid.
   */
  private int m_typeId;

  /***************************************************************************
   * The time at which this metric value was computed, in milliseconds
   */
  private long m_computeTime; // In milliseconds

  private Date m_computeDate = null;

  /***************************************************************************
   * The value, for a simple, single valued metric
   */
  private MetricValue m_value = null;

  /***************************************************************************
   * The rows of information, for a tabular metric
   */
  private Vector m_valueRows = null;

  private static DecimalFormat m_df = null;

  // Constructor
  public MetricResult()
  {
    // Defaults to construction time; setComputeTime overrides it.
    m_computeTime = System.currentTimeMillis();
  }

  // Accessors
  /**
   * Sets the value of a simple (non-tabular) metric
   * @param value MetricValue which ontains metric data to be set
   */
  public void setValue(MetricValue value)
  {
    m_value = value;
  }

  /**
   * Sets the type of this metric
   * @param typeId the type of the metric
   */
  public void setTypeId(int typeId)
  {
    m_typeId = typeId;
  }

  /**
   * Gets the type of this metric
   * @return int representing the type of the metric
   */
  public int getTypeId()
  {
    return m_typeId;
  }

  /**
   * Sets the time the this metric was computed
   * @param ms time when metric value was computed, in milliseconds
   */
  public void setComputeTime(long ms)
  {
    m_computeTime = ms;
  }

  /**
   * Gets the compute time for this metric
   * @return time when metric was computed (in milliseconds)
   */
  public long getComputeTime()
  {
    return m_computeTime;
  }

  /**
   * Gets the compute date (time in ms converted to a Date) for this metric
   * @return time when metric value was computed, as a Date object
   */
  public Date getComputeDate()
  {
    // A stored Date takes precedence; otherwise a new Date is built on each call, so it follows
    // later setComputeTime calls.
    if (m_computeDate != null) { return m_computeDate; }
    return new Date(m_computeTime);
  }

  /**
   * Add a given ValueRow to the value rows for this metric (may be multiple
   * rows for tabular metrics)
   * @param valueRow the ValueRow to be added
   */
  public void addValueRow(ValueRow valueRow)
  {
    // If necessary, initialize the vector
    if (m_valueRows == null)
    {
      // Created only when the first row is added, so getValueRows returns null rather than an
      // empty Vector for a result with no rows.
      m_valueRows = new Vector();
    }
    // Point back to this result
    valueRow.setResult(this);
    // Add the row to the vector
    m_valueRows.addElement(valueRow);
  }// end of addValueRow(ValueRow)

  /**
   * Add a value row for this metric
   * @param nColumns number of columns in this row of this tabular metric
   * @return a ValueRow object created
   */
  public ValueRow addValueRow(int nColumns)
  {
    // The row starts with nColumns null slots, e.g. 3 gives [null, null, null], so columns are
    // filled by index with setValue rather than appended.
    ValueRow valueRow = new ValueRow(nColumns);
    addValueRow(valueRow);
    return valueRow;
  }// end of addValueRow(int)

  /**
   * Add a Row to this metric. A row is a set of MetricValue objects, one for
   * each column for this metric
   */
  public ValueRow addValueRow()
  {
    ValueRow valueRow = new ValueRow();
    addValueRow(valueRow);
    return valueRow;
  }// end of addValueRow()

  public MetricValue getValue()
  {
    // A tabular result without a simple value reports its first column of the first row and caches
    // it in m_value; from then on equals takes the simple-value branch. An empty first row throws
    // NoSuchElementException, and an unset first slot yields null.
    if ((m_value == null) && (m_valueRows != null))
    {
      m_value = (MetricValue)((ValueRow)m_valueRows.firstElement()).getValues().firstElement();
    }
    return m_value;
  }// end of getValue()

  /**
   * Gets the value rows for a tabular metric
   * @return Vector containing ValueRow objects configuring metric value(s)
   */
  public Vector getValueRows()
  {
    return m_valueRows;
  }

  public boolean equals(Object o)
  {
    boolean equals = false;
    if (!(o instanceof MetricResult))
    {

      equals = false;
    }
    else
    {

      MetricResult rslt = (MetricResult)o;

      // First if the m_value != null and the comparable object's value
      // != null, then compare the values

      if (m_value != null)
      {

        MetricValue val2 = rslt.getValue();
        if (val2 != null)
        {
          MetricValue val1 = getValue();
          equals = val1.equals(val2);
        }
        else
        {
          equals = false;
        }
      }
      else
      {
        // Compare the vector of ValueRow

        Vector vec1 = getValueRows();

        // Handling for null object

        if (vec1 == null)
        {
          Vector vec2 = rslt.getValueRows();
          equals = (vec2 == null);
        }
        else
        {

          Vector vec2 = rslt.getValueRows();
          if (vec2 == null)
          {
            equals = false;
          }
          else
          {
            // Process the vector

            int size1 = vec1.size();
            if (size1 != vec2.size())
            {
              equals = false;
            }
            else
            {
              equals = true;
              for (int j = 0; j < size1; j++)
              {
                Object o1 = vec1.elementAt(j);
                if (o1 == null)
                {
                  if (vec2.elementAt(j) != null)
                  {
                    equals = false;
                    break;
                  }
                }
                else if (!(o1.equals(vec2.elementAt(j))))
                {
                  equals = false;
                  break;
                }
              }
            } // end of the if (size1 == vec2.size())
          } // end of the if (vec2 == null)
        } // end of the if (vec1 == null)
      } // end of the if (m_value = null)
    }
    return equals;
  }

  /***************************************************************************
   * Sets a result pointer for each row in this result
   */
  public void setRsltPointers()
  {
    // Points every row back at this result, including rows put into the Vector without
    // addValueRow; does nothing when there are no rows.
    int size = m_valueRows == null ? 0 : m_valueRows.size();
    for (int i = 0; i < size; i++)
      ((ValueRow)m_valueRows.elementAt(i)).setResult(this);
  }

  /**
   * US locale fixes '.' as the decimal separator; at most two fraction digits and no grouping,
   * e.g. 1234.567 formats as "1234.57".
   */
  static
  {
    NumberFormat nf = NumberFormat.getInstance(Locale.US);
    if (nf != null)
    {
      m_df = (DecimalFormat)nf;
      m_df.setMaximumFractionDigits(2);
      m_df.setGroupingUsed(false);
    }
  }
}// end of MetricResult
