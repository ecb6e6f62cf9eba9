// Stand-in for Grid Control's configuration-tracking SQL helpers: typed
// binds and typed results over a repository connection.
package oracle.sysman.eml.ecm.track;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sql.RAW;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Runs SQL with typed binds. Type codes, for binds and results alike:
 * 1 string, 2 number (an Integer), 4 timestamp, 5 RAW.
 */
public class TrackUtilities
{
  /**
   * Runs a statement once per bind row (DML), or a query with the first
   * bind row.
   *
   * @param conn a repository connection
   * @param sql the statement; named placeholders are bound by position
   * @param inTypes the bind types, or null without binds
   * @param bindRows Object[] rows of bind values, or null without binds
   * @param outTypes the result column types of a query
   * @param outSizes the result column sizes (unused)
   * @param isDml true to run a DML statement for every bind row
   * @return a query's rows as Object[], or null if it has none, or if the
   *         statement is DML
   * @exception SQLException if the statement fails
   */
  public static ArrayList executePreparedStatement(OracleConnection conn,
    String sql, int[] inTypes, ArrayList bindRows, int[] outTypes,
    int[] outSizes, boolean isDml) throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(sql);
    ResultSet rs = null;
    try
    {
      if (isDml)
      {
        for (int i = 0; i < bindRows.size(); i++)
        {
          bind(stmt, inTypes, (Object[])bindRows.get(i));
          stmt.executeUpdate();
        }
        return null;
      }
      if (bindRows != null && !bindRows.isEmpty())
        bind(stmt, inTypes, (Object[])bindRows.get(0));
      rs = stmt.executeQuery();
      ArrayList rows = new ArrayList();
      while (rs.next())
      {
        Object[] row = new Object[outTypes.length];
        for (int c = 0; c < outTypes.length; c++)
        {
          switch (outTypes[c])
          {
          case 2:
            int n = rs.getInt(c + 1);
            row[c] = rs.wasNull() ? null : new Integer(n);
            break;
          case 4:
            row[c] = rs.getTimestamp(c + 1);
            break;
          case 5:
            byte[] b = rs.getBytes(c + 1);
            row[c] = (b == null) ? null : new RAW(b);
            break;
          default:
            row[c] = rs.getString(c + 1);
          }
        }
        rows.add(row);
      }
      return rows.isEmpty() ? null : rows;
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }

  /**
   * Runs a PL/SQL block once with the given binds.
   *
   * @param conn a repository connection
   * @param plsql the block
   * @param types the bind types
   * @param binds the bind values
   * @param outCount the number of out values (the blocks run here have none)
   * @return null: the blocks return nothing
   * @exception SQLException if the block fails
   */
  public static Object executeCallableStatement(OracleConnection conn,
    String plsql, int[] types, Object[] binds, int outCount)
    throws SQLException
  {
    CallableStatement stmt = conn.prepareCall(plsql);
    try
    {
      bind(stmt, types, binds);
      stmt.execute();
      return null;
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  private static void bind(PreparedStatement stmt, int[] types, Object[] values)
    throws SQLException
  {
    for (int i = 0; i < values.length; i++)
    {
      Object v = values[i];
      switch (types[i])
      {
      case 2:
        if (v == null)
          stmt.setNull(i + 1, Types.NUMERIC);
        else
          stmt.setObject(i + 1, v);
        break;
      case 4:
        stmt.setTimestamp(i + 1, (Timestamp)v);
        break;
      case 5:
        stmt.setBytes(i + 1, (v == null) ? null : ((RAW)v).getBytes());
        break;
      default:
        stmt.setString(i + 1, (String)v);
      }
    }
  }
}
