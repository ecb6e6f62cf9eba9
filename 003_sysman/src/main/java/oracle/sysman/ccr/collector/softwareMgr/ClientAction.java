package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 * A directive that the content server sends back with the update list. The
 * actions of a reply are executed in the order of the document.
 */
public abstract class ClientAction
{
  /**
   * Carries out the directive.
   *
   * @exception NetworkException the server could not be reached
   * @exception CommandException the directive could not be carried out
   */
  public abstract void executeAction() throws NetworkException, CommandException;
}
