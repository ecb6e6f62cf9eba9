package oracle.sysman.ccr.collector.install;

/**
 * An error that the user cannot correct, e.g. data shipped with the tool
 * that is missing or cannot be read.
 */
public class UnexpectedException extends ConfigCommandException
{
  public UnexpectedException( String message )
  {
    super( message, ConfigResponseExitConsts.UNEXPECTED_ERROR );
  }
}
