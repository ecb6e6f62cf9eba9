/*
 * Implements the diagupload command by checking the SR and package arguments and then handing the
 * upload to an Uploader. With the restart qualifier it calls restart; otherwise it prepares a
 * validation request for the SR and passes it to start. processRequest prints a success message
 * and returns 0, and each failure leaves as one of the declared exceptions. Whatever the outcome,
 * once an SR number is set, the file named by getCRDFilePath for that SR is deleted in a finally
 * block.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.diagnostic.uploader.Uploader;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.uploader.ValidationRequest;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;

/**
 * Class representing 'diagupload' command in CCR collector
 * The class implements process request of DiagnosticCmd abstract class
 *
 */
public class DiagUploadCmd extends DiagnosticCmd
{
  private static Logger s_logger = 
    Logger.getInstance(DiagUploadCmd.class);

  /**
   * Uploader message bundle, used for the texts of the argument-validation exceptions.
   */
  private static MessageBundle s_msgBundle = 
    MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

  /**
   * Command message bundle, used here only for the success message.
   */
  private static MessageBundle s_cmdMsgBundle =
    MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public static final String COMMAND = "diagupload";

  /**
   * Creates command object
   *
   */

  public DiagUploadCmd()
  {}

  /**
   * Processes uploads the diagnostic package to an SR
   *
   * @return int Error code of command.
   * @throws InvalidQualifierException
   * @throws SRFormatException
   * @throws PackageNotFoundException
   * @throws InternalException
   * @throws StateCreationException
   * @throws StateAccessException
   * @throws UploadReqExistsException
   * @throws DuplicateUploadException
   * @throws NetworkException
   * @throws NotSupportedException
   * @throws KeyMismatchException
   * @throws AlreadyUploadedException
   * @throws PackageAccessException
   * @throws PackageModifiedException
   * @throws InvalidResponseException
   * @throws SessionTimeoutLimitException
   * @throws InvalidStateException
   * @throws InvalidRequestException
   * @throws ServerException
   * @throws InvalidSessionException
   * @throws InvalidSRException
   * @throws MessageFormatException
   * @throws NoSuchReqException
   * @throws CredentialsNotFoundException
   * @throws InvalidCredentialsException
   * @throws InvalidEndPointException
   * @throws SRClosedException
   * @throws CSIMismatchException
   * @throws InvalidPackageException
   */
  public int processRequest()
    throws InvalidQualifierException, 
           SRFormatException, 
           PackageNotFoundException, 
           InternalException, 
           StateCreationException, 
           StateAccessException, 
           UploadReqExistsException,
           DuplicateUploadException, 
           InvalidEndPointException,
           NetworkException, 
           KeyMismatchException,
           AlreadyUploadedException, 
           PackageAccessException, 
           PackageModifiedException,
           InvalidResponseException, 
           SessionTimeoutLimitException, 
           InvalidStateException, 
           InvalidRequestException, 
           ServerException, 
           InvalidSessionException, 
           InvalidSRException, 
           MessageFormatException, 
           NoSuchReqException,
           NotSupportedException, 
           CredentialsNotFoundException,
           InvalidCredentialsException,
           UploadReqExistsException, 
           SRClosedException,
           CSIMismatchException,
           InvalidPackageException
  {
    // The try exists for the finally cleanup; it catches nothing, so every exception passes to the
    // caller.
    try
    {
      // These inherited calls run before m_SRNumber and m_pkgName are read.
      preProcessRequest();
      initializeParams();
      
      // SR # and File name not provided
      if ((m_SRNumber == null) && (m_pkgName == null))
      {      
        // Neither an SR number nor a package name was given.
        String msg = s_msgBundle.getMessage(
                     UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false);
        throw new InvalidQualifierException(msg);
      }
      // File name not specified
      else if (m_pkgName == null)
      {
        // An SR number was given without a package name.
        String msg = s_msgBundle.getMessage(
                     UploaderMsgID.INVALID_COMMAND_NO_FILE, false);
        throw new InvalidQualifierException(msg);
      }
      // The SR format is checked before any Uploader or ValidationRequest is built.
      if (!isValidSRFormat(m_SRNumber))
      {
        String msg = s_msgBundle.getMessage(
                     UploaderMsgID.INVALID_SR_FORMAT, false);
        throw new SRFormatException(prefixMsg(msg, m_SRNumber, m_pkgName));
      }

      // If -restart
      if (Collector.qualifierSpecified("restart"))
      {
        if (s_logger.isDebugEnabled())
          s_logger.debug(
            prefixMsg("Restarting diagnsotic upload.", m_SRNumber, m_pkgName));
          
        // The restart path builds no ValidationRequest and calls restart directly.
        Uploader uploader = new Uploader(m_SRNumber, m_pkgName);
        uploader.restart();
      }
      // default behavior
      else
      {
        if (s_logger.isDebugEnabled())
          s_logger.debug(
            prefixMsg("Starting diagnsotic upload.", m_SRNumber, m_pkgName));

          // A new upload first prepares a validation request for the SR and passes it to start.
          ValidationRequest validation = new ValidationRequest();
          validation.prepareValidationRequest(m_SRNumber);

          Uploader uploader = new Uploader(m_SRNumber, m_pkgName);
          uploader.start(validation);
      }
      
      // The success message is reached only if start or restart returned without throwing.
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(
                         CollectorCmdMsgID.CMD_SUCCESS, false));

      return 0;
    }
    finally
    {
      // This runs after success and after every exception, but only when an SR number is set; a
      // null path from getCRDFilePath means there is nothing to delete.
      if (m_SRNumber != null)
      {
        String crdFilePath = getCRDFilePath(m_SRNumber);
        if(crdFilePath != null) {
          File crdFile = new File(crdFilePath);
          // If the immediate delete fails, deleteOnExit asks the JVM to remove the file when it
          // exits normally.
          if(!(crdFile.delete()))
            crdFile.deleteOnExit();
        }
      }
    }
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
