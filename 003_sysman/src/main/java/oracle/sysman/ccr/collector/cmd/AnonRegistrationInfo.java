package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Anonymous registration: no credentials are authenticated, only the
 * configured email address (which may be missing) is sent to the server.
 */
public class AnonRegistrationInfo extends RegistrationInfo
{
  private static final Logger s_logger = Logger.getInstance(AnonRegistrationInfo.class);

  /** Email address the registration is made under, or null. */
  private String m_strMetaLinkEmail;

  AnonRegistrationInfo(String strMetaLinkEmail)
  {
    m_strMetaLinkEmail = strMetaLinkEmail;
  }

  public int registrationType()
  {
    return REGISTRATION_MODE_ANONYMOUS;
  }

  void registerInstallation(OCMEndPoint ep, String hostName, String oracleHome, String configHome)
          throws AuthenticationFailure, NetworkException
  {
    if (s_logger.isDebugEnabled())
      s_logger.debug("Registering in ANONYMOUS mode");
    RegistrationKeyDoc rkd = ep.registerAnonymous(m_strMetaLinkEmail, hostName, oracleHome, configHome);
    // As for the other modes, the key is replaced only once the server has returned one.
    SecurityMgr.getInstance().setAuthenticationKey(new AnonAuthenticationKey(rkd, this));
  }
}
