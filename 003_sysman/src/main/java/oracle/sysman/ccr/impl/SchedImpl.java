package oracle.sysman.ccr.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The <code>SchedImpl</code> class implements the scheduling service
 * methods.
 * <p>
 * The scheduling settings are read from and written to the
 * <code>emCCR</code> command line utility: the auto upload state and the
 * collection interval are retrieved with <code>_get</code>, the state is
 * changed with <code>_hold</code> / <code>_resume</code> and the collection
 * interval is set with <code>_set</code>, using a
 * <code>collection_interval=KEY=value;KEY=value;...</code> argument.
 */
public class SchedImpl
   implements SchedFrequency
{
   /**
    * Message texts for the errors thrown here come from this bundle.
    */
   private static MessageBundle s_bundle
      = MessageBundle.getInstance("oracle.sysman.ccr.impl.Impl");

   /**
    * These keys serve both as names in m_prop and as the KEY part of the KEY=value pairs that the
    * utility reads and writes.
    */
   private static final String FREQ = "FREQ";
   private static final String BYDAY = "BYDAY";
   private static final String BYMONTHDAY = "BYMONTHDAY";
   private static final String BYHOUR = "BYHOUR";
   private static final String BYMINUTE = "BYMINUTE";
   private static final String STATE = "STATE";

   /**
    * Command line utility name for the CCR scheduling information.
    */
   private static final String NMZCTL = "emCCR";

   private static final String _GET = "_get";
   private static final String _SET = "_set";
   private static final String COLLECTION_INTERVAL = "collection_interval";
   private static final String HOLD = "hold";
   private static final String _HOLD = "_hold";
   private static final String _RESUME = "_resume";
   private static final String WINDOWS = "Windows";
   private static final String BAT_EXT = ".bat";

   /**
    * The name-value pair property object.
    */
   private Properties m_prop;

   /**
    * Dirty flag indicating whether the schedule has been modified.
    */
   private boolean m_dirty;

   /**
    * The file location for the scheduling command line utility.
    */
   private String m_nmzctl;

   /** 
    * Constructor.
    * <p>
    * Builds this class instance by retrieving the current scheduling
    * information.
    *
    * @exception   CommandException
    *                 if an exception occurred during the invocation
    */
   public SchedImpl()
      throws CommandException
   {
      m_prop = new Properties();
      m_dirty = false;
      m_nmzctl = "";

      // The utility path has to be set before loadSchedProperties, which runs that utility.
      createControlUtilPath();
      loadSchedProperties();
   }

   /**
    * Create the full path to the control utilities
    */
   private void createControlUtilPath()
   {
      // If ORACLE_HOME is unset, m_nmzctl stays empty, so the existence check below fails and
      // throws.
      String emhome = System.getProperty("ORACLE_HOME");
      if (emhome != null)
      {
         emhome = emhome.trim();
         m_nmzctl = FileSpec.catfile
            (new String[]{emhome, UplinkPath.BIN_PATH, NMZCTL});
      }

      // if OS is windows, then append '.bat'
      String os = System.getProperty("os.name");
      // On Windows an empty path turns into ".bat", which also fails the existence check.
      if (os.startsWith(WINDOWS))
      {
         m_nmzctl = m_nmzctl + BAT_EXT;
      }

      File file = new File(m_nmzctl);
      if (!file.exists())
      {
         // This is a RuntimeException, not the CommandException that the constructor declares.
         throw new RuntimeException
            (s_bundle.getMessage
               (ImplMsgID.BIN_MISSING_ERR, false, new String[]{file.getPath()}));
      }
   }

   /**
    * Loads the auto upload state and the collection interval from the
    * command line utility.
    *
    * @exception   CommandException
    *                 if an exception occurred during the command invocation
    */
   private void loadSchedProperties()
      throws CommandException
   {
      InputStream in[] = new InputStream[2];
      Properties tmpProp = new Properties();
      StringBuffer msg = new StringBuffer();

      // Read the auto upload state
      int ret = runProcess(new String[]{m_nmzctl, _GET, STATE},
                           tmpProp, msg);

      // STATE is "hold" (in any case) only when off. Any other value, or no STATE line at all,
      // counts as on.
      if (ret == 0)
      {
         if (HOLD.equalsIgnoreCase(tmpProp.getProperty(STATE)))
         {
            // off is sent as 'hold'
            m_prop.setProperty(STATE, String.valueOf(false));
         }
         else
         {
            // anything else is considered 'on'
            m_prop.setProperty(STATE, String.valueOf(true));
         }
      }

      // The interval is read only if the state was read. Both calls share tmpProp and msg.
      if (ret == 0)
      {
         // Read the uplink scheduling information from the command line 
         // utility
         ret = runProcess(new String[]{m_nmzctl, _GET, COLLECTION_INTERVAL},
                          tmpProp, msg);
         if (ret == 0)
         {
            parseCollectionInterval((String)tmpProp.get(COLLECTION_INTERVAL));
         }
      }

      // Either failure ends up here, with the utility's stderr lines as the message.
      if (ret != 0)
      {
         throw new CommandException(msg.toString());
      }
   }

   /**
    * Returns whether automatic upload is on.
    * <p>
    * @return     whether automatic upload is on (true or false)
    */
   public boolean getAutoUpload()
   {
      // STATE is always set once the constructor returns. Boolean.valueOf(null) would give false.
      return (Boolean.valueOf(m_prop.getProperty(STATE)).booleanValue());
   }

   /**
    * Marks the schedule dirty only when the flag differs from the loaded or last set value.
    */
   public void setAutoUpload(boolean flag)
   {
      // set completion criteria for dirty checking
      setProperty(STATE, String.valueOf(flag));
   }

   /**
    * Returns the scheduling frequency.
    *
    * @return     the scheduling frequency, an index into FREQUENCIES
    */
   public int getFrequency()
   {
      // Integer.parseInt throws NumberFormatException if FREQ was never loaded or set.
      return Integer.parseInt(m_prop.getProperty(FREQ));
   }

   /**
    * Sets the scheduling frequency.
    *
    * @param      newFreq
    *                the scheduling frequency
    */
   public void setFrequency(int newFreq)
   {
      setProperty(FREQ, Integer.toString(newFreq));
   }

   /**
    * Returns the day of week for the weekly scheduling.
    *
    * @return     day of week for weekly scheduling
    */
   public String getWeekDay()
   {
      return m_prop.getProperty(BYDAY, null);
   }

   /**
    * Sets the day of week value for weekly scheduling.
    *
    * @param      weekDay The day of week.
    */
   public void setWeekDay(String weekDay)
   {
      // set completion criteria for dirty checking
      setProperty(BYDAY, weekDay);
   }

   /**
    * Returns the day of month for the monthly scheduling.
    *
    * @return     day of month for the monthly scheduling
    */
   public String getMonthDay()
   {
      return m_prop.getProperty(BYMONTHDAY, null);
   }

   /**
    * Sets the day of month value for monthly scheduling.
    *
    * @param      monthDay The day of month.
    */
   public void setMonthDay(String monthDay)
   {
      // set completion criteria for dirty checking
      setProperty(BYMONTHDAY, monthDay);
   }

   /**
    * Returns the hour-value on which the CCR will first be scheduled to
    * upload.
    *
    * @return     hour value for the initial schedule (0-23)
    */
   public int getHour()
   {
      return Integer.parseInt(m_prop.getProperty(BYHOUR));
   }

   /**
    * Sets the hour value for the first time scheduling.
    *
    * @param      newHH    The hour-value
    */
   public void setHour(int newHH)
   {
      // set completion criteria for dirty checking
      setProperty(BYHOUR, Integer.toString(newHH));
   }

   /**
    * Returns the minute-value on which the CCR will first be scheduled
    * to upload.
    *
    * @return     minute value for the initial schedule (0-59)
    */
   public int getMinute()
   {
      return Integer.parseInt(m_prop.getProperty(BYMINUTE));
   }

   /**
    * Sets the minute value for the first time scheduling.
    *
    * @param      newMI    The minute-value
    */
   public void setMinute(int newMI)
   {
      // set completion criteria for dirty checking
      setProperty(BYMINUTE, Integer.toString(newMI));
   }

   /**
    * Trims newValue and marks dirty only on a real change, so " Mon" after "Mon" changes nothing.
    * A null newValue throws NullPointerException.
    */
   private void setProperty(String propertyName, String newValue)
   {
      newValue = newValue.trim();
      
      String value = m_prop.getProperty(propertyName);
      if (value == null || !value.equals(newValue))
      {
         m_prop.setProperty(propertyName, newValue);
         m_dirty = true;
      }
   }

   /**
    * Applies the scheduling settings to the CCR collection configuration.
    *
    * @exception   CommandException
    *                If an exception occurred during the command
    *                invocation
    */
   public void applyChanges()
      throws CommandException
   {
      // Nothing is run unless a setter changed a value since construction.
      if (m_dirty)
      {
         boolean isOn = getAutoUpload();
         StringBuffer msg = new StringBuffer();

         // When auto upload is off, only _hold runs. Schedule changes are not sent until it is
         // turned on.
         String cmd = _HOLD;
         if (isOn)
         {
            cmd = _RESUME;
         }

         // set the auto upload state
         int ret = runProcess(new String[]{m_nmzctl, cmd}, null, msg);
         if (ret == 0 && isOn)
         {
            // set the uplink scheduling information to the command line 
            // utility
            ret = setCollectionInterval(msg);
         }
         if (ret != 0)
         {
            String stat = s_bundle.getMessage(ImplMsgID.UPDATE_ERR, false)
               + "\n" + msg;
            throw new CommandException(stat);
         }
      }
   }

   /**
    * Handles the upload scheduling to the command line utility.
    *
    * @param      msg      output error message
    */
   private int setCollectionInterval(StringBuffer msg)
   {
      // create the arg for the command line utility
      StringBuffer arg = new StringBuffer();

      // get the uplink schedule value
      int freq = getFrequency();

      // start with the collection_interval key
      arg.append(COLLECTION_INTERVAL);
      arg.append('=');

      // append the frequency value
      arg.append(FREQ);
      arg.append('=');
      // freq must be a valid index into FREQUENCIES. Otherwise this throws
      // ArrayIndexOutOfBoundsException.
      arg.append(FREQUENCIES[freq]);
      arg.append(';');

      // append the time value
      arg.append(BYHOUR);
      arg.append('=');
      arg.append(getHour());
      arg.append(';');
      arg.append(BYMINUTE);
      arg.append('=');      
      arg.append(getMinute());
      arg.append(';');

      // weekly frequency
      if (freq == 1)
      {
         // append the weekday value
         arg.append(BYDAY);
         arg.append('=');            

         // take first 3 letters, cuz the command line utility requires
         // day names like Mon, Tue, Wed ... and not Monday, Tuesday, Wednes..
         arg.append(getWeekDay().substring(0, 3));
         arg.append(';');
      }

      // monthly frequency
      if (freq == 2)
      {
         // append the month day
         arg.append(BYMONTHDAY);
         arg.append('=');
         arg.append(getMonthDay());
         arg.append(';');
      }

      // run the command line utility
      return runProcess(new String[]{m_nmzctl, _SET, arg.toString()}, 
                        null, msg);
   }

   /**
    * Writes the result of running the command line utility to the object
    * property list.
    */
   private void parseCollectionInterval(String interval)
   {
      // parse into tokens and set the props
      StringTokenizer tokens = new StringTokenizer(interval, ";");
      // Each ';' token must hold KEY=value. A token with no '=' throws NoSuchElementException at
      // the value read. For example, "BYHOUR=2;BYMINUTE=30" stores BYHOUR "2" and BYMINUTE "30".
      while (tokens.hasMoreTokens())
      {
         String token = tokens.nextToken();
         StringTokenizer stoken = new StringTokenizer(token, "=");
         String key = stoken.nextToken();
         // Only the text up to a second '=' is kept as the value.
         String value = stoken.nextToken();
         if (key.equalsIgnoreCase(FREQ))
         {
            // freq value need to be converted from string value to int
            int freq = 0;
            // A name with no match leaves freq equal to FREQUENCIES.length, one past the last
            // index.
            for (freq = 0; freq < FREQUENCIES.length; ++freq)
            {
               if (value.equalsIgnoreCase(FREQUENCIES[freq]))
                  break;
            }
            // The entry is stored under the key exactly as the utility returned it. getFrequency
            // finds it only if that key is "FREQ".
            m_prop.setProperty(key, Integer.toString(freq));
         }
         else
         {
            // Values are trimmed, keys are not.
            m_prop.setProperty(key, value.trim());
         }
      }
   }

   /**
    * Runs the process.
    *
    * @param      cmdArr   a String[] containing the command array
    * @param      prop     a Properties object that will be loaded with
    *                      <code>stdout</code>
    * @param      msg      a StringBuffer that will get filled with
    *                      <code>stderr</code> if exist
    * @return     an int containing the exit code of the command
    */
   private static int runProcess(String[] cmdArr, Properties prop,
                          StringBuffer msg)
   {
      int exitCode = 0;
      Process process = null;

      try
      {
         process = Runtime.getRuntime().exec(cmdArr);
         InputStream stdout = process.getInputStream();
         InputStream stderr = process.getErrorStream();

         // Output is read only after the process has exited.
         exitCode = process.waitFor();

         // stdout is read only on success and stderr only on failure. The other stream is ignored.
         if (exitCode == 0)
         {
            // got the stdout

            if (prop != null)
            {
               // Fill in the Properties object
               try
               {
                  // stdout is parsed in Properties format, so each line is taken as a name=value
                  // pair. A read error is ignored and leaves prop with what was read so far.
                  prop.load(stdout);
               }
               catch (IOException ioe) { }
            }
         }
         else
         {
            // error occured
            if (msg != null)
            {
               BufferedReader bufReader =
                  new BufferedReader(new InputStreamReader(stderr));

               // Fill in the message buffer.
               String line = null;
               try
               {
                  while ((line = bufReader.readLine()) != null)
                  {
                     // Append a NEWLINE to the line read from
                     // stderr, for pretty printing.
                     msg.append(line).append('\n');
                  }
               }
               catch (IOException ioe) { }
               // Close return stream from the process.
               bufReader.close();
            }
         }
      }
      catch (Throwable thr)
      {
         // Any failure to start or wait for the process becomes a RuntimeException. Callers that
         // catch only CommandException do not see it.
         throw new RuntimeException
            (s_bundle.getMessage(ImplMsgID.PROCESS_ERR, false)
                + '\n' + thr.getMessage());
      }
      finally
      {
         if (process != null)
         {
            try
            {
               process.getOutputStream().close();
               process.getInputStream().close();
               process.getErrorStream().close();
            }
            catch (IOException ioe) { }
            process.destroy();
         }
      }

      return (exitCode);
   }
}
