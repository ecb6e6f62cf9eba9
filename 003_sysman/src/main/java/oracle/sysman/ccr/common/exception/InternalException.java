package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * An internal error, such as a missing digest algorithm.
 */
public class InternalException extends CCRException
{
  public InternalException( String message )
  {
    super( message );
  }
}
