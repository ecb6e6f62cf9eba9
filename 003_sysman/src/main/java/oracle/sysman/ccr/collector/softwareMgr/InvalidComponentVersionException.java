package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A component version is not of the form a.b.c.d.e.
 */
public class InvalidComponentVersionException extends CCRException
{
  public InvalidComponentVersionException( String message )
  {
    super( message );
  }
}
