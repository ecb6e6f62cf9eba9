/*
 * Configures the local collector by running its configCCR script with a generated response file.
 * configCCR checks that the script exists and creates a temporary response file in the ccr bin
 * directory. It then reloads the uplink configuration and finds a working network endpoint: direct
 * first, then a proxy from the collector configuration, then a proxy from the EM repository. Next
 * it picks a registration principal from the collector configuration, then from the repository,
 * then an anonymous one, and writes the response file and runs the script. The endpoint is
 * disconnected and the response file removed in a finally block, so this cleanup runs when the
 * steps succeed and when they fail.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.install.AnonymousMailRegistrationPrincipal;
import oracle.sysman.ccr.collector.install.AnonymousRegistrationPrincipal;
import oracle.sysman.ccr.collector.install.ConfigResponse;
import oracle.sysman.ccr.collector.install.ConnectionException;
import oracle.sysman.ccr.collector.install.InvalidValueException;
import oracle.sysman.ccr.collector.install.MetaLinkEmailPrincipal;
import oracle.sysman.ccr.collector.install.NetworkConfiguration;
import oracle.sysman.ccr.collector.install.OCMRegistrationPrincipal;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.eml.admin.rep.proxy.Proxy;
import oracle.sysman.eml.admin.rep.proxy.Util;
import oracle.sysman.eml.ecm.patch.repaccess.TargetsSql;
import oracle.sysman.util.crypt.Crypt;

import org.apache.log4j.Category;

/**
 * Holds no instance state; every member is static, and the reloads it triggers act on process-wide
 * configuration, collector and scheduler singletons.
 */
public class GCConfigureCCR
{

  /**
   * Logger
   */
  private final static Category sLog = Category.getInstance(GCConfigureCCR.class.getName());

  private static final String CCR_HOME = "ccr";

  private static final String BIN_DIR = "bin";

  private static final String CONFIGCCR = "configCCR";

  /**
   * Suffix appended to the script name when os.name starts with "Windows".
   */
  private static final String BAT_FILETYPE = ".bat";

  /**
   * Empty suffix, so on other systems the script is the bare "configCCR".
   */
  private static final String SH_FILETYPE = "";

  private static final String OCM_FILE_PREFIX = "ocm";

  private static final String OCM_FILE_POSTFIX = ".rsp";

  private static final String HTTP = "http";

  private static final String HTTPS = "https";

  /**
   * Option placed between the script path and the response file path on the command line.
   */
  private static final String SETUP_OPTION = "-R";

  /**
   * Only an exit status of exactly zero counts as success; any other value fails the
   * configuration.
   */
  private static final int SUCCESS = 0;

  /**
   * Needs the ORACLE_HOME system property to locate the script; conn is used only for reading
   * proxy and credential data from the EM repository.
   */
  public static void configCCR(Connection conn)
    throws GCConfigureCCRException
  {
    String configCCRFile = getConfigCCRFile();

    // check if the file is present
    File file = new File(configCCRFile);
    // The existence check comes before the temporary response file is created, so a missing
    // install leaves no stray file behind.
    if (!file.exists())
    {
      throw new GCConfigureCCRException("File " + configCCRFile + " is not " +
        "present. Either CCR is not installed or it has not been configured.");
    }

    // Test connection
    EndPoint endPoint = null;
    // Created outside the try, so if creation throws, the finally block never runs, and there is
    // no file to delete.
    String ocmRespFile = getResponseFile();
    try
    {
      // Reload the uplink system configuration
      UplinkSystemConfig.reload();

      // initializing the ConfigResponse
      ConfigResponse.init();

      // Contains handles to ask for proxy and credential details.
      NetworkConfiguration
        netInstall = new NetworkConfiguration();

      // Checks for network connection
      endPoint = checkNetworkConnection(conn, netInstall);

      // Checks for Metalink credential
      OCMRegistrationPrincipal ocmp = createOCMPrincipal(conn, endPoint);

      // Creates a response file for configCCR call
      createResponseFile(netInstall, ocmp, ocmRespFile);

      // Call the configCCR cmd with appropriate parameters
      execConfigCCR(configCCRFile, ocmRespFile);
    }
    finally
    {
      // disconnect endPoint
      if (endPoint != null)
      {
        // endPoint is still null when checkNetworkConnection threw, so disconnect is only called
        // on an endpoint that was actually obtained.
        endPoint.disconnect();
      }

      // delete the response file
      deleteResponseFile(ocmRespFile);
    }
  }

