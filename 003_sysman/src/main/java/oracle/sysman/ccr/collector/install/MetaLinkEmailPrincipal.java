/*
 * Registration principal made of a MetaLink email address and a password. validatePrincipal sends
 * both to the endpoint and keeps the returned cipher text. addConfigurationProperties writes that
 * text with the "email" mode and the address. The password field is transient; custom
 * serialization stores it encrypted under a fresh random seed and restores it on read.
 */
package oracle.sysman.ccr.collector.install;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.util.crypt.Crypt;

public class MetaLinkEmailPrincipal extends OCMRegistrationPrincipal {
    static final long serialVersionUID = 6216134147945871037L;
    private String m_strUsername;
    /**
     * Transient, so defaultWriteObject never writes the raw bytes; writeObject puts the encrypted
     * form in the next two fields instead.
     */
    private transient byte[] m_arrayPassword;

    /**
     * Both fields are filled in writeObject just before default serialization and are read back to
     * rebuild the password.
     */
    private String m_strPasswordSeed;
    private String m_strPasswordObf;


    public MetaLinkEmailPrincipal(String strUsername, byte[] arrayPassword, String strComment) {
        super(strComment);
        m_strUsername = strUsername;
        m_arrayPassword = arrayPassword;
    }

    MetaLinkEmailPrincipal(String strUsername, byte[] arrayPassword) {
        super(null);
        m_strUsername = strUsername;
        m_arrayPassword = arrayPassword;
    }

    String getMetaLinkUsername() {
        return m_strUsername;
    }

    protected String getMetaLinkPrincipal() {
        return getMetaLinkUsername();
    }

    byte[] getMetaLinkPwd() {
        return m_arrayPassword;
    }

    Vector verboseDisplay() {
        Vector vectorFormattedInfo = new Vector();

        vectorFormattedInfo.add(ConfigurationResponseInfo.s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REG_TYPE, false, new
                String[] { ConfigurationResponseInfo.s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REG_TYPE_MLID, false) }));
        vectorFormattedInfo.add(ConfigurationResponseInfo.s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REG_MLID_VALUES, false,
                new String[] { getMetaLinkUsername() }));

        return vectorFormattedInfo;
    }

    public static boolean validAddress(String strAddress) {
        String strTrimmed;
        int nDomainIdx;
        int nDotIdx;

        strTrimmed = strAddress.trim();

        nDomainIdx = strTrimmed.indexOf("@");

        if (nDomainIdx < 0) {
            return false;
        }

        nDotIdx = strTrimmed.lastIndexOf(".");

        if ((nDotIdx <= nDomainIdx) || (nDotIdx >= (strTrimmed.length() - 1))) {
            return false;
        }

        return true;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Crypt crEncrypt = new Crypt();

        // A new seed is drawn on every serialization; Math.abs leaves Long.MIN_VALUE negative, so
        // the seed can carry a minus sign.
        m_strPasswordSeed = Long.toString(Math.abs(ConfigurationResponseInfo.s_secureRandom.nextLong()));
        // The bytes are turned into a String with the platform default charset before encryption.
        m_strPasswordObf = crEncrypt.encrypt(new String(m_arrayPassword), m_strPasswordSeed);

        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Crypt crEncrypt = new Crypt();

        in.defaultReadObject();

        // The password is restored only when both seed and encrypted text were present; otherwise
        // it stays null after reading.
        if ((m_strPasswordSeed != null) && (m_strPasswordObf != null)) {
            m_arrayPassword = crEncrypt.decrypt(m_strPasswordObf, m_strPasswordSeed).getBytes();
        }
    }

    void addConfigurationProperties(ConfigWriter cfwCCRStandard, ConfigWriter
            cfwRegistration) {
        cfwCCRStandard.setProperty("ccr.registration_mode", "email");
        cfwCCRStandard.setProperty("ccr.registration_ct", getCipherText());

        cfwCCRStandard.setProperty("ccr.metalink_email.address", m_strUsername);
    }

    protected void validatePrincipal(EndPoint epEndPoint, NetworkConfiguration
            nwNetworkConfig) throws NetworkException {
        OCMEndPoint ocmCCRService;

        ocmCCRService = new OCMEndPoint(epEndPoint);

        // On success the endpoint's cipher text is stored for addConfigurationProperties; a
        // NetworkException propagates and leaves it unchanged.
        setCipherText(ocmCCRService.authenticateUser(m_strUsername, m_arrayPassword));
    }
}
