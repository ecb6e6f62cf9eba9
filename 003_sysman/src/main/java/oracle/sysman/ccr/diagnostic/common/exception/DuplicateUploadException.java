package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server already holds an upload of the package.
 */
public class DuplicateUploadException extends CCRException
{
  public DuplicateUploadException( String message )
  {
    super( message );
  }
}
