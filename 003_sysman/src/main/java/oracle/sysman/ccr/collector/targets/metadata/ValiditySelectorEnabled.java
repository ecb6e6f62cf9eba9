package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * A metadata element that applies to a target only under conditions (its
 * ValidIf elements); a ValiditySelectorList picks the first element that
 * applies.
 */
public interface ValiditySelectorEnabled
{
   /**
    * @param target the target the element would be used for
    * @return true if the element applies to the target
    * @exception SAXException when a condition cannot be evaluated
    */
   public boolean isElementValid(Target target) throws SAXException;
}
