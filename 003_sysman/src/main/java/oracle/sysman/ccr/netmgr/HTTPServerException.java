package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

/**
 * The server answered a request with an HTTP error status.
 */
public class HTTPServerException extends NetworkException
{
  /**
   * @param resID the message, which takes the status as its argument {0}
   * @param httpStatus the HTTP status of the response
   */
  public HTTPServerException( ResourceID resID, int httpStatus )
  {
    super( MessageBundle.getInstance( resID.getBundle() ).getMessage(
        resID, false, new Object[]{ new Integer( httpStatus ) } ) );
  }
}
