package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class is a SAX compatible parser that supports
 * reading of custom product targets and putting them
 * in the TargetManager.  Note, this customization class
 * is for parsing/overriding targets.xml files only.
 */
class CustomTargetsXMLParser extends TargetsXMLParser {
  static Class customTargetsParserClass;
  /**
   * The logger is keyed by this class; the Class object is looked up once through classForName and
   * kept in customTargetsParserClass.
   */
  private static Logger s_log = Logger.getInstance(customTargetsParserClass == null ? (customTargetsParserClass = classForName("oracle.sysman.ccr.collector.targets.CustomTargetsXMLParser")) : customTargetsParserClass);
  /**
   * Marks an open TARGET element. Each instance of this parser keeps its own flag.
   */
  private boolean m_inTarget = false;
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");

//==========================================================================

  /**
   * Catches the start of the document.
   * @exception SAXException
   */
  public void startDocument() throws SAXException {
    if (s_log.isEnabledFor(Logger.INFO))
      s_log.info(TargetsMsgID.STARTING_PARSE_OF_CUSTOM_TARGETS);
  }

  /**
   * Catches the end of the document.
   * @exception SAXException
   */
  public void endDocument() throws SAXException {
    if (s_log.isEnabledFor(Logger.INFO))
      s_log.info(TargetsMsgID.ENDING_PARSE_OF_CUSTOM_TARGETS);
  }//endDocument

  /**
   * Builds a CustomTarget from the element's attributes.
   */
  public Target createTarget(Attributes attrs)  throws SAXException  {
    return new CustomTarget(attrs);
  }

  /**
   * Catches the beginning of an element.
   * Note: We use qName instead of localName.
   * @param namespaceURI
   * @param localName
   * @param qName
   * @param attrs
   * @exception SAXException
   */
  public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
	TargetManager manager = TargetManager.getInstance();
    // Element names are matched on qName and ignore case, so "target" and "Target" both count.
    if (qName.equalsIgnoreCase("TARGET")) {
      // A second TARGET start before the first one closes raises an error. Only endElement clears
      // the flag.
      if (m_inTarget) {
        // we do not allow nested targets elements.
        throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_ELEMENT_ERR,false));
      }
      // we must be in a target
      m_inTarget = true;
      // Override the target with the custom definition
      manager.overrideTarget(new CustomTarget(attrs));
    }
  }//startElement

  /**
   * Catches ending of an element.
   * Note: We use qName instead of localName.
   * @param namespaceURI
   * @param localName
   * @param qName
   * @exception SAXException
   */
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    // Any closing TARGET tag clears the flag, whatever its case.
    if (qName.equalsIgnoreCase("TARGET")) {
      m_inTarget = false;//turn off target flag
    }
  }//endElement

  /**
   * Turns the checked ClassNotFoundException into an unchecked Error, so this can run inside
   * static field initializers.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}//class CustomTargetsXMLParser
