package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;

/**
 * QueryResponseCommand answers a question about a response file
 * (-query &lt;what&gt; -response_file &lt;file&gt;) or, without a file, about
 * the configuration of this installation. It prints true or false, and
 * nothing else, so that scripts can use the answer:
 * <ul>
 * <li>disconnected: the collector is configured disconnected;</li>
 * <li>license: the license agreement was accepted.</li>
 * </ul>
 */
class QueryResponseCommand extends ConfigResponseCommand
{
  private static final String QUERY_DISCONNECTED = "disconnected";
  private static final String QUERY_LICENSE      = "license";

  private String m_strQuery;
  private String m_strFilename;

  /**
   * @param strQuery what is asked
   * @param strFilename the response file, or null for the configuration of
   *        this installation
   */
  QueryResponseCommand(String strQuery, String strFilename)
  {
    m_strQuery = strQuery;
    m_strFilename = strFilename;
  }

  /**
   * The answer is the only output.
   */
  boolean displayBanner()
  {
    return false;
  }

  protected void execute() throws ConfigCommandException
  {
    boolean bAnswer;

    if (m_strQuery.equals(QUERY_DISCONNECTED))
    {
      if (m_strFilename != null)
      {
        NetworkConfiguration netConfig = readResponseFile(m_strFilename).getNetworkConfig();
        bAnswer = (netConfig == null) || netConfig.isDisconnectedNetConfig();
      }
      else
      {
        bAnswer = UplinkHomeConfig.getInstance()
            .getProperty(UplinkHomeConfig.LIVELINK_DISCONNECTED_PROP, false);
      }
    }
    else if (m_strQuery.equals(QUERY_LICENSE))
    {
      if (m_strFilename != null)
      {
        bAnswer = readResponseFile(m_strFilename).getLicenseInstance().isAccepted();
      }
      else
      {
        Config homeConfig = UplinkHomeConfig.getInstance();
        String strSigner = homeConfig.getProperty(UplinkHomeConfig.AGREEMENT_SIGNER_PROP);
        bAnswer = (strSigner != null) && (strSigner.trim().length() > 0);
      }
    }
    else
    {
      throw new InvalidValueException(ConfigResponseMsgID.ERR_UNKNOWN_QUERY,
          new String[] { m_strQuery });
    }

    displayLine(Boolean.toString(bAnswer));
  }
}
