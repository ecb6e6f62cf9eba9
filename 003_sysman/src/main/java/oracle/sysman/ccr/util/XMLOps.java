package oracle.sysman.ccr.util;

import java.text.MessageFormat;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
   Class used for XML operations.
***/
public class XMLOps {

  //constants related to XML
  public static final String XML_DIRECTIVE = "<?xml version=\"1.0\" standalone=\"{0}\" ?>";
  public static final String YES           = "yes";
  public static final String NO            = "no";

  private static String SPECIALXMLPATTERN  = "[&<>\'\"]";
  private static String INVALIDXMLPATTERN0 = "[\\u0000-\\u0008]";
  private static String INVALIDXMLPATTERN1 = "[\\u000B-\\u000C]";  
  private static String INVALIDXMLPATTERN2 = "[\\u000E-\\u001F]";
  private static String INVALIDXMLPATTERN3 = "[\\uD800-\\uDFFF]";
  private static RE specialCharPattern     = null;

  private static RE[] invalidCDataFilters = new RE[4];

  public static String createXMLDirective(boolean standAlone) {
    String flag = null;

    if (standAlone) {
      flag = YES;
    } else {
      flag = NO;
    }

    return  MessageFormat.format(XML_DIRECTIVE, new Object[] {flag});
  }

  public static String getStartTag(String tagName) {
    StringBuffer buffer = new StringBuffer("<");

    buffer.append(tagName);
    buffer.append('>');
    return buffer.toString();
  }

  public static String getEndTag(String tagName) {
    StringBuffer buffer = new StringBuffer("</");

    buffer.append(tagName);
    buffer.append('>');
       return buffer.toString();
  }

  public static String getStartTag(String tagName,
                                   String[] attributes,
                                   boolean  isEmpty) {
    StringBuffer buffer = new StringBuffer("<");

    buffer.append(tagName);
    for(int i = 0; i < attributes.length; i++) {
      buffer.append(' ');
      buffer.append(attributes[i]);
    }
    if(isEmpty) {
      buffer.append('/');
    }
    buffer.append('>');
    return buffer.toString();
  }

  public static String makeNVPair(String name, String value) {
    StringBuffer buffer = new StringBuffer(name);

    buffer.append('=');
    buffer.append('\"');
    if (value != null) {
      buffer.append(value);
    }
    else {
      buffer.append("");
    }
    buffer.append("\" ");
    return buffer.toString();
  }

  public static boolean hasSpecialChars(String value) {
    synchronized(XMLOps.class) {
      return specialCharPattern.match(value);
    }
  }

  /**
     This method takes in a XML CData string and searches for invalid
     CDATA patterns and returns a string with all invalid characters removed.
    **/
  public static String filterInvalidCDATA(String targetString){
    synchronized(XMLOps.class) {

      String intermediate0 =
        invalidCDataFilters[0].subst(targetString, "");
      String intermediate1 =
        invalidCDataFilters[1].subst(intermediate0, "");
      String intermediate2 =
        invalidCDataFilters[2].subst(intermediate1, "");
      String filteredPlay =
        invalidCDataFilters[3].subst(intermediate2, "");
        return filteredPlay;
    }
  }

  /**
     This method takes in a XML CData string and returns true if it contains
     invalid Characters.
  **/
  public static boolean hasInvalidCDATA(String targetString) {
    synchronized(XMLOps.class) {
      return
        invalidCDataFilters[0].match(targetString) ||
        invalidCDataFilters[1].match(targetString) ||
        invalidCDataFilters[2].match(targetString) ||
        invalidCDataFilters[3].match(targetString);
    }
  }


  /**************************************************************
                Compile Pattern once and keep.
  ************************************************************/

  static {
    try {
      specialCharPattern       = new RE(SPECIALXMLPATTERN);
      invalidCDataFilters[0]   = new RE(INVALIDXMLPATTERN0);
      invalidCDataFilters[1]   = new RE(INVALIDXMLPATTERN1);
      invalidCDataFilters[2]   = new RE(INVALIDXMLPATTERN2);
      invalidCDataFilters[3]   = new RE(INVALIDXMLPATTERN3);
    } catch (RESyntaxException rese) {
      throw new RuntimeException("Invalid regular expression, " + 
			    SPECIALXMLPATTERN + " OR " + 
                            INVALIDXMLPATTERN0 + INVALIDXMLPATTERN1 + INVALIDXMLPATTERN2 + INVALIDXMLPATTERN3);
    }
  }
}
