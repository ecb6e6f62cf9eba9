/*
 * Takes the list TargetManager.getTargets(false) returns, sorts it, and lets the user pick targets
 * through TargetCmd's selection. Each chosen target is enabled and removed from the custom-target
 * map, which is written back once. When the list is empty it prints a message naming the command
 * and turns off the success line.
 */
package oracle.sysman.ccr.collector.cli;

import java.util.HashMap;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * The mirror of DisableTargetCmd: lists the disabled targets and enables those the user picks.
 */
public class EnableTargetCmd extends TargetCmd {
	public EnableTargetCmd() throws CommandException {
	}

	public void executeCommand(String[] args) throws TargetCmdException, InterruptException {
		TargetManager tm = TargetManager.getInstance();
		Vector targetsForUI = tm.getTargets(false);
		if (targetsForUI.isEmpty()) {
			// Nothing was done, so Cli must not print its success line.
			setFeedbackNeeded(false);
			System.out.println(s_bundle.getMessage(CliMsgID.NO_TARGETS_TO_ACT_ON, false, new String[] { getCommandName() }));
			return;
		}
		// The whole vector, indexes 0 to size-1, is sorted in place before the user picks from it.
		quickSort(targetsForUI, 0, targetsForUI.size() - 1);
		Target[] targets = getSelectedTargets(targetsForUI);
		enableTargets(targets);
	}

	/**
	 * Each chosen target is enabled and dropped from the custom target map, which is then written.
	 */
	private void enableTargets(Target[] targets) throws TargetCmdException {
		HashMap targetMap = TargetManager.getInstance().getAllCustomTargets();
		for (int i = 0; i < targets.length; i++) {
			// disable(false) is what turns the target back on.
			targets[i].disable(false);
			delTargetFrmHash(targetMap, targets[i]);
		}
		// The map is written once, after every chosen target has been handled.
		writeCustomTargets(targetMap);
	}

	public String getInputPropmt() {
		String enableStr = s_bundle.getMessage(CliMsgID.ENABLE, false);
		// The word from ENABLE fills the prompt's single placeholder.
		return s_bundle.getMessage(CliMsgID.TARGET_LIST_INPUT, false, new String[] { enableStr });
	}

	protected String getCommandName() {
		return Cli.ENABLE_TARGET;
	}
}
