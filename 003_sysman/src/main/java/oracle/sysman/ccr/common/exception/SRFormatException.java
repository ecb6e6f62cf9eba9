package oracle.sysman.ccr.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A service request number is not in the expected format.
 */
public class SRFormatException extends CCRException
{
  public SRFormatException( String message )
  {
    super( message );
  }
}
