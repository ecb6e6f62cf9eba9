package oracle.sysman.ccr.netmgr;

/**
 * The upload session timed out too many times.
 */
public class SessionTimeoutLimitException extends NetworkException
{
  public SessionTimeoutLimitException( String message )
  {
    super( message );
  }
}
