/*
 * Signals a failed upload; it offers only the constructor that takes a cause.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * The upload command failed.
 */
public class UploadCommandException extends CommandException
{
  public UploadCommandException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }
}
