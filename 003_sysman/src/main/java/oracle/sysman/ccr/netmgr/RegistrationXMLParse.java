package oracle.sysman.ccr.netmgr;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the registration key document from the reply to a register request, see WebsvcResponse.
 */
public class RegistrationXMLParse extends DefaultHandler
{
    private static final String KEY_TAG = "RegistrationKey";

    private RegistrationKeyDoc m_doc = null;

    /**
     * @return the key, GCID and unique CSI flag of the RegistrationKey element, or null if the
     * reply has none. A missing UNIQUE_CSI reads as false.
     */
    public RegistrationKeyDoc getRegistrationDoc()
    {
        return m_doc;
    }

    public void startElement(String uri, String localName, String qName, Attributes attribs)
    {
        if (qName.equals(KEY_TAG))
        {
            m_doc = new RegistrationKeyDoc();
            m_doc.setKey(attribs.getValue("KEY"));
            m_doc.setGCID(attribs.getValue("GCID"));
            m_doc.isUniqueCSIRegistration(Boolean.valueOf(attribs.getValue("UNIQUE_CSI")));
        }
    }
}
