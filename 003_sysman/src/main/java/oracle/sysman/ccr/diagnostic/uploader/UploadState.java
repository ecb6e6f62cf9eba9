package oracle.sysman.ccr.diagnostic.uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Diagnostic Upload State Persistence
 */
public class UploadState
{

  /**
   * Diagnostic Uploader Persistent State
   * 
   * @exception StateCreationException
   * @exception StateAccessException 
   */
  public UploadState( String p_serviceRequest,
                      String p_packageName,
                      long   p_packageSize,
                      String p_packageDigest )
                throws StateCreationException,
                       StateAccessException
  {

    // set state
    m_packageName   = p_packageName;
    m_packageSize   = p_packageSize;
    m_packageDigest = p_packageDigest;
    m_serviceRequest = p_serviceRequest;
    // -1 is written as the Process ID. Only load() sets another value. create() then fills the
    // remaining fields in memory only, and the file first appears on disk when update() calls
    // writeUploadState().
    m_processID = -1;

    // create state
    create();

  }


  /**
   * Restore persistent upload state
   * 
   * @param p_serviceRequest
   * @param p_packageName
   * @exception StateAccessException
   * @exception InvalidStateException
   * @exception NoSuchReqException
   */
  public UploadState( String p_serviceRequest,
                      String p_packageName )
                throws InvalidStateException,
                       StateAccessException, 
                       NoSuchReqException
  {

    // Both fields must be set before load(), which builds the state file path from them. load()
    // then replaces m_packageName with the NAME attribute read from the file.
    m_serviceRequest = p_serviceRequest;
    m_packageName = p_packageName;

    // load state
    load();

    // update state
    DateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date date = new Date();   
    // A restore counts as a restart. The new count, new start time and cleared process ID stay in
    // memory until the next update() rewrites the file. The submit time read from the file is
    // kept.
    m_restartCount++;
    m_startTime = format.format(date);
    m_processID = -1;

  }


  /**
   * Restore persistent upload state
   * 
   * @param p_stateFile
   * @exception StateAccessException
   * @exception InvalidStateException
   * @exception NoSuchReqException
   */
  public UploadState(File p_stateFile)
                throws InvalidStateException,
                       StateAccessException,
                       NoSuchReqException
  {

    // load state
    m_stateFile = p_stateFile;
    load(p_stateFile);

  }


  /**
   * Returns persistent state file location.
   * 
   * @param p_serviceRequest
   * @param p_packageName
   * 
   * @return Persistent State File
   */
  public static String getStateFilePath( String p_serviceRequest,
                                         String p_packageName )
  {
    // getName() keeps only the last path element. So package "/tmp/pkg.zip" under request "SR1"
    // maps to pkg.zip.xml in directory SR1 under the diagnostic state path of the config home.
    // Packages with the same base name in one request share a state file.
    File file =  new File(p_packageName);
    return FileSpec.catfile(new String[]{
      Collector.getCCRConfigHome(),
      UplinkPath.STATE_DIAGNOSTIC_PATH,
      p_serviceRequest,
      file.getName() + ".xml"
    });
  }

  /**
   * Returns persistent state file location.
   * 
   * @return Persistent State File
   */
  private String getStateFilePath()
  {
    // State restored from a file object keeps that file. Otherwise the current fields are used,
    // so after a restore the path follows the NAME read from the file rather than the name
    // passed to the constructor.
    if ( m_stateFile != null )
      return m_stateFile.getPath();
    return getStateFilePath(m_serviceRequest, m_packageName);
  }


  /**
   * Load upload state for running or exiting requests.
   * 
   * @exception InvalidStateException
   * @exception StateAccessException
   */
  private void load()
           throws InvalidStateException,
                  StateAccessException,
                  NoSuchReqException
  {
    // A missing state file surfaces as NoSuchReqException from the handler.
    load(new File(getStateFilePath())); 
  }


