package oracle.sysman.ccr.collector.install;

/**
 * UsageCommand shows how the response file tool is used (-help, or a
 * command line that is not valid).
 */
class UsageCommand extends ConfigResponseCommand
{
  protected void execute() throws ConfigCommandException
  {
    displayLine(s_msgBundle.getMessage(ConfigResponseMsgID.USAGE, false));
  }
}
