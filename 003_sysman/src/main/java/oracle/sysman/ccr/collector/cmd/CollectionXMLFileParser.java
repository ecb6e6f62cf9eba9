/*
 * Parses one upload XML file in its constructor and records whether its UPLOAD element marks the
 * target as a proxy, along with that proxy's host, home and config home. The parser is given this
 * object as its content handler, so startElement fills the fields while parsing and the getters
 * only read them afterwards. Parse and I/O failures leave the constructor as SAXException, so a
 * constructed object holds the results of a complete parse.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class CollectionXMLFileParser extends DefaultHandler
{
  private static final String UPLOAD_TAG = "UPLOAD";

  /**
   * These defaults stay in place when the file has no UPLOAD element, or its UPLOAD element has no
   * PROXY attribute: false and empty strings.
   */
  private boolean m_isProxyTarget = false;
  private String  m_proxyHost     = "";
  private String  m_proxyHome     = "";
  private String  m_proxyCfgHome  = "";

  public CollectionXMLFileParser(File xmlFileLTG)
  throws SAXException
  {
    FileInputStream xmlFileStream = null;
    try 
    {
        // The JDK's default parser; if it cannot be created, the SAXException is rethrown below
        // with the file name.
        XMLReader parser = XMLReaderFactory.createXMLReader ();
        // Do not resolve external entities where the parser allows it.
        try
        {
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException unsupported) {}
        // This must be set before parse, or startElement is never called and every getter returns
        // its default.
        parser.setContentHandler(this);

        xmlFileStream = new FileInputStream(xmlFileLTG);
        parser.parse(new InputSource(xmlFileStream));
    }     	
    catch (IOException ioe)
    {
      // This is rethrown directly and does not pass through the next catch, so an I/O failure's
      // message carries no file name.
      throw new SAXException(ioe.toString());
    }
    catch (SAXException se)
    {
      throw new SAXException("Proxy parameter parsing failed for file "+xmlFileLTG.getName()+". "+se.toString());
    }
    finally
    {
      if (xmlFileStream != null)
      {
        try {xmlFileStream.close();}
	catch (IOException nope) {}
      }
    }
  }

  public void startDocument() throws SAXException
  {
  }

  public void endDocument() throws SAXException
  { 
  }

  public void startElement(String namespaceURI,
                           String localName,
		           String qName,
		           Attributes attrs)
    throws SAXException
  {
     if (qName.equalsIgnoreCase(UPLOAD_TAG))
     {
	String proxy_str = attrs.getValue("PROXY");
	if (proxy_str != null)
	{
	  // Boolean.valueOf gives true only for "true" in any letter case, so a value like "yes"
	  // counts as false. A later UPLOAD element with PROXY overwrites earlier results.
	  m_isProxyTarget = Boolean.valueOf(proxy_str).booleanValue();
	  if (m_isProxyTarget)
	  {
	    if(attrs.getIndex("PHOST") != -1 && 
	       attrs.getIndex("PHOME") != -1)
	    {
	      m_proxyHost    = attrs.getValue("PHOST");
	      m_proxyHome    = attrs.getValue("PHOME");
	      // PCFGHOME is optional; when it is absent, getValue returns null, which replaces the
	      // empty-string default.
	      m_proxyCfgHome = attrs.getValue("PCFGHOME");
	    }
	    else
	    {
	      throw new SAXException("For a proxy target, both PHOST and "+
		  		     "PHOME attributes must be present in the UPLOAD tag.");
	    }
          }
	}
     }
  }
 
  public void endElement(String namespaceURI,
		         String localName,
		         String qName)
    throws SAXException
  {
  }

  public boolean isProxyTarget()
  {
    return m_isProxyTarget;
  }

  public String getProxyHost()
  {
    return m_proxyHost;
  }

  public String getProxyHome()
  {
    return m_proxyHome;
  }

  public String getProxyCfgHome()
  {
    return m_proxyCfgHome;
  }
}
