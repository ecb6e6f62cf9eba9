package oracle.sysman.ccr.diagnostic.uploader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The server returns a XML response for the request made by the client for 
 * uploading diagnostic packages. This class is a wrapper for the XML response.
 * This class in particular acts as a SAX handler to parse the XML response 
 * returned by the server.<br>
 * A template for the XML message that is expected in response
 * to the request is defined at the end of this file.
 */
public class UploadResponse extends DefaultHandler
{

  private static Logger s_logger = Logger.getInstance( UploadResponse.class );
  private static MessageBundle s_msgBundle = MessageBundle.getInstance( "oracle.sysman.ccr.diagnostic.uploader.Uploader" );

  /** Flag to keep track of successful attempts */
  private boolean m_successful = false;

  /** Identifier assigned to this upload session */
  private String m_sessionID = null;

  /** Error code reported in the event of a failure */
  private int m_failureCode = -1;

  /** Error message reported in the event of a failure */
  private String m_failureMsg = null;

  /* Constants for accessing elements and attributes within the XML response */
  private static final String SUCCESS = "SUCCESS";
  private static final String SESSION = "SESSION";
  private static final String SESSION_ID = "ID";
  private static final String FAILURE = "FAILURE";
  private static final String MESSAGE = "MESSAGE";
  private static final String CODE = "CODE";

  /** Intermediate buffer used while parsing the XML message */
  private StringBuffer buffer = null;

  /** Response XML */
  private String responseXML = null;


  /**
   * All parsing happens in this constructor, and the handler methods below fill the fields as it
   * runs. The getters reflect the response once construction returns. Any parse or content error
   * surfaces as InvalidResponseException.
   */
  public UploadResponse( byte[] response )
      throws InvalidResponseException
  {
    String msg;

    try
    {
      // Check that we got some response before trying to parse it
      if ( (response == null) || (response.length == 0) )
      {
        msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_RESPONSE, false,
                                      new Object[]{"Empty response received."} );
        throw new InvalidResponseException( msg );
      }

      if ( s_logger.isDebugEnabled() )
      {
        // new String uses the platform default charset, but only for this debug text. The parser
        // reads the raw bytes and takes the encoding from the XML itself.
        s_logger.debug( new StringBuffer().append( "Server Response: " ).append( new String( response ) ).toString() );
      }

      // Set up the SAX parser to be used for parsing the server response.
      XMLReader xrdr =
          XMLReaderFactory.createXMLReader();
      // If the JDK's default parser cannot be created, createXMLReader above throws SAXException,
      // which becomes InvalidResponseException.
      xrdr.setContentHandler( this );
      xrdr.setErrorHandler( this );

      // Do not resolve external entities in the server response, where the
      // parser supports turning them off.
      try
      {
        // Both features must be set before parse. A parser that does not know them throws
        // SAXNotRecognizedException or SAXNotSupportedException, both SAXExceptions, and parsing
        // then goes on with its defaults.
        xrdr.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        xrdr.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
      }
      catch ( SAXException unsupported )
      {
        // Feature not available in this parser
      }

      // Use the SAX parser to parse the response XML document. While parsing
      // the XML, it is expected the parser will invoke the necessary handlers.
      ByteArrayInputStream is = new ByteArrayInputStream( response );
      xrdr.parse( new InputSource( is ) );
      // Not reached when parse throws. Closing a ByteArrayInputStream has no effect.
      is.close();
    } //...try {


