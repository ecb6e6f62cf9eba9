package oracle.sysman.ccr.collector.install;

import java.util.Iterator;
import java.util.Vector;

/**
 * DisplayResponseCommand shows what a response file holds (-verbose): who
 * made it and when, the license agreement, the network configuration and
 * the registration.
 */
class DisplayResponseCommand extends ConfigResponseCommand
{
  private String m_strFilename;

  DisplayResponseCommand(String strFilename)
  {
    m_strFilename = strFilename;
  }

  protected void execute() throws ConfigCommandException
  {
    ResponseFile rf = readResponseFile(m_strFilename);
    NetworkConfiguration netConfig = rf.getNetworkConfig();
    OCMRegistrationPrincipal principal = rf.getRegistrationPrincipal();

    displayLine(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_RSP_VERSION, false,
        new String[] { rf.getVersion() }));
    displayLine(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_RSP_CREATED, false,
        new String[] { rf.getCreator(), rf.getCreationDate() }));

    displayLines(rf.getLicenseInstance().verboseDisplay());

    // A file made for a disconnected collector holds no network configuration
    if (netConfig == null)
    {
      displayLine(s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_NET_CONNSTATE, false,
          new String[] { s_msgBundle.getMessage(
              ConfigResponseMsgID.VERBOSE_NET_STATE_DISCONNECTED, false) }));
    }
    else
    {
      displayLines(netConfig.verboseDisplay());
    }

    if (principal != null)
    {
      displayLines(principal.verboseDisplay());
    }
  }

  private void displayLines(Vector lines)
  {
    Iterator iterLines = lines.iterator();

    while (iterLines.hasNext())
    {
      displayLine((String) iterLines.next());
    }
  }
}
