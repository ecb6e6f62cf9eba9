// Stand-in for the Oracle JDBC driver's prepared statement interface,
// over an H2 statement (see gcrepository.Repository).
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A prepared SQL statement with the driver's row prefetch.
 */
public interface OraclePreparedStatement extends PreparedStatement
{
  /**
   * Sets the number of rows fetched per round trip.
   *
   * @param rows the number of rows
   * @exception SQLException if the statement is closed
   */
  void setRowPrefetch(int rows) throws SQLException;
}
