package oracle.sysman.ccr.collector.security;

/**
 * There is no registration file: this installation has not been registered
 * yet.
 */
public class UnregisteredException extends AuthenticationFailure
{
  public UnregisteredException()
  {
    super( "This installation is not registered. Run \"emCCR register\" first." );
  }
}
