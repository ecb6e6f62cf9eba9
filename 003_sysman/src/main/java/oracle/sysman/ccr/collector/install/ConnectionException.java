package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The test of a connection to the server, directly or through a proxy,
 * failed.
 */
public class ConnectionException extends ConfigResponseException
{
  public ConnectionException( ResourceID resID )
  {
    this( resID, null );
  }

  public ConnectionException( ResourceID resID, Object[] args )
  {
    super( formatMessage( resID, args ) );
  }
}
