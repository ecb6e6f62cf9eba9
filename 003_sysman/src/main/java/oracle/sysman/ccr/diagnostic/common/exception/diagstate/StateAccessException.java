package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * The state file of a diagnostic upload could not be read or written.
 */
public class StateAccessException extends DiagnosticStateException
{
  public StateAccessException( String message )
  {
    super( message );
  }
}
