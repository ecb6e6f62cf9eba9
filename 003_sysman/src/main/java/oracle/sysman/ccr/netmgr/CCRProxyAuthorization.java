package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.util.crypt.Crypt;

/**
 * Answers a proxy's request for authorization with the proxy user and password configured in
 * ccr.properties (http.proxyUser, http.proxyPassword). The password is stored encrypted with the
 * seed ccr.proxypswd.seed; without a seed it is taken as it stands.
 */
public class CCRProxyAuthorization implements AuthorizationPrompter
{
    private static Logger s_logger = Logger.getInstance(CCRProxyAuthorization.class);

    /**
     * @return the configured proxy user and password, or null unless both are set and the
     *         request comes from a proxy
     */
    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy)
    {
        if (!forProxy)
            return null;
        Config l_config = UplinkSystemConfig.getInstance();
        String l_user = l_config.getProperty(UplinkSystemConfig.PROXY_USER);
        String l_password = l_config.getProperty(UplinkSystemConfig.PROXY_PASSWORD);
        String l_seed = l_config.getProperty(UplinkSystemConfig.CCR_PROXY_PSWD_SEED);

        if (l_user == null || l_password == null)
        {
            if (s_logger.isDebugEnabled())
                s_logger.debug("Proxy authorization requested, but no proxy user and password are configured");
            return null;
        }
        if (l_seed != null && l_seed.length() > 0)
            l_password = new Crypt().decrypt(l_password, l_seed);
        if (s_logger.isDebugEnabled())
            s_logger.debug("Returning the configured proxy credentials (" + l_user + ", ******)");
        return new NVPair(l_user, l_password);
    }
}