  /**
   * Load upload state for running or exiting requests.
   * 
   * @exception InvalidStateException
   * @exception StateAccessException
   */
  private void load(File p_stateFile)
           throws InvalidStateException,
                  StateAccessException,
                  NoSuchReqException
  {

    if ( s_logger.isDebugEnabled() )
      s_logger.debug(prefixMsg(
        "Loading upload state.", 
        p_stateFile.getAbsolutePath()
      ));

    // parse state file
    UploadStateHandler handler = new UploadStateHandler(p_stateFile);

    // load state
    m_startTime = handler.getStartTime();
    // Every field is overwritten. An element absent from the file leaves the handler defaults:
    // null for strings and -1 for numbers. ENDTIME stays null until an update with COMPLETED has
    // been written.
    m_submitTime = handler.getSubmitTime();
    m_updateTime = handler.getUpdateTime();
    m_packageName = handler.getPackageName();
    m_packageSize = handler.getPackageSize();
    m_packageDigest = handler.getPackageDigest();
    m_state = handler.getState();
    m_progress = handler.getProgress();
    m_processID = handler.getProcessID();
    m_restartCount = handler.getRestartCount();
    m_endTime = handler.getEndTime();

  }


  /**
   * Update upload state.
   * 
   * @param p_state
   * @param p_progress
   * @exception StateCreationException
   * @exception StateAccessException
   */
  public void update( String p_state,
                      long   p_progress )
    throws StateCreationException,
           StateAccessException
  {

    // p_state must not be null. The equals() check below would throw NullPointerException after
    // the fields are set but before anything is written.
    m_state = p_state;
    m_progress = p_progress;

    // The match is case-sensitive. Each COMPLETED update stamps a fresh end time, overwriting the
    // previous one.
    if ( m_state.equals("COMPLETED") )
    {
      SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();
      m_endTime = format.format(date);
    }

    // Every update rewrites the whole file, not only the changed attributes.
    writeUploadState();

  }


  /**
   * Create upload state.
   * 
   * @exception StateCreationException
   * @exception StateAccessException
   */
  private void create()
          throws StateCreationException,
                 StateAccessException
  {

    // All times are strings in month-day-year, 24-hour form in the local time zone. The handler
    // reads them back as plain strings without parsing.
    SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date date = new Date();
    m_submitTime  = format.format(date);
    // A new request starts when it is submitted. The restore constructor later moves the start
    // time but leaves the submit time.
    m_startTime   = m_submitTime;
    m_state       = "STARTED";
    m_progress    = 0;
    // 0 for a new request. Each restore through the two-argument constructor adds one.
    m_restartCount   = 0;
    
  }


  /**
   * Create required state directories
   * 
   * @exception StateCreationException
   */  
  private void setupStateDir()
         throws StateCreationException
  {

    // create a new state directory
    File file = new File(getStateFilePath());
    File dir = new File(file.getParent()); 
    // mkdirs() returns false when the directory already exists. This check keeps an existing
    // directory from being reported as a creation failure.
    if ( !dir.exists() )
    {
      if ( s_logger.isDebugEnabled() )
        s_logger.debug(prefixMsg(
          "Creating directory structure for upload state.",
          file.getAbsolutePath()
        ));
  
      // setup state directiories   
      if ( !dir.mkdirs() )
      {
        String msg = s_msgBundle.getMessage(UploaderMsgID.STATE_CREATION_ERROR, false);
        throw new StateCreationException(prefixMsg(msg, file.getAbsolutePath()));
      }
    }

  }


  /**
   * Get DTD path
   */
  private String getDTDPath()
  {

    // The "file:" prefix makes the DOCTYPE system identifier a URL under the Oracle home. The
    // handler parses with validation on, so this DTD has to resolve for the file to load again.
    return FileSpec.catfile(new String[]{
      "file:" + Collector.getOracleHome(),
      UplinkPath.DTD_HOME_PATH,
      "DiagnosticUpload.dtd"
    });

  }


  /**
   * Escape characters that are not allowed in an XML attribute value.
   * 
   * @param p_value
   * @return Escaped value, or null for null
   */
  private static String escapeXml(String p_value)
  {

    // null passes through. String concatenation in writeUploadState() then writes the literal text
    // null.
    if ( p_value == null )
      return null;

    // Apostrophes are left alone because every attribute written is delimited by double quotes.
    // Example: a&b"c becomes a&amp;b&quot;c.
    StringBuffer buf = new StringBuffer(p_value.length());
    for ( int i = 0; i < p_value.length(); i++ )
    {
      char c = p_value.charAt(i);
      switch ( c )
      {
        case '&': buf.append("&amp;"); break;
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '"': buf.append("&quot;"); break;
        default: buf.append(c);
      }
    }
    return buf.toString();

  }


