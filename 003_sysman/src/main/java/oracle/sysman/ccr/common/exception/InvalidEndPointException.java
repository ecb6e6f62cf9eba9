package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The service endpoint is missing or not a valid address.
 */
public class InvalidEndPointException extends CCRException
{
  public InvalidEndPointException( String message )
  {
    super( message );
  }
}
