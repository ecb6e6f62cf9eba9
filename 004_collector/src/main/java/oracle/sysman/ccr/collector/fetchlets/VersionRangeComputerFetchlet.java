/*
 * Picks which named version range a component version falls in. The input Properties holds a
 * "Version", an optional "DefaultRange", and any number of other keys whose values are ranges such
 * as "1.0;2.0", "1.0;", ";2.0" or "2.0". getMetric parses each range and tests it against the
 * version. It uses correctRange to decide between two ranges that both match. It returns the
 * winning key, or the default, as a single-row MetricResult.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.collector.softwareMgr.ComponentVersion;
import oracle.sysman.ccr.collector.softwareMgr.InvalidComponentVersionException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

public class VersionRangeComputerFetchlet implements Fetchlet
{
  /**
   * The Class object is looked up once through classForName and cached in fetchletClass, so the
   * logger gets this class.
   */
  private static Logger      s_log    = Logger.getInstance(VersionRangeComputerFetchlet.fetchletClass == null ? (VersionRangeComputerFetchlet.fetchletClass = classForName("oracle.sysman.ccr.collector.fetchlets.VersionRangeComputerFetchlet")) : VersionRangeComputerFetchlet.fetchletClass);
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");
  final static String VERSION_NAME      = "Version";
  final static String DEFAULTRANGE_NAME = "DefaultRange";

  static Class        fetchletClass;

  /**
   * Scans every property, keeps the key of the best matching range, and falls back to DefaultRange
   * when the version is absent or no range matches.
   */
  public MetricResult getMetric(Properties p_cableMetricProps)
    throws FetchletException
  {
    String componentVer = p_cableMetricProps.getProperty(VERSION_NAME);
    String defaultRange = p_cableMetricProps.getProperty(DEFAULTRANGE_NAME);

    
    
    // The enumeration also yields the Version and DefaultRange keys themselves; validRange rejects
    // those so they are never parsed as ranges.
    Enumeration enum1 = p_cableMetricProps.propertyNames();
    
    String chosenRange = null;
    String chosenLower = null;
    String chosenUpper = null;

    if (componentVer != null)
    {
      while (enum1.hasMoreElements())
      {
        String dynamicPropRegex = (String) enum1.nextElement();
        String dynamicPropVal = p_cableMetricProps.getProperty(dynamicPropRegex);
        String lowerRange = null;
        String upperRange = null;
        
        
        int length = dynamicPropVal.length();
       
        // The position of the single ";" decides the shape: none means an exact version, first
        // means upper bound only, last means lower bound only.
        int firstIndex = dynamicPropVal.indexOf(";");
        
        
        
        
        if (validRange(dynamicPropRegex, dynamicPropVal))
        {
  
         
          switch (firstIndex)
          {
            // "2.0" gives lower = upper = "2.0", which the comparison below matches only when
            // Version is 2.0.
            case -1:
             
              lowerRange = dynamicPropVal;
              upperRange = dynamicPropVal;
              break;
  
            // ";2.0" leaves lowerRange null, giving a range open below.
            case 0:
              
              upperRange = dynamicPropVal.substring(firstIndex + 1);
              break;
              
            default:
              // "1.0;" has firstIndex 3 and length 4, so only lowerRange is set and the range is
              // open above.
              if (firstIndex == length - 1)
              {
               
                lowerRange = dynamicPropVal.substring(0, firstIndex);
              }
              else
              // In regular case with two ranges
              {
               
                lowerRange = dynamicPropVal.substring(0, firstIndex);
                upperRange = dynamicPropVal.substring(firstIndex + 1);
              }
          }
  
          try
          {
            // The lower bound is inclusive and the upper is exclusive: "1.0;2.0" matches Version
            // 1.0 and 1.5 but not 2.0. A single version with no ";" matches only that version.
            if ((ComponentVersion.compare(lowerRange, componentVer) <= 0) && (ComponentVersion.compare(componentVer, upperRange) < (firstIndex == -1 ? 1 : 0)))
            {
              // correctRange returns true to keep the current choice, so the candidate replaces it
              // only when none is chosen yet or when correctRange returns false.
              if (chosenRange == null || !correctRange(chosenLower, lowerRange, chosenUpper, upperRange))
              {
                chosenRange = dynamicPropRegex;
                chosenLower = lowerRange;
                chosenUpper = upperRange;
                // A range bounded on both sides wins at once and ends the scan, so a later match
                // is never considered. Properties gives no fixed key order, so the first such
                // match found is the one that wins.
                if (chosenLower != null && chosenUpper != null)
                  break;
              }
            }
          }
          catch (InvalidComponentVersionException e)
          {
            // A version string that ComponentVersion rejects only skips this property; a
            // FetchletException from correctRange still propagates.
            if (s_log.isEnabledFor(Logger.DEBUG))
            {
              s_log.debug("VersionRangeComputerFetchlet: " + e.getMessage() + " Continuing after ignoring it.");
            }
          }
        }
      }
      
      if (chosenRange == null)  
      {
        chosenRange = defaultRange; 
      }
    }
    else
    {
      chosenRange = defaultRange; 
    }
      

    // If Version is present but nothing matched and DefaultRange is missing, execution continues
    // and the row holds null.
    if (chosenRange == null && componentVer == null)
    {
      return null;
    }

   
    
    MetricResult result = new MetricResult();
    
    // The result is a single row holding the chosen range.
    result.addValueRow().setValue(0,chosenRange);

    return result;
  }
  
  
  /**
   * Returns false for the Version and DefaultRange keys. It also returns false for values with two
   * or more ";" (for example "1;2;3") and for a bare ";".
   */
  private boolean validRange(String dynamicPropRegex, String dynamicPropVal)
  {
    int length = dynamicPropVal.length();
    int firstIndex = dynamicPropVal.indexOf(";");
    
    if (!(dynamicPropRegex.equalsIgnoreCase(VERSION_NAME) || dynamicPropRegex.equalsIgnoreCase(DEFAULTRANGE_NAME)))
    {
      // At most one ";" is allowed, and a lone ";" is not accepted as a range.
      if (firstIndex == dynamicPropVal.lastIndexOf(";") && (firstIndex != 0 || length != 1))
        return true;
      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("VersionRangeComputerFetchlet: Invalid version range " + dynamicPropVal + " found in dynamic property. Continuing after ignoring it.");
      }
      return false;
    }
    else
      return false;
  }
  
  
  /**
   * Decides between two matching ranges: true keeps the already chosen one, false takes the
   * candidate.
   */
  private boolean correctRange(String alreadyChosenLower, String rangeUnderConsiderationLower, String alreadyChosenUpper, String rangeUnderConsiderationUpper) throws FetchletException, InvalidComponentVersionException
  {
    // Both ranges are open below: keep the current one if its upper bound is lower. For example,
    // ";2.0" against ";3.0" keeps ";2.0".
    if (alreadyChosenLower == null && rangeUnderConsiderationLower == null && alreadyChosenUpper != null && rangeUnderConsiderationUpper != null)
      return ComponentVersion.compare(alreadyChosenUpper, rangeUnderConsiderationUpper) < 0;
    
    // Both ranges are open above: keep the current one if its lower bound is higher. For example,
    // "1.0;" against "1.2;" gives compare(1.0, 1.2) > 0, which is false, so "1.2;" is taken.
    if (alreadyChosenUpper == null && rangeUnderConsiderationUpper == null && alreadyChosenLower != null && rangeUnderConsiderationLower != null)
      return ComponentVersion.compare(alreadyChosenLower, rangeUnderConsiderationLower) > 0;
   
    // A range bounded on both sides is preferred over one open on a side.
    if (alreadyChosenLower != null && alreadyChosenUpper != null
        && (rangeUnderConsiderationLower == null || rangeUnderConsiderationUpper == null))
      return true;
    
    if (rangeUnderConsiderationLower != null && rangeUnderConsiderationUpper != null
        && (alreadyChosenLower == null || alreadyChosenUpper == null))
      return false;

    if (alreadyChosenLower == null && alreadyChosenUpper == null
        && (rangeUnderConsiderationLower != null || rangeUnderConsiderationUpper != null))
      return false;
    
    if (rangeUnderConsiderationLower == null && rangeUnderConsiderationUpper == null
        && (alreadyChosenLower != null || alreadyChosenUpper != null))
      return true;
    
    // Reaching this point means one range is open below and the other open above, so neither is
    // ranked. In the message, the range that has a lower bound is listed first.
    String alreadyChosenRange = "[" + alreadyChosenLower +" , " + alreadyChosenUpper + "]";
    String rangeUnderConsideration = "[" + rangeUnderConsiderationLower +" , " + rangeUnderConsiderationUpper + "]";
    String rangesString = alreadyChosenRange + " and " +rangeUnderConsideration;
    if (alreadyChosenLower == null)
    {
      rangesString = rangeUnderConsideration + " and " + alreadyChosenRange ;
    }
    
    String errMsg = "Inconsistently overlapping Ranges: " + rangesString;
    if (s_log.isEnabledFor(Logger.DEBUG))
    {
      s_log.debug("VersionRangeComputerFetchlet: " + errMsg);
    }
    throw new FetchletException(errMsg);
  }
  /**
   * Turns ClassNotFoundException into NoClassDefFoundError, so the static logger setup needs no
   * checked-exception handling.
   */
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
