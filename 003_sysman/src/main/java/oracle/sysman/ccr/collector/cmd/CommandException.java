package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A collector command could not be carried out. The subclasses name the
 * command that failed.
 */
public class CommandException extends CCRException
{
  public CommandException(String message)
  {
    super(message);
  }

  public CommandException(String message, Throwable rootCause)
  {
    super(message, rootCause);
  }

  /**
   * Initialize the exception with the text of a message from its bundle.
   *
   * @param resID the message describing the failure
   * @param rootCause the exception that caused this one
   */
  public CommandException(ResourceID resID, Throwable rootCause)
  {
    super(MessageBundle.getInstance(resID.getBundle()).getMessage(resID, false), rootCause);
  }
}
