package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The state file of a diagnostic upload could not be used; the base of the
 * state file failures.
 */
public class DiagnosticStateException extends CCRException
{
  public DiagnosticStateException( String message )
  {
    super( message );
  }
}
