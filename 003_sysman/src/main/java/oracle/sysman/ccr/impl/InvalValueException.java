package oracle.sysman.ccr.impl;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A value entered on a configuration page is not valid. The message says
 * which and why.
 */
public class InvalValueException extends CCRException
{
  public InvalValueException( String message )
  {
    super( message );
  }
}
