package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * A value that is required is missing: the value of a qualifier on the
 * command line, or an answer at a prompt.
 */
public class InsufficientArgumentsException extends SyntaxException
{
  public InsufficientArgumentsException()
  {
    super( ConfigResponseMsgID.ERR_INSUFFICIENT_ARGUMENTS );
  }

  /**
   * @param resID the message that says which value is missing
   */
  public InsufficientArgumentsException( ResourceID resID )
  {
    super( resID );
  }
}
