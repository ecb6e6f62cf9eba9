package oracle.sysman.ccr.netmgr;

import HTTPClient.NVPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * oracle.sysman.ccr.netmgr.MessageEnvelopeHandler.
 * MessageEnvelopeHandler is used to encrypt and parse messages as part
 * of the OCMTunnel protocol
 */
public class MessageEnvelopeHandler
{

  /** Tag for Envelope parent tag */
  public static final String MAIN_TAG = "ENVELOPE";
  /** Tag for Query parent tag */
  public static final String QUERY_TAG = "QUERY";
  /** Tag for Parameter parent tag */
  public static final String PARMATER_TAG = "PARAMETER";
  /** Attribute name for &lt;Parameter&gt; */
  public static final String NAME_ATTR = "name";
  /** Tag for &lt;Value&gt; */
  public static final String VALUE_TAG = "VALUE";
  /** Key Tag */
  public static final String KEY_TAG = "SYM_KEY";
  /** Body Tag */
  public static final String BODY_TAG = "BODY";

  /**
   * One logger is shared by the static methods and the nested parser classes.
   */
  private static Logger s_logger = Logger.getInstance(MessageEnvelopeHandler.class);

  /**
   * Chunk size for reading the body and the cipher stream in writeEnvelope. It does not affect the
   * output, because hex-encoding each chunk on its own and joining the results gives the same text
   * as hex-encoding the whole.
   */
  private static final int PACKAGE_SIZE = 4096;


  /**
   * Write a stream to OutputStream encrypted with the secret key.
   * The stream is written using hex-encoding so that it will be easily
   * human-readable.
   *
   * @param in the InputStream that contains the body of the envelope
   * @param out the OutputStream to write the encrypted stream to
   * @param params the parameters to add to the Query tag of the envelope, or null for none
   * @param key the secret key to use for the encryption
   * @throws IOException If there was an error writing the data to OutputStream.
   * Note that even though the passed in parameters/key might be corrupted, we
   * will still write data to the OutputStream (maybe even corrupted data)
   */
  public static void writeEnvelope(InputStream in, OutputStream out,
                                   NVPair[] params, byte[] key)
       throws IOException
  {
    // The whole plaintext envelope is buffered in memory before encryption starts, so memory use
    // grows with the body size.
    ByteArrayOutputStream packOut = new ByteArrayOutputStream();

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug("Starting to Write an envelope");
    }
    byte[] buf = new byte[PACKAGE_SIZE];
    int len;

    // The order is fixed: the opening tags, then the raw body bytes, then the closing tags.
    // startEnvelope ends with the BODY opening tag, so the body sits directly inside BODY with no
    // whitespace before it. The body bytes are not escaped, which is why parseEnvelope cuts the
    // body out as text.
    packOut.write(startEnvelope(params, key).getBytes());
    // A read that returns 0 also ends the copy, not only the -1 end-of-stream result.
    while ((len = in.read(buf)) > 0)
    {
      packOut.write(buf, 0, len);
    }
    packOut.write(closeEnvelope().getBytes());

