package oracle.sysman.ccr.netmgr;

import java.io.IOException;

/**
 * The SSL context for an https endpoint could not be set up. It is an
 * IOException so that it passes through the connection code's IOException
 * handling.
 */
public class SSLInitializationException extends IOException
{
  public SSLInitializationException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
