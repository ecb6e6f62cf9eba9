package oracle.sysman.ccr.diagnostic.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * UploadStateHandler
 * 
 * Notes: This class is a light-weight SAX event handler for upload 
 * state management.
 */
public class UploadStateHandler extends DefaultHandler
{

  /**
   * UploadState handler
   * 
   * @param p_stateFile 
   * @exception InvalidStateException
   * @exception StateAccessException
   * @exception NoSuchReqException
   */
  public UploadStateHandler( File p_stateFile )
         throws InvalidStateException,
                StateAccessException,
                NoSuchReqException
  {

    // All parsing happens in the constructor. The getters hold the results once it returns.
    FileInputStream fis = null;
    try
    {

      // update state file instance 
      m_stateFile = p_stateFile;
      
      // parse state file
      fis = new FileInputStream(m_stateFile);
      // The JDK's default parser. If it cannot be created, createXMLReader throws
      // SAXException, which surfaces as InvalidStateException just like a malformed file.
      XMLReader parser = XMLReaderFactory.createXMLReader(); 
 
      // With validation on, the file must carry a DOCTYPE whose DTD resolves. Any validation error
      // reaches error() below and aborts the parse.
      parser.setFeature("http://xml.org/sax/features/validation", true);
      parser.setContentHandler(this);
      // This handler throws on warnings as well as errors, so any parser diagnostic rejects the
      // whole file.
      parser.setErrorHandler(this);
      parser.parse(new InputSource(fis));

    } catch (SAXException exc) {
        // Covers malformed XML, DTD violations, warnings and unparseable numbers thrown from
        // startElement().
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
        throw new InvalidStateException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
      } catch (FileNotFoundException exc) {
        // FileInputStream also throws this for a path that exists but cannot be opened, such as a
        // file without read permission or a directory. Only a missing file means the request is
        // unknown.
        if( m_stateFile.exists() ) {
          String msg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[]{exc.getMessage()});
          throw new StateAccessException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
        } else {
            String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
            throw new NoSuchReqException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
        }
      } catch (IOException exc) {
          String msg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[]{exc.getMessage()});
          throw new StateAccessException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
        } 
      finally {
        // A failure on close is ignored so it cannot replace an exception already being thrown.
        if ( fis != null )
          try {
            fis.close();
          }catch( IOException exc ) {}
      }
    
  }


  /**
   * Receive notification of the beginning of the document.
   *
   * @throws SAXException
   */
  @Override
public void startDocument()
                 throws SAXException
  {

    if ( s_logger.isDebugEnabled() ) {
      s_logger.debug(UploadState.prefixMsg(
        "Started parsing upload state.",
        m_stateFile.getAbsolutePath()
      ));
    }

  }

  
  /**
   * Receive notification of the end of the document.
   *
   * @throws SAXException
   */
  @Override
public void endDocument()
               throws SAXException
  {

    if ( s_logger.isDebugEnabled() ) {
      s_logger.debug(UploadState.prefixMsg(
        "End of upload state.",
        m_stateFile.getAbsolutePath()
      ));
    }

  }


  /**
   * Receive notification of the beginning of an element.
   *
   * @param p_uri
   * @param p_localName
   * @param p_qName
   * @param p_attrs
   * @throws SAXException
   */
  @Override
