package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A Property element of a QueryDescriptor: a parameter passed to the
 * fetchlet, e.g. &lt;Property NAME="command" SCOPE="GLOBAL"&gt;uname -a&lt;/Property&gt;.
 * The SCOPE says where the value comes from:
 * <ul>
 * <li>GLOBAL (the default): the contents are the value</li>
 * <li>INSTANCE: the contents name a property of the target</li>
 * <li>SYSTEMGLOBAL: the contents name a collector.properties setting</li>
 * <li>HOST: the contents name a property of the target's host target</li>
 * </ul>
 * A parameter with OPTIONAL="TRUE" may resolve to nothing.
 */
public class Property
{
   private static final String ATTR_NAME = "NAME";
   private static final String ATTR_SCOPE = "SCOPE";
   private static final String ATTR_OPTIONAL = "OPTIONAL";

   /** Scope names, indexed by their scope id; an empty name is an unused id. */
   private static final String[] SCOPES = { "GLOBAL", "INSTANCE", "", "SYSTEMGLOBAL", "HOST" };

   private String m_name;
   private String m_contents;
   private int m_scopeId = 0;
   private boolean m_bOptional;

   /**
    * @exception SAXException when the element has no NAME
    */
   public Property(Element elem) throws SAXException
   {
      if (!elem.hasAttribute(ATTR_NAME))
         throw new SAXException("Property element does not have a " + ATTR_NAME);
      m_name = elem.getAttribute(ATTR_NAME);
      m_contents = elem.getTextContent().trim();
      m_bOptional = Boolean.valueOf(elem.getAttribute(ATTR_OPTIONAL)).booleanValue();

      // An unknown scope keeps the id -1, which the QueryDescriptor rejects when it is collected.
      if (elem.hasAttribute(ATTR_SCOPE))
      {
         String scope = elem.getAttribute(ATTR_SCOPE);
         m_scopeId = -1;
         for (int i = 0; i < SCOPES.length; i++)
         {
            if (SCOPES[i].length() > 0 && SCOPES[i].equalsIgnoreCase(scope))
               m_scopeId = i;
         }
      }
   }

   public String getName()
   {
      return m_name;
   }

   public String getContents()
   {
      return m_contents;
   }

   public int getScopeId()
   {
      return m_scopeId;
   }

   public boolean isOptional()
   {
      return m_bOptional;
   }
}
