package oracle.sysman.ccr.collector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.JCEInitializationException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.UplinkPath;

/**
   Main program driver for the collector

      Recognized system properties:
         ORACLE_HOME             home directory of Oracle product

         ORACLE_CONFIG_HOME      configuration home directory

         CCR_CONFIG_HOME         CCR configuration home directory

         FULL_PATH               full path setting

         PERL5LIB                Perl library path
*/

public class Collector
{
   /// Constant quantifier to set silent operation
   private static final String SILENT_QUALIFIER = "silent";

   /// Constant quantifier to connect to CCR
   private static final String CONNECT_QUALIFIER = "connect";

   /// Debugging logger
   private static Logger s_log = null;

   /// Constant for the message bundle to be used
   private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.Collector");

   /// Variable to store the failOnError property
   private static Boolean m_bFailOnError = null;

   // Status codes to be provided to exit()
   public static final int ERR_NO_ORACLE_HOME = 1;
   public static final int ERR_UNABLE_TO_TRACE = 2;
   public static final int ERR_COMMAND_PROCESSING = 3; // all errors are command errors
   public static final int UPDATES_AVAILABLE = 5;
   public static final int LICENSE_DECLINED = 12;

   private static final String ENV_PERL5LIB = "PERL5LIB";

   ///Variable to determine if OCM uplink should run in connected mode
   private static boolean OCM_DISCONNECTED_MODE = false;
   //reset to true if --on_target qualifier is passed on
   private static boolean OCM_GRID_AGENT_REMOTE_MODE = false;
   /**
    * Default target until an on_target qualifier supplies another value.
    */
   public static final String ON_TARGET_LOCAL = "local";
   private static String OCM_GRID_AGENT_ON_TARGET = ON_TARGET_LOCAL;
   
   private static final String ON_TARGET_QUALIFIER = "on_target";

   /**
    * Cached from system properties by the getters below; once non-null they are not read again.
    */
   static String m_strOracleHome = null;
   static String m_strConfigHome = null;
   static String m_strCCRConfigHome = null;

   //Hashmap that stores the command qualifiers passed in by the user
   static HashMap s_hashQualifiers = new HashMap();

   //Value of the FULL_PATH property
   static String m_strFullPath = null;

   // The number of milliseconds to wait for input on stdin
   static final int STDIN_READ_TIMEOUT = 2000;
   // True iff we successfully read the agent seed (and it is > 0 bytes)
   static boolean m_readAgentSeed = false;
   // Guards m_readAgentSeed, s_seedWaitOver and the seed they describe
   private static final Object s_seedLock = new Object();
   // True once the mainline has stopped waiting for the agent seed
   private static boolean s_seedWaitOver = false;

   //Class object used for obtaining the lock in static methods instead of 'SomeClass.class'
   static Class collectorClass;

