/*
 * Signals that target discovery failed; it adds no state to CommandException.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * Target discovery failed.
 */
public class DiscoveryCommandException extends CommandException
{
  public DiscoveryCommandException(String message)
  {
    super(message);
  }

  /**
   * Passes both the message and the cause to CommandException unchanged.
   */
  public DiscoveryCommandException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }
}
