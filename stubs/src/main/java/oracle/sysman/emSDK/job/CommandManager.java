// Stand-in for the Grid Control job system's command manager: what a job
// step gets from the job system. Here it only hands out the repository
// connection.
package oracle.sysman.emSDK.job;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The job system's services to a running job.
 */
public interface CommandManager
{
  /**
   * @return a connection to the Grid Control repository, an
   *         oracle.jdbc.OracleConnection
   * @exception SQLException if no connection can be had
   */
  Connection getConnection() throws SQLException;
}
