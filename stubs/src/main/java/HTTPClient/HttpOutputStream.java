/*
 * Stand-in for the HTTPClient library, written over the JDK's java.net.HttpURLConnection.
 */
package HTTPClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The body of a request, written by the caller after HTTPConnection.Post(String,
 * HttpOutputStream, NVPair[]) has started the request. Closing the stream ends the request; the
 * response can then be read. With a length the body is sent with that Content-Length, and writing
 * more or fewer bytes fails; without one it is sent chunked.
 */
public class HttpOutputStream extends OutputStream
{
    private int m_length;
    private OutputStream m_out = null;

    /**
     * A body of unknown length, sent chunked.
     */
    public HttpOutputStream()
    {
        this(-1);
    }

    /**
     * @param length the number of bytes that will be written, or less than 0 when it is unknown
     */
    public HttpOutputStream(int length)
    {
        m_length = length;
    }

    /**
     * Makes the connection send what is written here as its body, and opens the request.
     */
    void attach(HttpURLConnection conn)
            throws IOException
    {
        conn.setDoOutput(true);
        if (m_length >= 0)
            conn.setFixedLengthStreamingMode(m_length);
        else
            conn.setChunkedStreamingMode(0);
        m_out = conn.getOutputStream();
    }

    public void write(int b)
            throws IOException
    {
        m_out.write(b);
    }

    public void write(byte[] buf, int off, int len)
            throws IOException
    {
        m_out.write(buf, off, len);
    }

    /**
     * Does nothing when the request could not be opened.
     */
    public void flush()
            throws IOException
    {
        if (m_out != null)
            m_out.flush();
    }

    /**
     * Ends the request body. Does nothing when the request could not be opened.
     */
    public void close()
            throws IOException
    {
        if (m_out != null)
            m_out.close();
    }
}
