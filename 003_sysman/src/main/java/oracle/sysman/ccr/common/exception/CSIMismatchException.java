package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The customer support identifier does not match the one of the service request.
 */
public class CSIMismatchException extends CCRException
{
  public CSIMismatchException( String message )
  {
    super( message );
  }
}
