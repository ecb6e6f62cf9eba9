package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server does not know the service request.
 */
public class InvalidSRException extends CCRException
{
  public InvalidSRException( String message )
  {
    super( message );
  }
}