  /**
   * Returns the first non-null endpoint in the order direct, collector proxy, repository proxy,
   * and otherwise throws. The proxy attempts overwrite netInstall's proxy settings, so the
   * settings of the attempt that succeeded are what configCCR later passes to createResponseFile.
   */
  private static EndPoint checkNetworkConnection(Connection conn, NetworkConfiguration netInstall)
    throws GCConfigureCCRException
  {
    EndPoint endPoint = null;
    try
    {
      // Directly connect
      if ( (endPoint = netInstall.testConnection()) != null)
      {
        return endPoint;
      }

      // Using proxy info from CCR
      if ( (endPoint = proxyFromCCR(netInstall)) != null)
      {
        return endPoint;
      }

      // Using proxy info from EM Rep
      if ( (endPoint = proxyFromEM(netInstall, conn)) != null)
      {
        return endPoint;
      }

      // Well direct connection and proxy info from EM repo have failed
      throw new GCConfigureCCRException("Unable to make a " +
        "direct connection and Connection failed with Metalink Proxy " +
        "information in EM Repo.");
    }
    catch (SSLPeerUnverifiedException ssle)
    {
      // SSLPeerUnverifiedException and UnknownHostException are both subclasses of IOException, so
      // their blocks must come before the IOException block; all three log and wrap the cause the
      // same way.
      sLog.error("Connection problem", ssle);
      throw new GCConfigureCCRException(ssle);
    }
    catch (UnknownHostException uhe)
    {
      sLog.error("Connection problem", uhe);
      throw new GCConfigureCCRException(uhe);
    }
    catch (IOException ioe)
    {
      sLog.error("Connection problem", ioe);
      throw new GCConfigureCCRException(ioe);
    }
  }

  /**
   * Never returns null, because the last fallback is an anonymous principal.
   */
  private static OCMRegistrationPrincipal createOCMPrincipal(Connection conn, EndPoint endPoint)
    throws GCConfigureCCRException
  {
    OCMRegistrationPrincipal ocmp = null;

    // User metalink credential from CCR
    ocmp = createOCMPrincipalFromCCR(endPoint);

    // The collector source passes no password, so it yields null only when the email address
    // property is absent; otherwise it yields an anonymous mail principal.
    if (ocmp == null)
    {
      // User metalink credential from EM Rep
      ocmp = createOCMPrincipalFromEM(endPoint, conn);

      if (ocmp == null)
      {
        // AnonymousRegistrationPrincipal
        ocmp = new AnonymousRegistrationPrincipal();
      }
    }

    return ocmp;
  }

  private static void createResponseFile(NetworkConfiguration netInstall,
    OCMRegistrationPrincipal ocmp,
    String ocmRespFile)
    throws GCConfigureCCRException
  {
    // creating the response file
    try
    {
      ConfigResponse.createResponseFile(ocmRespFile, netInstall, ocmp);

      if (sLog.isDebugEnabled())
      {
        sLog.debug("Response file " + ocmRespFile +
          " has been created.");
      }
    }
    catch (IOException ioe)
    {
      // Only the message is passed on; the IOException is not attached as the cause.
      throw new GCConfigureCCRException("Failed to create response file");
    }
  }

  /**
   * For example, with ORACLE_HOME set to /u01/oh on Linux, the parts /u01/oh, ccr, bin and
   * configCCR are joined; on Windows the last part becomes configCCR.bat.
   */
  private static String getConfigCCRFile()
  {
    String configCCRFile = "";
    String oracle_home = System.getProperty("ORACLE_HOME");
    String filetype = "";
    String osName = System.getProperty("os.name");

    // os.name values such as "Windows XP" match this prefix.
    if (osName.startsWith("Windows"))
    {
      filetype = BAT_FILETYPE;
    }
    else
    {
      filetype = SH_FILETYPE;
    }

    // File name will be of the form
    // <oracle_home>/ccr/bin/configCCR<filetype>
    configCCRFile = FileSpec.catfile(new String[]
      {
      oracle_home, CCR_HOME, BIN_DIR, CONFIGCCR + filetype
    });

    return configCCRFile;
  }

