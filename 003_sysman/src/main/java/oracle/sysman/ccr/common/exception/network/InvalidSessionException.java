package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server does not know the upload session.
 */
public class InvalidSessionException extends CCRException
{
  public InvalidSessionException( String message )
  {
    super( message );
  }
}