public void startElement( String p_uri,
                           String p_localName,
                           String p_qName,
                           Attributes p_attrs )
                    throws SAXException
  {

    // Element names are matched ignoring case, since the writer uses mixed case such as
    // DiagnosticUpload. Attribute lookups by name are exact. The branches are independent, and a
    // repeated element overwrites earlier values.
    if ( p_qName.equalsIgnoreCase(EL_DIAGNOSTIC_UPOLOAD) )
    { 
      // An absent time attribute yields null. ENDTIME is written only after a COMPLETED update.
      m_startTime = p_attrs.getValue(AT_START_TIME);
      m_submitTime = p_attrs.getValue(AT_SUBMIT_TIME);
      m_endTime = p_attrs.getValue(AT_END_TIME);
      m_updateTime = p_attrs.getValue(AT_UPDATE_TIME);
    }

    if ( p_qName.equalsIgnoreCase(EL_PACKAGE) )
    {
      m_packageName = p_attrs.getValue(AT_PACKAGE_NAME);
      m_packageDigest = p_attrs.getValue(AT_PACKAGE_DIGEST);
      try {
        // A missing SIZE passes null to parseLong, which throws NumberFormatException just as
        // non-numeric text does. Either case rejects the file.
        m_packageSize = (Long.parseLong(p_attrs.getValue(AT_PACKAGE_SIZE)));
      } catch (NumberFormatException exc) {
          if ( s_logger.isDebugEnabled() ) {
            s_logger.debug(UploadState.prefixMsg(
              "Failed to convert package size: " + p_attrs.getValue(AT_PACKAGE_SIZE) + " to number",
              m_stateFile.getAbsolutePath()
            ));
          }
          // Rethrown as SAXException so the constructor reports it as an invalid state. Only the
          // message of the number error is kept.
          throw new SAXException(exc.getMessage());
      }
    }

    if ( p_qName.equalsIgnoreCase(EL_UPLOAD) )
    {
      m_state = p_attrs.getValue(AT_STATE);
      try {
        m_progress = (Long.parseLong(p_attrs.getValue(AT_PROGRESS)));
      } catch (NumberFormatException exc) {
          if ( s_logger.isDebugEnabled() ) {
            s_logger.debug(UploadState.prefixMsg(
              "Failed to convert upload progress: " + p_attrs.getValue(AT_PROGRESS) + " to number",
              m_stateFile.getAbsolutePath()
            ));
          }
          throw new SAXException(exc.getMessage());
      }
    }

    if ( p_qName.equalsIgnoreCase(EL_PROCESS) )
    {
      try {
        // Parsed as int, so a process ID beyond int range rejects the file.
        m_processID = Integer.parseInt(p_attrs.getValue(AT_PROCESS_ID));
      } catch (NumberFormatException exc) {
          if ( s_logger.isDebugEnabled() ) {
            s_logger.debug(UploadState.prefixMsg(
              "Failed to convert upload process id: " + p_attrs.getValue(AT_PROCESS_ID) + " to number",
              m_stateFile.getAbsolutePath()
            ));
          }
          throw new SAXException(exc.getMessage());
      }
    }

    if ( p_qName.equalsIgnoreCase(EL_RESTART) )
    {
      try {
        m_restartCount = Integer.parseInt((p_attrs.getValue(AT_COUNT)));
      } catch (NumberFormatException exc) {
          if ( s_logger.isDebugEnabled() ) {
            s_logger.debug(UploadState.prefixMsg(
              "Failed to convert restart count " + p_attrs.getValue(AT_COUNT) + " to number",
              m_stateFile.getAbsolutePath()
            ));
          }
          throw new SAXException(exc.getMessage());
      }
    }


  }


  /**
   * Receive notification of the end of an element.
   *
   * @param p_uri
   * @param p_localName
   * @param p_qName
   * @throws SAXException
   */
  @Override
public void endElement( String p_uri,
                         String p_localName,
                         String p_qName )
                  throws SAXException
  {
  }


  /**
   * Receive notification of character data.
   *
   * @param ch
   * @param start
   * @param length
   * @throws SAXException
   */
  @Override
public void characters( char[] ch,
@SuppressWarnings("unused") int start,
@SuppressWarnings("unused") int length )
            throws SAXException  {
  }


  /**
   * Receive notification of a parser error.
   *
   * @param p_exc
   * @throws SAXException
   */
  @Override
public void error( SAXParseException p_exc )
          throws SAXException
  {

    if ( s_logger.isDebugEnabled() )
      s_logger.debug(UploadState.prefixMsg(
        p_exc.getMessage(),
        m_stateFile.getAbsolutePath()
      ));

    // The cause is wrapped and thrown so the parser stops at the first error.
    throw new SAXException(p_exc);
    
  }


  /**
   * Receive notification of a warning.
   *
   * @param p_exc
   * @throws SAXException
   */
  @Override
public void warning( SAXParseException p_exc )
            throws SAXException
  {

    if ( s_logger.isDebugEnabled() )
      s_logger.debug(UploadState.prefixMsg(
        p_exc.getMessage(),
        m_stateFile.getAbsolutePath()
      ));

    // Warnings abort the parse too, so a file that only draws a warning still fails to load.
    throw new SAXException(p_exc);

  }


  /**
   * Receive notification of a fatal error.
   *
   * @param p_exc
   * @throws SAXException
   */
  @Override
