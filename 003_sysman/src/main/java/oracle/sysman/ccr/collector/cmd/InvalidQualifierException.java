package oracle.sysman.ccr.collector.cmd;

/**
 * A qualifier given to a command is missing, unknown or malformed.
 */
public class InvalidQualifierException extends CommandException
{
  public InvalidQualifierException(String message)
  {
    super(message);
  }
}
