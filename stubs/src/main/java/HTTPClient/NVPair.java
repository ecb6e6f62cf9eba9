/*
 * Stand-in for the HTTPClient library, written over the JDK.
 */
package HTTPClient;

/**
 * A name and a value: a request header, a form field or a query parameter, or the user name and
 * password an AuthorizationPrompter returns.
 */
public class NVPair
{
    private String m_name;
    private String m_value;

    /**
     * @param name the name
     * @param value the value, may be null
     */
    public NVPair(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }
}
