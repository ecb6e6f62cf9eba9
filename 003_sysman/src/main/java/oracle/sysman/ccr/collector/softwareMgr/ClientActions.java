package oracle.sysman.ccr.collector.softwareMgr;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The ClientActions sub-document of a content server reply. The parser
 * hands it every element met from its start until its own end tag; each
 * known action element becomes a ClientAction. Elements of unknown actions
 * are skipped.
 */
class ClientActions
{
  private static final String CLIENT_ACTIONS_ELEM          = "ClientActions";
  private static final String CSI_REGISTRATION_ACTION_ELEM = "CSIRegistrationAction";

  private Vector  m_vecActions   = new Vector();
  private boolean m_bSubDocument = true;

  /**
   * @return true until the end tag of the sub-document has been seen
   */
  boolean isSubDocument()
  {
    return m_bSubDocument;
  }

  void startElement(String uri, String localname, String qname, Attributes attrs)
    throws SAXException
  {
    if (localname.equals(CSI_REGISTRATION_ACTION_ELEM))
    {
      m_vecActions.add(new CSIRegistrationAction(attrs));
    }
  }

  void endElement(String uri, String localname, String qname)
  {
    if (localname.equals(CLIENT_ACTIONS_ELEM))
    {
      m_bSubDocument = false;
    }
  }

  /**
   * @return the actions in document order
   */
  Vector getActions()
  {
    return m_vecActions;
  }
}
