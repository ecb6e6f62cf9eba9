/*
 * Chooses how this installation registers, based on the ccr.registration_mode configuration
 * property, and returns the RegistrationInfo subclass for that mode. Callers get an instance from
 * getRegistrationInfo and then call registerInstallation with an endpoint. A configuration with no
 * mode is treated as an old CSI setup and is authenticated while the lookup runs.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

public abstract class RegistrationInfo
{
    /**
     * These mode codes are what registrationType returns; UNKNOWN is the result for any subclass
     * that does not override it.
     */
    static final int REGISTRATION_MODE_EMAIL = 0;
    static final int REGISTRATION_MODE_ANONYMOUS = 1;
    static final int REGISTRATION_MODE_CSI = 2;
    static final int REGISTRATION_MODE_UNKNOWN = -1;

    int registrationType() { return REGISTRATION_MODE_UNKNOWN; }
    /**
     * Each subclass registers against ep in its own way; the email subclass passes x, y and z
     * straight to the endpoint as its CSI arguments.
     */
    abstract void registerInstallation(OCMEndPoint ep, String x, String y, String z)
            throws AuthenticationFailure, NetworkException;

    public static RegistrationInfo getRegistrationInfo()
            throws CommandException
    {
        Config config = UplinkSystemConfig.getInstance();
        String strRegistrationMode = config.getProperty("ccr.registration_mode");

        // Check for old style registration info, if registration mode is missing.
        RegistrationInfo ri = null;
        // No mode property means an old configuration. The support ID, account ID and country code
        // are passed to CSIRegistrationInfo.authenticateAndPersist, and network, write and read
        // failures each become a CommandException with its own message ID.
        if (strRegistrationMode == null) // old config
        {
            String strCsi = config.getProperty("ccr.support_id");
            String strMetaLinkID = config.getProperty("ccr.metalink_id");
            String strCountryCode = config.getProperty("ccr.country_code");

            try
            {
                ri = CSIRegistrationInfo.authenticateAndPersist(strMetaLinkID, strCsi, strCountryCode);
            }
            catch (NetworkException ne)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_AUTHENTICATING_REGISTRATION, ne);
            }
            catch (FileWriteException ne)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_WRITING, ne);
            }
            catch (FileReadException ne)
            {
                throw new CommandException(CollectorCmdMsgID.ERR_READING, ne);
            }
        }
        else if (strRegistrationMode.equals("csi")) // new CSI mode install.
        {
            String strCsi = config.getProperty("ccr.support_id");
            String strCountryCode = config.getProperty("ccr.country_code");
            String strRegstrnCT = config.getProperty("ccr.registration_ct");

            // If any of the three CSI properties is missing, ri stays null, so the caller gets
            // null instead of an exception.
            if (strCsi != null && strCountryCode != null && strRegstrnCT != null)
            {
                try
                {
                    ri = new CSIRegistrationInfo(strCsi, getCountryCode(strCountryCode), strRegstrnCT);
                }
                catch (CountryCodeException e)
                {
                    throw new CommandException("Unable to retrieve CountryCode information.", e);
                }
            }
        }
        else if (strRegistrationMode.equals("email")) // new email mode install
        {
            // Email mode checks nothing for null, so missing properties reach the constructor as
            // null.
            String strMetaLinkID = config.getProperty("ccr.metalink_email.address");
            String strRegstrnCT = config.getProperty("ccr.registration_ct");
            ri = new EmailRegistrationInfo(strMetaLinkID, strRegstrnCT);
        }
        else if (strRegistrationMode.equals("anon")) // new anonymous mode install
        {
            String strMetaLinkID = config.getProperty("ccr.metalink_email.address");
            ri = new AnonRegistrationInfo(strMetaLinkID);
        }

        // Null is also returned for any other mode value. The comparisons are case-sensitive, so a
        // value such as "CSI" matches no branch.
        return ri;
    }

    /**
     * @param strCountryCode country code as configured
     * @return numeric country code looked up in the country code map
     * @throws CountryCodeException If the specified country code is not recognized
     */
    private static int getCountryCode(String strCountryCode)
            throws CountryCodeException
    {
        // The configured string is looked up in the shared CountryCodeMap instance, and its
        // numeric value is returned.
        int countryCode =
                CountryCodeMap.getInstance().getCountryCode(strCountryCode).getValue();

        return countryCode;
    }
}
