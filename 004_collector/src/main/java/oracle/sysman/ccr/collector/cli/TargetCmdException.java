/*
 * Signals a failed target command, carrying a message and, through the second constructor, an
 * underlying cause.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;

/**
 * A target command failed.
 */
public class TargetCmdException extends CommandException {
  public TargetCmdException(String message) {
    super(message);
  }

  public TargetCmdException(String message, Throwable cause) {
    super(message, cause);
  }
}
