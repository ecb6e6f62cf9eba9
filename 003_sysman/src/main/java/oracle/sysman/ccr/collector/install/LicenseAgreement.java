package oracle.sysman.ccr.collector.install;

import java.util.Vector;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.ConfigWriter;

/**
 * Whether the license agreement was accepted when the response file was
 * made. The collector refuses every command until ccr.agreement_signer is
 * set, and a response file sets it only when the agreement was accepted.
 */
public class LicenseAgreement extends ConfigurationResponseInfo
{
  static final long serialVersionUID = 5512730914467326082L;

  private boolean m_bAccepted;

  public LicenseAgreement(boolean bAccepted)
  {
    m_bAccepted = bAccepted;
  }

  boolean isAccepted()
  {
    return m_bAccepted;
  }

  Vector verboseDisplay()
  {
    Vector vector = new Vector();

    vector.add(s_msgBundle.getMessage(m_bAccepted
        ? ConfigResponseMsgID.VERBOSE_LICENSE_ACCEPTED
        : ConfigResponseMsgID.VERBOSE_LICENSE_NOT_ACCEPTED, false));
    return vector;
  }

  /**
   * Records the signature of the agreement in collector.properties, if it
   * was accepted; otherwise nothing is written.
   */
  void addConfigurationProperties(ConfigWriter cfgWriter, ConfigWriter cfgWriterHome)
  {
    if (m_bAccepted)
    {
      cfgWriterHome.setProperty(UplinkHomeConfig.AGREEMENT_SIGNER_PROP, Boolean.toString(true));
    }
  }
}
