package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * There is no upload request for the service request and package.
 */
public class NoSuchReqException extends CCRException
{
  public NoSuchReqException( String message )
  {
    super( message );
  }

  public NoSuchReqException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
