/*
 * Signals that the getupdates command failed; it adds no state to CommandException.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * The getupdates command failed.
 */
public class UpdateCommandException extends CommandException
{
  public UpdateCommandException(String message)
  {
    super(message);
  }

  /**
   * Passes both the message and the cause to CommandException unchanged.
   */
  public UpdateCommandException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }
}
