/*
 * Signals that the collect command failed; it adds no state to CommandException.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * The collect command failed.
 */
public class CollectCommandException extends CommandException
{
  public CollectCommandException(String message)
  {
    super(message);
  }

  /**
   * Passes both the message and the cause to CommandException unchanged.
   */
  public CollectCommandException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }
}
