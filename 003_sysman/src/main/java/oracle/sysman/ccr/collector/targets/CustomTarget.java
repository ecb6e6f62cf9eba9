package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A target read from the custom targets file. It is built like a discovered
 * target, so that its key matches the discovered target it overrides; only
 * its disabled setting is applied to that target.
 */
public class CustomTarget extends Target
{
   public CustomTarget(Attributes attributes) throws SAXException
   {
      super(attributes);
   }
}
