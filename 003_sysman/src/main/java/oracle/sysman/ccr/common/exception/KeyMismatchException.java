package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server does not accept the registration key.
 */
public class KeyMismatchException extends CCRException
{
  public KeyMismatchException( String message )
  {
    super( message );
  }
}
