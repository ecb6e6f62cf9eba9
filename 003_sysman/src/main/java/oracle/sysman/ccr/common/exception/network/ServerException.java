package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server failed to process a request.
 */
public class ServerException extends CCRException
{
  public ServerException( String message )
  {
    super( message );
  }
}
