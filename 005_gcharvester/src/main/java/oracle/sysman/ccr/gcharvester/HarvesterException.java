package oracle.sysman.ccr.gcharvester;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Represents a GCHarvester exception.  Allows chaining
 * of exceptions.
 */

public class HarvesterException extends Exception {

   /** Prefix used in logging messages */
   static final String HARVESTER_LOGGING_PREFIX = "GC OCM Harvester: ";


   /**
    * Constructor that accepts an exception message
    *
    * @param msg exception message
    */
   public HarvesterException(String msg) {
      super(msg);
   }


   /**
    * Constructor that accepts an exception message and a chained
    * exception.
    *
    * @param msg exception message
    * @param th  chained exception
    */
   public HarvesterException(String msg, Throwable th) {
      super(msg, th);
   }


   /**
    * Logs the specified message to the MGMT_LOG repository log.
    *
    * @param connection Connection to EM repository.
    * @param logMsg  Log message
    */
   public static void logToRepository(OracleConnection connection, String logMsg) {
      // Logs with a fixed module name and the error log level; the message is bound as the only
      // parameter.
      OracleCallableStatement csSql  = null;
      try {
         csSql  =
            (OracleCallableStatement)connection.prepareCall(
"BEGIN\n" +
"  MGMT_LOG.LOG_ERROR('GCHARVESTER', -200, ?,\n" +
"    v_log_level_in => MGMT_GLOBAL.G_ERROR);\n" +
"END;    \n");

         csSql.setString(1, logMsg);
         csSql.execute();
      }
      catch (Throwable th) {
         // ignore:  nothing we can do
      }
      finally {
         // Closes the call whether it succeeded or failed.
         JDBCUtil.close(csSql);
      
      }
   }

} // HarvesterException