public void fatalError( SAXParseException p_exc )
             throws SAXException
  {

    if ( s_logger.isDebugEnabled() )
      s_logger.debug(UploadState.prefixMsg(
        p_exc.getMessage(),
        m_stateFile.getAbsolutePath()
      ));

    throw new SAXException(p_exc);

  }


  /**
   * Returns service request start time
   * 
   * @return Start Time
   */
  public String getStartTime()
  {
    return m_startTime;
  }


  /**
   * Returns service request submit time
   * 
   * @return Submit Time
   */
  public String getSubmitTime()
  {
    return m_submitTime;
  }


  /**
   * Returns service request end time
   * 
   * @return End Time
   */
  public String getEndTime()
  {
    return m_endTime;
  }

  /**
   * Returns service request last updated time
   * 
   * @return Last Updated Time
   */
  public String getUpdateTime()
  {
    return m_updateTime;
  }


  /**
   * Returns diagnostic package name.
   * 
   * @return Diagnostic Package Name
   */  
  public String getPackageName()
  {
    return m_packageName;
  }
  

  /**
   * Returns diagnostic package digest.
   * 
   * @return Diagnostic Package Digest
   */  
  public String getPackageDigest()
  {
    return m_packageDigest;
  }
  

  /**
   * Returns diagnostic package size.
   * 
   * @return Diagnostic Package Size
   */  
  public long getPackageSize()
  {
    // -1 when the file has no Package element.
    return m_packageSize;
  }


  /**
   * Returns the number of times upload process is restarted.
    *
    * @return Upload Process Restart Count
    */
  public int getRestartCount() 
  {
    // -1 when the file has no Restart element.
    return m_restartCount;
  }
  

  /**
   * Returns upload process ID.
    *
    * @return Upload Processs ID
    */
  public int getProcessID() 
  {
    // -1 when the file has no Process element.
    return m_processID;
  }


  /**
   * Returns upload state.
   *
   * @return Upload State
   */
  public String getState()
  {
    return m_state;
  }
  

  /**
   * Returns uploaded package in bytes thus far.
   *
   * @return Uploaded Bytes
   */
  public long getProgress()
  {
    return m_progress;
  }


  /**
   * Logger Instance
   */
  private static Logger s_logger = 
    Logger.getInstance(UploadStateHandler.class);


  /**
   * Uploader Message Bundle
   */
  private static MessageBundle s_msgBundle = 
    MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");


  /**
   * Common Message Bundle
   */
  private static MessageBundle s_msgCommonBundle = 
    MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.common.Diagnostic");


  /**
   * File instance of state file
   */
  private File m_stateFile = null;


  /**
   * Diagnostic package name
   */
  private String m_packageName = null;


  /**
   * Diagnostic package size
   */
  private long m_packageSize = -1;


  /**
   * Diagnostic package digest
   */
  private String m_packageDigest = null;


  /**
   * Submit time
   */
  private String m_submitTime = null;


  /**
   * Start time
   */
  private String m_startTime = null;


  /**
   * End time
   */
  private String m_endTime = null;


  /**
   * Last updated time
   */
  private String m_updateTime = null;


  /**
   * Upload state
   */
  private String m_state = null;


  /**
   * Upload progress
   */
  private long m_progress = -1;


  /**
   * Upload process ID
   */
  private int m_processID = -1;


  /**
   * Upload process restart count
   */
  private int m_restartCount = -1;


  /**
   * Diagnostic upload element
   */
  private static final String EL_DIAGNOSTIC_UPOLOAD = "DIAGNOSTICUPLOAD";


  /**
   * Start time attribute
   */
  private static final String AT_START_TIME = "STARTTIME";


  /**
   * Submit time attribute
   */
  private static final String AT_SUBMIT_TIME = "SUBMITTIME";
  
  
  /**
   * End time attribute
   */
  private static final String AT_END_TIME = "ENDTIME";
  
  
  /**
   * Last updated time attribute
   */
  private static final String AT_UPDATE_TIME = "UPDATETIME";


  /**
   * Package element
   */
  private static final String EL_PACKAGE = "PACKAGE";


  /**
   * Package name attribute
   */
  private static final String AT_PACKAGE_NAME = "NAME";


  /**
   * Package size attribute
   */
  private static final String AT_PACKAGE_SIZE = "SIZE";


  /**
   * Package digest attribute
   */
  private static final String AT_PACKAGE_DIGEST = "DIGEST";


  /**
   * Upload element
   */
  private static final String EL_UPLOAD = "UPLOAD";


  /**
   * State attribute
   */
  private static final String AT_STATE = "STATE";


  /**
   * Upload progress attribute
   */
  private static final String AT_PROGRESS = "PROGRESS";


  /**
   * Upload process element
   */
  private static final String EL_PROCESS = "PROCESS";


  /**
   * Process ID attribute
   */
  private static final String AT_PROCESS_ID = "ID";


  /**
   * Upload restart count element
   */
  private static final String EL_RESTART = "RESTART";


  /**
   * Process restart count attribute
   */
  private static final String AT_COUNT = "COUNT";

}
