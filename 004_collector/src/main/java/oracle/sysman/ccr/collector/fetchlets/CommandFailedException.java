package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A command that a fetchlet ran ended with a non-zero exit code; the message is its output.
 */
public class CommandFailedException extends CCRException {
  private int m_exitCode;

  public CommandFailedException(String output, int exitCode) {
    super(output);
    m_exitCode = exitCode;
  }
}
