// Stand-in for the Oracle JDBC driver's result set interface, over an H2
// result set (see gcrepository.Repository).
package oracle.jdbc;

import java.sql.ResultSet;

/**
 * A query result. The harvester uses next and getString only.
 */
public interface OracleResultSet extends ResultSet
{
}
