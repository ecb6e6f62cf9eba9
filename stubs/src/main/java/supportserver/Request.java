package supportserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the support server (see SupportServer). One request as the handlers
 * see it: method, path, named values and body. It comes either from the wire or from a repeater
 * envelope, so the handlers do not care which way it arrived.
 */
class Request
{
    private String m_method;
    private String m_path;

    /**
     * Names are matched ignoring case, because the HTTP server changes the case of header names.
     */
    private Map m_params;
    private byte[] m_body;

    Request(String method, String path, Map params, byte[] body)
    {
        m_method = method;
        m_path = path;
        m_params = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        m_params.putAll(params);
        m_body = body;
    }

    /**
     * Reads a request from the wire. The values are those of the query and of a form body; a
     * header of the same name wins, since the client sends each pair as a header too and leaves
     * the query values unescaped.
     */
    static Request read(HttpExchange exchange)
            throws IOException
    {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map params = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        parsePairs(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded"))
        {
            parsePairs(new String(body, "ISO-8859-1"), params);
        }
        Headers headers = exchange.getRequestHeaders();
        for (Iterator it = headers.keySet().iterator(); it.hasNext(); )
        {
            String name = (String) it.next();
            params.put(name, headers.getFirst(name));
        }
        return new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body);
    }

    private static void parsePairs(String text, Map params)
            throws UnsupportedEncodingException
    {
        if (text == null || text.length() == 0)
        {
            return;
        }
        String[] pairs = text.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
            {
                params.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)));
            }
        }
    }

    /**
     * A value that is not valid URL encoding (a raw '%') is kept as it came.
     */
    private static String decode(String text)
            throws UnsupportedEncodingException
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (IllegalArgumentException ex)
        {
            return text;
        }
    }

    String getMethod()
    {
        return m_method;
    }

    String getPath()
    {
        return m_path;
    }

    /**
     * @return the value, or null when the request does not carry the name
     */
    String get(String name)
    {
        return (String) m_params.get(name);
    }

    /**
     * @return the value, or null when it is missing or empty
     */
    String getNonEmpty(String name)
    {
        String value = get(name);
        return (value == null || value.length() == 0) ? null : value;
    }

    byte[] getBody()
    {
        return m_body;
    }
}