  /**
   * createTempFile creates an empty file named ocm, then a unique part, then .rsp inside ccr/bin.
   * It throws if that directory is missing or not writable. Only the generated name is kept and
   * joined again with ccr_bin.
   */
  private static String getResponseFile()
    throws GCConfigureCCRException
  {
    String ocmRespFile;
    String oracle_home = System.getProperty("ORACLE_HOME");
    String ccr_bin = FileSpec.catfile(new String[]
      {
      oracle_home, CCR_HOME, BIN_DIR
    });
    String fileName = "";

    // Creating a temporary file for tmp response file
    try
    {
      fileName = File.createTempFile(OCM_FILE_PREFIX,
        OCM_FILE_POSTFIX,
        new File(ccr_bin)).getName();
    }
    catch (IOException ie)
    {
      sLog.error("Problem in creating the tmp response file", ie);
      throw new GCConfigureCCRException(ie);
    }
    ocmRespFile = FileSpec.catfile(new String[]
      {
      ccr_bin, fileName
    });

    return ocmRespFile;
  }

  /**
   * Runs the script as "configCCR -R respFile" and waits for it to finish. After a zero exit it
   * reloads runtime state and checks that the collector is connected and the scheduler is running,
   * throwing otherwise.
   */
  private static void execConfigCCR(String configCCRFile,
    String ocmRespFile)
    throws GCConfigureCCRException
  {
    String[] cmdArray = new String[3];
    // null: the script inherits this process's environment
    String[] envp = null;

    cmdArray[0] = configCCRFile;
    cmdArray[1] = SETUP_OPTION;
    cmdArray[2] = ocmRespFile;

    // set ORACLE_CONFIG_HOME variable
    String ocmHome = System.getProperty("ORACLE_CONFIG_HOME");

    // The variable is only added when the property is set and non-empty.
    if (ocmHome != null && ocmHome.length() > 0)
    {
      // Copies the current environment and overrides ORACLE_CONFIG_HOME. Each HashMap entry's
      // toString gives "key=value", which is the form the envp array is filled with.
      java.util.Map env = new java.util.HashMap(System.getenv());
      env.put("ORACLE_CONFIG_HOME", ocmHome);
      envp = new String[env.size()];
      java.util.Iterator it = env.entrySet().iterator();
      for (int i = 0; it.hasNext(); i++)
        envp[i] = it.next().toString();
    }

    // calling the configCCR
    try
    {
      StringBuffer cmdMsg = new StringBuffer();
      oracle.sysman.ccr.util.Process proc =
        oracle.sysman.ccr.util.Process.exec(cmdArray,
        envp,
        null);

      // cmdMsg is filled by waitFor and logged at error level on failure, or at debug level on
      // success.
      int status = proc.waitFor(cmdMsg);

      if (status != SUCCESS)
      {
        sLog.error("configCCR cmd message: " + cmdMsg);
        throw new GCConfigureCCRException("configCCR command failed, return code is " + status);
      }

      if (sLog.isDebugEnabled())
      {
        sLog.debug("configCCR cmd message: " + cmdMsg);
      }

      //Reload CCR runtime data
      UplinkHomeConfig.reload();
      // These reloads run only after a zero exit status, so they pick up the configuration the
      // script has just written.
      oracle.sysman.ccr.scheduler.Scheduler.reload();
      // The collector is set to disconnected before the key is loaded, so the isDisconnected check
      // below reports the state after the new key is installed.
      Collector.setDisconnected();

      try
      {
        // A fresh authentication key is loaded from the new configuration; a failure aborts the
        // whole configuration.
        SecurityMgr.getInstance().setAuthenticationKey(AuthenticationKey.instantiate());
      }
      catch (AuthenticationFailure ax)
      {
        sLog.error("Unable to load the AuthenticationKey", ax);
        throw new GCConfigureCCRException(ax);
      }
      // if collector is still in disconnected mode -- error out!
      if (Collector.isDisconnected())
      {
        throw new GCConfigureCCRException("Collector still in disconnected mode, although command "
          + "configCCR -R <respFile> was successfull.");
      }

      // if scheduler is not running -- error out!
      if (oracle.sysman.ccr.scheduler.Scheduler.isStopped())
      {
        throw new GCConfigureCCRException("Scheduler is not running, although command "
          + "configCCR -R <respFile> was successfull.");

      }
    }
    catch (IOException ioe)
    {
      sLog.error("Problem in executing the configCCR command", ioe);
      throw new GCConfigureCCRException(ioe);
    }
    catch (InterruptedException ie)
    {
      sLog.error("Problem in executing the configCCR command", ie);
      throw new GCConfigureCCRException(ie);
    }
  }

