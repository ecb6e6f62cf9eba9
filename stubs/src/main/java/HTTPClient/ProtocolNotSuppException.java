/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

import java.io.IOException;

/**
 * Thrown when a connection is asked for a protocol other than http and https.
 */
public class ProtocolNotSuppException extends IOException
{
    public ProtocolNotSuppException(String msg)
    {
        super(msg);
    }
}
