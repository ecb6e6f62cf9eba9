package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A ValidIf element: a condition on the properties of a target, e.g.
 * <pre>
 *   &lt;ValidIf&gt;
 *     &lt;CategoryProp NAME="OS" CHOICE="Linux"/&gt;
 *   &lt;/ValidIf&gt;
 * </pre>
 * It holds when every CategoryProp names a target property whose value
 * equals its CHOICE, ignoring case.
 */
public class ValidIf implements ValiditySelectorEnabled
{
   private static final String CATEGORY_PROP = "CategoryProp";
   private static final String ATTR_NAME = "NAME";
   private static final String ATTR_CHOICE = "CHOICE";

   /** Names of the properties to check. */
   private Vector m_names = new Vector();

   /** Required values, by the index of the name. */
   private Vector m_choices = new Vector();

   /**
    * @exception SAXException when a CategoryProp has no NAME
    */
   public ValidIf(Element elem) throws SAXException
   {
      NodeList props = elem.getElementsByTagName(CATEGORY_PROP);
      for (int i = 0; i < props.getLength(); i++)
      {
         Element prop = (Element) props.item(i);
         if (!prop.hasAttribute(ATTR_NAME))
            throw new SAXException("CategoryProp element does not have a " + ATTR_NAME);
         m_names.add(prop.getAttribute(ATTR_NAME));
         m_choices.add(prop.getAttribute(ATTR_CHOICE));
      }
   }

   public boolean isElementValid(Target target) throws SAXException
   {
      for (int i = 0; i < m_names.size(); i++)
      {
         String value = target.getTargetProperty((String) m_names.get(i));
         if (value == null || !value.equalsIgnoreCase((String) m_choices.get(i)))
            return false;
      }
      return true;
   }
}
