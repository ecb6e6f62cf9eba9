package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The command line is not valid. The tool shows its usage after the
 * message.
 */
public class SyntaxException extends ConfigCommandException
{
  public SyntaxException()
  {
    this( ConfigResponseMsgID.ERR_SYNTAX );
  }

  SyntaxException( ResourceID resID )
  {
    super( resID, null, ConfigResponseExitConsts.SYNTAX_ERROR );
  }
}
