package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.common.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <KT:DynamicProperties NAME="OhfSlcmDomHome">
 *    OhfSlcmDomHome
 *    <KT:QueryDescriptor FETCHLET_ID="SOME_FETCHLETID" FORMAT="CDATA|XSD">
 *       ............
 *    </KT:QueryDescriptor>
 * </KT:DynamicProperties>
 * Exists to execute a fetchlet and getValue the string value into a target env property
 */

public class DynamicProperties implements ValiditySelectorEnabled
{
   private static Logger s_log = 
      Logger.getInstance(DynamicProperties.dynamicPropertiesClass == null ? 
         (DynamicProperties.dynamicPropertiesClass = classForName("oracle.sysman.ccr.collector.targets.metadata.DynamicProperties")) : DynamicProperties.dynamicPropertiesClass);

   static final String TAGNAME = "DynamicProperties";
   static final String ATTR_NAME = "NAME";
   static final String ATTR_PROP_LIST = "PROP_LIST";
   static final String ATTR_OPT_PROP_LIST = "OPT_PROP_LIST";
   /**
    * Required names come first, then optional ones; position i maps to column i of the first
    * result row.
    */
   private Vector m_prop_list = null;

   private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();

   private ValiditySelectorList m_queryDescList = new ValiditySelectorList();

   private String m_name = null;


   /**
    * Create a dynamic property manager
    *
    * @param elem -- the element from the MAS xml file that describes the dynamic properties manager
    *
    * @throws SAXException
    */
   public DynamicProperties(Element elem) throws SAXException
   {
      m_name = elem.getAttribute(ATTR_NAME);
      //get the property list and the optional property list
      String prop_list = elem.getAttribute(ATTR_PROP_LIST);
      String opt_prop_list = elem.getAttribute(ATTR_OPT_PROP_LIST);
      // Empty tokens are skipped, e.g. PROP_LIST="A;;B" and OPT_PROP_LIST="C" give A, B, C for
      // columns 0, 1, 2. A missing attribute yields no names.
      StringTokenizer st = new StringTokenizer(prop_list, ";");
      StringTokenizer st_opt = new StringTokenizer(opt_prop_list, ";");
      m_prop_list = new Vector();
      while (st.hasMoreTokens())
       {
         m_prop_list.add(st.nextToken());
      }
      while (st_opt.hasMoreTokens())
       {
         m_prop_list.add(st_opt.nextToken());
       }


      // Add list of fetchlets to the dynamic properties
      NodeList children = elem.getChildNodes();
      // Only direct child elements named exactly ValidIf or QueryDescriptor are kept; other
      // children, including text, are ignored.
      for (int i = 0; i < children.getLength(); i++)
      {
         Node currentNode = children.item(i);
         if (currentNode.getNodeType() == Node.ELEMENT_NODE)
         {
            if (currentNode.getNodeName().equals("ValidIf"))
            {
               ValidIf ifElem = new ValidIf((Element) currentNode);
               m_ValidIfList.add(ifElem);
            }
            if (currentNode.getNodeName().equals("QueryDescriptor"))
            {
               QueryDescriptor qd = new QueryDescriptor((Element) currentNode);
               m_queryDescList.add(qd);
            }
         }
      }
   }

   /**
    * Test all fetchlet ids referenced by DynamicProperties to ensure it is valid
    * @return true if all fecthlet ids are valid within the querydescriptors, otherwise return false
    * @throws SAXException
    */
   public boolean areAllValidFetchletIds() throws SAXException
   {
      // Make sure we have query descriptors
      if (m_queryDescList.size() == 0)
         return false;

      // Use the fetchlet registry to verify all fetchlets
      try
      {
         FetchletManager fetchletManager = null;
         fetchletManager = FetchletManager.getInstance();
         // A null entry or any unknown fetchlet id makes the whole check false.
         for (int i = 0; i < m_queryDescList.size(); i++)
         {
            QueryDescriptor qd = (QueryDescriptor) m_queryDescList.get(i);
            if (qd != null) {
              if (!fetchletManager.isValidFetchlet(qd.getFetchletId())) // exception handled below
                return false;
            } else {
              return false;
            }
         }
         return true;
      }
      catch (FileNotFoundException e)
      {
         throw new SAXException("Error instantiating Fetchlet Manager");
      }
      catch (IOException e)
      {
         throw new SAXException("Error instantiating Fetchlet Manager");
      }
      catch (FetchletException e)
      {
         throw new SAXException ("Error getting fetchlet registry" + " for " + m_name + " dynamic property");
      }
   }

