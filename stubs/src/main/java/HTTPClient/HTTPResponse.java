/*
 * Stand-in for the HTTPClient library, written over the JDK's java.net.HttpURLConnection.
 */
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;

/**
 * The response to a request. Each getter waits for the response; for a streamed request the
 * HttpOutputStream must be closed first. The body of an error status (400 and up) is read like
 * any other body.
 */
public class HTTPResponse
{
    private HttpURLConnection m_conn;

    /** The body once read by getData; getInputStream then reads from it. */
    private byte[] m_data = null;

    HTTPResponse(HttpURLConnection conn)
    {
        m_conn = conn;
    }

    /**
     * @throws ModuleException when a streamed request would have to be sent again, for a proxy's
     * authorization or a redirection
     */
    public int getStatusCode()
            throws IOException, ModuleException
    {
        try
        {
            return m_conn.getResponseCode();
        }
        catch (HttpRetryException e)
        {
            throw new ModuleException(e.getMessage());
        }
    }

    public String getReasonLine()
            throws IOException, ModuleException
    {
        getStatusCode();
        return m_conn.getResponseMessage();
    }

    /**
     * @param name the header name, in any case
     * @return the value, or null if the response has no such header
     */
    public String getHeader(String name)
            throws IOException, ModuleException
    {
        getStatusCode();
        return m_conn.getHeaderField(name);
    }

    /**
     * @return the URI the response came from, after any redirection
     */
    public URI getEffectiveURI()
            throws IOException, ModuleException
    {
        getStatusCode();
        try
        {
            return new URI(m_conn.getURL().toExternalForm());
        }
        catch (ParseException e)
        {
            throw new IOException(e.getMessage());
        }
    }

    public InputStream getInputStream()
            throws IOException, ModuleException
    {
        if (m_data != null)
            return new ByteArrayInputStream(m_data);
        InputStream l_in = (getStatusCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
                ? m_conn.getErrorStream() : m_conn.getInputStream();
        return (l_in == null) ? new ByteArrayInputStream(new byte[0]) : l_in;
    }

    /**
     * Reads the whole body; later calls return the same bytes.
     */
    public byte[] getData()
            throws IOException, ModuleException
    {
        if (m_data == null)
        {
            InputStream l_in = getInputStream();
            try
            {
                m_data = l_in.readAllBytes();
            }
            finally
            {
                l_in.close();
            }
        }
        return m_data;
    }

    /**
     * The body as text, decoded with the charset of the Content-Type, ISO-8859-1 by default.
     *
     * @throws IOException if the Content-Type is not a text/* type
     */
    public String getText()
            throws IOException, ModuleException, ParseException
    {
        String l_type = getHeader("Content-Type");
        if (l_type == null || !l_type.toLowerCase().startsWith("text/"))
            throw new IOException("Content-Type `" + l_type + "' is not a text type");
        String l_charset = "ISO-8859-1";
        int l_idx = l_type.toLowerCase().indexOf("charset=");
        if (l_idx >= 0)
            l_charset = l_type.substring(l_idx + "charset=".length()).split(";")[0].replace("\"", "").trim();
        return new String(getData(), l_charset);
    }
}