   /**
    *	Entry point of the collector command line.
    *
    */
   public static void main(String[] args)
   {
      String[] remainingArgs;

      // Retrieve ORACLE_HOME
      getOracleHome();

      // Establish logging facility
      configLogging();

      // Read our agent seed information if there is any.
      readAgentSeed();
      // Any nonzero status skips command processing and becomes the exit code.
      int status = 0;
      // Qualifiers must be parsed before setDisconnected, silentMode and setGridAgentOnTarget,
      // which all read s_hashQualifiers; only the remaining arguments go to the dispatcher.
      remainingArgs = parseCommandQualifiers(args);
      // Decided after parsing so that a connect qualifier can override ccr.disconnected.
      setDisconnected();
      if(isDisconnected())
        OCMEndPoint.logConnectFailure();      
      // The silent qualifier suppresses only the console banner; the banner is still logged.
      if ( !silentMode() )
         System.out.println(s_bundle.getMessage(CollectorMsgID.BANNER, false));
      s_log.info(CollectorMsgID.BANNER);

      setGridAgentOnTarget();
      try
      {
         checkPERL5LIB(remainingArgs);
      }
      catch (CCRException e)
      {
         System.err.println(e.getMessage());
         if (s_log != null )
            s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] { e.getMessage() });
         status = ERR_COMMAND_PROCESSING;
      }
      try
      {
        if (status == 0)
        {
          // Read in the system configuration and store it for access by other classes.
          UplinkSystemConfigWriter.getInstance();

          // if the license agreement has not yet been completed, abort
          checkForSignedLicenseAgreement();


         // Collect the issued requests from the command line
         CommandDispatcher dispatcher = CommandDispatcher.getInstance();
         dispatcher.addCommand(remainingArgs);
         status = dispatcher.processRequests();
        }
      }
      catch (CCRException e)
      {
         logExceptionChainToStderr(e);
         // With the diagnostic qualifier the exit code is derived from the exception; otherwise
         // every CCRException exits with ERR_COMMAND_PROCESSING.
         if (qualifierSpecified("diagnostic"))
            status = DiagnosticCmd.getDiagExitCode(e);
         else
            status = ERR_COMMAND_PROCESSING;
      }
      catch (JCEInitializationException jcee)
      {
         System.err.println(jcee.getMessage());
         status = ERR_COMMAND_PROCESSING;
      }
      // Exit code is 0 on success, ERR_COMMAND_PROCESSING on a PERL5LIB, license or command
      // failure, otherwise the dispatcher's result.
      System.exit(status);
   }

   /** Check for signed license agreement from config time.
       Exception if no signed agreement is available unless
       running in grid agent mode (agreement is not needed
       for grid agent case). */
   private static void checkForSignedLicenseAgreement() throws CCRException
   {
     // Grid agent mode skips the license check entirely.
     if (UplinkPath.gridAgentMode())
       return;

     String signer = UplinkHomeConfig.getInstance().getProperty("ccr.agreement_signer");
     // A blank or whitespace-only signer counts as not signed.
     if ((signer != null) && (signer.trim().length() != 0))
       return;


     throw new CCRException("Unable to perform the requested operation.\nThe License Agreement has not been accepted.\nRe-run \"$ORACLE_HOME/ccr/bin/emCCR config\" and accept the license agreement.");
   }

   public static void configLogging()
   {
      // readAgentSeed and ReadAgentSeed use s_log without a null check, so this must run before
      // them.
      Logger.init(UplinkHomeConfig.getInstance().getProperties());
      s_log = Logger.getRootLogger();
   }

   private static void checkPERL5LIB(String[] cmds)
      throws CCRException
   {
      String perl5lib = System.getProperty(ENV_PERL5LIB);

      // A blank or whitespace-only PERL5LIB is treated like an unset one.
      if ((perl5lib == null) || perl5lib.trim().equals(""))
      {
         StringBuffer cmdText = new StringBuffer();
         for (int i=0; i<cmds.length; i++)
         {
            if (i != 0)
               cmdText.append(", ");
            cmdText.append(cmds[i]);
         }
         // Arguments {"discover", "collect", "upload"} join to "discover, collect, upload" and are
         // reported as "collect"; no arguments are also reported as "collect".
         if ((cmdText.length() == 0) ||
             cmdText.toString().equals("discover, collect, upload"))
            cmdText = new StringBuffer("collect");

         throw new CCRException(s_bundle.getMessage(CollectorMsgID.PERL5LIB_UNDEF,
                                                    false, new String[] { cmdText.toString() }));
      }
   }

   /**
    * Lazily reads the ORACLE_HOME property and throws RuntimeException when it is unset; main
    * calls this first, so a missing home stops the run before logging starts.
    */
   public static String getOracleHome()
   {
      if (m_strOracleHome == null)
      {
        // Synchronize on Collector.class to ensure only one thread
        // gets the ORACLE_HOME property
        if (collectorClass == null)
          collectorClass = classForName("oracle.sysman.ccr.collector.Collector");
        
        synchronized (collectorClass)
        {
          if (m_strOracleHome == null)
            m_strOracleHome = System.getProperty("ORACLE_HOME");
        }
      }

      // Couldn't set ORACLE_HOME, generate an internal error
      if (m_strOracleHome == null)
         throw new RuntimeException(s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));

      return m_strOracleHome;
   }

   /**
    * Returns an empty string when ORACLE_CONFIG_HOME is unset and never throws.
    */
   public static String getConfigHome()
   {
      if (m_strConfigHome == null)
      {
        // Synchronize on Collector.class to ensure only one thread
        // gets the ORACLE_CONFIG_HOME property
        if (collectorClass == null)
          collectorClass = classForName("oracle.sysman.ccr.collector.Collector");
        
        synchronized (collectorClass)
        {
          if (m_strConfigHome == null)
            m_strConfigHome = System.getProperty("ORACLE_CONFIG_HOME");
        }
      }

      /* Default to an empty string when ORACLE_CONFIG_HOME
         is not set */

      if (m_strConfigHome == null)
          m_strConfigHome = "";

      return m_strConfigHome;
   }


   /**
    * Throws RuntimeException when CCR_CONFIG_HOME is unset.
    */
   public static String getCCRConfigHome()
   {
      if (m_strCCRConfigHome == null)
      {
        // Synchronize on Collector.class to ensure only one thread
        // gets the CCR_CONFIG_HOME property
        if (collectorClass == null)
          collectorClass = classForName("oracle.sysman.ccr.collector.Collector");
        
        synchronized (collectorClass)
        {
          if (m_strCCRConfigHome == null)
            m_strCCRConfigHome = System.getProperty("CCR_CONFIG_HOME");
        }
      }

      // Couldn't set CCR_CONFIG_HOME, generate an internal error
      if (m_strCCRConfigHome == null)
         throw new RuntimeException(s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));

      return m_strCCRConfigHome;
   }

   /**
    * Returns an empty string when FULL_PATH is unset.
    */
   public static String getFullPath()
   {
     if (m_strFullPath == null)
     {
      // Synchronize on Collector.class to ensure only one thread
      // gets the FULL_PATH property
      if (collectorClass == null)
        collectorClass = classForName("oracle.sysman.ccr.collector.Collector");
      
      synchronized(collectorClass)
      { 
        if (m_strFullPath == null)
           m_strFullPath = System.getProperty("FULL_PATH");
      }
     }

     if (m_strFullPath == null)
       m_strFullPath = "";     // FULL_PATH may be unset

     return m_strFullPath;
   }

   public static void setDisconnected()
   {
     // Disconnected only when ccr.disconnected equals "true" in any case and no connect qualifier
     // was given; a missing property counts as "false".
     if(UplinkHomeConfig.getInstance().getProperty("ccr.disconnected", "false").equalsIgnoreCase("true") && !qualifierSpecified(CONNECT_QUALIFIER))
        OCM_DISCONNECTED_MODE = true;
     else
        OCM_DISCONNECTED_MODE = false;
   }

   public static boolean isDisconnected()
   {
     return OCM_DISCONNECTED_MODE;
   }

   private static void setGridAgentOnTarget()
   {     
     // An on_target qualifier switches to remote mode and replaces "local" with its value; nothing
     // here resets it.
     CommandQualifier qual = getQualifier(ON_TARGET_QUALIFIER);
     if(qual != null)
     {
        OCM_GRID_AGENT_ON_TARGET = qual.getQualifierValue();
        OCM_GRID_AGENT_REMOTE_MODE = true;
     }
   }


  public static String getGridAgentOnTarget()
  {
    return OCM_GRID_AGENT_ON_TARGET;
  }

  
  public static boolean isRemoteGridAgentMode()
  {
    return OCM_GRID_AGENT_REMOTE_MODE;
  }
  
   private static String[] parseCommandQualifiers(String args[])
   {
      // Qualifiers are stored by name, so a repeated qualifier keeps its last occurrence; other
      // arguments keep their relative order.
      Vector v = new Vector(args.length);
      for (int i = 0; i < args.length; i++)
      {
         if (CommandQualifier.isQualifier(args[i]))
         {
            CommandQualifier cmdQual = new CommandQualifier(args[i]);
            s_hashQualifiers.put(cmdQual.getQualifierName(), cmdQual);
         }
         else
            v.add(args[i]);
      }

      String remainingArgs[] = new String[v.size()];
      v.copyInto(remainingArgs);

      return remainingArgs;
   }

   public static void logExceptionChainToStderr(CCRException ex)
   {
      Throwable t = ex;

      // Prints each message in the cause chain, outermost first; the walk follows only
      // CCRException causes, so a cause of any other type is printed but its own cause is not.
      while (t != null)
      {
         System.err.println(t.getMessage());

         if (s_log != null)
            s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] { t.getMessage() });

         if (t instanceof CCRException)
            t = ((CCRException) t).getCause();
         else
            t = null;
      }
   }

   /** Retrieve (cache) the setting of the fail_on_error property
   *
   * @return  True iff we should behave as if any one data package's failing
   *          results in the failure of the entire operation.
   */
   public static boolean failOnError()
   {
      // Read once and cached; ccr.fail_on_error defaults to false when absent.
      if (m_bFailOnError == null)
      {
        // Synchronize on Collector.class to ensure only one thread
        // calls into the singleton UplinkHomeConfig so mamy times.
        if (collectorClass == null)
          collectorClass = classForName("oracle.sysman.ccr.collector.Collector");
        
        synchronized (collectorClass)
        {
          if (m_bFailOnError == null)
          {
            // Default is false.
            boolean bFailOnErr = UplinkHomeConfig.getInstance().getProperty(
                                       "ccr.fail_on_error", false);

            String sFailOnErr = "false";
            if (bFailOnErr)
              sFailOnErr = "true";
            m_bFailOnError = Boolean.valueOf(sFailOnErr);
          }
        }
      }

      return m_bFailOnError.booleanValue();
   }

   /**
    *	Verify that the given qualifier has been specified
    *
    *	@param	qual	The name of the qualifier to verify
    *	@return			true if it has been set, false otherwise
    */
   public static boolean qualifierSpecified(String qual)
   {
      return s_hashQualifiers.containsKey(qual);
   }

   // Returns the qualifier objects
   public static CommandQualifier getQualifier(String qualName)
   {
     return (CommandQualifier)s_hashQualifiers.get(qualName);
   }

   /**
    * True if the silent qualifier has been specified
    */
   public static boolean silentMode()
   {
      return qualifierSpecified(SILENT_QUALIFIER);
   }

   public static HashMap getQualifierMap()
   {
     // Shallow copy: callers cannot change the registered qualifiers, but the CommandQualifier
     // objects are shared.
     return (HashMap)s_hashQualifiers.clone();
   }

   /** Read in the agent seed, if any is provided at stdin, and
       set up AgentConfig appropriately.
    */
   private static void readAgentSeed()
   {
      // Don't bother with read agent seed in this case.
      if (!UplinkPath.gridAgentMode())
         return;

      // Cleared so that only a seed read during this call counts.
      Collector.m_readAgentSeed = false;
      s_seedWaitOver = false;
      int size = 0;
      try
      {
         // available() reports bytes readable without blocking; on IOException size stays 0 and
         // the fallback seed is used.
         size = System.in.available();
      }
      catch (IOException ioex)
      {
         // Ignore this
      }
      if (size > 0)
      {
        s_log.debug("Starting thread to read " + size + " bytes from stdin");
        // The read runs on its own thread so a blocked read cannot stall startup; main then always
        // sleeps the full STDIN_READ_TIMEOUT (2000 ms) before checking the flag.
        new Thread(new ReadAgentSeed()).start();
        // Wait briefly to see if we get our input.
        try
        {
          Thread.sleep(STDIN_READ_TIMEOUT);
        }
        catch (Exception ex) { }
      }

       synchronized (s_seedLock)
       {
       s_seedWaitOver = true;
       if (!Collector.m_readAgentSeed)
       {
	  Object unused = null;

	  // Need to provide a fallback method for seed.
          String seed = Hostname.getHostname();
          // A null hostname is replaced so the fallback seed is never built from null.
          if (seed == null)
            seed = "Property";
	  // The hostname is followed by its length times 1.5 as a double; "host" (4 chars) gives
	  // "host6.0" and "host1" (5 chars) gives "host17.5".
	  String agentSeed = (new String(seed + ((double)seed.length() * 1.5)));

	  s_log.debug("Setting agent seed");
	  AgentConfig.setAgentSeed(agentSeed);
       }
       }
   }

   static Class classForName(String c)
   {
     try
     {
       // Turns the checked ClassNotFoundException into an Error so that the getters need no throws
       // clause.
       return Class.forName(c);
     }
     catch (ClassNotFoundException e)
     {
       throw new NoClassDefFoundError(e.getMessage());
     }
   }

   /** Runnable object to read agent seed from stdin.
    * We start this separately, so that any issues
    * like a read blocking forever can't block
    * our mainline thread. */
   static class ReadAgentSeed implements Runnable
   {
     public ReadAgentSeed()
     {
     }

     /**
      * Reads only the first line of stdin.
      */
     public void run()
     {
       try
       {
         BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
         Collector.s_log.debug("Reading agent see from stdin");
         String line = br.readLine();
         if (line != null)
         {
           int pos = line.indexOf("=");
           // The seed is the text after the first '=', so "key=abc" gives "abc"; a line with no
           // '=' or nothing after it leaves m_readAgentSeed false.
           if ((pos != -1) && (line.length() > pos + 1))
           {
             synchronized (s_seedLock)
             {
               if (!s_seedWaitOver)
               {
                 // Flag that we have read the agent seed
                 Collector.m_readAgentSeed = true;
                 // Snag the agent seed information
                 String agentseed = line.substring(pos + 1);
                 AgentConfig.setAgentSeed(agentseed);
                 Collector.s_log.debug("Read agent seed");
               }
             }
           }
         }
       }
       catch (IOException ioex)
       {
         // Log the message
         Collector.s_log.debug("Error reading agent seed: " + ioex.getMessage());
       }
     }
   }
}
