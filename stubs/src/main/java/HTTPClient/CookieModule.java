/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Cookie handling for the connections of this JVM.
 */
public class CookieModule
{
    /**
     * Keeps the cookies the servers set and sends them back with the later requests.
     *
     * @param policy decides which cookies are kept; null keeps every cookie
     */
    public static void setCookiePolicyHandler(CookiePolicy policy)
    {
        CookieHandler.setDefault(new CookieManager(null, (policy == null) ? CookiePolicy.ACCEPT_ALL : policy));
    }
}
