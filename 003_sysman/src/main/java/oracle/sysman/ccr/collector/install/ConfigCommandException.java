package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ResourceID;

/**
 * A command of the response file tool failed. The tool exits with the
 * exception's exit code.
 */
public class ConfigCommandException extends ConfigResponseException
{
  private int m_nExitCode;

  public ConfigCommandException( String message, int nExitCode )
  {
    super( message );
    m_nExitCode = nExitCode;
  }

  public ConfigCommandException( ResourceID resID, Object[] args, int nExitCode )
  {
    this( formatMessage( resID, args ), nExitCode );
  }

  public int exitCode()
  {
    return m_nExitCode;
  }
}
