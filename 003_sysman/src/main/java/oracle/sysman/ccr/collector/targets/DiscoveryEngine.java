/*
 * Runs the perl discovery scripts listed in discover.lst and joins their standard output into the
 * body of a targets.xml document. A single lazily built instance captures the child-process
 * environment once, in its constructor, and reuses that array for every script it runs. discover()
 * reads the list and runs each script in list order. A failing script either aborts the whole run
 * or is logged and skipped, depending on Collector.failOnError(). discover(File) wraps the joined
 * output in a Targets root element and writes it to a file, while main prints the bare fragment to
 * stdout.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/** This class generates data to describe the discovered target hierarchy the Uplink
 *  is running in. It collects the output and provides it in XML format as would be read
 *  from targets.xml.
 *
 */
public class DiscoveryEngine {
//============================================================================
  private static Class discoveryEngineClass;
  /**
   * The same lazily resolved class object later serves as the lock in getInstance, so both places
   * must resolve it the same way.
   */
  private static Logger s_log = Logger.getInstance(discoveryEngineClass == null ? (discoveryEngineClass = classForName("oracle.sysman.ccr.collector.targets.DiscoveryEngine")) : discoveryEngineClass);
  private static final String ENV_HOME                    = "HOME";
  /**
   * System property whose value is exported to the scripts as HOME.
   */
  private static final String JAVA_HOME_PROP              = "user.home";     // $HOME value
  /**
   * Each list line has three pipe-separated fields, and only the middle one, the script file name,
   * is used.
   */
  private static final String DISCOVERY_LST               = "discover.lst";  // list of scripts to perform
                                                                             // discovery of targets
  private static RE m_discoverLstPattern                  = null;
  /**
   * volatile makes the double-checked locking in getInstance sound: a thread that sees a non-null
   * value also sees a fully built instance.
   */
  private static volatile DiscoveryEngine m_instance               = null;

  /**
   * Most of these names serve twice in getEnvironmentVars: once as the system property key that is
   * read, and once as the variable name written as NAME=value.
   */
  private final String ENV_CCR_HOME                       = "CCR_HOME";
  private final String ENV_CCR_JAVA_HOME                  = "CCR_JAVA_HOME";
  private final String ENV_CCR_CONFIG_HOME                = "CCR_CONFIG_HOME";
  private final String ENV_CLUSTER_NAME                   = "CLUSTER_NAME";
  private final String ENV_CRS_HOME                       = "CRS_HOME";
  private final String ENV_EMAGENT_PERL_TRACE_DIR         = "EMAGENT_PERL_TRACE_DIR";
  private final String ENV_EMAGENT_PERL_TRACE_LEVEL       = "EMAGENT_PERL_TRACE_LEVEL";
  private final String ENV_EMDROOT                        = "EMDROOT";
  private final String ENV_LD_PRELOAD                     = "LD_PRELOAD";
  private final String ENV_LL_ORACLE_HOME                 = "LL_ORACLE_HOME";
  private final String ENV_ORACLE_CONFIG_HOME             = "ORACLE_CONFIG_HOME";
  private final String ENV_ORAINST_LOC                    = "ORAINST_LOC";
  private final String ENV_PERL5LIB                       = "PERL5LIB";
  private final String ENV_SYSTEMROOT                     = "SYSTEMROOT";
  private final String ENV_TNS_ADMIN                      = "TNS_ADMIN";
  private final String ENV_USER_ORACLE_HOME               = "USER_ORACLE_HOME";
  private final String ENV_AGENT_HOME                     = "AGENT_HOME";
  private final String ENV_AGENTPROXYHOME                 = "AGENTPROXYHOME";
  private final String ENV_JDBC_OCI_SWITCH                = "JDBC_OCI_SWITCH";
  private final String ENV_IAS_CFG_HOME                   = "IAS_CONFIG_HOME";
  private final String ENV_WL_HOME                        = "WL_HOME";
  private final String ENV_BEA_HOME                       = "BEA_HOME";
  private final String ENV_ORACLE_HOME                    = "ORACLE_HOME";
  private final String ENV_JAVA_HOME                      = "JAVA_HOME";

