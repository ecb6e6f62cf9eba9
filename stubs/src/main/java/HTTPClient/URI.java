/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

import java.net.URISyntaxException;

/**
 * An absolute URI, such as http://host:port/path.
 */
public class URI
{
    private java.net.URI m_uri;

    /**
     * @param uri the URI text; it must have a scheme
     * @throws ParseException if the text is no absolute URI
     */
    public URI(String uri)
            throws ParseException
    {
        try
        {
            m_uri = new java.net.URI(uri);
        }
        catch (URISyntaxException e)
        {
            throw new ParseException(e.getMessage());
        }
        if (m_uri.getScheme() == null)
            throw new ParseException("No scheme found in URI " + uri);
    }

    /**
     * @param scheme the scheme, such as http
     * @param host the host
     * @param port the port, or -1 for none
     * @param path the path, empty or starting with "/"; characters not allowed in a URI are escaped
     * @throws ParseException if the parts make no URI
     */
    public URI(String scheme, String host, int port, String path)
            throws ParseException
    {
        try
        {
            m_uri = new java.net.URI(scheme, null, host, port, path, null, null);
        }
        catch (URISyntaxException e)
        {
            throw new ParseException(e.getMessage());
        }
    }

    public String getScheme()
    {
        return m_uri.getScheme();
    }

    public String getHost()
    {
        return m_uri.getHost();
    }

    /**
     * @return the port, or -1 when the URI gives none
     */
    public int getPort()
    {
        return m_uri.getPort();
    }

    /**
     * @return the path and "?query" as they stand in the URI; empty when there are none
     */
    public String getPathAndQuery()
    {
        String l_path = (m_uri.getRawPath() == null) ? "" : m_uri.getRawPath();
        return (m_uri.getRawQuery() == null) ? l_path : l_path + "?" + m_uri.getRawQuery();
    }

    public String toExternalForm()
    {
        return m_uri.toString();
    }

    public String toString()
    {
        return toExternalForm();
    }
}
