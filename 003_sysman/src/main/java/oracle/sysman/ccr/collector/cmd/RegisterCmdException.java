package oracle.sysman.ccr.collector.cmd;

/**
 * The register command failed: the registration settings are incomplete, or the
 * server refused or could not be reached.
 */
public class RegisterCmdException extends CommandException
{
  public RegisterCmdException(String message)
  {
    super(message);
  }

  public RegisterCmdException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }
}
