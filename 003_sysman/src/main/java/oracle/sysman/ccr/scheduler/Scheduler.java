package oracle.sysman.ccr.scheduler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.collector.CollectorMsgID;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class Scheduler
{
   /**
    * Cached scheduler state; null means it has not been read yet. It is static and unsynchronized,
    * so concurrent first calls may each read the file.
    */
   private static String m_scheduledState = null;

   private static Logger sLog = Logger.getInstance(Scheduler.class);
   private static final String STATE_FILE_NAME = "sched.state";
   private static final String STATE_PROP_NAME = "sched_state";
   private static final String STATE_STOPPED = "STOPPED";


   /**
    * Static method of load the class based on string.
    *
    * @param className : String whose class to be returned.
    * @return <code>Class</code> based on string.
    */
   static Class loadClass(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Reloads the status of the scheduler.
    */
   public static void reload()
   {
      // Clears the cache so the state file is read again, picking up external changes.
      m_scheduledState = null;
      setScheduledStatus();
   }

      /**
       * Reads the status of the scheduler from file.
       */
      private static void setScheduledStatus()
      {
         FileInputStream fin = null;
         Properties p = new Properties();
         String stateFile = FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PATH, STATE_FILE_NAME });

         try
         {
            File f = new File(stateFile);
            // A missing state file is not an error: the properties stay empty and the state
            // defaults to STOPPED.
            if (f.exists())
            {
               fin = new FileInputStream(stateFile);
               p.load(fin);
            }
         }
         catch (FileNotFoundException fnfe)
         {
            // Can still happen if the file disappears after the exists check or cannot be opened.
            // The error is logged and the default state applies.
            sLog.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[]{fnfe.getMessage()});
         }
         catch (IOException ioe)
         {
           sLog.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[]{ioe.getMessage()});
         }
         finally {
            try
            {
               if (fin != null)
                  fin.close();
            }
            catch (IOException ioe) { }
         }

         // A missing file, a failed read or an absent key all yield STOPPED, so this method never
         // leaves the state null.
         m_scheduledState = p.getProperty(STATE_PROP_NAME, STATE_STOPPED);
      }



   /**
    * Check if the scheduler is stopped.
    *
    * @return true if the scheduler is stopped, false if it is scheduled.
    */
   public static boolean isStopped()
   {
      if (m_scheduledState == null)
         setScheduledStatus();

      // setScheduledStatus never leaves the state null, so equals cannot throw here.
      return m_scheduledState.equals(STATE_STOPPED);
   }

   /**
    * Gets the value of the scheduled status.
    *
    * @return Status value of the scheduler.
    */
   public static String getScheduledStatus()
   {
      if (m_scheduledState == null)
         setScheduledStatus();

      return m_scheduledState;
   }

}
