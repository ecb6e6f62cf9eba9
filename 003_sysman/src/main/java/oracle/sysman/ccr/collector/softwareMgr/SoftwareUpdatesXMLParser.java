package oracle.sysman.ccr.collector.softwareMgr;

import java.util.Vector;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SoftwareUpdatesXMLParser is a convenient wrapper for the DefaultHandler, and handles the parsing
 * of data returned from a Software Update request. Its necessary to delve into the definition of
 * the protocol to understand the structure and responses of the request. Here's where some insight
 * may be useful.
 * <p>
 * &lt;?xml version="1.0"?&gt;
 * <br>
 * &lt;ContentServerResponse&gt;
 * <br>
 * &nbsp;&nbsp;&lt;File package="PackageID" version="Provisional version number" name=
 * "FileName.jar"/&gt;
 * <br>
 * &nbsp;&nbsp;&lt;ClientActions&gt;
 * <br>
 * &nbsp;&lt;ClientActions&gt;
 *
 */ 
public class SoftwareUpdatesXMLParser extends DefaultHandler
{
  /**
   * A parsed list of files for download and deployment.
   */
  private Vector m_vecFiles = new Vector();

  static Logger s_log = Logger.getInstance(SoftwareUpdatesXMLParser.class);

  /**
   * The content server response string identifying the content server
   * packages for download.
   */
  static final String CONTENT_SERVER_FILES_ELEMENT = "ContentServerResponse";

  /**
   * Identifies each component in the request.
   */
  static final String FILE_ELEMENT = "File";

  /**
   * The name of the component in the request.
   */
  static final String FILE_NAME_ATTR = "name";

  /**
   * Ths archive type of the component.
   */
  static final String FILE_PACKAGE_ATTR = "package";

  /**
   * The version of the component.
   */
  static final String FILE_VERSION_ATTR = "version";

  /**
   * Identifies whether the component is mandatory for the current release of
   * Oracle Configuration Manager.
   */
  static final String FILE_MANDATORY_ATTR = "mandatory";

  /**
   * List of directives obtained during a message processing.  The list holds 0,
   * which maps to no actions through n, which would map to a list of actions.
   */
  private ClientActions m_clientActions = null;

  /**
   * SoftwareUpdatesXMLParser's sole constructor
   */
  public SoftwareUpdatesXMLParser()
  {
    super();
  }

  /**
   * startElement is a SAX hook used for element parsing
   */
  public void startElement(String uri, String localname, String qname,
                           Attributes attrs) throws SAXException
  {
    super.startElement(uri, localname, qname, attrs);

    // nothing to do for the actual response - we already know what we expect
    if (localname.equals(FILE_ELEMENT))
    {

      // expect the following attributes
      // <File name="FileName.jar" version="release+pv"/>
      String version = attrs.getValue(FILE_VERSION_ATTR);
      // The mandatory attribute is optional and may be passed to Component as null; the other
      // three are required.
      String mand = attrs.getValue(FILE_MANDATORY_ATTR);
      String pck = attrs.getValue(FILE_PACKAGE_ATTR);
      String name = attrs.getValue(FILE_NAME_ATTR);

      // A missing required attribute aborts the whole parse, so extractUpdateList reports an error
      // instead of returning a partial list.
      if (name == null)
        throw new SAXException("Missing name of package file for upload");

      if (version == null)
        throw new SAXException("Missing version of package for upload");

      if (pck == null)
        throw new SAXException("Missing package bundle type");

      try
      {
        // a well-formed component in the request
        Component component = new Component(pck, version, mand, name);
        m_vecFiles.add(component);
      }
      catch (InvalidComponentException ice)
      {
        // An invalid definition likewise fails the whole response.
        throw new SAXException("Invalid component definition");
      }
    }

    // handle client actions
    if (localname.equals("ClientActions"))
    {
      // A second ClientActions element replaces the first, discarding any actions already
      // collected.
      m_clientActions = new ClientActions();
    }
    else if (m_clientActions != null && m_clientActions.isSubDocument())
    {
      // Other elements are forwarded while the actions sub-document is open. A File element is
      // matched first, so one nested there is both listed and forwarded.
      m_clientActions.startElement(uri, localname, qname, attrs);
    }
  }

  /**
   * endElement processes element completion for the message.
   */
  public void endElement(String uri, String localname, String qname)
    throws SAXException
  {

    // elements inside the client actions are handled by them
    if (m_clientActions != null && m_clientActions.isSubDocument())
    {
      // Closing tags inside the actions sub-document go to ClientActions, so it can track where
      // the sub-document ends.
      m_clientActions.endElement(uri, localname, qname);
    }
    else
    {
      super.endElement(uri, localname, qname);
    }
  }

  /**
   * getClientActions gets the specified list of ClientAction directives
   * from a contentserver document.
   * 
   * @return List of ClientAction objects.
   */
  Vector getClientActions()
  {

    // Never returns null, so callers can iterate without a check.
    if (m_clientActions == null)
      return new Vector();

    return m_clientActions.getActions();
  }

  /**
   * getFilesForDownload retrieves from the instantiated parser the list of files specified as
   * requiring download
   * 
   * @return array of type Component
   */
  public Component[] getFilesForDownload()
  {
    // Returns a new array on each call; an empty response gives a zero-length array.
    Component[] comp = new Component[m_vecFiles.size()];
    m_vecFiles.copyInto(comp);
    return comp;
  };
}
