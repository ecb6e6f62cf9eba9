package oracle.sysman.ccr.diagnostic.uploader;

/**
 * A request message of the diagnostic upload protocol.
 */
public abstract class Request
{
  /**
   * @return the request's XML document, as it is sent to the server
   */
  public abstract String toString();
}
