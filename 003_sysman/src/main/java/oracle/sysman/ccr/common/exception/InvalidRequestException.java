package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server refused a request as not valid.
 */
public class InvalidRequestException extends CCRException
{
  public InvalidRequestException( String message )
  {
    super( message );
  }
}
