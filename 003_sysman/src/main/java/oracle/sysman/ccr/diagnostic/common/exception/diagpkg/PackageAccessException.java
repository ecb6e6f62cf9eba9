/*
 * Offers two constructors, both handing their arguments straight to CCRException: a message alone,
 * or a message with the causing failure.
 */
package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package could not be read.
 */
public class PackageAccessException extends CCRException
{
  public PackageAccessException( String message )
  {
    super( message );
  }

  public PackageAccessException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
