/*
 * Sets the ccr.autoupdate property in the home configuration from the AUTOMATIC_UPDATE command. An
 * args[1] of on or off becomes "true" or "false", and the writer sets and persists it. The command
 * fails with a CommandException when the value is missing, the name or value is unknown, the
 * config writer could not be loaded, or the value already matches the current one.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.MessageBundle;

public class UpdatePropertyCmd extends CollectorCliCmd {
  private static final String AUTOMATIC_UPDATE = "AUTOMATIC_UPDATE";
  
  private static final String ON = "on";
  
  private static final String OFF = "off";
  
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");
  
  private ConfigWriter m_homeConfigWriter = null;
  
  private ConfigWriter m_writer = null;
  
  private Config m_config = null;
  
  private String m_initErrorMsg = null;
  
  public void executeCommand(String[] args) throws FileWriteException, CommandException {
    if (args.length < 2)
      throw new CommandException(s_bundle.getMessage(CliMsgID.NAME_VAL_MISSING, false)); 
    // This must run before cmdToPropertyNameVal, which copies the writer loaded here into
    // m_writer.
    initialize();
    if (this.m_homeConfigWriter == null)
      throw new CommandException(this.m_initErrorMsg); 
    String[] propNamVal = cmdToPropertyNameVal(args[0], args[1]);
    // The comparison ignores case. With "TRUE" stored, "on" maps to "true" and is rejected with
    // both words upper-cased. If getProperty returns null, equalsIgnoreCase is false and the value
    // is written.
    if (propNamVal[1].equalsIgnoreCase(this.m_config.getProperty(propNamVal[0])))
      throw new CommandException(s_bundle.getMessage(CliMsgID.PROPERTY_VALUE_ALREADY_SET_ERR, false, new String[] { args[0].toUpperCase(), args[1].toUpperCase() })); 
    this.m_writer.setProperty(propNamVal[0], propNamVal[1]);
    this.m_writer.persistProperties();
  }
  
  public static boolean isMyCommand(String cmdStr) {
    return "AUTOMATIC_UPDATE".equalsIgnoreCase(cmdStr);
  }
  
  /**
   * On a FileReadException the message is printed to standard error and kept, and the writer stays
   * null for executeCommand to check.
   */
  private void initialize() {
    try {
      this.m_homeConfigWriter = UplinkHomeConfigWriter.getInstance();
    } catch (FileReadException e) {
      System.err.println(e.getMessage());
      this.m_initErrorMsg = e.getMessage();
    } 
  }
  
  /**
   * Besides mapping the value, this sets m_config and m_writer, which executeCommand then uses.
   * For example, ("automatic_update", "OFF") gives {"ccr.autoupdate", "false"}. Any value other
   * than on or off fails with a message naming both the value and the command.
   */
  private String[] cmdToPropertyNameVal(String cmdName, String cmdVal) throws CommandException {
    String propertyName = null;
    String propertyVal = null;
    if (cmdName.equalsIgnoreCase("AUTOMATIC_UPDATE")) {
      propertyName = "ccr.autoupdate";
      if (cmdVal.equalsIgnoreCase("on")) {
        propertyVal = String.valueOf(true);
      } else if (cmdVal.equalsIgnoreCase("off")) {
        propertyVal = String.valueOf(false);
      } 
      this.m_config = UplinkHomeConfig.getInstance();
      this.m_writer = this.m_homeConfigWriter;
    } else {
      throw new CommandException(s_bundle.getMessage(CliMsgID.NO_SUCH_PROP_ERR, false, new String[] { cmdName }));
    } 
    if (propertyVal == null)
      throw new CommandException(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_VAL_ERR, false, new String[] { cmdVal, cmdName })); 
    return new String[] { propertyName, propertyVal };
  }
}
