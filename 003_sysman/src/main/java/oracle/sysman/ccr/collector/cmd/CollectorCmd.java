package oracle.sysman.ccr.collector.cmd;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.ComponentStateException;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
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
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Class that all commands issuable from the collector must have defined.
 */
abstract public class CollectorCmd
{
  /** Core message bundle containing the strings for this class. */
  private static MessageBundle m_bundle =
    MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  /** Object reference to a logger instance. */
  private static Logger s_log = Logger.getInstance(CollectorCmd.class);
    
  /** Command explicitly requested */
  private boolean m_bExplicitlyRequested;
    
  /** Command executed successfully. */
  public final static int CCR_SUCC = 0;

	/**
	 * Constructor   
	 */
	public CollectorCmd()
	{
		// Defaults to a command that was not explicitly requested.
		m_bExplicitlyRequested = false;
	}
  
  /**
   * Constructor   
   */
  public CollectorCmd(boolean bCmdGiven)
  {
      m_bExplicitlyRequested = bCmdGiven;  
  }
  
  /**
   * Whether the command was explicitly requested.
   */
  protected boolean cmdExplicitlyRequested()
  {
      return m_bExplicitlyRequested;
  }  

  /** Process the request held within this command. */
  public abstract int processRequest()
    throws CommandException, InvalidQualifierException,
    SRFormatException, PackageNotFoundException,
    InternalException, StateCreationException,
    StateAccessException, UploadReqExistsException,
    DuplicateUploadException, InvalidEndPointException,
    NetworkException, KeyMismatchException, AlreadyUploadedException,
    PackageAccessException, PackageModifiedException,
    InvalidResponseException, SessionTimeoutLimitException,
    InvalidStateException, InvalidRequestException, ServerException, InvalidSessionException, InvalidSRException,
    MessageFormatException, NoSuchReqException, NotSupportedException,
    CredentialsNotFoundException, InvalidCredentialsException, UploadReqExistsException,
    SRClosedException, CSIMismatchException, InvalidPackageException;

  /** Get a string representation of this command. */
  public abstract String toString();

  /**
   * Gets the endpoint url to which this command should be directed. Command
   * classes providing special URLs can override this method.
   *
   * @param strPath path relative to the endpoint.
   * @return endpoint url, relative to the endpoint configuration being used.
   * @exception CommandException if the configured endpoint is invalid.
   */
  protected URI getEndpointUri(String strPath)
                        throws CommandException
  {
    URI endpointUri = CollectorCmd.getEndpointUri();
    
    URI relativeRef = null;

    try
    {
      // Keeps the scheme, host and port of the configured endpoint and replaces its path with
      // strPath. With port 443 and strPath "/upload", only the path differs from the endpoint.
      relativeRef = new URI(endpointUri.getScheme(),
                            endpointUri.getHost(),endpointUri.getPort(),
                            strPath);
    }
    catch(ParseException pe)
    {
      throw new CommandException("Unable to construct URI for Oracle Configuration Manager connection", pe);
    }

    return relativeRef;
  }

  /**
   * Return the endpoint to use when communicating with the configured endpoint.
   *
   * @return The endpoint to use.
   * @exception CommandException when the configured endpoint is invalid.
   */
  public static URI getEndpointUri()
                            throws CommandException
  {
    try
    {
      URI uri;
      EndPointAddr endPointAddr;

      endPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();

      // A configured address without an endpoint string is reported as an unknown endpoint.
      if (endPointAddr.getEndPointString() == null)
      {
        throw new CommandException("Oracle Configuration Manager endpoint unknown");
      }
      uri=endPointAddr.getURI();

      return uri;
    }
    catch (ParseException e)
    {
      // The ParseException may come from reading the configuration or from getURI; it is not
      // attached as the cause.
      throw new CommandException("Invalid Oracle Configuration Manager endpoint.");
    }
  }

