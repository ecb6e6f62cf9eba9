/*
 * Disables targets the user picks. The listed targets are sorted by type, numbered and chosen from
 * standard input. Each is marked disabled and merged into the map of custom targets, which is then
 * written once.
 */
package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

public class DisableTargetCmd extends TargetCmd {
	/**
	 * All setup, including the authentication check and target discovery, happens in the TargetCmd
	 * constructor.
	 */
	public DisableTargetCmd() throws CommandException {
	}
	public void executeCommand(String[] args) throws TargetCmdException, InterruptException {
		TargetManager tm = TargetManager.getInstance();
		Vector targetsForUI = tm.getTargets(true);
		// With nothing to list, a message naming the command is printed and the generic success
		// line is turned off.
		if (targetsForUI.isEmpty()) {
			setFeedbackNeeded(false);
			System.out.println(s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON, false, new String[] { getCommandName() }));
			return;
		}
		quickSort(targetsForUI, 0, targetsForUI.size() - 1);
		Target[] targets = getSelectedTargets(targetsForUI);
		disableTargets(targets);
	}

	/**
	 * Every chosen target is updated in the map before the single write, so a write failure
	 * surfaces as one TargetCmdException.
	 */
	private void disableTargets(Target[] targets) throws TargetCmdException {
		HashMap targetMap = TargetManager.getInstance().getAllCustomTargets();
		for (int i = 0; i < targets.length; i++) {
			targets[i].disable(true);
			addReplaceTarget(targetMap, targets[i]);
		}
		writeCustomTargets(targetMap);
	}
	
	public String getInputPropmt() {
		String disableStr = s_bundle.getMessage(CliMsgID.DISABLE, false);
		return s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT, false, new String[] { disableStr });
	}
	
	protected String getCommandName() {
		return Cli.DISABLE_TARGET;
	}
}