    // The plain envelope, to be read through the cipher (HEX(SYMCRYPT(data)))
    ByteArrayInputStream is = new ByteArrayInputStream(packOut.toByteArray());
    // Our intermediate data:
    InputStream cipherIn = null;
    try
    {
      // The cipher stream encrypts as it is read, and each chunk of ciphertext is written out as
      // hex text. The caller owns out, so this method never closes it.
      cipherIn = OCMTunnelCommon.getCipherInputStream(is, key);

      while ((len = cipherIn.read(buf)) > 0)
      {
        out.write(Utils.toHex(buf, 0, len).getBytes());
      }
    }
    catch (GeneralSecurityException e)
    {
      // Only the message of the security exception is kept, not the exception itself as a cause.
      throw new IOException("Error getting CipherInputStream" + e.getMessage());
    }
    finally
    {
      // A failure to close the cipher stream is ignored, so it cannot hide an exception thrown
      // above or fail a write that already finished.
      try
      {
        if (cipherIn != null)
        {
          cipherIn.close();
        }
      }
      catch (IOException e) {}
    }

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug("Finished to Write an envelope");
    }
  }


  /**
   * Builds the same envelope layout as writeEnvelope, but encrypts it in one call and returns the
   * hex text as bytes. The body is inserted as raw bytes between BODY tags.
   */
  public static byte[] createEnvelope(byte[] body, NVPair[] params, byte[] key)
      throws IOException
  {
    if (s_logger.isDebugEnabled())
    {
      s_logger.debug("Creating an envelope for a byte array");
    }
    byte[] dataToEncrypt = tripleConcat(
        startEnvelope(params, key).getBytes(),
        body,
        closeEnvelope().getBytes()
    );

    try
    {
      // The hex text is ASCII, so getBytes gives one byte per character whatever the default
      // charset is.
      return (Utils.toHex(OCMTunnelCommon.encryptSymmetric(dataToEncrypt,
          key)).getBytes());
    }
    catch (GeneralSecurityException e)
    {
      throw new IOException("Failed encrypting envelope" + e.getMessage());
    }
  }


  /**
   * Produce an enveloped string. This will envelope the message with the
   * specified Parameters and encrypt the entire thing using the secret key.
   *
   * @param params an array of parameters to add to the Query tag of the envelope, or null for none
   * @param key the key to use for the encryption
   * @return the hex-encoded encrypted envelope
   * @throws IOException if the encryption fails
   */
  public static String createEnvelope(NVPair[] params, byte[] key)
      throws IOException
  {
    // With no body, the BODY element is written empty.
    if (s_logger.isDebugEnabled())
    {
      s_logger.debug("Creating an envelope without a body");
    }

    StringBuffer sb = new StringBuffer();
    sb.append(startEnvelope(params, key));
    sb.append(closeEnvelope());
    byte[] dataToEncrypt = sb.toString().getBytes();

    try
    {
      return (Utils.toHex(OCMTunnelCommon.encryptSymmetric(dataToEncrypt,
          key)));
    }
    catch (GeneralSecurityException e)
    {
      throw new IOException("Error encrypting envelope: " + e.getMessage());
    }
  }

  /**
   * Convenience form for strings. The body and key are turned into bytes with the platform default
   * charset, and the hex output is turned back into a String the same way.
   */
  static String writeEnvelope(String in, NVPair[] params, String key)
      throws IOException
  {
    ByteArrayInputStream is = new ByteArrayInputStream(in.getBytes());
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    writeEnvelope(is, os, params, key.getBytes());
    os.close();

    return (new String(os.toByteArray()));
  }

  /**
   * Return an Envelope which is constructed of the original string, plus
   * a Map of all the parameters in the Query tag.
   *
   * @param in the envelope text
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   * @return the parsed envelope
   */
  public static Envelope parseEnvelope(String in)
      throws SAXException, ParserConfigurationException, IOException
  {
    // The BODY is cut out before parsing and re-attached to the body
    // field as is, since the parser can't give back its original format
    StringBuffer stripedBody = null;
    String bodyOpen = "<" + BODY_TAG + ">";
    String bodyClose = "</" + BODY_TAG + ">";
    // The first opening BODY tag and the last closing BODY tag are used, so a body that itself
    // contains BODY tags is kept whole.
    int bodyStartTag = in.indexOf(bodyOpen);
    int bodyClosingTag = in.lastIndexOf(bodyClose);
    // Index 0 is not accepted as a match. Envelopes from startEnvelope begin with the ENVELOPE
    // tag, so BODY never starts at index 0 in them.
    if (bodyStartTag > 0 && bodyClosingTag > 0 && bodyStartTag < bodyClosingTag)
    {
      // Construct a stripped down version of the envelope (strip body only)
      stripedBody = new StringBuffer();
      // Keeps the text up to and including the opening BODY tag, and from the closing BODY tag
      // onward, leaving an empty BODY element for the parser. For example,
      // "<ENVELOPE><BODY>x<y/></BODY></ENVELOPE>" is parsed as
      // "<ENVELOPE><BODY></BODY></ENVELOPE>", and the body becomes "x<y/>".
      stripedBody.append(in.substring(0, bodyStartTag + bodyOpen.length()));
      stripedBody.append(in.substring(bodyClosingTag));
    }
    else
    {
      // If the body cannot be cut out, the full text is parsed and EnvelopeParser rebuilds the
      // body from parser events. If there is no BODY tag at all, the body stays null.
      s_logger.debug("Could not strip body from the envelope");
    }

    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Do not resolve external entities
    try
    {
      // If the parser does not support these features, the failure is only logged and parsing goes
      // on with the factory defaults.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (Exception e)
    {
      s_logger.debug("Could not disable external entities", e);
    }
    SAXParser parser = factory.newSAXParser();
    EnvelopeParser handler = new EnvelopeParser();

    Envelope envelope;
    if (stripedBody != null)
    {
      parser.parse(new InputSource(new StringReader(stripedBody.toString())), handler);
      envelope = handler.getEnvelope();

      // This overwrites the empty body that the handler stored for the stripped BODY element with
      // the exact original text.
      String body = in.substring(bodyStartTag + bodyOpen.length(), bodyClosingTag);
      envelope.setBody(body);
    }
    else
    {
      parser.parse(new InputSource(new StringReader(in)), handler);
      envelope = handler.getEnvelope();
    }

    return (envelope);
  }


  /**
   * The closing tags get no leading newline, so the body text ends directly before the closing
   * BODY tag.
   */
  private static String closeEnvelope()
  {
    XMLGenerator gen = new XMLGenerator();
    gen.writeClosingTag(BODY_TAG);
    gen.writeClosingTag(MAIN_TAG);
    return gen.toString();
  }

  /**
   * The QUERY element is written only when there is at least one parameter, so an empty array
   * gives the same output as null. Each parameter is written with exactly one VALUE, and a null
   * value becomes an empty VALUE through writeContent.
   */
  private static String startEnvelope(NVPair[] params, byte[] key)
  {
    XMLGenerator gen = new XMLGenerator();

    gen.writeOpeningTag(MAIN_TAG);

    if (params != null && params.length > 0)
    {
      gen.writeOpeningTag(QUERY_TAG);
      for (int i = 0; i < params.length; i++)
      {
        gen.writeOpeningTag(PARMATER_TAG, NAME_ATTR, params[i].getName());
        gen.writeOpeningTag(VALUE_TAG);
        gen.writeClosingTag(VALUE_TAG, params[i].getValue());
        gen.writeClosingTag(PARMATER_TAG);
      }
      gen.writeClosingTag(QUERY_TAG);
    }

    gen.writeOpeningTag(BODY_TAG);

    return (gen.toString());
  }


  /**
   * None of the arrays may be null. The result keeps the order arr1, arr2, arr3. For example,
   * lengths 3, 1 and 5 give 9 bytes, as checked in main.
   */
  private static byte[] tripleConcat(byte[] arr1, byte[] arr2, byte[] arr3)
  {
    int pos = 0;
    byte[] out = new byte[arr1.length + arr2.length + arr3.length];

    System.arraycopy(arr1, 0, out, pos, arr1.length);
    pos += arr1.length;

    System.arraycopy(arr2, 0, out, pos, arr2.length);
    pos += arr2.length;

    System.arraycopy(arr3, 0, out, pos, arr3.length);

    return (out);
  }


  private static String xmlEncode(String str)
  {
    return (str);
  }

  private static String xmlDecode(String in)
  {
    return (in);
  }


  /***************************************************************/
  /* TESTING methods                                             */
  /***************************************************************/

  public static void main(String[] args) throws Exception
  {

    // Initialize the logger to avoid log4J warning message
    Properties prop = new Properties();

    prop.put("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
    prop.put("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
    prop.put("log4j.appender.Console.layout.ConversionPattern",
        "%d [%t] %-5p - %m%n");

    // Sends DEBUG output to the console, so the envelope and parser debug messages are shown while
    // the test runs.
    prop.put("log4j.rootCategory", "DEBUG, Console");
    PropertyConfigurator.configure(prop);


    String xml =
        "<Main>\n" +
        "  <Tag1 attr1=\"val1\" a2=\"few words \" > Some content</Tag1>\n" +
        "  <TAG2 my_at=\"q w e r t y u i\"/>\n" +
        "  <parent qaz=\"\" >\n" +
        "    <child1/>\n" +
        "    <child2>Just anither tag</child2>\n" +
        "    <child3 n=\"v\" q=\"po po po\" w=\"1\">Zorba</child3>\n" +
        "  </parent>\n" +
        "</Main>";

      // 32 bytes: the 16-byte IV and the 16-byte key of the session key
      String key = "AB229393BEF1ABC8DF229393BEF1ABC8";

      NVPair[] params =
          {
          new NVPair("param1", null),
          new NVPair("p2", "my value for p2"),
          new NVPair("p3", ""),
          new NVPair("parameter_4", "one value")
      };

      System.out.println(xml);
      System.out.println("\nRESULTS:");
      String result = writeEnvelope(xml, params, key);
      System.out.println(result);

      Envelope env = parseEnvelope(new String(OCMTunnelCommon.decryptSymmetric(Utils.fromHex(result), key.getBytes())));
      System.out.println("\nParsing:");

      System.out.println(env.getBody());

      System.out.println("QUERY=" + env.getParameters());
      System.out.println("KEY=" + (env.getKey() == null ? null : new String(env.getKey())));

      System.out.println("\nCheck empty body:\n");
      result = writeEnvelope("", null, key);
      System.out.println("=== ENV ===\n" + result + "\n===========");
      env = parseEnvelope(new String(OCMTunnelCommon.decryptSymmetric(Utils.fromHex(result), key.getBytes())));
      System.out.println("Body is " + ((env.getBody() == null) ? "" : "NOT") + " null");
        if (env.getBody() != null)
            System.out.println("Body size is: "+env.getBody().length());

      System.out.println("Params are " + ((env.getParameters() == null) ? "" : "NOT") +
          " null");
      if (env.getParameters() != null)
            System.out.println("Params key size is: "+env.getParameters().size());

      System.out.println("Key is " + ((env.getKey() == null) ? "" : "NOT") +
          " null");
        if (env.getKey() != null)
            System.out.println("Key size is: "+env.getKey().length);

        System.out.println("Testing tripleConcat:");
        byte[] arr1 = new byte[] { 12, 0, 0x2b };
        byte[] arr2 = new byte[] { 0x36 };
        // The zero bytes at the edges and the bytes above 0x7F check that copying is byte-exact,
        // including sign-extended values.
        byte[] arr3 = new byte[] { 0, 0x78, (byte)0xe0, (byte)0xbf, 0 };
        byte[] res = new byte[] { 12, 0, 0x2b, 0x36, 0, 0x78, (byte)0xe0, (byte)0xbf, 0 };
        byte[] out = tripleConcat(arr1, arr2, arr3);
        System.out.println("  Result:   "+Utils.toHex(out));
        System.out.println("  Expected: "+Utils.toHex(res));

        if (out.length != res.length)
                System.out.println("Size mismatch!!");
        for (int i=0; i<out.length; i++)
        {
                if (out[i] != res[i])
                        System.out.println("Array mismatch ["+i+"]");
        }

  }




  /*******************************************************************************
   * HELPER CLASSES.
   */


  /**
   * The XML result of the envelope (just a wrapper for easier extraction)
   * Use the methods to get the data from it.
   */
  public static class Envelope
  {
    private String m_body;
    /**
     * Stays null when the envelope has no QUERY tag. This is different from an empty map.
     */
    private Map m_parameters; // Map<String name, String[] values>
    private byte[] m_key;

    public String getBody() { return(m_body); }
    public Map getParameters() { return(m_parameters); } // Map<String name, String[] values>
    public byte[] getKey() { return m_key; }

    /**
     * The setters are protected, so only classes in this package or subclasses fill in an
     * Envelope.
     */
    protected void setBody(String m_body) { this.m_body = m_body; }
    protected void setParameters(Map m_parameters) { this.m_parameters = m_parameters; }
    protected void setKey(byte[] m_key) { this.m_key = m_key; }
  }


  /**
   * A simple XML generator that adds tags, attributes and content
   * into a final XML string
   */
  private static class XMLGenerator
  {
    private StringBuffer m_buf;

    public StringBuffer getBuffer() { return m_buf; }

    public void reset() { m_buf = new StringBuffer(); }

    public XMLGenerator()
    {
      this.reset();
    }

    public String toString()
    {
      return ((m_buf == null) ? "" : m_buf.toString());
    }

    public void writeOpeningTag(String name)
    {
      this.writeOpeningTag(name, null);
    }

    /**
     * Every opening tag starts with a newline, but closing tags do not. A rebuilt body therefore
     * gains a newline before each element it contains.
     */
    public void writeOpeningTag(String name, Attributes attrs)
    {
      m_buf.append("\n<");
      m_buf.append(name);
      if (attrs != null)
      {
        for (int i=0; i<attrs.getLength(); i++)
        {
          this.writeAttribute(attrs.getQName(i), attrs.getValue(i));
        }
      }
      m_buf.append(">");
    }

    public void writeOpeningTag(String tagName, String name, String value)
    {
      m_buf.append("\n<");
      m_buf.append(tagName);
      this.writeAttribute(name, value);
      m_buf.append(">");
    }


    public void writeContent(String content)
    {
      this.writeContent(content, true);
    }

    /**
     * A null content is written as an empty string, so callers may pass null values.
     */
    public void writeContent(String content, boolean escape)
    {
      if (content == null)
      {
        content = "";
      }

      m_buf.append((escape) ? xmlEncode(content) : content);
    }

    public void writeClosingTag(String tagName, String content)
    {
      this.writeClosingTag(tagName, content, true);
    }

    public void writeClosingTag(String tagName, String content, boolean escape)
    {
      this.writeContent(content, escape);
      this.writeClosingTag(tagName);
    }

    public void writeClosingTag(String tagName)
    {
      m_buf.append("</");
      m_buf.append(tagName);
      m_buf.append(">");
    }

/** Helper Method: write an attribute */
    protected void writeAttribute(String name, String value)
    {
      m_buf.append(" ");
      m_buf.append(name);
      m_buf.append("=\"");
      m_buf.append(xmlEncode(value));
      m_buf.append("\"");
    }
  }

  /***************************************************************************/

  /**
   * Helper XML parser. It will search for specific <code>mainTag</code>, and
   * then for each inner tag, it will call specific methods that will be implemented
   * by the sub-classes
   */
  private static abstract class GenericXMLParser
      extends DefaultHandler
  {
    private StringBuffer m_curBuf;
    private boolean m_processing;
    private String m_mainTag;

    public GenericXMLParser(String mainTag)
    {
      m_mainTag = mainTag;
    }

    /**
     * Elements outside the main tag are ignored, and the main tag itself is never passed to the
     * subclass.
     */
    public void startElement(String uri, String lName, String qName,
                             Attributes attrs) throws SAXException
    {
      // Use the local name, or the qualified name when there is none
      String tagName = calcTagName(lName, qName);

      if (s_logger.isDebugEnabled())
      {
        s_logger.debug("START TAG: '" + tagName + "', ATTRS='" +
                       attrs + "' - proc=" + m_processing);
      }

      // Reset element content
      m_curBuf = null;

      if (tagName.equals(m_mainTag))
      {
        m_processing = true;
      }
      else
      {
        if (!m_processing)
        {
          return;
        }

        // call abstract method
        processTagStart(tagName, attrs);
      }
    }


    /** Implemented by sub classes. Handles the opening of a new tag
     * @param tagName tag name, properly calculated
     * @param attrs attributes of the tag
     */
    protected abstract void processTagStart(String tagName,
                                            Attributes attrs)
        throws SAXException;


    public void endElement(String uri, String lName, String qName) throws SAXException
    {
      if (!m_processing)
      {
        return;
      }

      // Use the local name, or the qualified name when there is none
      String tagName = calcTagName(lName, qName);

      if (s_logger.isDebugEnabled())
      {
        s_logger.debug("END TAG: '" + tagName + "' - buf=" + m_curBuf);
      }

      // text collected since the last tag, empty if there was none
      String curContent = "";
      if (m_curBuf != null)
      {
        curContent = m_curBuf.toString();
        m_curBuf = null;
      }

      if (tagName.equals(m_mainTag))
      {
        m_processing = false;
      }
      else
      {
        this.processTagEnd(tagName, curContent);
      }

    }


    /** Implemented by sub classes. Handles the closing of a  tag
     * @param tagName tag name, properly calculated
     * @param content the content of the tag (no sub tags)
     */
    protected abstract void processTagEnd(String tagName,
                                          String content)
        throws SAXException;

    /**
     * SAX may deliver one run of text in several calls, so the pieces are joined until the next
     * tag event.
     */
    public void characters(char ch[], int start, int length) throws SAXException
    {
      if (m_curBuf == null)
      {
        m_curBuf = new StringBuffer();
      }
      m_curBuf.append(ch, start, length);
    }


    /**
     * Helper function to calculate the tag name: the local name, or the
     * qualified name if the parser gives no local name.
     *
     * @param lName local name (without namespace) of the tag
     * @param qName qualified name (WITH namespace)
     * @return the tag name
     * @see #processTagEnd(String, String)
     */
    private String calcTagName(String lName, String qName)
    {
      // The local name is used when the parser gives one. With a factory that is not namespace
      // aware, as in parseEnvelope, SAX may give an empty local name, and the qualified name is
      // used instead.
      String tagName = lName;
      if (lName == null || lName.length() == 0)
      {
        tagName = qName;
      }

      return (tagName);
    }
  }

  private static class EnvelopeParser
      extends GenericXMLParser
  {
    private Envelope m_envelope = new Envelope();

    // Tag building data
    private LinkedList m_curValues; // List<String curValue>
    private String m_curParam;
    private int m_bodyTagLevel;
    private XMLGenerator m_xmlGen;


    /***** PUBLIC *****/

    public EnvelopeParser()
    {
      super(MAIN_TAG);
    }


    public Envelope getEnvelope() { return m_envelope; }

    /**
     * Inside BODY, text goes straight to the generator, escaped, so it keeps its place between
     * the nested tags.
     */
    public void characters(char ch[], int start, int length) throws SAXException
    {
      if (m_xmlGen != null)
      {
        m_xmlGen.writeContent(new String(ch, start, length));
        return;
      }
      super.characters(ch, start, length);
    }

    /***** Parser impl *****/

    protected void processTagStart(String tagName, Attributes attrs)
        throws SAXException
    {
      // Once inside BODY, every nested start tag is copied to the generator. The level counts the
      // depth below BODY, so a nested tag named BODY does not end the body.
      if (m_xmlGen != null)
      {
        // we're in the process of reconstructing BODY tag
        m_bodyTagLevel++;
        m_xmlGen.writeOpeningTag(tagName, attrs);
      }
      else if (tagName.equalsIgnoreCase(BODY_TAG))
      {
        // Level 0 means the parser is directly inside BODY.
        m_bodyTagLevel = 0;
        m_xmlGen = new XMLGenerator();
      }
      else if (tagName.equalsIgnoreCase(QUERY_TAG))
      {
        // Repeated QUERY tags all share one map.
        if (m_envelope.getParameters() == null)
        {
          m_envelope.setParameters(new HashMap());
        }
      }
      else if (tagName.equalsIgnoreCase(PARMATER_TAG))
      {
        if (m_curParam != null)
        {
          throw new SAXException("Nested '" + PARMATER_TAG + "' tags");
        }

        // Parameter name MUST be present, otherwise we'll get a parsing error
        m_curParam = attrs.getValue(NAME_ATTR);
        if (m_curParam == null)
        {
          throw new SAXException("Missing '" + NAME_ATTR + "' attribute in '" +
              PARMATER_TAG + "' tag");
        }
        m_curParam = xmlDecode(m_curParam);

        m_curValues = new LinkedList();
      }
    }

    /**
     * Tag names here are matched ignoring case, while the main tag is matched exactly.
     */
    protected void processTagEnd(String tagName, String content)
        throws SAXException
    {
      if (m_xmlGen != null)
      {
        // we're in the process of reconstructing BODY tag
        if (m_bodyTagLevel == 0 && tagName.equalsIgnoreCase(BODY_TAG))
        {
          // append the remaining BODY text and store the rebuilt body
          if (content.length() > 0)
            m_xmlGen.getBuffer().append(content);
          m_envelope.setBody(m_xmlGen.toString());
          m_xmlGen = null;
        }
        else
        {
          m_bodyTagLevel--;
          m_xmlGen.writeClosingTag(tagName, content);
        }
      }
      else if (tagName.equalsIgnoreCase(VALUE_TAG))
      {
        if (m_curValues == null)
        {
          throw new SAXException("Missing '" + PARMATER_TAG + "' tag before '" +
              VALUE_TAG + "' tag");
        }

        content = xmlDecode(content);
        m_curValues.add(content);
      }
      else if (tagName.equalsIgnoreCase(PARMATER_TAG))
      {
        if (m_curParam == null)
        {
          throw new SAXException("Missing '" + PARMATER_TAG + "' name");
        }
        if (m_envelope.getParameters() == null)
        {
          // A PARAMETER outside a QUERY is detected only when the PARAMETER tag closes.
          throw new SAXException("Missing '" + QUERY_TAG + "' tag");
        }
        // A parameter with no VALUE tags gets an empty array. If a name is repeated, the later
        // values replace the earlier ones in the map.
        String[] values = new String[m_curValues.size()];
        m_curValues.toArray(values);

        m_envelope.getParameters().put(m_curParam, values);
        m_curParam = null;
        m_curValues = null;
      }
    }

  }


}
