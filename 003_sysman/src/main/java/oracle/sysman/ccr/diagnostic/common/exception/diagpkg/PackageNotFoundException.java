/*
 * Its single constructor needs a root cause as well as a message and hands both to CCRException.
 */
package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package does not exist.
 */
public class PackageNotFoundException extends CCRException
{
  public PackageNotFoundException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
