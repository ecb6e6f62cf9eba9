package oracle.sysman.ccr.collector.cmd;

/**
 * A step of the test command failed.
 */
public class TestCmdException extends CommandException
{
  public TestCmdException(String message)
  {
    super(message);
  }

  public TestCmdException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }
}
