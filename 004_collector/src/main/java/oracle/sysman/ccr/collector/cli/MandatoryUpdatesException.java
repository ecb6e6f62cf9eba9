package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;

/**
 * A mandatory update is pending and automatic update is off.
 */
public class MandatoryUpdatesException extends CommandException {
  public MandatoryUpdatesException(String message) {
    super(message);
  }
}
