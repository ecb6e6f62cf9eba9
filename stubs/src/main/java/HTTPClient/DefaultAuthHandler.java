/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Answers a proxy's request for authorization (status 407) with Basic credentials from the
 * registered AuthorizationPrompter.
 */
public class DefaultAuthHandler
{
    private static AuthorizationPrompter s_prompter = null;

    /**
     * Registers the prompter asked for the proxy user and password, for every connection.
     *
     * @param prompter the prompter, or null to answer no request
     */
    public static void setAuthorizationPrompter(AuthorizationPrompter prompter)
    {
        s_prompter = prompter;
    }

    /**
     * Asks the prompter for the proxy user and password.
     *
     * @return the Basic Proxy-Authorization value, or null when there is no prompter or it gives
     * nothing
     */
    static String getProxyAuthorization(AuthorizationInfo challenge)
    {
        NVPair l_userPass = getProxyUsernamePassword(challenge);
        if (l_userPass == null)
            return null;
        String l_token = l_userPass.getName() + ":" + l_userPass.getValue();
        return "Basic " + Base64.getEncoder().encodeToString(l_token.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * @return the prompter's proxy user and password, or null when there is no prompter or it
     * gives nothing
     */
    static NVPair getProxyUsernamePassword(AuthorizationInfo challenge)
    {
        AuthorizationPrompter l_prompter = s_prompter;
        return (l_prompter == null) ? null : l_prompter.getUsernamePassword(challenge, true);
    }
}
