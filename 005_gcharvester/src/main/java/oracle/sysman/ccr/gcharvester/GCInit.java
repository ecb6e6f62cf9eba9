/*
 * Works out where the Configuration Manager (CCR) home lives for the Grid Control harvester,
 * checks that it is installed and configured there, and prepares the upload engine. init is the
 * entry point: it validates ORACLE_HOME, picks a CCR home from system properties or the file
 * system, creates upload subdirectories, reloads configuration and the scheduler, and loads the
 * authentication key. Finding the home may run the emocmutl utility to learn the host name, which
 * selects a host-specific config directory. main is a small command-line driver that either prints
 * a result subdirectory or runs init followed by an upload.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.UploadCmd;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.log4j.Category;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * <p>
 * This class performs the initialization of the properties and objects needed
 * by the CCR Grid Control harvester.
 * </p>
 */
public class GCInit 
{
    static Class  gcInitClass;

    /**
     * The logger is named after this class's fully qualified name; the Class object is resolved
     * once through loadClass and cached in gcInitClass.
     */
    static private final Category sLog = Category.getInstance((gcInitClass == null ? (gcInitClass = loadClass("oracle.sysman.ccr.gcharvester.GCInit")) : gcInitClass).getName());

    private static final String CCR_HOSTS_SUBDIR = "hosts";
    private static final String CCR_HOME = "ccr";

    private static final String BAT_FILETYPE = ".bat";
    private static final String SH_FILETYPE =  "";

    // External Utility subdir
    private static final String LIB_DIR            = "lib";
    private static final String EMOCMUTL           = "emocmutl";
    private static final String EMCCR_JAR          = "emCCR.jar";
    private static final String CONFIG_DIR         = "config";
    private static final String CONFIG_DEFAULT_DIR = "default";
    private static final String STATE_DIR          = "state";
    private static final String STATE_DIAGNOSTIC_DIR = "diagnostic";
    private static final String LOG_DIR            =  "log";

    private static final String OCM_NOT_INSTALLED = "Oracle Configuration Manager is not installed within the OMS home ({0}).";
    private static final String OCM_NOT_CONFIGURED = "Oracle Configuration Manager is not configured within the ORACLE_HOME ({0}).";
    private static final String OCM_OLD_VERSION = "The installed version of Oracle Configuration Manager in the ORACLE_HOME ({0}) is prior to 10.3.1. The Grid Control Configuration harvesting requires at a minimum, 10.3.1.";

    /**
     * <p>
     * Initialize the CCR upload engine properties and objects
     * </p>
     * @throws HarvesterException  if initialization fails
     */
    public static void init() throws HarvesterException
    {
      try
      {

        //
        // Set the "mode" for OracleHome resolution
        //
        UplinkPath.setGCMode();

        //
        // The ORACLE_HOME system property is required.
        //
        String oracleHome = System.getProperty("ORACLE_HOME");
        if (oracleHome == null || oracleHome.equals(""))
        {
          String msg = "ORACLE_HOME system property is null.";
          sLog.error(msg);
          throw new HarvesterException(msg);
        }

        //
        // Use the given CCR home unless it is missing or OCM is not
        // configured there.
        //
        String ccrHome = System.getProperty("CCR_CONFIG_HOME");
        // A supplied CCR_CONFIG_HOME is kept only if isOCMConfigured returns null for it; an empty
        // value or any returned message makes the code fall back to a derived home.
        if (ccrHome == null || ccrHome.equals("") || isOCMConfigured(oracleHome, ccrHome) != null )
        {
          //
          // Otherwise derive the CCR home from the ORACLE_HOME
          //
          ccrHome = getCCRHome(oracleHome);
          String omsg;
          // The derived home must pass the same checks, or init stops with the message describing
          // the first check that failed.
          if (null != (omsg = isOCMConfigured(oracleHome, ccrHome)))
          {
              sLog.error(omsg);
              throw new HarvesterException(omsg);
          }
          // The property is only written when the home was derived, so a valid supplied value is
          // never overwritten.
          System.setProperty("CCR_CONFIG_HOME", ccrHome);
        }

        //
        // Create the external subdirs
        createDirs();

        //
        // Initialize the uplink configuration
        //
        UplinkHomeConfig.reload();

        //
        // Reload the scheduler and set the Collector in disconnected mode
        //
        Scheduler.reload();
        // Disconnected mode is set after the scheduler reload and before the key is loaded.
        Collector.setDisconnected();

        //
        // Load the authentication key.
        //
        try
        {
            SecurityMgr.getInstance().setAuthenticationKey(AuthenticationKey.instantiate());
        }
        catch (AuthenticationFailure auther)
        {
            sLog.error("Unable to load the AuthenticationKey", auther);
            throw new HarvesterException("Unable to load the AuthenticationKey", auther);
        }


        if (sLog.isDebugEnabled())
        {
          sLog.debug("ORACLE_HOME: " + System.getProperty("ORACLE_HOME"));
          sLog.debug("CCR_CONFIG_HOME = " + System.getProperty("CCR_CONFIG_HOME"));
          sLog.debug("Collector.isDisconnected(): " + Collector.isDisconnected());
          sLog.debug("Scheduler.isStopped(): " + Scheduler.isStopped());
        }
      }
      catch (Throwable t)
      {
        // Callers only ever see HarvesterException: its own instances are rethrown unchanged, and
        // any other Throwable, including runtime errors, is logged and wrapped.
        if (t instanceof HarvesterException)
            throw (HarvesterException)t;
        else
        {
            sLog.error("Unexpected error", t);
            throw new HarvesterException("Unexpected error in GCInit.init", t);
        }
      }
    }

