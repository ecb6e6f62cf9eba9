/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

/**
 * Supplies the user name and password when a proxy asks for authorization (status 407).
 */
public interface AuthorizationPrompter
{
    /**
     * @param challenge the proxy that asks
     * @param forProxy true when the request comes from a proxy
     * @return the user name and password, or null to give up
     */
    public NVPair getUsernamePassword(AuthorizationInfo challenge, boolean forProxy);
}
