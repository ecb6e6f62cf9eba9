/*
 * Sends one message to the system log by running an external logger program with facility
 * "daemon", a level and the message text. The static initializer resolves the program path once,
 * under the ORACLE_HOME lib directory and with a .bat suffix on Windows, and clears it when no
 * such file exists. Class loading needs ORACLE_HOME set, since Collector.getOracleHome throws
 * otherwise.
 */
package oracle.sysman.ccr.collector;

import java.io.File;
import java.io.IOException;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Handles logging of messages through emlogger
 */
public class SystemConsole
{
   private static final String EMLOGGER     = "emlogger";
   private static final String BAT_EXT      = ".bat";

   /**
    * Null when the logger file was not found; logMessage then returns RET_LOGGER_UNKNOWN without
    * starting a process.
    */
   private static String s_loggerExecutable;

   // emlogger arguments
   private static final String FACILITY_QUAL = "-f";
   private static final String LEVEL_QUAL    = "-l";
   private static final String MESSAGE_QUAL  = "-m";

   public static String LEVEL_INFO    = "info";
   public static String LEVEL_WARNING = "warning";
   public static String LEVEL_ERROR   = "error";

   // Result codes from emlogger
   public static final int RET_IOERR           = -1;
   /**
    * Negative codes, RET_IOERR included, are set by logMessage itself; zero and positive codes
    * come back as the logger process's own result.
    */
   public static final int RET_INTERRUPTED     = -2;
   public static final int RET_LOGGER_UNKNOWN  = -3;
   public static final int RET_SUCCESS         =  0;
   public static final int RET_MISSING_ARG_VAL =  1;
   public static final int RET_UNKNOWN_ARG     =  2;
   public static final int RET_MISSING_MSG     =  3;

   static
   {
      String logger = EMLOGGER;
      if (System.getProperty("os.name").startsWith("Windows"))
      {
         logger = logger + BAT_EXT;
      }
      s_loggerExecutable = FileSpec.catfile(new String []
                                            { Collector.getOracleHome(),
                                            UplinkPath.LIB_PATH, logger });
      File f = new File(s_loggerExecutable);
      if (!f.exists())
         s_loggerExecutable = null;
   }

   /**
    * Log the specified message through emlogger at the given level
    */
   public static int logMessage(String level, String message)
   {
      int               retCode   = RET_SUCCESS;
      StringBuffer      output    = new StringBuffer();
      // Built before the null check, so the first element may be null, but the array is only used
      // when the executable is known.
      String            cmdArgs[] = { s_loggerExecutable,
                                      FACILITY_QUAL, "daemon",
                                      LEVEL_QUAL, level,
                                      MESSAGE_QUAL, message };

      if (s_loggerExecutable != null)
      {
         try
         {
            oracle.sysman.ccr.util.Process loggerProc = oracle.sysman.ccr.util.Process.exec(cmdArgs, null, null);

            // The buffer passed to waitFor is not read afterwards; only the returned code reaches
            // the caller.
            retCode = loggerProc.waitFor(output);
         }
         catch (IOException ioEx)
         {
            retCode = RET_IOERR;
         }
         catch (InterruptedException intEx)
         {
            retCode = RET_INTERRUPTED;
         }
      }
      else
         retCode = RET_LOGGER_UNKNOWN;

      return retCode;
   }
}
