package oracle.sysman.ccr.collector.install;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.JCEInitializationException;

import org.apache.log4j.PropertyConfigurator;

/**
 * ConfigResponse is the main class of the OCM response file generation utility.
 * 
 * 
 */
public class ConfigResponse implements ConfigResponseExitConsts
{
  /**
   * Messages are looked up under this class's fully qualified name.
   */
  static MessageBundle s_msgBundle = MessageBundle.getInstance(ConfigResponse.class.getName());

  static final String OCM_LOG_LEVEL                  = "OCM_LOG_LEVEL";
  static final String DEFAULT_LOG_LEVEL              = "WARN";

  // Command line qualifiers
  //
  static final String RESPONSE_OUTPUT_QUAL           = "-output"; // Specify response file name
  static final String SILENT_QUAL                    = "-no_banner";  // suppress all output except prompts
  static final String USAGE_QUAL                     = "-help";    // show usage
  static final String INSTALL_CODEPATH               = "-InstallPath";
  static final String QUERY_QUAL                     = "-query";
  static final String RESPONSE_INPUT_QUAL            = "-response_file";
  static final String RECONFIG_QUAL                  = "-reconfig";
  static final String LICENSE_QUAL                   = "-license";
  static final String VERBOSE_QUAL                   = "-verbose";
  static final String EXPORT_QUAL                    = "-export";
  static final String REPEATER_QUAL                  = "-repeater";

  private static final String DEFAULT_RESPONSE_FILENAME = "ocm.rsp";
  private static final String OCM_ROOT                  = "OCM_ROOT";

  private static String s_strOCMRoot = null;

  private static Logger s_logger;

  /**
   * Runs at class load, so logging and the properties below are set before main parses any
   * argument.
   */
  static
  {
    init();
  }