   /**
    * Perform the ValidIf checks to see if this element is valid or not.
    * @param    target
    * @return
    *      true if one of the elements is valid, or there are no ValidIf clauses
    * @throws SAXException
    */
   public boolean isElementValid(Target target) throws SAXException
   {
      return m_ValidIfList.isValid(target);
   }


   /**
    * Execute a QueryDescriptor and store the resulting value to the Target's env.
    */
   public void evaluate(Target target) throws SAXException
   {
      QueryDescriptor queryDesc = null;
      MetricResult mr = null;
      Vector values = null;
      ValueRow row = null;
      int fetchletFailed = 0;

      HashMap m_env = target.m_env;

      if (s_log.isEnabledFor(Logger.DEBUG))
      {
         s_log.debug("Evaluating dynamic property element \"" + m_name + "\" for target (" + target.getTargetName() + ", " + target.getTargetType() + ").");
      }

      // When the ValidIf checks fail, the target's env is left untouched.
      if (isElementValid(target) == false)
      {
         return;
      }

      // One QueryDescriptor is chosen for this target. When none applies, no fetchlet runs and the
      // properties below are left unset.
      queryDesc =  (QueryDescriptor) m_queryDescList.getValidElement(target);

      if (queryDesc != null)
      {
         try
         {
            // Only the VersionRangeComputer fetchlet is collected with the extra false argument.
            if (queryDesc.getFetchletId().equals("VersionRangeComputer"))
               mr = queryDesc.collect(target,false);
            else
               mr = queryDesc.collect(target) ;
         }
         catch (FetchletException e)
         {
            // A failed fetchlet does not abort evaluation; note the failure so that
            // the properties of this element are set to null below.
            fetchletFailed = 1;
            mr = null;

            if (s_log.isEnabledFor(Logger.DEBUG))
            {
               s_log.debug("DEV-WARN: FetchletException while computing DynamicProperty \"" + m_name + "\": " + e.getMessage() + ". Setting those properties as NULL.");
            }

         }

      }

      if (mr != null)
      {
         values = mr.getValueRows();
      }

      // Only the first row is read; further rows are ignored.
      if (values != null && values.size() >= 1)
      {
         row = (ValueRow) values.get(0);
      }

      for (int i = 0; i < m_prop_list.size(); i++)
      {
         String key = (String) m_prop_list.get(i);

         String keyValue = null ;
         if (row != null) {
            keyValue = row.getValue(i);
         }
         // A key already in the env is never overwritten, so the first element to set a property
         // wins, even with a null value.
         if (!m_env.containsKey(key))
         {
            // A null result without a failure happens when no descriptor was chosen or collect
            // returned nothing. The key then stays absent, so a later element may still set it.
            if (mr == null && fetchletFailed == 0)
            {// no fetchlet was run, so don't set the value at all.
               if (s_log.isEnabledFor(Logger.DEBUG))
               {
                  s_log.debug("DEV-WARN: Property \"" + key + "\" was not computed.");
               }
            }
            else
            {
               // Either the fetchlet failed OR it was successful but didn't contain this data.  In either case,
               // the ValueRow row will be null, and we'll get the value as null below.
               String value = null;
               value = (String) keyValue;
               m_env.put(key, value);
               if (s_log.isEnabledFor(Logger.DEBUG))
               {
                  s_log.debug("Set Dynamic Property \"" + key + "\" = \"" + value + "\".");
               }
            }
         }
         else
         {
            if (s_log.isEnabledFor(Logger.DEBUG))
            {
               s_log.debug("Property \"" + key + "\" already present. Value = \"" + (String) m_env.get(key) + "\".");
            }
         }
      }
   }

   /**
    * This field must have no initializer, for the same reason as in the s_log setup above: it
    * would reset the value assigned there.
    */
   static Class dynamicPropertiesClass;

   static Class classForName(String className)
   {
      try
      {
         return Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
