/*
 * Registration principal built from a MetaLink ID, a CSI and a numeric country code.
 * validatePrincipal authenticates all three against the endpoint and stores the returned cipher
 * text. addConfigurationProperties later writes that cipher text with the "csi" mode, the CSI and
 * the resolved country code. verboseDisplay produces two localized lines. The country code is
 * resolved through CountryCodeMap and falls back to "UNKNOWN".
 */
package oracle.sysman.ccr.collector.install;

import java.util.Vector;

import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

public class MetaLinkCSIPrincipal extends OCMRegistrationPrincipal {
    static final long serialVersionUID = 3470915378307111412L;
    private String m_strMetaLinkID;
    private String m_strCSI;
    private int m_nCountryCode;

    public MetaLinkCSIPrincipal(String strMetaLinkID, String strCSI, int
            nCountryCode, String strComment) {
        super(strComment);
        m_strMetaLinkID = strMetaLinkID;
        m_strCSI = strCSI;
        m_nCountryCode = nCountryCode;
    }

    MetaLinkCSIPrincipal(String strMetaLinkID, String strCSI, int nCountryCode) {
        // The package-level constructor passes a null comment to the base class.
        super(null);
        m_strMetaLinkID = strMetaLinkID;
        m_strCSI = strCSI;
        m_nCountryCode = nCountryCode;
    }

    Vector verboseDisplay() {
        Vector vectorFormattedInfo = new Vector();

        vectorFormattedInfo.add(ConfigurationResponseInfo.s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REG_TYPE, false, new
                String[] { ConfigurationResponseInfo.s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REG_TYPE_CSI, false) }));
        vectorFormattedInfo.add(ConfigurationResponseInfo.s_msgBundle.getMessage(ConfigResponseMsgID.VERBOSE_REG_CSI_VALUES, false,
                new String[] { m_strMetaLinkID, m_strCSI, getCountryCode() }));

        return vectorFormattedInfo;
    }

    protected String getMetaLinkPrincipal() {
        // The ID serves as the MetaLink principal only when it passes the email check, which is
        // what lets CreateResponseCommand fall back to a mail registration; otherwise the base
        // answer is used.
        if (MetaLinkEmailPrincipal.validAddress(m_strMetaLinkID)) {
            return m_strMetaLinkID;
        }

        return super.getMetaLinkPrincipal();
    }

    private String getCountryCode() {
        String strCountryCode;

        try {
            // An unmapped numeric code yields "UNKNOWN" instead of failing, so display and
            // property writing still complete.
            strCountryCode = CountryCodeMap.getInstance().getCountryCode(m_nCountryCode);
        } catch (CountryCodeException ccExcept) {
            strCountryCode = "UNKNOWN";
        }

        return strCountryCode;
    }

    void addConfigurationProperties(ConfigWriter cfwCCRStandard, ConfigWriter
            cfwRegistration) {
        cfwCCRStandard.setProperty("ccr.registration_mode", "csi");
        cfwCCRStandard.setProperty("ccr.support_id", m_strCSI);
        cfwCCRStandard.setProperty("ccr.country_code", getCountryCode());

        cfwCCRStandard.setProperty("ccr.registration_ct", getCipherText());
    }

    protected void validatePrincipal(EndPoint epEndPoint, NetworkConfiguration
            nwNetworkConfig) throws NetworkException {
        OCMEndPoint ocmCCRService;

        ocmCCRService = new OCMEndPoint(epEndPoint);

        // Sends ID, CSI and numeric code to the endpoint; a NetworkException leaves the stored
        // cipher text untouched.
        setCipherText(ocmCCRService.authenticateUser(m_strMetaLinkID, m_strCSI,
                m_nCountryCode));
    }
}
