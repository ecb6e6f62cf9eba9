package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

import org.xml.sax.Attributes;

/**
 * Used within a MetricResult to store a single logical row. This is used to
 * return all of the columns for one row of a tabular metric.
 */

public class ValueRow implements Serializable
{
  /**
   * Keep unchanged while the serialized fields stay compatible; a different value makes earlier
   * serialized rows unreadable.
   */
  private static final long serialVersionUID = 4840650007219673076L;

  /***************************************************************************
   * tag
   */
  static final String TAGNAME = "ValueRow";

  /***************************************************************************
   * list of MetricValue objects configuring the data for this row of a tabular
   * metric
   */
  private Vector m_values = null;

  /***************************************************************************
   * The result which owns this row
   */
  private MetricResult m_result = null;

  // Constructor
  public ValueRow()
  {
    m_values = new Vector();
  }

  /***************************************************************************
   * Called just before parsing begins
   * @param atts XML attributes
   */
  public void init(Attributes atts)
  {}

  /** Constructor with an initial capacity and size */
  public ValueRow(int initialCapacity)
  {
    m_values = new Vector(initialCapacity);
    // Size equals capacity and every slot is null, so addValue goes after them: ValueRow(3)
    // followed by addValue(v) puts v at index 3, not 0.
    m_values.setSize(initialCapacity);
  }

  /**
   * Sets this result pointer for this row
   * @param result Result object
   */
  public void setResult(MetricResult result)
  {
    m_result = result;
  }

  /**
   * Add a column value to this row, appending to existing ones
   * @param mValue the MetricValue object to store
   */
  public void addValue(MetricValue mValue)
  {
    m_values.addElement(mValue);
  }

  /***************************************************************************
   * Set an empty metric value at the specified index. If necessary, the vector
   * is correctly resized to accommodate. Spacer elements may be filled in with
   * null.
   */
  public void setValue(int index)
  {
    // Grows to index + 1 with null gaps: a row of size 2 given index 5 becomes size 6, with
    // indexes 2 to 4 null. A negative index throws ArrayIndexOutOfBoundsException.
    if (index >= m_values.size())
    {
      m_values.setSize(index + 1);
    }
    m_values.setElementAt(new MetricValue(), index);
  }

  /**
   * Set the metric value at the specified index. If necessary, the vector is
   * correctly resized to accommodate the new value. Spacer elements may be
   * filled in with null.
   * @param index the row index where this metric value is to be set
   * @param value the value of the metric to set
   */
  public void setValue(int index, String value)
  {
    if (index >= m_values.size())
    {
      m_values.setSize(index + 1);
    }
    m_values.setElementAt(new MetricValue(value), index);
  }

  /**
   * Sets the metric value at the specified index. If necessary, the vector is
   * correctly resized to accommodate the new value.
   * @param index index where value is to be set
   * @param value value of the metric
   */
  public void setValue(int index, float value)
  {
    if (index >= m_values.size())
    {
      m_values.setSize(index + 1);
    }
    m_values.setElementAt(new MetricValue(value), index);
  }

  /**
   * Set the nested rows for a metric at the specified index
   * @param index index of the metric
   * @param values Vector of Vectors of MetricValues
   */
  public void setValue(int index, Vector values)
  {
    if (index >= m_values.size())
    {
      m_values.setSize(index + 1);
    }
    m_values.setElementAt(new MetricValue(values), index);
  }

  /***************************************************************************
   * Set the given metric value at the specified index. If necessary, the
   * vector is correctly resized to accommodate. Spacer elements may be filled
   * in with null.
   */
  public void setValue(int index, MetricValue value)
  {
    if (index >= m_values.size())
    {
      m_values.setSize(index + 1);
    }
    // A null value leaves an empty slot, which getValue and getRowString treat as absent.
    m_values.setElementAt(value, index);
  }

  /**
   * Get the Vector of MetricValues for this object
   * @return Vector of MetricValue objects representing the values of this
   *         metric
   */
  public Vector getValues()
  {
    // Returns the live Vector, so changes made through it change this row.
    return m_values;
  }

  /***************************************************************************
   * Get the MetricValue at the specified index
   * @param index index of the value in the row
   * @return metric value at the given index
   */
  public MetricValue getMValue(int index)
  {
    MetricValue mValue = null;
    int size = m_values.size();
    // An out-of-range index gives null instead of throwing.
    if ((index >= 0) && (index < size))
    {
      mValue = (MetricValue)m_values.elementAt(index);
    }
    return mValue;
  }

  /***************************************************************************
   * Get the MetricValue at the specified index, as a String
   * @param index index of the value in the row
   * @return metric value at the given index, as a String
   */
  public String getValue(int index)
  {
    String value = null;
    MetricValue mValue = getMValue(index);
    if (mValue != null)
    {
      value = mValue.getContents();
    }
    return value;
  }

  /**
   * Returns this row as a string; each value is separated by a | symbol.
   * @return this row as a String
   */
  public String getRowString()
  {
    // Null slots and null contents are skipped without empty fields, e.g. [a, null, b] gives
    // "a|b"; returns null, not "", when nothing has content.
    StringBuffer rowStringBuf = null;
    for (int i = 0; i < m_values.size(); i++)
    {
      String value = getValue(i);
      if (value != null)
      {
        if (rowStringBuf == null)
        {
          rowStringBuf = new StringBuffer(value);
        }
        else
        {
          rowStringBuf.append("|").append(value);
        }
      }
    }
    if (rowStringBuf == null) { return null; }
    return rowStringBuf.toString();
  }

  /**
   * Returns the numeric value at the given index.
   * @return numeric value at the given index.
   * @throws NumberFormatException if the ValueRow's value at this index is
   *           not a valid Float.
   */
  public float getNumValue(int index) throws NumberFormatException
  {
    // A missing value at the index gives NullPointerException from Float.valueOf, not
    // NumberFormatException.
    return Float.valueOf(getValue(index)).floatValue();
  }

  /**
   * Gets nested rows at the given index.
   * @return a vector of ValueRow objects at the given index.
   */
  public Vector getNestedValues(int index)
  {
    // Null when there is no value at the index.
    Vector nestedRows = null;
    MetricValue mValue = getMValue(index);
    if (mValue != null)
    {
      nestedRows = mValue.getNestedRows();
    }
    return nestedRows;
  }

  /***************************************************************************
   * Compares the values of this ValueRow with those of another one
   * @param obj The object which is to be compared with
   * @return true if the values of ValueRow are equal
   */
  public boolean equals(Object obj)
  {
    // Compares slot by slot, nulls included, and trailing null slots count toward size, so
    // ValueRow(2) with nothing set differs from new ValueRow().
    if (!(obj instanceof ValueRow)) { return false; }
    ValueRow vRow = (ValueRow)obj;
    int size = m_values.size();
    if (size != vRow.m_values.size()) { return false; }
    for (int i = 0; i < size; i++)
    {
      Object aValue = m_values.elementAt(i);
      if (aValue == null)
      {
        if (vRow.m_values.elementAt(i) != null) { return false; }
      }
      else
      {
        if (!(aValue.equals(vRow.m_values.elementAt(i)))) { return false; }
      }
    }
    return true;
  }

}// end of ValueRow
