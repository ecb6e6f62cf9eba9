package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The package has already been uploaded.
 */
public class AlreadyUploadedException extends CCRException
{
  public AlreadyUploadedException( String message )
  {
    super( message );
  }
}
