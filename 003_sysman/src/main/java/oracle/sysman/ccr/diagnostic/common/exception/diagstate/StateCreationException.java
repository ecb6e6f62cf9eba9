package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

/**
 * The state file of a diagnostic upload could not be created.
 */
public class StateCreationException extends DiagnosticStateException
{
  public StateCreationException( String message )
  {
    super( message );
  }
}
