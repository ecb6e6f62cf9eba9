/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The handler of http URLs: their connections are the JDK's own.
 */
public class Handler extends URLStreamHandler
{
    protected URLConnection openConnection(URL url)
            throws IOException
    {
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile()).openConnection();
    }

    protected int getDefaultPort()
    {
        return 80;
    }
}
