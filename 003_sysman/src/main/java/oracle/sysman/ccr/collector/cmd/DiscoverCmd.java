package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * Processor for the discover command: runs the discovery scripts and
 * rewrites the list of discovered targets.
 */
public class DiscoverCmd extends CollectorCmd
{
  /**
   * Command name
   */
  public static final String COMMAND = "discover";

  public DiscoverCmd()
  {
    super();
  }

  public DiscoverCmd(boolean explicitlyRequested)
  {
    super(explicitlyRequested);
  }

  public int processRequest()
    throws CommandException
  {
    TargetManager.getInstance().discover();
    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