  /**
   * perlBin is read from the uplink home configuration as the directory holding the perl
   * executable; "perl" gets ".exe" added on Windows.
   */
  private final String PROP_PERLBIN                       = "perlBin";
  private final String PERL_EXE                           = "perl";
  private final String EXE_EXT                            = ".exe";

  /**
   * NAME=value strings built once in the constructor and passed to every script process, so system
   * properties changed later are not seen by the scripts.
   */
  private String[] m_envVarsArray = null;

//============================================================================
  static {
    try {
      // Reluctant groups split at the first and second pipe, and the third group takes the rest of
      // the line, extra pipes included. For example, "db|disc_db.pl|a|b" gives "db", "disc_db.pl",
      // "a|b". Lines with fewer than two pipes do not match.
      m_discoverLstPattern = new RE("^(.*?)\\|(.*?)\\|(.*?)$");
    } catch (RESyntaxException e) {
      // regexp is static so it had better be valid
      throw new RuntimeException("Invalid pattern\n" + e.getMessage());
    }
  }//static

//============================================================================
  /**
   * Returns a singleton instance of the discovery engine.
   */
  public static DiscoveryEngine getInstance() {
    // The unlocked first check skips synchronization once the instance exists.
    if (m_instance == null) {
      // take class lock and create singleton
      synchronized (discoveryEngineClass == null ? (discoveryEngineClass = classForName("oracle.sysman.ccr.collector.targets.DiscoveryEngine")) : discoveryEngineClass) {
        // The second check under the lock stops two threads that both passed the first check from
        // creating two instances.
        if (m_instance == null) {
          m_instance = new DiscoveryEngine();
        }//if
      }//sync
    }//if
    return m_instance;
  }//getInstance

//============================================================================
  // Can ONLY be created via getInstance
  private DiscoveryEngine() {
    // The environment is snapshotted here, so system properties must be set before the first
    // getInstance call.
    m_envVarsArray = getEnvironmentVars();
  }//DiscoveryEngine

//============================================================================
  /** Performs the discovery and dumps the output to System.out */
  public final static void main(String[] args) {
    DiscoveryEngine discoveryEngine = DiscoveryEngine.getInstance();
    // execute the discovery and print to content to stdout.
    try {
      // Unlike discover(File), this prints the fragment without the Targets root element.
      System.out.println(discoveryEngine.discover().toString());
    } catch ( DiscoveryCommandException e ) {
      // discover needs to print out what happened
      Throwable t = e;
      // Prints each message down the cause chain, but causes are followed only through
      // CCRException; any other throwable ends the walk after its own message.
      while (t != null) {
        System.err.println(t.getMessage());
        t = (t instanceof CCRException) ? ((CCRException)t).getCause() : null;
      }//while
    }//try
  }//main

//============================================================================
  /** Performs the discovery output generating the results to the specified file. */
  public void discover(File targetFile) throws DiscoveryCommandException {
    // Declared outside the try so the finally block can release the stream even when writing fails
    // partway.
    FileOutputStream fos = null;
    try {
      // generate the output for the discovered targets
      String discovered = discover().toString();
      // Discovery runs before the file is opened, so an exception from discover() leaves any
      // existing file untouched.
      fos = new FileOutputStream(targetFile);
      PrintWriter pw = new PrintWriter(fos);
      BufferedWriter sw = new BufferedWriter(pw);
      // Output the root targets tag
      sw.write("<Targets>\n");
      sw.write(discovered);

      // Output the closing targets tag
      sw.write("</Targets>\n");
      // Closing the outer writer flushes the buffered text down through the PrintWriter into the
      // file stream.
      sw.close();
    } catch (FileNotFoundException e) {
      // Raised when the target file cannot be created or opened for writing.
      throw new DiscoveryCommandException("Unable to create list of discovered targets",e);
    } catch (IOException e) {
      throw new DiscoveryCommandException("Unable to write the targets.xml file",e);
    } finally {
      if (fos != null) {
        try {
          // A second close after sw.close() is harmless, and errors raised while closing are
          // ignored.
          fos.close();
        } catch (IOException e) {
          // already closed or nothing more to release
        }
      }
    }
  }

//============================================================================
  /** Perform the discovery and return a XML string suitable for targets.xml */
  public StringBuffer discover() throws DiscoveryCommandException {
    // Script outputs are appended in the order the scripts appear in discover.lst, with no
    // separator between them.
    StringBuffer scriptOutput = new StringBuffer();
    Vector discoveryScripts = getDiscoveryScripts();
    for (int i = 0; i < discoveryScripts.size(); i++) {
      try {
        scriptOutput.append(discover((String)discoveryScripts.get(i)).toString());
      } catch (DiscoveryCommandException e) {
        // When failing on error, the first failure stops the remaining scripts and discards output
        // already collected. Otherwise the exception chain is logged and the loop moves on to the
        // next script.
        if (Collector.failOnError())
          throw e;
        else
          Collector.logExceptionChainToStderr(e);
      }
    }//foreach
    return scriptOutput;
  }//discover

//============================================================================
  private StringBuffer discover(String scriptName) throws DiscoveryCommandException {
    Config uplinkConfig = UplinkHomeConfig.getInstance();
    StringBuffer scriptOutput = new StringBuffer();
    // The script name from discover.lst is resolved under the Oracle home's discover directory.
    String scriptPath = FileSpec.catfile(new String[] {Collector.getOracleHome(), UplinkPath.DISCOVER_PATH, scriptName});
    // execute scriptPath, which will return the proper
    // XML data which we will end up appending into scriptOutput
    oracle.sysman.ccr.util.Process tp = null;  // tp = Target Process
    // os.name decides between "perl" and "perl.exe" for the interpreter name.
    String perl = PERL_EXE;
    if (System.getProperty("os.name").startsWith("Windows"))
      perl += EXE_EXT;
    // Invoke the perl script
    String[] cmdArr = { FileSpec.catfile(new String[] {uplinkConfig.getProperty(PROP_PERLBIN), perl}),
                        scriptPath,
                        FileSpec.catfile(new String[] {Collector.getOracleHome(), UplinkPath.LIVE_LINK_PATH}),
                        Hostname.getHostname()
                      };
    try {
      // The command line is assembled only when debug logging is on. It is the array elements
      // joined by spaces.
      if (s_log.isEnabledFor(Logger.DEBUG)) {
        int i;
        String cmd = "";
        s_log.debug("Executing discovery using cmd: ");
        for (i = 0; i < cmdArr.length; i++) {
            cmd += cmdArr[i] +" ";
        }
        s_log.debug("  " + cmd);
      }
      // The script gets four arguments: the perl path, the script path, the live-link directory
      // (the same path exported as CCR_HOME) and the hostname. It also gets the environment array
      // prepared by the constructor.
      tp = oracle.sysman.ccr.util.Process.exec(cmdArr, m_envVarsArray, null);
      // The buffer filled while waiting is both the returned XML and, on failure, the text placed
      // in the error message.
      int retCode = tp.waitFor(scriptOutput);
      // Any nonzero exit code counts as failure, whatever the script printed.
      if (retCode != 0) {
        throw new DiscoveryCommandException("Unable to perform discovery using " +scriptName + " Terminated with "+scriptOutput.toString());
      }
      return scriptOutput;
    } catch (InterruptedException e) {
      // Interruption and I/O errors are both wrapped so that callers handle only
      // DiscoveryCommandException.
      throw new DiscoveryCommandException("Error in performing discovery using " + scriptName, e);
    } catch (IOException ioe) {
      throw new DiscoveryCommandException("Error in performing discovery using " + scriptName, ioe); 
    }
  }//discover

//============================================================================
  private Vector getDiscoveryScripts() {
    Vector scriptPaths = new Vector();
    BufferedReader discFile = null;

    // The list file is located at <oracle home>/<discover path>/discover.lst.
    File fileObj = new File(FileSpec.catfile(new String []{Collector.getOracleHome(),UplinkPath.DISCOVER_PATH,DISCOVERY_LST}));
    try {
      FileReader rdFile = new FileReader(fileObj);
      discFile =  new BufferedReader(rdFile);
      while (true) {
        String line = discFile.readLine();
        if (line == null)
          break;
        // Text from the first '#' onward is dropped, and a line starting with '#' becomes empty.
        // For example, "a|b.pl|c  # note" trims to "a|b.pl|c".
        int commentPos = line.indexOf("#");
        if (commentPos > 0)
          line = line.substring(0,commentPos);
        else if (commentPos == 0)
          line = "";
        line = line.trim();
        if (line.length() != 0) {
          // Lines that do not match the three-field pattern are skipped without any message.
          if (m_discoverLstPattern.match(line)) {
            String prodname = m_discoverLstPattern.getParen(1);
            String perlFile = m_discoverLstPattern.getParen(2);
            String supportedTargets = m_discoverLstPattern.getParen(3);
            scriptPaths.add(perlFile);
          }//if
        }//if
      }//while
      discFile.close();
    } catch ( FileNotFoundException e) {
      // no discovery list, return what was collected
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if ( discFile != null )
          discFile.close();
      } catch (IOException e) {
          e.printStackTrace();
      }
    }
    // A missing list file gives an empty vector, so discover() yields an empty fragment. After a
    // read error, the scripts collected up to that point are still returned.
    return scriptPaths;
  }//getDiscoveryScripts

