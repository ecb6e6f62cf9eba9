/*
 * Holds the ResourceID constants for the command-line messages. Each one pairs the same bundle
 * name with a key spelled like the constant's name. Commands pass them to
 * MessageBundle.getMessage, as EnableTargetCmd and CollectorCliCmd do.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The messages of the target command line (bundle oracle.sysman.ccr.collector.cli.Cli).
 */
public class CliMsgID {
  public static final ResourceID NO_ARGS_ERR = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "NO_ARGS_ERR");
  public static final ResourceID COMMAND_SUCCESSFUL = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "COMMAND_SUCCESSFUL");
  public static final ResourceID INVAL_COMMAND_ERR = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "INVAL_COMMAND_ERR");
  public static final ResourceID NAME_VAL_MISSING = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "NAME_VAL_MISSING");
  public static final ResourceID PROPERTY_VALUE_ALREADY_SET_ERR = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "PROPERTY_VALUE_ALREADY_SET_ERR");
  public static final ResourceID NO_SUCH_PROP_ERR = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "NO_SUCH_PROP_ERR");
  public static final ResourceID INVAL_COMMAND_VAL_ERR = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "INVAL_COMMAND_VAL_ERR");
  public static final ResourceID CUSTOM_TARGETS_WRITE_ERR = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "CUSTOM_TARGETS_WRITE_ERR");
  public static final ResourceID CATEGORY = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "CATEGORY");
  public static final ResourceID SNO = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "SNO");
  public static final ResourceID TARGET_NAME = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "TARGET_NAME");
  public static final ResourceID TARGET_LIST_FOOTER = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "TARGET_LIST_FOOTER");
  public static final ResourceID TARGET_LIST_INVALID_INPUT = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "TARGET_LIST_INVALID_INPUT");
  public static final ResourceID TARGET_NUM_OUT_OF_RANGE = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "TARGET_NUM_OUT_OF_RANGE");
  /**
   * Filled with the command's name as its one argument and printed when there are no targets to
   * choose from.
   */
  public static final ResourceID NO_TARGETS_TO_ACT_ON = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "NO_TARGETS_TO_ACT_ON");
  public static final ResourceID DISABLE = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "DISABLE");
  /**
   * Its text becomes the single argument of TARGET_LIST_INPUT to build the enable prompt.
   */
  public static final ResourceID ENABLE = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "ENABLE");
  /**
   * Takes one argument, the word for the action, as getInputPropmt supplies it.
   */
  public static final ResourceID TARGET_LIST_INPUT = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "TARGET_LIST_INPUT");
  /**
   * Used as the message of the InterruptException thrown by readString when input ends or a read
   * fails.
   */
  public static final ResourceID INTERRUPTED = new ResourceID("oracle.sysman.ccr.collector.cli.Cli", "INTERRUPTED");
}
