package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * A list of conditional metadata elements. It holds either conditions
 * (ValidIf, ValidMidTierVersions), checked with isValid, or alternative
 * definitions (ValiditySelectorEnabled), one of which getValidElement picks
 * for a target.
 */
public class ValiditySelectorList extends Vector
{
   private static final long serialVersionUID = 1L;

   private static Logger s_log = Logger.getInstance(ValiditySelectorList.class);

   /**
    * @param target the target to check the conditions for; null for a list of
    *        ValidMidTierVersions, which do not depend on a target
    * @return true if the list is empty or any of its conditions holds
    * @exception SAXException when a condition cannot be evaluated
    */
   public boolean isValid(Target target) throws SAXException
   {
      if (size() == 0)
         return true;

      for (int i = 0; i < size(); i++)
      {
         Object elem = get(i);
         boolean bValid;
         if (elem instanceof ValidMidTierVersions)
            bValid = ((ValidMidTierVersions) elem).evaluate();
         else
            bValid = ((ValiditySelectorEnabled) elem).isElementValid(target);
         if (bValid)
            return true;
      }
      return false;
   }

   /**
    * Picks the first element, in document order, that applies to the target.
    * An element whose conditions cannot be evaluated is logged and passed
    * over.
    *
    * @return the element, or null when none applies
    */
   public Object getValidElement(Target target)
   {
      for (int i = 0; i < size(); i++)
      {
         ValiditySelectorEnabled elem = (ValiditySelectorEnabled) get(i);
         try
         {
            if (elem.isElementValid(target))
               return elem;
         }
         catch (SAXException e)
         {
            s_log.error(e);
         }
      }
      return null;
   }
}
