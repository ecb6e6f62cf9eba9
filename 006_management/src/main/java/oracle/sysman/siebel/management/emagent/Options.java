/*
 * Turns command-line arguments into connection and monitoring settings, then hands them out
 * through getters and as a Properties map. processArgs walks the array once. The first word
 * without a leading / or - becomes the command. Every other token is an option, and most options
 * consume the next token as their value. After parsing, required-field checks run unless an
 * application config was given. Problems are never thrown; they are recorded in optionError and
 * optionErrMsg, so callers must check isError. getUser and getPassword fall back to reading one
 * line from standard input when the values were not given as options.
 */
package oracle.sysman.siebel.management.emagent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class Options {
  
  private String  gateway   = null;
  private String  enterprise  = null;
  private String  user = null;
  private String  password = null;
  private String  server = null;
  private String  component = null;
  /**
   * Holds only the most recent problem, because each later failure overwrites it; it stays null
   * when parsing succeeds.
   */
  private String  optionErrMsg;
  private boolean optionError = false;
  private boolean ignoreEnterprise = false;
  private String  installDir = null;
  private String  webServerHost = null;
  private String  logDir = null;
  private String  oracleHome = null;
  private String  command = null;
  private String configFile = null;
  private String  appConfig = null;
  /**
   * Defaults to an empty string rather than null, unlike most other settings.
   */
  private String  backupFile = "";
  private String  compDefFile = "siebelcompdef.xml";
  private String  topologyFileName = null;

  /**
   * The default "no" makes getProperties emit SEARCH_SERVER even when -ss is absent.
   */
  private String  searchServer = "no";

  private boolean  ignoreUnknowns = false;

  /**
   * Lists the options that must be followed by a value; it is only used to detect such an option
   * as the last token. Entries are lowercase because tokens are lowercased before the lookup.
   */
  private static final List VALUE_OPTIONS = Arrays.asList(
      "ss", "f", "b", "a", "g", "e", "w", "u", "c", "p", "o", "s", "i", "l", "x", "t");
  
  public Options(String[] args) {
    processArgs(args);
  }
  
  /**
   * Both flags are assigned before processArgs runs because parsing and validation read them:
   * ignoreEnterprise drops the enterprise requirement, and ignoreUnknowns skips unrecognised
   * options together with the token after them.
   */
  public Options(String[] args,
                 boolean ignoreEnterprise,
                 boolean ignoreUnknowns) {
    this.ignoreEnterprise = ignoreEnterprise;
    this.ignoreUnknowns = ignoreUnknowns;
    processArgs(args);
  }

  public Options(String[] args,
                 boolean ignoreEnterprise) {
    this.ignoreEnterprise = ignoreEnterprise;

    processArgs(args);
  }
  
  private void processArgs(String[] args) {
    String tmpArg;
    for (int i = 0; i < args.length; i++) {
      // Example: {"status", "-g", "gw1", "/u", "admin"} sets command to status, gateway to gw1 and
      // user to admin. A second bare word such as "extra" records "Not an option" instead of
      // replacing the command.
      if (!args[i].startsWith("/") && !args[i].startsWith("-")) {
        if (command == null) {
          command = args[i];
        } else {
          optionErrMsg = new StringBuffer("Not an option \"")
                                  .append(args[i]).append("\"!").toString();
          optionError = true;
        }
      } else {
        // Removes exactly one leading character, so "-G" and "/g" both become "g", while "--g"
        // becomes "-g" and is treated as unknown.
        tmpArg = args[i].substring(1);
        tmpArg = tmpArg.toLowerCase( );
        // A value option in the last position records an error and skips its branch, so the i++
        // below never indexes past the end.
        if (i + 1 >= args.length && VALUE_OPTIONS.contains(tmpArg)) {
          optionErrMsg = new StringBuffer("No value for option \"")
                                  .append(tmpArg).append("\"!").toString();
          optionError = true;
          continue;
        }
        if (tmpArg.equalsIgnoreCase("ss")) {
          i++;
          searchServer = args[i];
        } else if (tmpArg.equalsIgnoreCase("f")) {
          i++;
          configFile = args[i];
        } else if (tmpArg.equalsIgnoreCase("b")) {
          i++;
          backupFile = args[i];
        } else if (tmpArg.equalsIgnoreCase("a")) {
          i++;
          appConfig = args[i];
        } else if (tmpArg.equalsIgnoreCase("g")) {
          i++;
          
          gateway = args[i];
        } else if (tmpArg.equalsIgnoreCase("e")) {
          i++;
          
          enterprise = args[i];
        } else if (tmpArg.equalsIgnoreCase("w")) {
          i++;
          webServerHost = args[i];
        } else if (tmpArg.equalsIgnoreCase("u")) {
          i++;
          
          user = args[i];
        } else if (tmpArg.equalsIgnoreCase("c")) {
          i++;
          
          component = args[i];
        } else if (tmpArg.equalsIgnoreCase("p")) {
          i++;
          
          password = args[i];
        } else if (tmpArg.equalsIgnoreCase("o")) {
          i++;
          oracleHome = args[i];
        } else if (tmpArg.equalsIgnoreCase("s")) {
          i++;
          
          server = args[i];
        } else if (tmpArg.equalsIgnoreCase("i")) {
          i++;
          
          installDir = args[i];
        } else if (tmpArg.equalsIgnoreCase("l")) {
          i++;
          
          logDir = args[i];
        } else if (tmpArg.equalsIgnoreCase("x")) {
          i++;
          
          compDefFile = args[i];
        } else if (tmpArg.equalsIgnoreCase("t")) {
          i++;
          
          topologyFileName = args[i];
        } else {
          if (ignoreUnknowns) {
            // skip the unknown option's value as well
            i++;
            continue;
          }
          
          optionErrMsg = new StringBuffer("Unknown option \"")
                                  .append(tmpArg).append("\"!").toString();
          optionError = true;
        }
      }
    }

    // Validation is skipped entirely when -a is given. Without a web server host, password, user
    // and gateway are required; with one, only the oracle home is. The enterprise check comes
    // last. When several values are missing, the message names the last failing check, so an empty
    // argument list reports the missing enterprise.
    if (appConfig == null) {
      if (webServerHost == null) {
        
        if (password == null) {
          optionErrMsg = "Password not specified!";
          optionError = true;
        }

        if (user == null) {
          optionErrMsg = "User not specified!";
          optionError = true;
        }


        if (gateway == null) {
          optionErrMsg = "Gateway server not specified!";
          optionError = true;
        }
        
      } else {
        
        if (oracleHome == null) {
          optionErrMsg = "OracleHome not specified";
          optionError = true;
        }
        
      }

      if (!ignoreEnterprise && enterprise == null) {
        optionErrMsg = "Siebel Enterprise not specified!";
        optionError = true;
      }
    }


  }
  
  public String getError() {
    return optionErrMsg;
  }
  
  public boolean isError() {
    return optionError;
  }
  
  public String getGateway() {
    return gateway;
  }
  
  /**
   * getAuthentication fills user and password together, so calling this first can also supply the
   * password.
   */
  public String getUser() {
    
    if (user == null) {
      getAuthentication();
    }

    return user;
  }

  public String getPassword() {
    
    if (password == null) {
      getAuthentication();
    }

    return password;
  }
  
  
  public String getEnterprise() {
    return enterprise;
  }

  public String getComponent() {
    return component;
  }

  public String getServer() {
    return server;
  }
  
  public String getConfigFile() {
    return configFile;
  }

  public String getAppConfig() {
    return appConfig;
  }

  public String getWebserverHost() {
    return webServerHost;
  }
  
  public String getInstallDir() {
    return installDir;
  }

  public String getSearchServer() {
    return searchServer;
  }
  
  /**
   * Copies only the non-null settings into the map. An install dir also yields SIEBEL_BINDIR, the
   * dir plus the platform separator plus "bin", so "/opt/app" gives "/opt/app/bin" on Unix.
   * Command, config file, app config, backup file, component definition file and topology file are
   * not included. Building the map may read standard input through getUser and getPassword.
   */
  public Properties getProperties() {
    Properties p = new Properties();
    
    if (installDir != null) {
      p.put("SIEBEL_BINDIR", new StringBuffer(installDir)
                                 .append(System.getProperty("file.separator"))
                                 .append("bin")
                                 .toString());
      p.put("filesystem:installdir",installDir);
    }
    if (this.searchServer != null) {
      p.put("SEARCH_SERVER", this.searchServer);
    }

    if (gateway != null)
      p.put("SIEBEL_GATEWAY",gateway);

    if (enterprise != null)
      p.put("SIEBEL_ENTERPRISE",enterprise);
    
    // The first getUser call may read standard input; the second only returns the stored value
    // when the first one found it.
    if (getUser() != null)
      p.put("SIEBEL_USER",getUser());

    if (getPassword() != null)
      p.put("SIEBEL_PASSWORD",getPassword());

    if (server != null)
      p.put("SIEBEL_SERVER",server);
    
    if (webServerHost != null) 
      p.put("WEB_SERVER", webServerHost);
    
    if (logDir != null) 
      p.put("filesystem:logdir", logDir);
    
    if (component != null) 
      p.put("SIEBEL_COMPNAME", component);
    
    if (oracleHome != null) 
      p.put("ORACLE_HOME", oracleHome);



    return p;
    
  }

  public String getOracleHome()
  {
    return oracleHome;
  }
  
  public String getCommand() {
    return command;
  }

  public String getBackupFile() {
    return backupFile;
  }

  public String getXMLConfig() {
    return compDefFile;
  }

  public String getTopologyFileName()
  {
    return topologyFileName;
  }

  public String getLogDir()
  {
    return logDir;
  }

  protected boolean isOptionError()
  {
    return optionError;
  }

  /**
   * Sets only the flag and leaves optionErrMsg unchanged.
   */
  protected void setOptionError(boolean optionError)
  {
    this.optionError = optionError;
  }

  /**
   * Only affects parsing done after this call, because the constructor has already run
   * processArgs.
   */
  protected void setIgnoreUnknowns(boolean ignoreUnknowns)
  {
    this.ignoreUnknowns = ignoreUnknowns;
  }


  // Reads a line of the form "/u <user> /p <password>" from standard input
  private void getAuthentication() {
    
    try {
      InputStreamReader isr = new InputStreamReader(System.in);
      
      BufferedReader br = new BufferedReader(isr);
      
      // ready() avoids blocking when no input is waiting; in that case user and password stay
      // null.
      if (br.ready()) {
        
        String line = br.readLine();
        // Adding 3 skips "/u" and one separator. For "/u admin /p secret": upos is 3 and ppos is
        // 9, so the user is "admin " trimmed to "admin". ppos then becomes 12 and the password is
        // "secret". The password is not trimmed.
        int upos = line.indexOf("/u");
        if (upos >= 0) upos += 3;
      
        int ppos = line.indexOf("/p");      
        if (upos < 0 || ppos < 0) return;
        
        user = line.substring(upos,ppos).trim();
        ppos += 3;         
        password = line.substring(ppos);
      } 
    } catch (IOException e) {
      // On a read failure the trace is printed and both values remain null.
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    Options opt = new Options(args);
    // The angle brackets make leading or trailing spaces in the password visible.
    System.out.println("user: " + opt.getUser() + ", passwd: >" + opt.getPassword() + "<");
  }

}