  /**
   * Returns null when http.proxyHost is absent or empty. The password is decrypted only when a
   * non-empty seed and an encrypted password are both present; otherwise null is passed, and no
   * proxy credentials are set.
   */
  private static EndPoint proxyFromCCR(NetworkConfiguration netInstall)
  {
    if (sLog.isDebugEnabled())
    {
        sLog.debug("Inside proxyFromCCR");
    }
    Config uplinkSysConfig = UplinkSystemConfig.getInstance();
    String proxyHost = uplinkSysConfig.getProperty("http.proxyHost");
    String proxyPort = uplinkSysConfig.getProperty("http.proxyPort");
    String proxyUser = uplinkSysConfig.getProperty("http.proxyUser");
    String encryPasswd = uplinkSysConfig.getProperty("http.proxyPassword");
    String seedParam = uplinkSysConfig.getProperty("ccr.proxypswd.seed");
    String decryPasswd = null;

    // Decrypting the password
    if (seedParam != null && seedParam.length() > 0 && encryPasswd != null)
    {
      Crypt crypt = new Crypt();
      decryPasswd = crypt.decrypt(encryPasswd, seedParam);
    }
    return testProxyConnection(netInstall, proxyHost, proxyPort, proxyUser, decryPasswd);
  }

  /**
   * HTTPS proxy data is tried first, and HTTP data is tried only when the HTTPS attempt yields no
   * endpoint.
   */
  private static EndPoint proxyFromEM(NetworkConfiguration netInstall, Connection conn)
  {
    EndPoint endPoint = proxyFromEM(netInstall, conn, HTTPS);

    if (endPoint == null)
    {
      endPoint = proxyFromEM(netInstall, conn, HTTP);
    }

    return endPoint;
  }

  private static EndPoint proxyFromEM(NetworkConfiguration netInstall,
    Connection conn,
    String protocol)
  {
    if (sLog.isDebugEnabled())
    {
        sLog.debug("Inside proxyFromEM with protocol: " + protocol);
    }
    EndPoint endPoint = null;
    Proxy proxy = null;

    try
    {
      // A missing proxy record and an SQLException both return null, so checkNetworkConnection
      // moves on to its final error.
      proxy = Util.fetchMetalinkProxy(conn, protocol);
      if (proxy == null)
      {
        if (sLog.isDebugEnabled())
        {
            sLog.debug("Proxy info not available in the EM Repository for protocol " +
                protocol);
        }
        return endPoint;
      }
    }
    catch (SQLException sqle)
    {
      sLog.error("SQL error while querying the proxy info " +
        "from EM Repository", sqle);
      return endPoint;
    }

    // Test connection with the values from Proxy info in EM Rep
    return testProxyConnection(netInstall,
      proxy.getHost(),
      proxy.getPort() + "",
      proxy.getProxyUser(),
      proxy.getProxyPasswd());
  }

  /**
   * Returns null on an empty host and on any of the four caught errors, which are logged, not
   * rethrown. For example, a port of "80a" raises NumberFormatException, which makes the method
   * return null.
   */
  private static EndPoint testProxyConnection(NetworkConfiguration netInstall, String proxyHost,
    String proxyPort,
    String proxyUser,
    String proxyPasswd)
  {
    if (sLog.isDebugEnabled())
    {
        sLog.debug("Inside testProxyConnection with: host=" + proxyHost +
        ", port=" + proxyPort + ", user=" + proxyUser);
    }

    if (proxyHost == null || proxyHost.length() <= 0)
    {
      return null;
    }

    EndPoint endPoint = null;

    // reseting proxy info
    netInstall.resetProxyInformation();

    try
    {
      netInstall.setProxyHost(proxyHost);

      // The port is optional; when it is absent, whatever port resetProxyInformation leaves in
      // place is used.
      if (proxyPort != null && proxyPort.length() > 0)
      {
        netInstall.setProxyPort(Integer.parseInt(proxyPort));
      }

      // Credentials are set only when both the user and the password are non-null; a user alone is
      // ignored.
      if (proxyUser != null && proxyPasswd != null)
      {
        // getBytes encodes with the platform default charset.
        netInstall.setProxyCreds(proxyUser, proxyPasswd.getBytes());
      }

      // Test connection with the given proxy info
      endPoint = netInstall.testProxyConnection();
    }
    catch (ConnectionException ce)
    {
      sLog.error("Connection problem using proxy info from EM Repo", ce);
    }
    catch (UnknownHostException uhe)
    {
      sLog.error("Unexcepted Error while initializing NetworkConfiguration object", uhe);
    }
    catch (InvalidValueException ive)
    {
      sLog.error("Unexcepted Error while initializing NetworkConfiguration object", ive);
    }
    catch (NumberFormatException nfe)
    {
      sLog.error("Unexcepted Error while initializing NetworkConfiguration object", nfe);
    }

    return endPoint;
  }

