package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Display element of a target type: the name the type is shown under,
 * given as the text of its Label child, e.g.
 * &lt;Display&gt;&lt;Label&gt;Host&lt;/Label&gt;&lt;/Display&gt;, or as its own text.
 */
public class Display
{
   private static final String LABEL = "Label";

   private String m_displayName;

   /**
    * @exception SAXException when the element gives no name
    */
   public Display(Element elem) throws SAXException
   {
      NodeList labels = elem.getElementsByTagName(LABEL);
      if (labels.getLength() > 0)
         m_displayName = labels.item(0).getTextContent().trim();
      else
         m_displayName = elem.getTextContent().trim();
      if (m_displayName.length() == 0)
         throw new SAXException("Display element does not have a " + LABEL);
   }

   public String getDisplayName()
   {
      return m_displayName;
   }
}