  /*
   *  Sets up logging, the resource properties, the OCM root and the logger.
   *  Runs when the class is loaded and may be called again.
   */
  public static void init()
  {
    // If logging has not been configured, log to the console at the given or default level
    if ( !Logger.isLoggingConfigured())
    {
      // Built only when nothing configured logging earlier; an existing configuration is kept as
      // it is.
      Properties logProperties = new Properties();
      logProperties.put("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
      logProperties.put("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
      logProperties.put("log4j.appender.Console.layout.ConversionPattern", "%d [%t] %-5p - %m%n");

      // Read as a JVM system property, not an environment variable; for example
      // -DOCM_LOG_LEVEL=DEBUG gives a root category of "DEBUG, Console".
      String strLogLevel = System.getProperty(ConfigResponse.OCM_LOG_LEVEL);

      if (strLogLevel == null)
        strLogLevel = ConfigResponse.DEFAULT_LOG_LEVEL ;

      logProperties.put("log4j.rootCategory", strLogLevel + ", Console");

      PropertyConfigurator.configure(logProperties);
    }

    // Set on every call, overwriting any value given on the command line.
    System.setProperty("ocm.keystore_resource", "true");
    System.setProperty("ocm.countrymap_resource", "true");
    // Null when OCM_ROOT is not set; it is passed on to the commands unchanged.
    s_strOCMRoot = System.getProperty(OCM_ROOT);
    s_logger = Logger.getInstance(ConfigResponse.class);


  }

  /**
   * Main method. Provide an options dialog for the response file generation and
   * invoke the desired operation(s)
   */
  public static void main(String[] args)
  {
    ConfigResponseCommand cmd = null;
    int nExit = 0;

    try
    {
      OCMRegistrationPrincipal principal = null;
      cmd = ConfigResponse.parseCommand(args);

      // Display program banner
      if (cmd.displayBanner())
        System.out.println(s_msgBundle.getMessage(
          ConfigResponseMsgID.OCM_RESPONSE_BANNER, false));
      cmd.execute();
    }
    catch (SyntaxException se)
    {
      // Syntax problem. Keep its exit code and show the usage
      try
      {
        System.err.println(se.getMessage());
        new UsageCommand().execute();
        // The syntax exit code is kept only if printing the usage succeeds; otherwise the usage
        // failure's code is used.
        nExit = se.exitCode();
      }
      catch (ConfigCommandException ue)
      {
        nExit = ue.exitCode();
      }
    }
    catch (ConfigCommandException cce)
    {
      System.err.println(cce.getMessage());
      nExit = cce.exitCode();
    }
    catch (JCEInitializationException jcee)
    {
      System.err.println(jcee.getMessage());
      // Crypto initialization failures carry no exit code of their own and map to 1.
      nExit = 1;
    }

    // Always exits, with 0 when the command ran without an exception.
    System.exit(nExit );
  }

  /**
   * Parse the command line arguments
   */
  private static ConfigResponseCommand parseCommand(String[] argv)
      throws ConfigCommandException
  {
    // Flag qualifiers map to Boolean true; value qualifiers map to the argument that follows them.
    // Precedence below: -verbose, then -export, then -query, then positional arguments, then
    // -output alone.
    HashMap qualifiers                  = new HashMap();
    ConfigResponseCommand cmd          = null;
    // Counts -output, -export and -verbose; more than one is a conflict. A repeated qualifier
    // counts twice, so "-output a -output b" is rejected.
    int allinominentQualCount           = 0;
    // Index of the last stored positional argument; -1 means none were given.
    int commandArgumentCount            = -1;
    // Up to three positional arguments, in order CSI, MetaLink id and country code; unfilled slots
    // stay null.
    String[] commandArguments           = new String[3];
    String[] csiDefaults                = new String[commandArguments.length];

    for (int i = 0; i < argv.length; i++)
    {
      // Arguments before -help are still processed, and a -verbose, -export, -query, -output or
      // positional argument seen before it replaces this command below.
      if ((argv[i]).equals(USAGE_QUAL))
      {
        // Do this first; ignore the rest
        cmd = new UsageCommand();
        break;
      }

      if ((argv[i]).equals(INSTALL_CODEPATH))
      {
        qualifiers.put(INSTALL_CODEPATH, new Boolean(true));
      }
      else if ((argv[i]).equals(LICENSE_QUAL))
      {
        qualifiers.put(LICENSE_QUAL, new Boolean(true));
      }
      else if ((argv[i]).equals(SILENT_QUAL))
      {
        qualifiers.put(SILENT_QUAL, new Boolean(true));
      }
      else if ((argv[i]).equals(RECONFIG_QUAL))
      {
        qualifiers.put(RECONFIG_QUAL, new Boolean(true));
        Config properties =
            UplinkSystemConfig.getInstance();
        String strRegMode = properties
            .getProperty("ccr.registration_mode");

        // CSI defaults are taken only when the current mode is missing or "csi"; otherwise they
        // stay null.
        if (strRegMode == null || strRegMode.equals("csi"))
        {
          csiDefaults[0] = properties
              .getProperty("ccr.support_id");
          csiDefaults[1] = properties
              .getProperty("ccr.metalink_id");
          csiDefaults[2] = properties
              .getProperty("ccr.country_code");
        }
        
        // Obtain the homeConfig
        Config homeConfig = UplinkHomeConfig.getInstance();
        String strAgreementSigner = homeConfig.getProperty("ccr.agreement_signer");
        
        // A recorded agreement signer marks the license as accepted, as if -license had been
        // given.
        if (strAgreementSigner != null)
        {
          // License was accepted if this property exists
          qualifiers.put(LICENSE_QUAL, new Boolean(true));
        }
      }
      else if ((argv[i]).equals(RESPONSE_OUTPUT_QUAL))
      {
        // A value qualifier in last position has no value. Otherwise the next argument is taken as
        // is, even if it starts with "-".
        if (i == (argv.length - 1))
        {
          throw new InsufficientArgumentsException();
        }

        i += 1;
        qualifiers.put(RESPONSE_OUTPUT_QUAL, argv[i]);
        allinominentQualCount += 1;
      }
      else if ((argv[i]).equals(EXPORT_QUAL))
      {
        if (i == (argv.length - 1))
        {
          throw new InsufficientArgumentsException();
        }

        i += 1;
        qualifiers.put(EXPORT_QUAL, argv[i]);
        allinominentQualCount += 1;
      }
      else if ((argv[i]).equals(QUERY_QUAL))
      {
        if (i == (argv.length - 1))
        {
          throw new InsufficientArgumentsException();
        }

        i += 1;
        // Not counted as a conflict, so with "-query x -output y" the query command is chosen and
        // the output name is not used.
        qualifiers.put(QUERY_QUAL, argv[i]);
      }
      else if ((argv[i]).equals(RESPONSE_INPUT_QUAL))
      {
        if (i == (argv.length - 1))
        {
          throw new InsufficientArgumentsException();
        }

        i += 1;
        qualifiers.put(RESPONSE_INPUT_QUAL, argv[i]);
      }
      else if ((argv[i]).equals(VERBOSE_QUAL))
      {
        if (i == (argv.length - 1))
        {
          throw new InsufficientArgumentsException();
        }

        i += 1;
        qualifiers.put(VERBOSE_QUAL, argv[i]);
        allinominentQualCount += 1;
      }
      else if ((argv[i]).equals(REPEATER_QUAL))
      {
        if (i == (argv.length - 1))
        {
          throw new InsufficientArgumentsException();
        }

        i += 1;
        qualifiers.put(REPEATER_QUAL, argv[i]);
      }
      else
      {
        // First check if it is a bogus switch (instead of a missed argument)
        if ((argv[i]).startsWith("-"))
        {
          throw new SyntaxException();
        }

        // At the end. Can't accept another command argument
        if (commandArgumentCount == (commandArguments.length - 1))
        {
          throw new SyntaxException();
        }

        commandArgumentCount += 1;
        commandArguments[commandArgumentCount] = argv[i];
      }
    }

    // check for conflicting qualifiers
    if (allinominentQualCount > 1)
      throw new ConflictingQualifierException();

    // does user want to display properties of an existing response file?
    if (null != (String)qualifiers.get(VERBOSE_QUAL))
    {
      // Yes. prepare the appropriate command
      cmd = new DisplayResponseCommand((String)qualifiers.get(VERBOSE_QUAL));
    }
    else if (null != (String)qualifiers.get(EXPORT_QUAL))
    {
      // Yes. prepare the appropriate command
      cmd = new ExportResponseCommand((String)qualifiers.get(EXPORT_QUAL));
    }
    else if (null != (String)qualifiers.get(QUERY_QUAL))
    {
      // Yes. prepare the appropriate commmand
      cmd = new QueryResponseCommand((String)qualifiers.get(QUERY_QUAL),
          (String)qualifiers.get(RESPONSE_INPUT_QUAL));
    }
    else if (commandArgumentCount >= 0)
    {
      // User entered 1 or more command line arguments (CSI, MetaLink id,
      // country code), create a CSI response file
      String strResponseOutputFilename = (String)qualifiers.get(RESPONSE_OUTPUT_QUAL);

      // Without -output the file is "ocm.rsp". Missing positional values reach the command as
      // null.
      if (null == strResponseOutputFilename)
        strResponseOutputFilename = DEFAULT_RESPONSE_FILENAME;

      cmd = new CreateCSIResponseCommand(strResponseOutputFilename, s_strOCMRoot,
          commandArguments[0], commandArguments[1],
          commandArguments[2], csiDefaults[0], csiDefaults[1],
          csiDefaults[2]);

    }
    else if ((String)qualifiers.get(RESPONSE_OUTPUT_QUAL) != null)
    {
      // user specified an output response file
      // but no command line arguments
      //
      cmd = new CreateMetaLinkEmailResponseCommand(
          (String)qualifiers.get(RESPONSE_OUTPUT_QUAL), s_strOCMRoot);
    }

    // create a default response file
    if (null == cmd)
    {

      String strResponseOutputFilename = (String)qualifiers.get(RESPONSE_OUTPUT_QUAL);

      if (null == strResponseOutputFilename)
        strResponseOutputFilename = DEFAULT_RESPONSE_FILENAME;

      cmd = new CreateMetaLinkEmailResponseCommand(strResponseOutputFilename,
          s_strOCMRoot);
    }

    if (s_logger != null && s_logger.isDebugEnabled())
    {
      s_logger.debug("CLI Qualifiers found are: " + qualifiers);
      s_logger.debug("Found " + (commandArgumentCount + 1)
          + " command line arguments");
      for (int i = 0; i <= commandArgumentCount; i++)
        s_logger.debug("  arg[" + i + "] = " + commandArguments[i]);
    }

    // Qualifiers are attached to every command, the usage command included.
    cmd.setQualifiers(qualifiers);

    return cmd;
  }

  /**
   * Generate a response file from the given license agreement, network
   * configuration and registration principal.
   * 
   * @param rsp the response file
   * @param agreement the license agreement
   * @param netConfig the network configuration
   * @param rsm the registration principal
   */
  public static void createResponseFile(
      String rsp, LicenseAgreement agreement,
      NetworkConfiguration netConfig, OCMRegistrationPrincipal rsm) throws IOException
  {
    CreateResponseCommand.createResponseFile(rsp, agreement, netConfig, rsm);
  }

  /**
   * 
   * Assume that the user accepted the OCM license, and generate a response
   * file from the given network configuration and registration principal
   * 
   * @param rsp the response file
   */
  public static void createResponseFile(
      String rsp, NetworkConfiguration netConfig, OCMRegistrationPrincipal rsm) throws IOException
  {
    // The license is treated as accepted without prompting.
    CreateResponseCommand.createResponseFile(rsp, new LicenseAgreement(true), netConfig, rsm);
  }

  /**
   * 
   * Run the email registration response file command on the install code
   * path, without a confirmation message
   * 
   * @throws ConfigResponseException 
   * @throws IOException 
   * 
   */
  public static void createResponseFile(
      String rsp, String strOcmRoot) throws ConfigResponseException, IOException
  {
    HashMap qualifiers = new HashMap();

    // Only the install-path flag is set; no other qualifier is present.
    qualifiers.put(INSTALL_CODEPATH, new Boolean(true));

    CreateMetaLinkEmailResponseCommand command =  new CreateMetaLinkEmailResponseCommand(rsp, strOcmRoot);
    command.setQualifiers(qualifiers);
    command.setNoConfirmationMsg();
    command.execute();

  }
}
