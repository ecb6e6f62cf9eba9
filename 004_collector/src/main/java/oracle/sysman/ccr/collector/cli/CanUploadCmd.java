/*
 * Checks, when automatic update is off, whether the components pending download include a
 * mandatory one; if so it prints a blank line to standard error and throws
 * MandatoryUpdatesException with a localized warning. Failures to get the list or to check
 * component state end the command quietly.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CollectorCmdMsgID;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.ComponentStateException;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;

public class CanUploadCmd extends CollectorCliCmd {
	static Logger s_log;	
	static MessageBundle s_bundle;
	
	private final static String CAN_UPLOAD = "CAN_UPLOAD";
	
	static {
		s_log = Logger.getInstance(CanUploadCmd.class);
		s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
	}
	
	public CanUploadCmd() {
		// Turns off the success line that Cli.main prints after a command runs.
		setFeedbackNeeded(false);
	}

	public void executeCommand(String[] args) throws CommandException {
		SoftwareMgr swMgr = SoftwareMgr.getInstance();
		Component[] uploadableComps = null;
		try {
			uploadableComps = swMgr.getComponentDownloadList();
		} catch (NetworkException e) {
			// Errors fetching the list are not reported, and returning normally lets Cli.main
			// finish with no exit code.
			return;
		} catch (SoftwareUpdateException e) {
			return;
		}
		try {
			if (!SoftwareMgr.autoUpdateEnabled() && swMgr.containsMandatoryComponent(uploadableComps)) {
				System.err.println();
				String errMsg = s_bundle.getMessage(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD_WARNING, false);
				throw new MandatoryUpdatesException(errMsg);
			}
		} catch (ComponentStateException e) {
			return;
		}
	}
	/**
	 * The match ignores case, so can_upload also selects this command.
	 */
	public static boolean isMyCommand(String cmdStr) {
		return CAN_UPLOAD.equalsIgnoreCase(cmdStr);
	}
}