    /**
     * Get the CCR home from the ORACLE_HOME.
     */
    private static String getCCRHome(final String oracleHome) throws HarvesterException
    {
        //
        // Prefer ORACLE_CONFIG_HOME when it is set
        //
        final String ORACLE_CONFIG_HOME = System.getProperty("ORACLE_CONFIG_HOME");
        // Precedence example: with ORACLE_CONFIG_HOME set, the result is that value joined with
        // ccr, and no host-name lookup or emocmutl run takes place.
        if (ORACLE_CONFIG_HOME != null && ! ORACLE_CONFIG_HOME.equals(""))
            return FileSpec.catfile(new String[]{ORACLE_CONFIG_HOME, CCR_HOME});

        //
        // Otherwise use the host specific config root, falling back to ORACLE_HOME/ccr
        //
        String ret = getHostInstanceConfigRoot(oracleHome);

        // No host-specific directory was found, so ORACLE_HOME joined with ccr is used.
        if (null == ret)
            ret = FileSpec.catfile(new String[]{oracleHome, CCR_HOME});
        return ret;
    }
    /**
     * <p>
     * Verify that output directories exist.
     * </p>
     */
    private static void createDirs() throws HarvesterException
    {
        //
        // Create the external upload subdirs 0 through 10
        //
        final String ccrUploadDir = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, "external"});

        // The loop bound gives eleven subdirectories named 0 through 10 under the external upload
        // directory of the root state dir.
        for (int i = 0; i < 11; ++i)
        {
            String subdir = FileSpec.catfile(new String[]{ccrUploadDir, i + "" });
            createDir(subdir);
        }
    }

    /**
     * <p>
     * Create a directory, checking for success.
     * </p>
     */
    private static void createDir(String dir) throws HarvesterException
    {
        boolean bOK;
        File d = new File(dir);
        // File.mkdir creates only the last path component, so the parent upload directory must
        // already exist or the call fails and an exception is thrown.
        if (d.exists())
            bOK = true;
        else
            bOK = d.mkdir();

        if (! bOK)
        {
            String msg = "Could not create the directory " + dir;
            sLog.error(msg);
            throw new HarvesterException(msg);
        }
    }

    private static String getHostInstanceConfigRoot(final String oracleHome) throws HarvesterException
    {
        String tmpdir = FileSpec.catfile(new String[]{oracleHome, CCR_HOME, CCR_HOSTS_SUBDIR});
        File d = new File(tmpdir);
        // The hostname utility is only run when ORACLE_HOME/ccr/hosts exists as a directory;
        // otherwise null tells getCCRHome to fall back.
        if ( ! d.exists() || ! d.isDirectory())
            return null;

        String hostname = getHostname(oracleHome);
        String configRoot =  FileSpec.catfile(new String[]{tmpdir, hostname});
        d = new File(configRoot);
        // Both the hosts directory and the per-host subdirectory must be directories, or null is
        // returned.
        if ( ! d.exists() || ! d.isDirectory())
            return null;
        return configRoot;
    }

    private static String getHostname(final String oracleHome) throws HarvesterException
    {
        BufferedReader reader = null;
        StringBuffer line = new StringBuffer();
        int rc = -1;
        try
        {
            String emocmutlPath = getUtilityCmd(oracleHome);
            final Process emocmutlProc = Runtime.getRuntime().exec(new String[]{emocmutlPath, "get_hostname"});
            // The process is awaited before its output is read, and any nonzero exit code becomes
            // a HarvesterException instead of a parsed host name.
            rc = emocmutlProc.waitFor();
            if (rc != 0)
            {
                final String msg = "Unexpected error in command " + emocmutlPath + " get_hostname, return value " + rc;
                sLog.error(msg);
                throw new HarvesterException(msg);
            }

            String rv = "";
            reader = new BufferedReader(new InputStreamReader(emocmutlProc.getInputStream()));
            // readLine drops line terminators, so multi-line output is joined with nothing in
            // between before being cleaned.
            while ((rv = reader.readLine()) != null)
            {
                line.append(rv);
            }

            return stripTrimHostname(line.toString());

        }
        catch (FileNotFoundException e)
        {
            sLog.error("Unexpected error", e);
            throw new HarvesterException("Unexpected error in getting hostname", e);
        }
        catch (IOException e)
        {
            sLog.error("Unexpected error", e);
            throw new HarvesterException("Unexpected error in getting hostname", e);
        }
        catch (InterruptedException e)
        {
            sLog.error("Unexpected error", e);
            throw new HarvesterException("Unexpected error in getting hostname", e);
        }
        finally
        {
            // The reader is closed on every path, and a failure while closing is ignored so it
            // cannot hide the original exception.
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException io)
            {
                ;
            }
        }
    }

    private static String getUtilityCmd(final String oracleHome) throws FileNotFoundException
    {
        //
        // Windows uses the .bat script, other platforms run the script directly
        String filetype;
        final String osname = System.getProperty("os.name");
        // The script name depends on the platform: on Windows the .bat suffix is appended,
        // elsewhere SH_FILETYPE is.
        if (osname.startsWith("Windows"))
            filetype = BAT_FILETYPE;
        else
            filetype = SH_FILETYPE;

        String emocmutlPath =
             FileSpec.catfile(new String[]{oracleHome, CCR_HOME, LIB_DIR, EMOCMUTL}) + filetype;

        // A missing script is reported as FileNotFoundException, which getHostname turns into a
        // HarvesterException.
        if (! new File(emocmutlPath).exists())
        {
            throw new FileNotFoundException(emocmutlPath);
        }

        return emocmutlPath;
    }

    private static String stripTrimHostname(final String string) throws HarvesterException
    {
        String hostname = null;
        try
        {
            // The first run of lowercase letters, digits, hyphens and dots is taken, which drops
            // surrounding whitespace; for example "  node1.example\n" yields "node1.example".
            RE re = new RE("([0-9a-z\\-\\.]+)");
            if (re.match(string))
            {
                hostname = re.getParen(0);
            }

            // When nothing matches, the result is null rather than an empty string.
            if (hostname != null && hostname.length() == 0)
            {
                hostname = null;
            }

            return hostname;
        }
        catch (RESyntaxException e)
        {
            sLog.error("Unexpected error", e);
            throw new HarvesterException("Exception in stripping whitespaces from " + string, e);
        }
    }

    /**
     * Returns null when the homes pass every check, and otherwise a message for the first check
     * that fails. The library jar is looked up under oracleHome, while the config, state, log and
     * upload directories are looked up under ccrHome.
     */
    private static String isOCMConfigured(final String oracleHome, final String ccrHome)
    {
        String emcCCRJarPath = FileSpec.catfile(new String[]{oracleHome, CCR_HOME, LIB_DIR, EMCCR_JAR});
        File emcCCRJar = new File(emcCCRJarPath);
        File configPath = new File(FileSpec.catfile(new String[]{ccrHome, CONFIG_DIR}));
        File configDefaultPath = new File(FileSpec.catfile(new String[]{ccrHome, CONFIG_DIR, CONFIG_DEFAULT_DIR}));
        File statePath = new File(FileSpec.catfile(new String[]{ccrHome, STATE_DIR}));
        File stateDiagnosticPath = new File(FileSpec.catfile(new String[]{ccrHome, STATE_DIR, STATE_DIAGNOSTIC_DIR}));
        File logPath = new File(FileSpec.catfile(new String[]{ccrHome, LOG_DIR}));
        File externalOutPath = new File(FileSpec.catfile(new String[]{ccrHome, UplinkPath.STATE_UPLOAD_PATH, "external"}));

        // The checks run in a fixed order, so a missing jar is reported as not installed even if
        // the directories are also missing.
        if (! emcCCRJar.exists())
            return MessageFormat.format(OCM_NOT_INSTALLED, new String[]{oracleHome});
        if (!(configPath.isDirectory() && configDefaultPath.isDirectory() &&statePath.isDirectory() &&
              stateDiagnosticPath.isDirectory() && logPath.isDirectory()))
            return MessageFormat.format(OCM_NOT_CONFIGURED, new String[]{oracleHome});
        // The external upload directory is checked last; when it is missing, the setup is reported
        // as too old rather than unconfigured.
        if (! externalOutPath.isDirectory())
            return MessageFormat.format(OCM_OLD_VERSION, new String[]{oracleHome});

        return null;
    }


    /**
     * args[0] chooses the action: "subdir" prints the object base subdirectory for args[1], while
     * "upload" runs init and then an upload request. Any other value does nothing.
     */
    public static void main(String[] args) throws Exception
    {
        String cmd = args[0];
        if (cmd.equals("subdir"))
            System.out.println("subdir: " + CollectionResultList.getObjectBaseSubDir(args[1]));
        else if (cmd.equals("upload"))
        {
            init();
            (new UploadCmd()).processRequest();
        }
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so that it can be called from a
     * static initializer without a checked exception.
     */
    static Class loadClass(String c) 
    {
        try
        {
            return Class.forName(c);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
