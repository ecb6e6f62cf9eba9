// Stand-in for the Oracle JDBC driver's callable statement interface: the
// PL/SQL blocks the harvester sends are carried out by gcrepository.Plsql.
package oracle.jdbc;

import java.sql.CallableStatement;

/**
 * A PL/SQL call. The harvester uses setString and execute only.
 */
public interface OracleCallableStatement extends CallableStatement
{
}
