package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The service request is closed.
 */
public class SRClosedException extends CCRException
{
  public SRClosedException( String message )
  {
    super( message );
  }
}
