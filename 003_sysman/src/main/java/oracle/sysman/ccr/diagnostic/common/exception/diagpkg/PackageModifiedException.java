package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package changed since its upload started.
 */
public class PackageModifiedException extends CCRException
{
  public PackageModifiedException( String message )
  {
    super( message );
  }
}
