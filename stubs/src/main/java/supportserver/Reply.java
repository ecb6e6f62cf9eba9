package supportserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the support server (see SupportServer). One answer: status, content
 * type, extra headers and body. The repeater wraps it; otherwise it goes to the wire as it is.
 */
class Reply
{
    static final String XML_TYPE = "text/xml; charset=UTF-8";
    static final String TEXT_TYPE = "text/plain; charset=UTF-8";

    private int m_status;
    private String m_type;
    private byte[] m_body;
    private Map m_headers = new LinkedHashMap();

    Reply(int status, String type, byte[] body)
    {
        m_status = status;
        m_type = type;
        m_body = body;
    }

    static Reply text(int status, String text)
    {
        return new Reply(status, TEXT_TYPE, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A 200 answer carrying an XML document; the declaration is added here.
     */
    static Reply xml(String document)
    {
        return new Reply(200, XML_TYPE,
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + document).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Escapes text for an XML attribute or element.
     */
    static String escape(String text)
    {
        if (text == null)
        {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    Reply setHeader(String name, String value)
    {
        m_headers.put(name, value);
        return this;
    }

    int getStatus()
    {
        return m_status;
    }

    byte[] getBody()
    {
        return m_body;
    }

    Map getHeaders()
    {
        return m_headers;
    }

    void send(HttpExchange exchange)
            throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", m_type);
        for (Iterator it = m_headers.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            exchange.getResponseHeaders().set((String) entry.getKey(), (String) entry.getValue());
        }
        exchange.sendResponseHeaders(m_status, m_body.length == 0 ? -1 : m_body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(m_body);
        out.close();
    }
}
