package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An AssocTargetInstance element of a target: names an association of the
 * target and the target (type and name) it is associated with, e.g.
 * &lt;AssocTargetInstance ASSOCIATION_NAME="OracleHome" ASSOC_TARGET_TYPE="oracle_home"
 * ASSOC_TARGET_NAME="home1"/&gt;.
 */
public class TargetAssocTargetInstance
{
   private static final String ATTR_ASSOCIATION_NAME = "ASSOCIATION_NAME";
   private static final String ATTR_ASSOC_TARGET_TYPE = "ASSOC_TARGET_TYPE";
   private static final String ATTR_ASSOC_TARGET_NAME = "ASSOC_TARGET_NAME";

   private String m_strAssocId;
   private String m_strTargetType;
   private String m_strTargetName;

   /**
    * @exception SAXException when one of the three attributes is missing
    */
   public TargetAssocTargetInstance(Attributes attributes) throws SAXException
   {
      m_strAssocId = attributes.getValue(ATTR_ASSOCIATION_NAME);
      m_strTargetType = attributes.getValue(ATTR_ASSOC_TARGET_TYPE);
      m_strTargetName = attributes.getValue(ATTR_ASSOC_TARGET_NAME);
      if (m_strAssocId == null || m_strTargetType == null || m_strTargetName == null)
         throw new SAXException("AssocTargetInstance element does not have a "
               + ATTR_ASSOCIATION_NAME + ", " + ATTR_ASSOC_TARGET_TYPE + " or "
               + ATTR_ASSOC_TARGET_NAME);
   }

   /**
    * @return the name of the association
    */
   public String getAssocId()
   {
      return m_strAssocId;
   }

   /**
    * @return the type of the associated target
    */
   public String getTargetType()
   {
      return m_strTargetType;
   }

   /**
    * @return the name of the associated target
    */
   public String getTargetName()
   {
      return m_strTargetName;
   }
}
