/*
 * Signals that a component package failed its signature check; the two-argument constructor also
 * keeps the underlying failure as the root cause.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A component package failed the signature check.
 */
public class ComponentVerificationException extends CCRException
{
  public ComponentVerificationException( String message )
  {
    super( message );
  }

  public ComponentVerificationException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
