package oracle.sysman.ccr.util;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The trusted keystore could not be found or loaded.
 */
public class TrustedKeystoreException extends CCRException
{
  public TrustedKeystoreException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
