package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package is not valid, for example empty.
 */
public class InvalidPackageException extends CCRException
{
  public InvalidPackageException( String message )
  {
    super( message );
  }
}