//============================================================================
  private String[] getEnvironmentVars() {
    Vector envVars = new Vector();
    String[] envVarArray;
    String envVarValue = null;

    // Up to the CRS_HOME check, a property that is present is exported even if its value is empty.
    if ((envVarValue = System.getProperty(ENV_LD_PRELOAD)) != null) {
      envVars.add(ENV_LD_PRELOAD+"="+envVarValue);
    }//if
    envVarValue = null;
    if ((envVarValue = System.getProperty(ENV_TNS_ADMIN)) != null) {
      envVars.add(ENV_TNS_ADMIN+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_IAS_CFG_HOME)) != null) {
      envVars.add(ENV_IAS_CFG_HOME+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_WL_HOME)) != null) {
      envVars.add(ENV_WL_HOME+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_BEA_HOME)) != null) {
      envVars.add(ENV_BEA_HOME+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_USER_ORACLE_HOME)) != null) {
      envVars.add(ENV_USER_ORACLE_HOME+"="+envVarValue);
    }//if

    // PERL5LIB is added whether or not the property is set, unlike the conditional entries around
    // it.
    envVars.add(ENV_PERL5LIB+"="+getPerl5LibPath());

    // perl trace directory below the agent state log path
    envVars.add(ENV_EMAGENT_PERL_TRACE_DIR+"="+FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH}));

    // CCR_JAVA_HOME
    if ((envVarValue = System.getProperty(ENV_CCR_JAVA_HOME)) != null) {
      envVars.add(ENV_CCR_JAVA_HOME+"="+envVarValue);
    }//if

    // CCR_CONFIG_HOME
    if ((envVarValue = System.getProperty(ENV_CCR_CONFIG_HOME)) != null) {
      envVars.add(ENV_CCR_CONFIG_HOME+"="+envVarValue);
    }//if

    // ORACLE_CONFIG_HOME
    if ((envVarValue = System.getProperty(ENV_ORACLE_CONFIG_HOME)) != null) {
      envVars.add(ENV_ORACLE_CONFIG_HOME+"="+envVarValue);
    }//if
    // LL_ORACLE_HOME and CCR_HOME both derive from Collector.getOracleHome(); CCR_HOME adds the
    // live-link path.
    envVars.add(ENV_LL_ORACLE_HOME+"="+Collector.getOracleHome());
    // CCR_HOME is constructed from LL_ORACLE_HOME
    envVars.add(ENV_CCR_HOME+"="+FileSpec.catfile(new String[]{Collector.getOracleHome(),UplinkPath.LIVE_LINK_PATH}));

    // From here, CRS_HOME, CLUSTER_NAME, ORAINST_LOC and SYSTEMROOT are exported only when their
    // properties are non-empty.
    if ((envVarValue = System.getProperty(ENV_CRS_HOME)) != null &&
             envVarValue.length() > 0) {
      envVars.add(ENV_CRS_HOME+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_CLUSTER_NAME)) != null &&
             envVarValue.length() > 0) {
      envVars.add(ENV_CLUSTER_NAME+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_ORAINST_LOC)) != null &&
             envVarValue.length() > 0) {
      envVars.add(ENV_ORAINST_LOC+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_SYSTEMROOT)) != null &&
             envVarValue.length() > 0) {
      envVars.add(ENV_SYSTEMROOT+"="+envVarValue);
    }//if

    // $HOME
    if ((envVarValue = System.getProperty(JAVA_HOME_PROP)) != null) {
      // The JVM's user.home becomes HOME for the scripts.
      envVars.add(ENV_HOME+"="+envVarValue);
    }//if

    if ((envVarValue = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL)) != null) {
      envVars.add(ENV_EMAGENT_PERL_TRACE_LEVEL+"="+envVarValue);
    }//if

    // SHLIB_VAR, e.g. LD_LIBRARY_PATH
    if ((envVarValue = System.getProperty("SHLIB_VAR")) != null) {
      // The property value is added as is, so it must already be a full NAME=value pair such as
      // "LD_LIBRARY_PATH=/lib".
      envVars.add(envVarValue);
    }//if

    // AGENT_HOME
    envVarValue = UplinkPath.gridAgentMode()?"1":"0";
    // AGENT_HOME carries a flag: "1" in grid agent mode, "0" otherwise.
    envVars.add(ENV_AGENT_HOME+"="+envVarValue);
    if ((envVarValue = System.getProperty(ENV_AGENTPROXYHOME)) != null &&
             envVarValue.length() > 0) {
      envVars.add(ENV_AGENTPROXYHOME+"="+envVarValue);
    }//if
    if ((envVarValue = System.getProperty(ENV_JDBC_OCI_SWITCH)) != null &&
             envVarValue.length() > 0) {
      envVars.add(ENV_JDBC_OCI_SWITCH+"="+envVarValue);
    }//if

    // Only in grid agent mode are ORACLE_HOME and JAVA_HOME exported as well. JAVA_HOME takes the
    // CCR_JAVA_HOME property value.
    if (UplinkPath.gridAgentMode()) {
      envVars.add(ENV_ORACLE_HOME+"="+Collector.getOracleHome());
      if ((envVarValue = System.getProperty(ENV_CCR_JAVA_HOME)) != null) {
        envVars.add(ENV_JAVA_HOME+"="+envVarValue);
      }//if
    }

    // Copies the collected entries into the array form passed to process creation.
    envVarArray = new String[envVars.size()];
    envVars.copyInto(envVarArray);

    if (s_log.isEnabledFor(Logger.DEBUG)) {
      int i;
      s_log.debug("Discovery environment array is:");
      for (i = 0; i < envVarArray.length; i++) {
          s_log.debug("\t"+envVarArray[i]);
      }
    }

    return envVarArray;
  }//getEnvironmentVars

//============================================================================
  /** Returns the value for PERL5LIB environment variable */
  private String getPerl5LibPath() {
    // Returns null when the PERL5LIB system property is not set.
    String perl5LibEnvVar = System.getProperty(ENV_PERL5LIB);
    return perl5LibEnvVar;
  }//getPerl5LibPath

//============================================================================
  static Class classForName(String className) {
    // The checked ClassNotFoundException is turned into an unchecked error so this can be called
    // inside static field initializer expressions.
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}//class DiscoveryEngine
