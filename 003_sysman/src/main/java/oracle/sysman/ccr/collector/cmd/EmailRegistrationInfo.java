/*
 * Holds the email address and cipher text for email-mode registration. When it registers, it
 * passes the cipher text and the three CSI strings to the endpoint. It then builds an
 * authentication key from the server's reply and this object, and installs that key in the
 * security manager.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.EmailAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

public class EmailRegistrationInfo extends CipherTextRegistrationInfo
{
    private static final Logger s_logger = Logger.getInstance(EmailRegistrationInfo.class);
    private String m_strMetaLinkEmail;

    /**
     * Package-private, so instances are created inside this package, for example by
     * RegistrationInfo.getRegistrationInfo for the "email" mode.
     */
    EmailRegistrationInfo(String strMetaLinkEmail, String strCipherText)
    {
        super(strCipherText);
        m_strMetaLinkEmail = strMetaLinkEmail;
    }

    public int registrationType()
    {
        return REGISTRATION_MODE_EMAIL;
    }

    public String getMetaLinkEmailID()
    {
        return m_strMetaLinkEmail;
    }

    void registerInstallation(OCMEndPoint ep, String csiA, String csiB, String csiC)
            throws AuthenticationFailure, NetworkException
    {
        SecurityMgr secmgr = SecurityMgr.getInstance();
        if (s_logger.isDebugEnabled())
            s_logger.debug("Registering in EMAIL mode");
        RegistrationKeyDoc rkd = ep.registerUser(getCipherText(), csiA, csiB, csiC);
        secmgr.setAuthenticationKey(new EmailAuthenticationKey(rkd, this));
    }
}
