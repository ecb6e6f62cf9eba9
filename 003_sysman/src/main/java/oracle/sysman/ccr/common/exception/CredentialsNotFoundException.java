package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The credentials for a diagnostic upload could not be obtained.
 */
public class CredentialsNotFoundException extends CCRException
{
  public CredentialsNotFoundException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
