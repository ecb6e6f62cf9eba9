// Stand-in for the Oracle JDBC driver's connection interface: the harvester
// reaches the Grid Control repository through it. gcrepository.Repository
// hands out one over an H2 database in Oracle mode.
package oracle.jdbc;

import java.sql.Connection;

/**
 * A repository connection. The harvester uses the members of
 * java.sql.Connection only.
 */
public interface OracleConnection extends Connection
{
}
