package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The registration key of this installation could not be read, written or
 * used.
 */
public class AuthenticationFailure extends CCRException
{
  public AuthenticationFailure( String message )
  {
    super( message );
  }

  public AuthenticationFailure( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
