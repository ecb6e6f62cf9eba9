package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The credentials for a diagnostic upload are not valid.
 */
public class InvalidCredentialsException extends CCRException
{
  public InvalidCredentialsException( String message )
  {
    super( message );
  }
}
