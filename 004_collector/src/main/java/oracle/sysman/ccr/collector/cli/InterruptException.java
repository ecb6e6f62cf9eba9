package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The user ended the input before the command was complete.
 */
public class InterruptException extends CCRException {
  public InterruptException(String message) {
    super(message);
  }
}
