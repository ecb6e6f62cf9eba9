// Stand-in for the Oracle JDBC driver's RAW value: the GUIDs of the Grid
// Control repository (snapshot_guid and the like).
package oracle.sql;

import java.util.Arrays;

/**
 * A RAW column value. Two values are equal when their bytes are.
 */
public class RAW
{
  private byte[] m_bytes;

  /**
   * @param bytes the value's bytes
   */
  public RAW(byte[] bytes)
  {
    m_bytes = bytes;
  }

  /**
   * @return the value's bytes
   */
  public byte[] getBytes()
  {
    return m_bytes;
  }

  public boolean equals(Object other)
  {
    return (other instanceof RAW) && Arrays.equals(m_bytes, ((RAW)other).m_bytes);
  }

  public int hashCode()
  {
    return Arrays.hashCode(m_bytes);
  }
}
