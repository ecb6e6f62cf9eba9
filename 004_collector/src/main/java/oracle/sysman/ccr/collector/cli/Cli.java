/*
 * Runs one collector command from the command line. After checking that an argument exists, it
 * initializes logging from the home configuration, loads the system config writer and marks the
 * collector disconnected. It then builds the command named by the first argument and runs it with
 * the full argument array. Failures set the outcome: InterruptException prints its message and
 * returns, MandatoryUpdatesException exits with status 55, and any other CCRException exits with
 * status 1. In the last two cases the exception chain first goes to standard error.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;

public class Cli {
  private static MessageBundle s_bundle;
  public static final int ERR_COMMAND_PROCESSING = 1;
  public static final int ERR_MANDATORY_UPDATES = 55;
  
  public static final String DISABLE_TARGET = "disable_target";
  public static final String ENABLE_TARGET = "enable_target";
  public static final String DELETE_TARGET = "delete_target";
  
  static {
    s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");
  }
  
  public static void main(String[] args) {
    try {
     	if (args.length == 0) {
       		throw new CommandException(s_bundle.getMessage(CliMsgID.NO_ARGS_ERR, false));
     	}
     	
     	Logger.init(UplinkHomeConfig.getInstance().getProperties());
     	UplinkSystemConfigWriter.getInstance();
     	Collector.setDisconnected();
     	CollectorCliCmd cmdObj = getCollectorCmdInstance(args[0]);
     	// The command name stays at args[0], so a command's own arguments start at args[1].
     	cmdObj.executeCommand(args);

     	if (cmdObj.feedbackNeeded()) {
     		System.out.println(s_bundle.getMessage(CliMsgID.COMMAND_SUCCESSFUL, false, new String[] { args[0].toUpperCase() }));
     	}
    } catch (InterruptException e) {
     	System.out.println(e.getMessage());
    } catch (MandatoryUpdatesException e) {
     	Collector.logExceptionChainToStderr(e);
     	System.exit(ERR_MANDATORY_UPDATES);
    } catch (CCRException e) {
     	Collector.logExceptionChainToStderr(e);
     	System.exit(ERR_COMMAND_PROCESSING);
    }
  }
  
  /**
   * Names are matched case-insensitively in the order shown. An unmatched name raises
   * CommandException carrying that name.
   */
  public static CollectorCliCmd getCollectorCmdInstance(String cmdStr) throws CommandException {
    CollectorCliCmd cmdObj = null;
    if (UpdatePropertyCmd.isMyCommand(cmdStr)) {
     	cmdObj = new UpdatePropertyCmd();
    } else if (cmdStr.equalsIgnoreCase(DISABLE_TARGET)) {
        cmdObj = new DisableTargetCmd();
    } else if (cmdStr.equalsIgnoreCase(ENABLE_TARGET)) {
     	cmdObj = new EnableTargetCmd();
    } else if (CanUploadCmd.isMyCommand(cmdStr)) {
     	cmdObj = new CanUploadCmd();
    } else {
     	throw new CommandException(s_bundle.getMessage(CliMsgID.INVAL_COMMAND_ERR, false, new String[] { cmdStr }));
    }
    return cmdObj;
  }
}
