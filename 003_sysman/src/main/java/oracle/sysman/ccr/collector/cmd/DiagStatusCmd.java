/*
 * Implements the status command for diagnostic uploads by reading per-upload state files and
 * printing either one detailed report or a sorted table. When both an SR number and a package name
 * are given, processRequest loads that one state file, and printStatus prints one labelled line
 * per field. With the diagnostic qualifier, it walks every state file that a DiagState returns,
 * optionally limited to one SR, and the store methods turn each file into a table row. The current
 * state file and its parsed UploadState sit in instance fields that the store, print and
 * formatting helpers all read, so each helper must run after both are set. Column widths start at
 * the header lengths, grow as rows are stored, and printStatusTable pads each column to its width.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagState;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.uploader.UploadState;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;

/**
 * Class corrosponding to the diagnostic status command
 * The class implements abstract processRequest of DiagnosticCmd abstract class.
 */

public class DiagStatusCmd extends DiagnosticCmd
{
  private static Logger s_logger = 
    Logger.getInstance(DiagStatusCmd.class);

  /**
   * Uploader message bundle; its texts are used only for the messages carried by thrown
   * exceptions.
   */
  private static MessageBundle s_msgBundle = 
    MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

  /**
   * Command message bundle that supplies the printed labels, table headers, status placeholders
   * and the no-upload-requests notice.
   */
  private static MessageBundle s_cmdMsgBundle =
    MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public static final String COMMAND = "status";

  /**
   * State file being handled at the moment; its parent directory name is used as the SR number in
   * every row and report line.
   */
  private File m_stateFile        = null;
  /**
   * UploadState parsed from m_stateFile; getUploadStatus, getTimeElapsed, printStatus and
   * storeStatus read it without a null check.
   */
  private UploadState m_state     = null;

  /**
   * Set by printStatus and by each store method. While it is still false, no table is printed and
   * processRequest ends with the no-upload-requests message.
   */
  private boolean actionTaken     = false;
  /**
   * Table rows keyed by SR number, with a counter suffix on duplicates; the header row uses the
   * empty key, so it sorts ahead of every other key.
   */
  private HashMap m_uploadStatus  = null;

  /**
   * Column widths are seeded from the header text lengths and raised to the longest stored value.
   * m_restartCntLen is set only from the header, and m_timeElapsedLen is tracked while the last
   * column is printed unpadded.
   */
  private int m_startTimeLen      = 0;
  private int m_submitTimeLen     = 0;
  private int m_updateTimeLen     = 0;
  private int m_SRLen             = 0;
  private int m_pkgNameLen        = 0;
  private int m_restartCntLen     = 0;
  private int m_statusLen         = 0;
  private int m_timeElapsedLen    = 0;

  public DiagStatusCmd()
  {}

  /**
   * Processes status command for given SR and PkgName
   * @throws InvalidQualifierException
   * @throws SRFormatException
   * @throws InvalidStateException
   * @throws StateAccessException
   * @throws NoSuchReqException
   */

