package oracle.sysman.ccr.netmgr;

/**
 * The cryptography provider of the repeater protocol could not be loaded.
 * It is unchecked: it is thrown from deep in the protocol code, and the
 * programs' entry points catch it.
 */
public class JCEInitializationException extends RuntimeException
{
  public JCEInitializationException( String message )
  {
    super( message );
  }
}
