package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * An upload request for the service request and package already exists.
 */
public class UploadReqExistsException extends CCRException
{
  public UploadReqExistsException( String message )
  {
    super( message );
  }
}