  public int processRequest()
      throws InvalidQualifierException,
             SRFormatException, InvalidStateException,
             StateAccessException, NoSuchReqException
  {
    // Both inherited calls run before m_SRNumber and m_pkgName are read below.
    preProcessRequest();
    initializeParams();

    // SR # and File name are provided
    if ((m_SRNumber != null) && (m_pkgName != null))
    {
      // The SR format is checked before it is used to build a state file path.
      if (!isValidSRFormat(m_SRNumber))
      {
        String msg = s_msgBundle.getMessage(
                     UploaderMsgID.INVALID_SR_FORMAT, false);

        throw new SRFormatException(prefixMsg(msg, m_SRNumber, m_pkgName));
      }

      m_stateFile = new File(
        UploadState.getStateFilePath(m_SRNumber, m_pkgName));
      if (s_logger.isDebugEnabled())
      s_logger.debug(prefixMsg(new StringBuffer().
        append("Processing state file: ").
        append(m_stateFile.getAbsolutePath()).toString(), 
        m_SRNumber, m_pkgName));

      // Each load failure is logged at debug level and rethrown as the same exception type, with a
      // user message prefixed by the SR and package.
      try
      {
        m_state = new UploadState(m_stateFile);

      }
      catch(NoSuchReqException e)
      {
        if (s_logger.isDebugEnabled())
        s_logger.debug(e.getMessage());

        String msg = s_msgBundle.getMessage(
                     UploaderMsgID.NO_SUCH_REQ, false);

        throw new NoSuchReqException(prefixMsg(msg, m_SRNumber, m_pkgName));
      }
      catch(InvalidStateException e)
      {
        if (s_logger.isDebugEnabled())
        s_logger.debug(e.getMessage());

        String msg = s_msgBundle.getMessage(
                     UploaderMsgID.INVALID_UPLOAD_STATE, false);

        throw new InvalidStateException(prefixMsg(msg, m_SRNumber, m_pkgName));
      }

      // print the status relating to SR # and package file name.
      printStatus();
    }
    // if -diagnostic is used
    else if (Collector.qualifierSpecified("diagnostic"))
    {
      // DiagState enumerates state files under the configuration home, limited to one SR when an
      // SR number was given.
      DiagState state = null;
      // DiagState class to hold parent directory of all uploading package
      if (m_SRNumber != null)
      {
        if (!isValidSRFormat(m_SRNumber))
        {
          // The package name is set to an empty string so the error prefix is built with no
          // package rather than from a null field.
          m_pkgName = "";
          String msg = s_msgBundle.getMessage(
                       UploaderMsgID.INVALID_SR_FORMAT, false);

          throw new SRFormatException(prefixMsg(msg, m_SRNumber, m_pkgName));
        }

        state = new DiagState(Collector.getCCRConfigHome(), m_SRNumber, false);
      }
      else
      {
        state = new DiagState(Collector.getCCRConfigHome(), false);
      }

      // getNextStateFile returns null once the files are exhausted, so null on this first call
      // means there is nothing to list.
      m_stateFile = state.getNextStateFile();

      // loop through all state file and get the status
      if (m_stateFile != null)
      {
        String startTime = null;
        String submitTime = null;
        String updateTime = null;
        String SR = null;
        String pkgName = null;
        String status = null;
        String timeElapsed = null;

        m_uploadStatus = new HashMap();

        // list the headings - initialize the column lengths
        String totalRestarts = s_cmdMsgBundle.getMessage(
                               CollectorCmdMsgID.TOTAL_RESTARTS_TOP,
                               false);
        // The length of each header label is the starting width of its column, so no column is
        // narrower than its heading.
        m_restartCntLen = totalRestarts.length();	

        pkgName = s_cmdMsgBundle.getMessage(
                      CollectorCmdMsgID.PACKAGE_NAME_TOP,
                      false);
        m_pkgNameLen = pkgName.length();

        startTime = s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.START_TIME_TOP,
                       false);
        m_startTimeLen = startTime.length();

        submitTime = s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.SUBMIT_TIME_TOP,
                       false);

        m_submitTimeLen = submitTime.length();

        updateTime = s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.UPDATE_TIME_TOP,
                       false);
        m_updateTimeLen = updateTime.length();

        timeElapsed =  s_cmdMsgBundle.getMessage(
                         CollectorCmdMsgID.TIME_ELAPSED_TOP,
                         false);
        m_timeElapsedLen = timeElapsed.length();

        status =  s_cmdMsgBundle.getMessage(
                    CollectorCmdMsgID.STATUS_TOP,
                    false);
        m_statusLen = status.length();

        SR = s_cmdMsgBundle.getMessage(
                   CollectorCmdMsgID.SR_NUMBER_TOP,
                   false);
        m_SRLen = SR.length();

        // The header row is stored under the empty key; Arrays.sort on the String keys puts it
        // first, because the empty string orders before every non-empty string.
        m_uploadStatus.put("", new UploadStatus(startTime,
                               submitTime,
                               updateTime,
                               SR,
                               pkgName,
                               totalRestarts,
                               status,
                               timeElapsed));

        // A bad state file does not stop the loop. Invalid and inaccessible files become
        // placeholder rows, while NoSuchReqException skips the file with no row and leaves
        // actionTaken unchanged.
        while(m_stateFile != null)
        {
          try
          {
            m_state = new UploadState(m_stateFile);

            storeStatus();

          }
          catch(InvalidStateException e)
          {
            if (s_logger.isDebugEnabled())
              s_logger.debug(e.getMessage());

            storeInvalidStatus();
          }
          catch(StateAccessException e)
          {
            if (s_logger.isDebugEnabled())
              s_logger.debug(e.getMessage());

            storeAccessDeniedStatus();
          }
          catch(NoSuchReqException e)
          {
            if (s_logger.isDebugEnabled())
              s_logger.debug(e.getMessage());
          }

          // The next file is fetched after every outcome, including caught exceptions, so the loop
          // always advances to the next file.
          m_stateFile = state.getNextStateFile();
        }

