/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

import java.util.Hashtable;

/**
 * The proxy that asks for authorization; it is handed to the AuthorizationPrompter. The
 * credentials given for a proxy are kept per context and sent with the later requests through
 * that proxy, until removeAuthorization drops them.
 */
public class AuthorizationInfo
{
    /** context -> (proxy "host:port" -> Proxy-Authorization value) */
    private static Hashtable s_contexts = new Hashtable();

    private String m_host;
    private int m_port;

    AuthorizationInfo(String host, int port)
    {
        m_host = host;
        m_port = port;
    }

    /**
     * Returns the Proxy-Authorization value kept for this proxy in the context, or null.
     */
    String getCredentials(Object context)
    {
        Hashtable l_proxies = (Hashtable) s_contexts.get(context);
        return (l_proxies == null) ? null : (String) l_proxies.get(m_host + ":" + m_port);
    }

    /**
     * Keeps the Proxy-Authorization value for this proxy in the context.
     */
    void setCredentials(Object context, String credentials)
    {
        synchronized (s_contexts)
        {
            Hashtable l_proxies = (Hashtable) s_contexts.get(context);
            if (l_proxies == null)
            {
                l_proxies = new Hashtable();
                s_contexts.put(context, l_proxies);
            }
            l_proxies.put(m_host + ":" + m_port, credentials);
        }
    }

    /**
     * Drops all the credentials kept in the context, so the prompter is asked again.
     *
     * @param context the context, see HTTPConnection.getDefaultContext()
     */
    public static void removeAuthorization(Object context)
    {
        s_contexts.remove(context);
    }
}