    // Problem while parsing the XML response
    catch ( SAXException sax )
    {
      msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_RESPONSE, false,
                                    new Object[]{sax.getMessage()} );
      throw new InvalidResponseException( msg );
    }
    catch ( IOException ioe )
    {
      msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_RESPONSE, false,
                                    new Object[]{ioe.getMessage()} );
      throw new InvalidResponseException( msg );
    }
  } //...public UploadResponse(byte[] response)


  // SAX DocumentHandler implementations =====================================

  public void startDocument()
  {
    if ( s_logger.isDebugEnabled() )
    {
      s_logger.debug( "Started parsing server response" );
    }
  } //...public void startDocument() {


  public void endDocument()
  {
    if ( s_logger.isDebugEnabled() )
    {
      s_logger.debug( "End of server response." );
    }
  } //...public void endDocument() {


  // Expected XML message content, along with the names of the accompanying
  // elements and attributes.
  public void startElement( String uri, String localName, String qName,
                            Attributes attrs )
      throws SAXException
  {
    // Elements are matched by qualified name, ignoring case, namespace and nesting, so SUCCESS
    // inside ASSERTION matches like one at any depth. The last SUCCESS or FAILURE seen decides
    // isSuccessful.
    if ( qName.equalsIgnoreCase( SUCCESS ) )
    {
      m_successful = true;
    } //...if (qName.equalsIgnoreCase(SUCCESS)) {
    else if ( qName.equalsIgnoreCase( SESSION ) )
    {
      m_sessionID = attrs.getValue( SESSION_ID );
    }
    else if ( qName.equalsIgnoreCase( FAILURE ) )
    {
      m_successful = false;
      try
      {
        // A FAILURE without CODE passes null to parseInt, which throws NumberFormatException. A
        // missing or non-numeric code aborts the whole parse.
        m_failureCode = Integer.parseInt( attrs.getValue( CODE ) );
      }
      catch ( NumberFormatException ex )
      {
        if ( s_logger.isDebugEnabled() )
        {
          s_logger.debug( new StringBuffer().append( "Failed to convert error code: " ).append(
              attrs.getValue( CODE ) ).append( " to integer" ).toString() );
        }
        throw new SAXException( ex.getMessage() );
      }
    }
    else if ( qName.equalsIgnoreCase( MESSAGE ) )
    {
      // Text is collected only from the start of a MESSAGE element, and a nested MESSAGE restarts
      // the buffer.
      buffer = new StringBuffer();
    }
  } //...public void startElement(String uri, String localName, String qName,


  public void endElement( String uri, String localName, String qName )
      throws SAXException
  {
    if ( qName.equalsIgnoreCase( MESSAGE ) )
    {
      // Any MESSAGE element sets the failure message, even in a successful response.
      m_failureMsg = buffer.toString();
      buffer = null;
      if ( s_logger.isDebugEnabled() )
      {
        s_logger.debug( new StringBuffer().append( "Upload response failure code: " ).append( m_failureCode ).append(
            ", message: " ).append( m_failureMsg ).toString() );
      }
    }
  } //...public void endElement(String uri, String localName, String qName)


  public void characters( char[] ch, int start, int length )
      throws SAXException
  {
    // The parser may deliver one text node in several calls, so the pieces are appended.
    if ( buffer != null )
    {
      buffer.append( ch, start, length );
    }
  } //...public void characters(char[] ch, int start, int length) {


  // SAX ErrorHandler implementations ========================================

  /**
   * SAX parser error handler.
   *
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  public void error( SAXParseException exc )
      throws SAXException
  {
    if ( s_logger.isDebugEnabled() )
    {
      s_logger.debug( exc.getMessage() );
    }
    throw new SAXException( exc );
  } //...public void error(SAXParseException exc) {


  /**
   * Warnings abort the parse just like errors, so any parser warning makes the response invalid.
   */
  public void warning( SAXParseException exc )
      throws SAXException
  {
    if ( s_logger.isDebugEnabled() )
    {
      s_logger.debug( exc.getMessage() );
    }
    throw new SAXException( exc );
  } //...public void warning(SAXParseException exc) {


  public void fatalError( SAXParseException exc )
      throws SAXException
  {
    if ( s_logger.isDebugEnabled() )
    {
      s_logger.debug( exc.getMessage() );
    }
    throw new SAXException( exc );
  } //...public void fatalError(SAXParseException exc) {


  /**
   * Returns true if the response indicates successful upload or false if it
   * possible considered a failure. This method does not indicate if the
   * response was parsed successfully.
   *
   * @return True, if the upload was successful
   */
  public boolean isSuccessful()
  {
    // false when the response has neither SUCCESS nor FAILURE.
    return m_successful;
  } //...public boolean isSuccessful() {


  /**
   * Returns the session ID of the diagnostic package upload session.
   *
   * @return Session ID for this upload. Returns null if no session ID was
   *         included in the server response.
   */
  public String getSessionID()
  {
    return m_sessionID;
  } //...public String getSessionID() {


  /**
   * Returns the error message returned in the response, if any. Returns null
   * if there was no message in the response.
   *
   * @return Error message
   */
  public String getFailureMsg()
  {
    return m_failureMsg;
  } //...public String getFailureMsg() {


  /**
   * Returns the error code returned in the response, if any. Returns -1
   * if there was no code in the response.
   *
   * @return Error code
   */
  public int getFailureCode()
  {
    return m_failureCode;
  } //...public int getFailureCode() {


  /**
   * Returns the response XML held by this object, if any.
   *
   * @return Response XML, or null if none is held
   */
  public String toString()
  {
    return responseXML;
  } //...public String toString() {
} //...public class UploadResponse extends DefaultHandler {

/*

A template for the response is as follows.

<RESPONSE UID="33e91ed73c1f1040e044000144fa4f54" TYPE="UPLOAD">
    <ASSERTION ID="553">
       <SUCCESS/>
       <SESSION ID="1a35c4ad12b8499f974ce60768b57cf3">
            <TRACKINGINFO/>
       </SESSION>
    </ASSERTION>
</RESPONSE>

*/
