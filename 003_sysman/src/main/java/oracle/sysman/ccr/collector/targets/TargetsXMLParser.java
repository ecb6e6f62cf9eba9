package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one Target per TARGET element and passes it to the TargetManager when
 * the element closes. Element names are matched on the qualified name, ignoring case.
 */
class TargetsXMLParser extends DefaultHandler
{
   // These three are constant strings used for SAX parser.
   static final String TARGET = "TARGET";
   static final String PROPERTY = "PROPERTY";
   static final String ASSOC_TARGET_INSTANCE = "AssocTargetInstance";

   private Target m_targetLastFound = null;

   private static Logger s_log =
      Logger.getInstance(TargetsXMLParser.targetsXMLParserClass == null ? 
         (TargetsXMLParser.targetsXMLParserClass = classForName("oracle.sysman.ccr.collector.targets.TargetsXMLParser")) : TargetsXMLParser.targetsXMLParserClass);
   private static MessageBundle s_bundle=MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");

   /**
    * This field must have no initializer. s_log's initializer runs first and fills it, and an
    * initializer here would reset it to null afterwards.
    */
   static Class targetsXMLParserClass;

   /**
    * Post-processing on end of document.
    */
   public void endDocument() throws SAXException
   {
      if( s_log.isEnabledFor(Logger.INFO) )
      {
         s_log.info(TargetsMsgID.ENDING_PARSE_OF_TARGETS);
      }
   }

   /**
    * Post-processing on end of an element.
    * @param strNamespace  -- for parser
    * @param strLocalName  -- for parser
    * @param strQname      -- used to identify element
    */
   public void endElement(String strNamespace, String strLocalName, String strQname)
      throws SAXException
   {
      // The target is registered only at its end tag, so all nested PROPERTY and
      // AssocTargetInstance data is already attached.
      if( strQname.equalsIgnoreCase(TARGET) )
      {
         if (m_targetLastFound == null)
         {
            throw new SAXException("End TARGET element encountered without a begin TARGET");
         }

         TargetManager targetManager = TargetManager.getInstance();
         if (targetManager == null)
            throw new SAXException("TargetManager is not initialized");

         // Validate the necessity of proxy target properties...
         if (m_targetLastFound.isProxyTarget() &&
             m_targetLastFound.getTargetProperty("OcmProxyOracleHome")==null )
            throw new SAXException("Property OcmProxyOracleHome" +
                                   " not found for proxy target " +
                                   m_targetLastFound.getTargetName());
         // The target is added before its associations are stored by target key. The slot is
         // cleared last so the next TARGET start is not taken as nested.
         targetManager.addTarget(m_targetLastFound);
         m_targetLastFound.storeAssocsByTargetKeys();
         m_targetLastFound = null;
      }
   }

   /**
    * Pre-processing on start of document.
    */
   public void startDocument() throws SAXException
   {
      if( s_log.isEnabledFor(Logger.INFO) )
      {
         s_log.info(TargetsMsgID.STARTING_PARSE_OF_TARGETS);
      }
   }

   /**
    * Pre-processing at start of an element.
    * @param strNamespace  -- for parser
    * @param strLocalName  -- for parser
    * @param strQname      -- to identify an element
    * @param attrs         -- the attributes for the element
    */
   public void startElement(String strNamespace, String strLocalName, String strQname, Attributes attrs)
      throws SAXException
   {
      if( strQname.equalsIgnoreCase(TARGET) )
      {
         // TARGET elements cannot nest; a second start before the matching end fails the whole
         // parse.
         if (m_targetLastFound != null)
         {
            throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_ELEMENT_ERR,false));
         }

         m_targetLastFound = createTarget(attrs);
      }
      // Properties and associations belong to the current target.
      if( strQname.equalsIgnoreCase(PROPERTY) )
      {
         if (m_targetLastFound == null)
            throw new SAXException("PROPERTY element encountered outside of target");
         m_targetLastFound.addProperty(attrs);
      }
      if (strQname.equalsIgnoreCase(ASSOC_TARGET_INSTANCE))
      {
         if (m_targetLastFound == null)
            throw new SAXException("AssocTargetInstance element encountered outside of target");
         m_targetLastFound.addTargetAssoc(attrs);
      }
   }

   /**
    * Create a Target object
    */
   public Target createTarget(Attributes attrs) throws SAXException
   {
      return new Target(attrs);
   }

   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         // A missing class becomes an unchecked error so this can be called from a static
         // initializer.
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