  /**
   * Return the endpoint to use when communicating with the configured endpoint.
   *
   * @return The endpoint to use.
   * @exception CommandException when the configured endpoint is invalid.
   */
  public static EndPointAddr getEndpointAddr()
                            throws CommandException
  {
    try
    {
      EndPointAddr endPointAddr;

      endPointAddr = UplinkSystemConfig.getOCMServiceEndPoint();

      // Here only a null address counts as unknown; the endpoint string is not checked.
      if (endPointAddr == null)
      {
        throw new CommandException("Oracle Configuration Manager endpoint unknown");
      }

      return endPointAddr;
    }
    catch (ParseException e)
    {
      throw new CommandException("Invalid Oracle Configuration Manager endpoint.");
    }
  }

  /**
   * Return end point type that this command's endpoint is.
   *
   * @return true if endpoint is repeater else false.
   * @exception CommandException when the configured endpoint is invalid.
   */
  public static boolean getEndpointIsRepeater()
                                       throws CommandException
  {
    try
    {
      // A ParseException from the configured endpoint becomes a CommandException without its
      // cause.
      return UplinkSystemConfig.getOCMServiceEndPoint().getIsRepeater();
    }
    catch(ParseException e)
    { throw new CommandException("Invalid Oracle Configuration Manager endpoint.");}
  }

  /**
   * Do pre-processing verification, such as checking for registration, and
   * ensuring that all mandatory packages are present.
   *
   * @exception AuthenticationFailure when the user is not registered.
   * @exception CommandException when any additional error occurs.
   */
  protected void preProcessRequest() throws CommandException,
                                            AuthenticationFailure
  {

    // If we are running in Grid Agent mode don't do any of these
    // checks.
    if(UplinkPath.gridAgentMode())
    {
      // Grid agent mode skips both the registration check and the mandatory package check.
      return;
    }
    // getAuthenticationKey is called only for its AuthenticationFailure when unregistered, so
    // registration is checked before packages.
    SecurityMgr securityMgr = SecurityMgr.getInstance();

    // Get the authentication key, but we'll ignore the return
    // value.
    securityMgr.getAuthenticationKey();

    if (!Collector.isDisconnected())
    {
      // The package check runs only in connected mode.
      checkMandPackagesAvailable();
    }

  }

  /** Ensure no mandatory packages are pending download. */
  protected void checkMandPackagesAvailable() throws CommandException
  {
    SoftwareMgr softwareMgr;
    Component[] aComponentDownloadList;

    String strMsg;

    softwareMgr = SoftwareMgr.getInstance();

    aComponentDownloadList = null;

    try
    {
      aComponentDownloadList = softwareMgr.getComponentDownloadList();
    }
    catch (NetworkException e)
    {
      // Both failure kinds give the same message, with the original exception attached as the
      // cause.
      strMsg = m_bundle.getMessage(CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR,
                                   false);
      throw new CommandException(strMsg,e);
    }
    catch (SoftwareUpdateException e)
    {
      strMsg = m_bundle.getMessage(CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR,
                                   false);
      throw new CommandException(strMsg,e);
    }

    try
    {
      // First try and determine if we have any mandatory components in the
      // download list.
      if (softwareMgr.containsMandatoryComponent(aComponentDownloadList))
      {
        // Write out the mandatory components.
        String strMandComponentList =
                        SoftwareMgr.formatComponentList(aComponentDownloadList);


        // The list of pending components goes to the log only; the thrown message does not name
        // them.
        if (s_log.isEnabledFor(Logger.ERROR))
        {
          s_log.error(CollectorCmdMsgID.MAND_PACK_NAME_PENDING_DOWNLOAD,
                             new String[] {strMandComponentList});
        }

        strMsg = m_bundle.getMessage(CollectorCmdMsgID.MAND_PACK_PENDING_DOWNLOAD,
                                     false);

        // A CommandException is not a ComponentStateException, so it passes through the catch
        // below unchanged.
        throw new CommandException(strMsg);
      }
    }
    catch (ComponentStateException cse)
    {
      // A ComponentStateException is reported as an internal error.
      strMsg = m_bundle.getMessage(CollectorCmdMsgID.INTERNAL_ERR,
                                   false);

      throw new CommandException(strMsg,cse);
    }
  }
}
