package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A component was asked for a state that it cannot be in.
 */
public class ComponentStateException extends CCRException
{
  public ComponentStateException( String message )
  {
    super( message );
  }
}
