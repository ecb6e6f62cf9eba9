package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A request to the service endpoint failed.
 */
public class NetworkException extends CCRException
{
  public NetworkException( String message )
  {
    super( message );
  }

  public NetworkException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
