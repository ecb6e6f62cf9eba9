package oracle.sysman.ccr.netmgr;

import HTTPClient.ModuleException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The reply of the registration service (/emccr/registerUser) to an authenticate or a register
 * request. The reply is sent as text/xml; charset=UTF-8 and reads:
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;WebServiceResponse&gt;
 *   &lt;RequestStatus CODE="202"&gt;Accepted&lt;/RequestStatus&gt;
 *   &lt;CipherText&gt;opaque token&lt;/CipherText&gt;                               (authenticate)
 *   &lt;RegistrationKey KEY="..." GCID="..." UNIQUE_CSI="true|false"/&gt;     (register)
 * &lt;/WebServiceResponse&gt;
 * </pre>
 * CODE is the outcome: 202 success; 1001 invalid credentials; 1002 database error, with the
 * message as the element text; 1003 duplicate registration; 1004 bad parameters; 1005 attack
 * suspected (authenticate). CipherText (AuthenticationXMLParse) and RegistrationKey
 * (RegistrationXMLParse) are read by the body handler, and only a reply with CODE 202 needs them.
 */
public class WebsvcResponse extends DefaultHandler
{
    private static final String STATUS_TAG = "RequestStatus";
    private static final String CODE_ATTR = "CODE";

    private DefaultHandler m_bodyHandler = null;
    private int m_statusCode = 0;
    private String m_message = null;

    /** Collects the text of the RequestStatus element while it is open */
    private StringBuffer m_buffer = null;

    /**
     * Parses the reply, passing every element to the body handler as well.
     *
     * @param response the reply; its data, decrypted for a repeater reply, is parsed
     * @param bodyHandler the handler that reads the body elements
     * @throws SAXException if the reply is not well-formed or its CODE is not a number
     */
    public WebsvcResponse(OCMHTTPResponse response, DefaultHandler bodyHandler)
            throws SAXException, IOException, ModuleException
    {
        m_bodyHandler = bodyHandler;
        XMLReader l_parser = XMLReaderFactory.createXMLReader();
        l_parser.setContentHandler(this);
        l_parser.setEntityResolver(new EntityResolver()
        {
            public InputSource resolveEntity(String publicId, String systemId)
            {
                return new InputSource(new ByteArrayInputStream(new byte[0]));
            }
        });
        l_parser.parse(new InputSource(new ByteArrayInputStream(response.getData())));
    }

    /**
     * @return the CODE of RequestStatus, or 0 if the reply has none
     */
    public int getRequestStatusCode()
    {
        return m_statusCode;
    }

    /**
     * @return the text of RequestStatus, or null if the reply has none
     */
    public String getRequestResponseMessage()
    {
        return m_message;
    }

    public void startElement(String uri, String localName, String qName, Attributes attribs)
            throws SAXException
    {
        if (qName.equals(STATUS_TAG))
        {
            try
            {
                m_statusCode = Integer.parseInt(attribs.getValue(CODE_ATTR));
            }
            catch (NumberFormatException e)
            {
                throw new SAXException("Invalid " + STATUS_TAG + " " + CODE_ATTR + ": " + attribs.getValue(CODE_ATTR));
            }
            m_buffer = new StringBuffer();
        }
        m_bodyHandler.startElement(uri, localName, qName, attribs);
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        if (qName.equals(STATUS_TAG) && m_buffer != null)
        {
            m_message = m_buffer.toString();
            m_buffer = null;
        }
        m_bodyHandler.endElement(uri, localName, qName);
    }

    public void characters(char[] buf, int start, int length)
            throws SAXException
    {
        if (m_buffer != null)
            m_buffer.append(buf, start, length);
        m_bodyHandler.characters(buf, start, length);
    }
}
