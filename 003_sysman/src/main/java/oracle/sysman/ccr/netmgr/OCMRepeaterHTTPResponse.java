/*
 * Reads the repeater's XML reply to recover its status codes, message and body. It decrypts the
 * body with the session key when the body starts like encoded data, and replaces the HTTP status
 * and reason with the repeater's. The constructor runs the inner SAX handler, whose callbacks
 * write straight into the outer fields m_ccrStatusCode, m_ocmrStatusCode, m_message and m_data.
 * Only after parsing does the constructor look at m_data. A parse failure is logged, and the
 * status logic still runs with whatever fields were set before the failure. The getters then serve
 * these final values, and the body accessors all read from m_data in memory.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class is used to process an HTTP post request and response to or from the OCM Repeater
 */
public class OCMRepeaterHTTPResponse extends OCMHTTPResponse
{

    private static Logger s_log = Logger.getInstance(OCMRepeaterHTTPResponse.class);
    /**
     * Added to a nonzero repeater code, so OCMR_CODE 5 becomes status 905.
     */
    private static final int OCMR_BASE_ERROR_CODE = 900;


    /**
     * Set by the parser from the Service_Response_Code attributes; they stay 0 when that element
     * is absent.
     */
    private int m_ccrStatusCode = 0;
    private int m_ocmrStatusCode = 0;
    private int m_statusCode = 0;
    private String m_reasonLine = null;
    private String m_message = null;

    /**
     * Body bytes. The field stays null when no Service_Response_Body element is parsed.
     */
    private byte[] m_data = null;


    protected OCMRepeaterHTTPResponse(HTTPResponse in_response, byte[] sessionkey)
            throws IOException, ModuleException, GeneralSecurityException
     {
        super(in_response);
        // The HTTP-level values are read first; the code below overwrites them only when the HTTP
        // status is below 300.
        m_statusCode = in_response.getStatusCode();
        m_reasonLine = in_response.getReasonLine();

        if (s_log.isDebugEnabled())
        {
            s_log.debug("Repeater status=" + m_statusCode + " {" + m_reasonLine + "}");
        }

        try
        {
            // The constructor performs the whole parse as a side effect and fills the outer
            // fields; the handler instance itself is not kept.
            new OCMHTTPResponseXMLParser();
            if (m_data != null && m_data.length > 0)
            {
                String s1 = new String(m_data);
                // The first character decides the branch. Body text starting with a letter or
                // digit is hex-decoded and decrypted; anything else, such as leading whitespace,
                // is kept as clear text.
                if (Character.isLetterOrDigit(s1.charAt(0)))
                {
                    //we got encrypted data
                    m_data = Utils.fromHex(s1);
                    s1 = null;
                    // Decrypted with the key the caller passes in, which is the one the connection
                    // sent in its request header.
                    byte[] clearData = OCMTunnelCommon.decryptSymmetric(m_data, sessionkey);
                    if (s_log.isDebugEnabled())
                        s_log.debug("decrypt data: '" + new String(clearData) + "'");
                    m_data = clearData;
                }
                else //we got clear text!
                {
                    m_data = s1.getBytes();
                    if (s_log.isDebugEnabled())
                        s_log.debug("clear text data: '" + s1 + "'");
                }
           }
        }
        catch (SAXException e)
        {
            if (s_log.isDebugEnabled())
            {
                s_log.debug("Error parsing HTTPResponse.");
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                s_log.debug(sw.toString());
            }
        }

        // For example, HTTP 200 with CCR_CODE 404 and OCMR_CODE 0 gives 404 with the body text as
        // reason. OCMR_CODE 3 gives 903 with the repeater message as reason. HTTP 500 is kept
        // unchanged.
        if (m_statusCode < HttpURLConnection.HTTP_MULT_CHOICE) //OK
        {
            if (m_ocmrStatusCode == 0) //OK
            {
                m_statusCode = m_ccrStatusCode;
                // For a CCR-level error, the decoded body text becomes the reason line.
                if (m_ccrStatusCode >= HttpURLConnection.HTTP_MULT_CHOICE && null != m_data)
                    m_reasonLine = new String(m_data);
            }
            else
            {
                m_statusCode = OCMR_BASE_ERROR_CODE + m_ocmrStatusCode;
                m_reasonLine = m_message;
            }
        }
    }

