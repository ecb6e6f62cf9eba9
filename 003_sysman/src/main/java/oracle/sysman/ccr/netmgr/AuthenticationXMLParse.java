package oracle.sysman.ccr.netmgr;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the cipher text from the reply to an authenticate request, see WebsvcResponse. The
 * cipher text is later sent back as X-ORCL-REGCIPHER to register.
 */
public class AuthenticationXMLParse extends DefaultHandler
{
    private static final String CIPHER_TAG = "CipherText";

    private String m_cipherText = null;

    /** Collects the text of the CipherText element while it is open */
    private StringBuffer m_buffer = null;

    /**
     * @return the text of CipherText, trimmed, or null if the reply has none
     */
    public String cipherText()
    {
        return m_cipherText;
    }

    public void startElement(String uri, String localName, String qName, Attributes attribs)
    {
        if (qName.equals(CIPHER_TAG))
            m_buffer = new StringBuffer();
    }

    public void endElement(String uri, String localName, String qName)
    {
        if (qName.equals(CIPHER_TAG) && m_buffer != null)
        {
            m_cipherText = m_buffer.toString().trim();
            m_buffer = null;
        }
    }

    public void characters(char[] buf, int start, int length)
    {
        if (m_buffer != null)
            m_buffer.append(buf, start, length);
    }
}
