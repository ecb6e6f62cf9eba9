package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The root of the errors of the response file tool.
 */
public class ConfigResponseException extends CCRException
{
  public ConfigResponseException( String message )
  {
    super( message );
  }

  /**
   * @return the text of the message, with its arguments filled in
   */
  static String formatMessage( ResourceID resID, Object[] args )
  {
    return MessageBundle.getInstance( resID.getBundle() ).getMessage( resID, false, args );
  }
}