    protected int getStatusCode()
     {
        return m_statusCode;
    }

    protected String getReasonLine()
     {
        return m_reasonLine;
    }

    protected String getText()
            throws IOException, ModuleException, ParseException
     {
        return new String(m_data);
    }

    protected InputStream getInputStream()
            throws IOException, ModuleException
     {
        // Each call returns a new stream over the same byte array.
        return new ByteArrayInputStream(m_data);
    }

    protected byte[] getData()
            throws IOException, ModuleException
     {
        // Returns the internal array itself, not a copy.
        return m_data;
    }

    protected String getRepeaterMessage()
     {
        // Null when the reply had no Service_Response_Message element.
        return m_message;
    }

     /**
     * Class used for parsing the repeater response to an HTTP request;
     * stores the status codes, message and body.
     */
    private class OCMHTTPResponseXMLParser extends DefaultHandler
    {

        /**
         * Non-null only between the start and end of a message or body element, so text outside
         * those elements is ignored.
         */
        private StringBuffer im_buffer = null;

         /**
          * Parses the whole response stream and closes it in finally even when parsing fails.
          * IOException and ModuleException are rethrown as SAXException, which the outer
          * constructor catches.
          */
         public OCMHTTPResponseXMLParser()
                throws SAXException

        {
            try
            {
                XMLReader l_parser2 = XMLReaderFactory.createXMLReader();
                l_parser2.setContentHandler(this);
                // never resolve external entities from the remote response
                l_parser2.setEntityResolver(new EntityResolver()
                {
                    public InputSource resolveEntity(String publicId, String systemId)
                    {
                        return new InputSource(new StringReader(""));
                    }
                });

                InputStream in = m_response.getInputStream();
                InputSource isx = new InputSource(in);
                try
                {
                    l_parser2.parse(isx);
                }
                finally
                {
                    in.close();
                }
            }
            catch (IOException ex)
            {

                throw new SAXException(ex.toString());
            }
            catch (ModuleException ex)
            {
                throw new SAXException(ex.toString());
            }
        }

        public void startDocument()
                throws SAXException

        {
        }

        public void endDocument()
                throws SAXException

        {
        }

        public void startElement(String uri, String localName, String qName, Attributes attribs)
                throws SAXException

        {
            // Element names match case-insensitively. A missing or non-numeric attribute makes
            // parseInt throw, which ends the parse; if only OCMR_CODE fails, m_ccrStatusCode is
            // already set.
            if (qName.equalsIgnoreCase("Service_Response_Code"))
            {
                try
                {
                    m_ccrStatusCode = Integer.parseInt(attribs.getValue("CCR_CODE"));
                    m_ocmrStatusCode = Integer.parseInt(attribs.getValue("OCMR_CODE"));
                    if (s_log.isDebugEnabled())
                        s_log.debug("Parsed status=" + m_ccrStatusCode + ", OCMR=" + m_ocmrStatusCode);

                }
                catch (Exception e)
                {
                    throw new SAXException(e.toString());
                }
            }
            else if (qName.equalsIgnoreCase("Service_Response_Message") || qName.equalsIgnoreCase("Service_Response_Body"))
            {
                // A fresh buffer at each start drops any text collected for an earlier element.
                im_buffer = new StringBuffer();
            }
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException

        {
            if (qName.equalsIgnoreCase("Service_Response_Message"))
            {
                if (im_buffer != null)
                {
                    m_message = im_buffer.toString();
                    im_buffer = null;
                }
            }
            else if (qName.equalsIgnoreCase("Service_Response_Body"))
            {
                if (im_buffer != null)
                {
                    // Stored as bytes in the platform default charset, which is the form the outer
                    // constructor inspects.
                    m_data = im_buffer.toString().getBytes();
                    im_buffer = null;
                }
            }
        }

        public void characters(char[] buf, int start, int length)
                throws SAXException

        {
            if (im_buffer != null)
            {
                // Text can arrive in several chunks for one element, so it is appended rather than
                // assigned.
                im_buffer.append(buf, start, length);
            }
        }
    }
}
