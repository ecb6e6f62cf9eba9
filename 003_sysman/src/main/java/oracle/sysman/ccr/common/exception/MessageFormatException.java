package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server could not read the format of a message.
 */
public class MessageFormatException extends CCRException
{
  public MessageFormatException( String message )
  {
    super( message );
  }
}
