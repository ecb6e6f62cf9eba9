package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * A response file could not be created.
 */
public class CreateCommandException extends ConfigCommandException
{
  public CreateCommandException( ResourceID resID, Object[] args, int nExitCode )
  {
    super( resID, args, nExitCode );
  }
}
