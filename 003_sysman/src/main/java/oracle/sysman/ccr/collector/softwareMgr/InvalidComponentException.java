package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A component package, or its manifest, is missing or not valid.
 */
public class InvalidComponentException extends CCRException
{
  public InvalidComponentException( String message )
  {
    super( message );
  }

  public InvalidComponentException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
