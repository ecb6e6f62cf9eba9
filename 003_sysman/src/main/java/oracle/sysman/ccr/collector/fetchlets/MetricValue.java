package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

/**
 * The value of one column of a ValueRow: either text or a table of nested
 * rows. Values compare by content, so that a collection can be compared
 * with the one that was uploaded before it.
 */
public class MetricValue implements Serializable
{
  /**
   * Keep unchanged while the serialized fields stay compatible; a different value makes earlier
   * serialized values unreadable.
   */
  private static final long serialVersionUID = 1L;

  /** The value as text; null for an empty value or a nested table. */
  private String m_contents = null;

  /** The nested rows, for a column holding a table; null otherwise. */
  private Vector m_nestedRows = null;

  /** An empty value. */
  public MetricValue()
  {
  }

  public MetricValue(String contents)
  {
    m_contents = contents;
  }

  public MetricValue(float value)
  {
    m_contents = String.valueOf(value);
  }

  /**
   * @param nestedRows the rows of the table held by this value
   */
  public MetricValue(Vector nestedRows)
  {
    m_nestedRows = nestedRows;
  }

  /**
   * @return the value as text, or null
   */
  public String getContents()
  {
    return m_contents;
  }

  /**
   * @return the nested rows, or null when the value is not a table
   */
  public Vector getNestedRows()
  {
    return m_nestedRows;
  }

  /**
   * Two values are equal when their text and their nested rows are equal.
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof MetricValue)) { return false; }
    MetricValue mValue = (MetricValue)obj;
    return (m_contents == null ? mValue.m_contents == null : m_contents.equals(mValue.m_contents))
      && (m_nestedRows == null ? mValue.m_nestedRows == null : m_nestedRows.equals(mValue.m_nestedRows));
  }

  public int hashCode()
  {
    return m_contents == null ? 0 : m_contents.hashCode();
  }
}
