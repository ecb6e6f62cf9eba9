package oracle.sysman.ccr.netmgr;

/**
 * The server could not be reached.
 */
public class ServerAccessException extends NetworkException
{
  public ServerAccessException( String message )
  {
    super( message );
  }
}
