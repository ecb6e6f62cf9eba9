// Stand-in for Grid Control's lookup of the support account kept in its
// repository (here the stand-in table mgmt_oms_metalink_creds, see
// gcrepository/schema.sql).
package oracle.sysman.eml.ecm.patch.repaccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Repository lookups of patch-related settings.
 */
public class TargetsSql
{
  /**
   * @param conn a repository connection
   * @return {user, password}; both null if no account is set
   * @exception SQLException if the lookup fails
   */
  public static String[] getMetalinkCredentials(Connection conn)
    throws SQLException
  {
    Statement stmt = conn.createStatement();
    ResultSet rs = null;
    try
    {
      rs = stmt.executeQuery("SELECT user_name, password FROM mgmt_oms_metalink_creds");
      if (!rs.next())
        return new String[] {null, null};
      return new String[] {rs.getString(1), rs.getString(2)};
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
