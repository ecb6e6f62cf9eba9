package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * A value given on the command line or at a prompt is not valid.
 */
public class InvalidValueException extends ConfigCommandException
{
  /**
   * The value could not be read at the prompt.
   */
  public InvalidValueException()
  {
    this( ConfigResponseMsgID.ERR_READING_INPUT );
  }

  public InvalidValueException( ResourceID resID )
  {
    this( resID, null );
  }

  public InvalidValueException( ResourceID resID, Object[] args )
  {
    super( resID, args, ConfigResponseExitConsts.INVALID_VALUE );
  }
}
