// Stand-in for Grid Control's proxy lookup in its repository (here the
// stand-in table mgmt_oms_proxy, see gcrepository/schema.sql).
package oracle.sysman.eml.admin.rep.proxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Repository lookups of the proxy settings.
 */
public class Util
{
  /**
   * @param conn a repository connection
   * @param protocol "http" or "https"
   * @return the proxy set for the protocol, or null if none is set
   * @exception SQLException if the lookup fails
   */
  public static Proxy fetchMetalinkProxy(Connection conn, String protocol)
    throws SQLException
  {
    PreparedStatement stmt = conn.prepareStatement(
      "SELECT host, port, proxy_user, proxy_passwd FROM mgmt_oms_proxy WHERE protocol = ?");
    ResultSet rs = null;
    try
    {
      stmt.setString(1, protocol);
      rs = stmt.executeQuery();
      if (!rs.next())
        return null;
      return new Proxy(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getString(4));
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
  }
}
