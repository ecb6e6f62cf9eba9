package oracle.sysman.ccr.gcharvester;

import java.sql.SQLException;
import java.util.HashMap;

import oracle.jdbc.OracleConnection;
import oracle.sysman.emSDK.job.CommandManager;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * This is the GC Harvester Job implementation.
 */
public class GCHarvesterImpl
{

  private static final Category s_log = Category.getInstance(HarvesterJobUtils.class.getName());

  /**
   * Harvester's main entry point.
   *
   * @param jobData the job data
   * @param commandManager the command manager interface
   *
   * @exception Exception if the collection fails
   */

  public void harvesterMain(HashMap jobData, CommandManager commandManager)
    throws Exception
  {
    OracleConnection repConn = null;
    try
    {
      // Get repository connection
      try
      {
        repConn = (OracleConnection) commandManager.getConnection();
        try
        {
          // A driver that rejects this is tolerated; collection continues with the connection's
          // current mode.
          repConn.setAutoCommit(false);
        }
        catch (Throwable internalThrowable)
        {
          // ignored
        }
      }
      catch (SQLException s)
      {
        String err = "Failed to get connection from repository: " + s.getMessage();
        s_log.error("GC OCM Harvester: " + err);
        throw new HarvesterException(err, s);
      }
      if (repConn == null)
      {
        String err = "Failed to get connection from repository";
        s_log.error("GC OCM Harvester: " + err);
        throw new HarvesterException(err);
      }

      // Perform collection
      HarvesterJobUtils.performOCMCollections(repConn);
    }
    catch (Throwable t)
    {
      // Logged to the repository before the finally block closes the connection.
      HarvesterException.logToRepository(repConn, t.getMessage());

      // Log unexpected exceptions, but don't log harvester exceptions as
      // they're already logged
      if (!(t instanceof HarvesterException))
      {
        s_log.error("GC OCM Harvester: " + "Caught non-harvester exception: "
          + t.getMessage(), t);
      }

      // Errors are wrapped because this method only declares Exception.
      if (t instanceof Exception)
      {
        throw (Exception)t;
      }
      else
      {
        throw (new Exception(t.getMessage(), t));
      }
    }
    finally
    {
      JDBCUtil.close(repConn);
    }
  }
}
