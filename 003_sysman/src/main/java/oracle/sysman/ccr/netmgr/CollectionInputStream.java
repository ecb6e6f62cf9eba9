package oracle.sysman.ccr.netmgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Streams a collection file to the server. The file is opened on the first read, so building
 * the stream never fails; a missing file shows up as an IOException while sending.
 */
public class CollectionInputStream extends InputStream
{
    private File m_file = null;
    private InputStream m_in = null;

    /**
     * @param file the collection XML file to send
     */
    public CollectionInputStream(File file)
    {
        m_file = file;
    }

    /**
     * @return the collection file this stream reads
     */
    public File getCollectionFile()
    {
        return m_file;
    }

    public int read()
            throws IOException
    {
        return getStream().read();
    }

    public int read(byte[] buf, int off, int len)
            throws IOException
    {
        return getStream().read(buf, off, len);
    }

    /**
     * Closes the file if it was opened.
     */
    public void close()
            throws IOException
    {
        if (m_in != null)
            m_in.close();
    }

    private InputStream getStream()
            throws IOException
    {
        if (m_in == null)
            m_in = new FileInputStream(m_file);
        return m_in;
    }
}