  /**
   * Write upload state to file.
   * 
   * @exception StateCreationException
   * @exception StateAccessException
   */
  private void writeUploadState()
         throws StateCreationException,
                StateAccessException
  {

    try
    {

      // setup state directories
      setupStateDir();

      // update upload state
      SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();
      // Stamped before the XML is built so the written UPDATETIME matches this write.
      m_updateTime = format.format(date);
      
      // open new state
      FileOutputStream out = new FileOutputStream(getStateFilePath());

      // The buffer is created once and cleared for each write.
      if ( m_uploadStateXML == null )
        m_uploadStateXML = new StringBuffer();

      // create upload state
      m_uploadStateXML.delete(0, m_uploadStateXML.length());
      // Element names are written in mixed case. The handler matches element names ignoring case
      // but looks up attribute names exactly, so attribute names must stay upper case. Time values
      // are not escaped.
      m_uploadStateXML.append(
        "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n" +
        "<!DOCTYPE DiagnosticUpload SYSTEM \"" + getDTDPath() + "\">" +
        "<DiagnosticUpload SUBMITTIME=\"" + m_submitTime + "\"" + 
        " STARTTIME=\"" + m_startTime + "\"" +
        " UPDATETIME=\"" + m_updateTime + "\"");

      // set end time for upload
      if ( m_endTime != null )
        m_uploadStateXML.append(" ENDTIME=\"" + m_endTime + "\"");

      // Process ID and restart count are written even when they are -1.
      m_uploadStateXML.append(">" +
        "  <Package " + 
        "NAME=\"" + escapeXml(m_packageName) + "\" " +
        "SIZE=\"" + m_packageSize + "\" " +
        "DIGEST=\"" + escapeXml(m_packageDigest) + "\"/>" +
        "  <Upload " + 
        "STATE=\"" + escapeXml(m_state) + "\" " +
        "PROGRESS=\"" + m_progress + "\"/>" +
        "  <Process " +
        "ID=\"" + m_processID + "\"/>" +
        "  <Restart " + 
        "COUNT=\"" + m_restartCount + "\"/>" +
        "</DiagnosticUpload>");
  
      if ( s_logger.isDebugEnabled() )
      {
        s_logger.debug(prefixMsg(
          "Writing upload state.",
          getStateFilePath()
        ));
        s_logger.debug(m_uploadStateXML.toString());
      }

      // write upload state
      try
      {
        out.write(m_uploadStateXML.toString().getBytes("UTF-8"));
        out.flush();
      }
      finally
      {
        out.close();
      }

    } catch (FileNotFoundException exc)
      {
        // FileNotFoundException is a subclass of IOException, so it must be caught first. Both end
        // as StateAccessException carrying the cause message.
        String msg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[]{exc.getMessage()});
        throw new StateAccessException(prefixMsg(msg, getStateFilePath()));
      }
      catch (IOException exc)
      {
        String msg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[]{exc.getMessage()});
        throw new StateAccessException(prefixMsg(msg, getStateFilePath()));
      }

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
   * Returns service request endtime
   * 
   * @return End Time
   */  
  public String getEndTime()
  {
    return m_endTime;
  }


  /**
   * Returns last updated time for the upload state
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
    return m_packageSize;
  }


  /**
   * Returns the number of times upload process is restarted.
   *
   * @return Process Restart Count
   */
  public int getRestartCount() 
  {
    return m_restartCount;
  }
  

  /**
   * Returns upload process ID.
    *
    * @return Process ID
    */
  public int getProcessID() 
  {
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
   * Prefix upload state location to log and/or error messages.
   * 
   * @param p_msg
   * @param p_stateFile (Persistent State File)   
   * 
   * @return Prefixed Message
   */
  public static String prefixMsg(String p_msg, String p_stateFile)
  {

    // Example: prefixMsg("Loading upload state.", "/s/p.xml") gives "[STATE: /s/p.xml] - Loading
    // upload state.".
    String prefix = "[STATE: " + p_stateFile + "] - ";
    return prefix + p_msg;

  }


  /**
   * Logger Instance
   */
  private static Logger s_logger = 
    Logger.getInstance(UploadState.class);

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
   * Service request
   */
  private String m_serviceRequest = null;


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
   * Last updatet time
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
   * The number of times the upload process is restarted.
   */
  private int m_restartCount = -1;
  
  
  /**
   * Upload state XML representation
   */
  private StringBuffer m_uploadStateXML = null;

}
