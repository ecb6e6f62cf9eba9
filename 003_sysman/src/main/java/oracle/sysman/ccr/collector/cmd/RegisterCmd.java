package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * Processor for the register command: registers this installation with the
 * configured endpoint, using the registration settings of ccr.properties,
 * and stores the key the server returns.
 */
public class RegisterCmd extends CollectorCmd
{
  /**
   * Command name
   */
  public static final String COMMAND = "register";

  public RegisterCmd()
  {
    super();
  }

  public RegisterCmd(boolean explicitlyRequested)
  {
    super(explicitlyRequested);
  }

  /**
   * Registers the installation. Every failure, including one in reading or
   * authenticating the registration settings, is reported as a
   * RegisterCmdException.
   */
  public int processRequest()
    throws CommandException
  {
    RegistrationInfo ri;
    try
    {
      ri = RegistrationInfo.getRegistrationInfo();
    }
    catch (CommandException ce)
    {
      throw new RegisterCmdException("Unable to read the registration settings.", ce);
    }

    // No mode, or a csi mode without its support id, country code or cipher text.
    if (ri == null)
    {
      throw new RegisterCmdException("The registration settings in ccr.properties are incomplete.");
    }

    try
    {
      OCMEndPoint ep = new OCMEndPoint(getEndpointAddr());
      ri.registerInstallation(ep, Hostname.getHostname(), Collector.getOracleHome(),
                              Collector.getConfigHome());
    }
    catch (NetworkException ne)
    {
      throw new RegisterCmdException("Unable to register with the support server.", ne);
    }
    catch (AuthenticationFailure af)
    {
      throw new RegisterCmdException("The support server refused the registration.", af);
    }

    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