        // The table, header included, is printed only if at least one state file produced a row.
        if (actionTaken)
        {
          printStatusTable();
        }
      }
    }
    else
    {
      // Neither the SR and package pair nor the diagnostic qualifier was supplied, so the command
      // is rejected.
      String msg = s_msgBundle.getMessage(
                   UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL, false);

      throw new InvalidQualifierException(msg);
    }

    // Reached when no state file existed or every file raised NoSuchReqException; a single-package
    // report that got this far has already set actionTaken.
    if (!actionTaken)
    {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(
                         CollectorCmdMsgID.NO_UPLOAD_REQ, false));
    }

    // Always 0 on a normal return; failures are reported only through exceptions.
    return 0;
  }

  /**
   * Prints status relating to a package
   * @throws InvalidStateException
   */

  private void printStatus()
               throws InvalidStateException
  {
    // Set first so the no-upload-requests message in processRequest is suppressed.
    actionTaken = true;

    // The SR printed is the state file's parent directory name rather than m_SRNumber.
    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.SR_NUMBER,
                       false,
                       new Object[] { m_stateFile.
                       getParentFile().getName() }));

    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.PACKAGE_NAME,
                       false,
                       new Object[] { m_state.getPackageName() }));

    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.START_TIME,
                       false,
                       new Object[] { m_state.getStartTime() }));

    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.SUBMIT_TIME,
                       false,
                       new Object[] { m_state.getSubmitTime() }));

    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.UPDATE_TIME,
                       false,
                       new Object[] { m_state.getUpdateTime() }));

    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.TOTAL_RESTARTS,
                       false,
                       new Object[] { Integer.toString(m_state.getRestartCount()) }));

    System.out.println(s_cmdMsgBundle.getMessage(
                       CollectorCmdMsgID.STATUS,
                       false,
                       new Object[] { this.getUploadStatus() }));

    // A submit or end time that does not parse is reported as an invalid upload state, after the
    // earlier fields have already been printed.
    try
    {
      System.out.println(s_cmdMsgBundle.getMessage(
                         CollectorCmdMsgID.TIME_ELAPSED,
                         false,
                         new Object[] { this.getTimeElapsed() }));
    }
    catch(ParseException e)
    {
      s_logger.error(e);

      String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);

      throw new InvalidStateException(prefixMsg(msg, m_stateFile.getParentFile().getName(), m_state.getPackageName()));
    }
  }

  /**
   * Print table of all the status
   *
   */

  private void printStatusTable()
  {
    UploadStatus status = null;
    // Sorting orders the rows by key, so the empty-keyed header comes first and each SR's rows
    // follow in key order.
    Object[] keys       = m_uploadStatus.keySet().toArray();
    Arrays.sort(keys);
    for (int i = 0; i < keys.length; i++)
    {
      status = (UploadStatus) m_uploadStatus.get(keys[i]);

      // Each column except the last is padded with spaces to its width and followed by a two-space
      // gap. For example, with m_SRLen 10, a 4-character SR gets 6 padding spaces plus the gap. A
      // value longer than its width gets no padding.
      System.out.print(status.m_SR);

      for (int l = 0; l < m_SRLen - (status.m_SR).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      System.out.print(status.m_pkgName);
      for (int l = 0; l < m_pkgNameLen - (status.m_pkgName).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      System.out.print(status.m_startTime);
      for (int l = 0; l < m_startTimeLen - (status.m_startTime).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      System.out.print(status.m_submitTime);
      for (int l = 0; l < m_submitTimeLen - (status.m_submitTime).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      System.out.print(status.m_updateTime);
      for (int l = 0; l < m_updateTimeLen - (status.m_updateTime).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      System.out.print(status.m_restartCnt);
      for (int l = 0; l < m_restartCntLen - (status.m_restartCnt).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      System.out.print(status.m_status);
      for (int l = 0; l < m_statusLen - (status.m_status).length(); l++)
        System.out.print(" ");
      System.out.print("  ");

      // The elapsed-time column is last and is printed unpadded before the line ends.
      System.out.print(status.m_timeElapsed);
      System.out.println();
    }
  }

  /**
   * Stores status relating to a package
   *
   */
  private void storeStatus()
  {
    String startTime    = null;
    String submitTime   = null;
    String updateTime   = null;
    String SR           = null;
    String pkgName      = null;
    String restartCnt   = null;
    String status       = null;
    String timeElapsed  = null;

    // Marks that a row was produced, so processRequest prints the table.
    actionTaken = true;

    if (s_logger.isDebugEnabled())
    s_logger.debug(prefixMsg(new StringBuffer().
      append("Retrieving data from state file: ").
      append(m_stateFile.getAbsolutePath()).toString(), 
      m_stateFile.getParentFile().getName(), 
      m_state.getPackageName()));

    // Each value raises its column width when it is longer than any width seen so far.
    startTime = m_state.getStartTime();
    if (startTime.length() > m_startTimeLen)
      m_startTimeLen = startTime.length();

    submitTime = m_state.getSubmitTime();
    if (submitTime.length() > m_submitTimeLen)
      m_submitTimeLen = submitTime.length();

    updateTime = m_state.getUpdateTime();
    if (updateTime.length() > m_updateTimeLen)
      m_updateTimeLen = updateTime.length();

    // The SR comes from the parent directory of the state file.
    SR = m_stateFile.getParentFile().getName();
    if (SR.length() > m_SRLen)
      m_SRLen = SR.length();

    pkgName = m_state.getPackageName();
    if (pkgName.length() > m_pkgNameLen)
      m_pkgNameLen = pkgName.length();

    // The restart count does not change m_restartCntLen, which keeps the header width.
    restartCnt = Integer.toString(m_state.getRestartCount());

    status = getUploadStatus();
    if (status.length() > m_statusLen)
      m_statusLen = status.length();

    // An unparsable time becomes "-" for this row instead of aborting the whole listing;
    // printStatus throws in the same case.
    try
    {
      timeElapsed = getTimeElapsed();
    }
    catch(ParseException e)
    {
      s_logger.error(e);

      timeElapsed = "-";
    }

    if (timeElapsed.length() > m_timeElapsedLen)
      m_timeElapsedLen = timeElapsed.length();

    UploadStatus ustatus =  new UploadStatus(startTime, 
                              submitTime,
                              updateTime, 
                              SR, 
                              pkgName,
                              restartCnt,
                              status,
                              timeElapsed);
    storeInHashMap(ustatus);
  }

  /**
   * Stores the status keyed by SR number, appending a counter
   * to the key while it is already taken.
   */
  private void storeInHashMap(UploadStatus ustatus)
  {
    String SR = ustatus.m_SR;
    int i = 0;

    // With key "X" present, the next row for X goes under "X0". A third goes under "X01", because
    // the counter is appended to the already extended key on each pass.
    while (m_uploadStatus.containsKey(SR))
    {
      SR = (new StringBuffer().append(SR).append(i)).toString();
      i++;
    }

    m_uploadStatus.put(SR, ustatus);
  }

  /**
   * Records invalid status.
   *
   */
  private void storeInvalidStatus()
  {
    String startTime    = null;
    String submitTime   = null;
    String updateTime   = null;
    String SR           = null;
    String pkgName      = null;
    String restartCnt   = null;
    String status       = null;
    String timeElapsed  = null;

    actionTaken = true;

    String fileName = m_stateFile.getName();
    // The package name is the file name up to its last dot, so "a.b.c" gives "a.b". The name must
    // contain a dot, or substring throws.
    pkgName = fileName.substring(0, fileName.lastIndexOf("."));

    if (s_logger.isDebugEnabled())
    s_logger.debug(prefixMsg(new StringBuffer().
      append("Handling invalid state file: ").
      append(m_stateFile.getAbsolutePath()).toString(),
      m_stateFile.getParentFile().getName(), 
      pkgName));

    // For an unreadable state only the SR, package and status are known; the other cells stay
    // empty, and only those three values can widen columns.
    startTime = "";
    submitTime = "";
    updateTime = "";
    SR = m_stateFile.getParentFile().getName();
    if (SR.length() > m_SRLen)
      m_SRLen = SR.length();

    if (pkgName.length() > m_pkgNameLen)
      m_pkgNameLen = pkgName.length();

    restartCnt = "";

    // The status cell holds the bundle's invalid-state text in place of a progress figure.
    status = s_cmdMsgBundle.getMessage(
             CollectorCmdMsgID.INVALID_STATE, false);
    if (status.length() > m_statusLen)
      m_statusLen = status.length();

    timeElapsed = "";

    UploadStatus ustatus =  new UploadStatus(startTime, 
                              submitTime,
                              updateTime, 
                              SR, 
                              pkgName,
                              restartCnt,
                              status,
                              timeElapsed);

    storeInHashMap(ustatus);
  }

  /**
   * Records status corresponding to file on which access is denied.
   *
   */
  private void storeAccessDeniedStatus()
  {
    String startTime    = null;
    String submitTime   = null;
    String updateTime   = null;
    String SR           = null;
    String pkgName      = null;
    String restartCnt   = null;
    String status       = null;
    String timeElapsed  = null;

    actionTaken = true;

    String fileName = m_stateFile.getName();
    // The package name is derived from the file name exactly as in storeInvalidStatus, with the
    // same need for a dot.
    pkgName = fileName.substring(0, fileName.lastIndexOf("."));

    if (s_logger.isDebugEnabled())
    s_logger.debug(prefixMsg(new StringBuffer().
      append("Handling inaccessible state: ").
      append(m_stateFile.getAbsolutePath()).toString(), 
      m_stateFile.getParentFile().getName(), 
      pkgName));

    startTime = "";
    submitTime = "";
    updateTime = "";
    SR = m_stateFile.getParentFile().getName();
    if (SR.length() > m_SRLen)
      m_SRLen = SR.length();

    if (pkgName.length() > m_pkgNameLen)
      m_pkgNameLen = pkgName.length();

    restartCnt = "";

    // Apart from the debug text, this status label is the only difference from storeInvalidStatus.
    status = s_cmdMsgBundle.getMessage(
             CollectorCmdMsgID.ACCESS_DENIED, false);
    if (status.length() > m_statusLen)
      m_statusLen = status.length();

    timeElapsed = "";

    UploadStatus ustatus =  new UploadStatus(startTime, 
                              submitTime,
                              updateTime, 
                              SR, 
                              pkgName,
                              restartCnt,
                              status,
                              timeElapsed);

    storeInHashMap(ustatus);
  }

  /**
   * Returns upload status corrosponding to a package
   *
   */

  private String getUploadStatus()
  {
    // A completed upload shows only its state name, without a percentage.
    if (m_state.getState().equals("COMPLETED"))
      return m_state.getState();

    // The percentage is progress divided by package size, times 100, in double arithmetic; for
    // example, 512 of 2048 gives 25.0. A zero size yields infinity or NaN instead of an exception.
    double per = (((double) m_state.getProgress() / 
                   (double) m_state.getPackageSize()) * 100.00);

    String persize = new String();
    // The pattern "##.##" keeps up to two decimals and drops trailing zeros, so 25.0 prints as 25
    // and 33.333 as 33.33.
    DecimalFormat nf2 = new DecimalFormat("##.##");

    persize = nf2.format(per);

    // A STARTED state reads "25% DONE"; any other state S reads "S at 25%".
    if (m_state.getState().equals("STARTED"))
      return (new StringBuffer().append(persize).append("% DONE").toString());
    else
      return (new StringBuffer().append(m_state.getState()).
              append(" at ").append(persize).append("%").toString());
  }

  /**
   * return time elapsed
   *
   */

  private String getTimeElapsed()
      throws ParseException
  {
    // Submit and end times must both match this pattern; otherwise ParseException goes to the
    // caller.
    DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date endTime     = null;

    Date startTime   = dateFormat.parse(m_state.getSubmitTime());

    // A completed upload is measured to its recorded end time, or shows "-" if none was recorded;
    // any other state is measured to the current time.
    if (m_state.getState().equals("COMPLETED"))
    {
      if (m_state.getEndTime() == null)
        return (new String("-"));

      endTime = dateFormat.parse(m_state.getEndTime());
    }
    else
    {
      endTime = new Date();
    }

    // The milliseconds are split into hours, minutes and seconds; for example, 3723000 ms gives 1
    // h 2 min 3 s, printed as 01:02:03. Hours are not wrapped at 24, and "00" only sets a
    // two-digit minimum, so 100 hours prints as 100.
    long lTime       = endTime.getTime() - startTime.getTime();
    long lHour       = lTime / 3600000;
    long lMinute     = (lTime % 3600000) / 60000;
    long lSecond     = ((lTime % 3600000) % 60000) / 1000;
    NumberFormat nf2 = new DecimalFormat("00");

    return (new String((new StringBuffer()).append(nf2.format(lHour)).
                       append(":").append(nf2.format(lMinute)).
                       append(":").append(nf2.format(lSecond)).
                       toString()));
  }

  /**
   * Returns command name as string
   *
   */
  public String toString()
  {
    return COMMAND;
  }
}