  /**
   * The password is always null here, so the result is either null (no email property) or an
   * anonymous mail principal, never an authenticated one.
   */
  private static OCMRegistrationPrincipal createOCMPrincipalFromCCR(EndPoint endPoint)
  {
    if (sLog.isDebugEnabled())
    {
        sLog.debug("Inside createOCMPrincipalFromCCR");
    }
    Config uplinkSysConfig = UplinkSystemConfig.getInstance();
    String metalinkUser =
      uplinkSysConfig.getProperty("ccr.metalink_email.address");
    String metalinkPasswd = null;

    // Getting metalink credentials
    return createOCMPrincipal(endPoint, metalinkUser, metalinkPasswd);
  }

  /**
   * Returns null if the query throws. Index 0 of the returned array is used as the user and index
   * 1 as the password.
   */
  private static OCMRegistrationPrincipal createOCMPrincipalFromEM(EndPoint endPoint,
    Connection conn)
  {
    if (sLog.isDebugEnabled())
    {
        sLog.debug("Inside createOCMPrincipalFromEM");
    }
    String[] metalinkCredentials = null;

    try
    {
      metalinkCredentials = TargetsSql.getMetalinkCredentials(conn);
    }
    catch (SQLException sqle)
    {
      sLog.error("Error while getting the Metalink credential " +
        "from EM Repository", sqle);
      return null;
    }

    return createOCMPrincipal(endPoint,
      metalinkCredentials[0],
      metalinkCredentials[1]);
  }

  /**
   * Returns null only for a null user. A password that is null or all whitespace gives an
   * anonymous mail principal; for example, "  " trims to length 0. Otherwise the user is
   * authenticated, and a NetworkException during authentication also falls back to the anonymous
   * mail principal.
   */
  private static OCMRegistrationPrincipal createOCMPrincipal(EndPoint endPoint,
    String metalinkUser,
    String metalinkPasswd)
  {
    if (sLog.isDebugEnabled())
    {
        sLog.debug("Inside createOCMPrincipal with user: " + metalinkUser);
    }
    if (metalinkUser == null)
    {
      return null;
    }

    OCMRegistrationPrincipal ocmp = null;

    // The trimmed length is checked, but the untrimmed password is what is sent for authentication
    // and stored.
    if (metalinkPasswd != null && metalinkPasswd.trim().length() > 0)
    {
      try
      {
        // Authenticate Metalink credential
        String authKey = new OCMEndPoint(endPoint).
          authenticateUser(metalinkUser, metalinkPasswd.getBytes());

        // Valid Metalink credentials
        ocmp = new MetaLinkEmailPrincipal(metalinkUser,
          metalinkPasswd.getBytes(),
          authKey);
      }
      catch (NetworkException ne)
      {
        if (sLog.isDebugEnabled())
        {
            sLog.debug("authenticate failed, registering using " +
            "AnonymousMailRegistrationPrincipal.");
        }

        // Invalid Metalink credentials
        ocmp = new AnonymousMailRegistrationPrincipal(metalinkUser);
      }
    }
    else
    {
      if (sLog.isDebugEnabled())
      {
        sLog.debug("passwd is null");
      }

      // No password available for making the authentication call
      ocmp = new AnonymousMailRegistrationPrincipal(metalinkUser);
    }

    return ocmp;
  }

  /**
   * Does nothing if the file is already gone. Otherwise it tries to delete the file, tries once
   * more after a System.gc() request, and finally schedules deletion at JVM exit.
   */
  private static void deleteResponseFile(String ocmRespFile)
  {
    File file = new File(ocmRespFile);

    if (!file.exists())
    {
      return;
    }

    if (!file.delete())
    {
      System.gc();

      if (!file.delete())
      {
        file.deleteOnExit();
      }
    }
  }
}
