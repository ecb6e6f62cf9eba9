/*
 * Stand-in for the HTTPClient library, written over the JDK's java.net.HttpURLConnection and
 * javax.net.ssl.HttpsURLConnection.
 */
package HTTPClient;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A connection to one http or https server, directly or through an http proxy. Each request goes
 * out on a new HttpURLConnection; the JDK keeps the sockets alive between requests.
 * <p>
 * Request paths are absolute on the server. Header pairs without a value are not sent.
 * When the proxy answers 407, the AuthorizationPrompter registered with DefaultAuthHandler is
 * asked for the user and password and the request is sent again with Basic credentials, which
 * are then kept and sent with every later request through that proxy. A streamed request
 * (HttpOutputStream) can not be sent again; it only carries credentials already kept.
 * The CONNECT of an https tunnel through the proxy is made by the JDK, which answers its 407
 * with the prompter's user and password once (see TunnelAuthenticator).
 */
public class HTTPConnection
{
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final int DEFAULT_PROXY_PORT = 80;

    /** Read timeout in ms for connections made from now on; 0 waits forever. */
    private static int s_defaultTimeout = 0;
    /** Connect timeout in ms for connections made from now on; 0 waits forever. */
    private static int s_defaultConnectionTimeout = 0;
    private static boolean s_defaultAllowUI = true;

    /**
     * Until setProxyServer is called, a new connection takes its proxy from the system properties
     * http.proxyHost and http.proxyPort.
     */
    private static boolean s_proxySet = false;
    private static String s_proxyHost = null;
    private static int s_proxyPort = DEFAULT_PROXY_PORT;

    /** The context the proxy credentials are kept in. */
    private static Object s_defaultContext = new Object();

    private String m_protocol;
    private String m_host;
    private int m_port;
    private String m_proxyHost;
    private int m_proxyPort;
    private int m_timeout;
    private int m_connectionTimeout;
    private boolean m_allowUI;

    /** For https: the socket factory, wrapped so that the last socket made is kept. */
    private SSLSocketFactory m_sslFactory = null;
    private SSLSocket m_sslSocket = null;
    private SSLSession m_sslSession = null;

    /** The connection of the last request, closed by stop(). */
    private HttpURLConnection m_current = null;

    static
    {
        // The JDK refuses Basic credentials for the CONNECT of a tunnel unless this allows it.
        if (System.getProperty("jdk.http.auth.tunneling.disabledSchemes") == null)
            System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
    }

    /**
     * An http connection to port 80 of the host.
     *
     * @param host the host name
     */
    public HTTPConnection(String host)
    {
        init(HTTP, host, 80);
    }

    /**
     * A connection to the protocol, host and port of the URL; its path is not used.
     *
     * @throws ProtocolNotSuppException if the protocol is neither http nor https
     */
    public HTTPConnection(URL url)
            throws ProtocolNotSuppException
    {
        String l_protocol = url.getProtocol().toLowerCase();
        if (!l_protocol.equals(HTTP) && !l_protocol.equals(HTTPS))
            throw new ProtocolNotSuppException("Unsupported protocol '" + l_protocol + "'");
        init(l_protocol, url.getHost(), (url.getPort() == -1) ? url.getDefaultPort() : url.getPort());
    }

    private void init(String protocol, String host, int port)
    {
        m_protocol = protocol;
        m_host = host;
        m_port = port;
        m_timeout = s_defaultTimeout;
        m_connectionTimeout = s_defaultConnectionTimeout;
        m_allowUI = s_defaultAllowUI;
        if (s_proxySet)
            setCurrentProxy(s_proxyHost, s_proxyPort);
        else
            setCurrentProxy(System.getProperty("http.proxyHost"),
                            Integer.getInteger("http.proxyPort", DEFAULT_PROXY_PORT).intValue());
        if (m_protocol.equals(HTTPS))
            m_sslFactory = new SocketKeeper(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    /**
     * Sets the read timeout of the connections made from now on.
     *
     * @param timeout in ms; 0 waits forever
     */
    public static void setDefaultTimeout(int timeout)
    {
        s_defaultTimeout = timeout;
    }

    /**
     * Sets the connect timeout of the connections made from now on.
     *
     * @param timeout in ms; 0 waits forever
     */
    public static void setDefaultConnectionTimeout(int timeout)
    {
        s_defaultConnectionTimeout = timeout;
    }

    public static int getDefaultConnectionTimeout()
    {
        return s_defaultConnectionTimeout;
    }

    /**
     * Sets whether the connections made from now on may ask the AuthorizationPrompter.
     */
    public static void setDefaultAllowUserInteraction(boolean allow)
    {
        s_defaultAllowUI = allow;
    }

    /**
     * Sets the proxy of the connections made from now on, in place of the system properties.
     *
     * @param host the proxy host, or null for none
     * @param port the proxy port; 0 or less means 80
     */
    public static void setProxyServer(String host, int port)
    {
        s_proxyHost = host;
        s_proxyPort = (port <= 0) ? DEFAULT_PROXY_PORT : port;
        s_proxySet = true;
    }

    /**
     * @return the context in which the proxy credentials are kept, see
     * AuthorizationInfo.removeAuthorization
     */
    public static Object getDefaultContext()
    {
        return s_defaultContext;
    }

    /**
     * Sets the proxy of this connection.
     *
     * @param host the proxy host, or null to connect directly
     * @param port the proxy port; 0 or less means 80
     */
    public void setCurrentProxy(String host, int port)
    {
        m_proxyHost = host;
        m_proxyPort = (port <= 0) ? DEFAULT_PROXY_PORT : port;
    }

    public String getProxyHost()
    {
        return m_proxyHost;
    }

    public int getProxyPort()
    {
        return m_proxyPort;
    }

    /**
     * @return "http" or "https"
     */
    public String getProtocol()
    {
        return m_protocol;
    }

    /**
     * @param timeout the read timeout in ms; 0 waits forever
     */
    public void setTimeout(int timeout)
    {
        m_timeout = timeout;
    }

    /**
     * @param timeout the connect timeout in ms; 0 waits forever
     */
    public void setConnectionTimeout(int timeout)
    {
        m_connectionTimeout = timeout;
    }

    /**
     * Sets the factory of the https sockets, which decides the trusted certificates.
     */
    public void setSSLSocketFactory(SSLSocketFactory factory)
    {
        m_sslFactory = new SocketKeeper(factory);
    }

    /**
     * @return the session negotiated by the last connect() of an https connection, or null
     */
    public SSLSession getSSLSession()
    {
        return m_sslSession;
    }

    /**
     * Opens the connection to the server, or to the proxy, without sending a request. For https
     * the TLS handshake is made (through the proxy's tunnel), and its session is kept for
     * getSSLSession. The connection is closed again.
     */
    public void connect()
            throws IOException
    {
        if (m_proxyHost != null && m_protocol.equals(HTTP))
        {
            // through a proxy, a plain connection goes to the proxy: the host is never reached
            Socket l_socket = new Socket();
            l_socket.connect(new InetSocketAddress(m_proxyHost, m_proxyPort), m_connectionTimeout);
            l_socket.close();
            return;
        }
        m_sslSocket = null;
        HttpURLConnection l_conn = open("/");
        l_conn.connect();
        if (m_sslSocket != null)
            m_sslSession = m_sslSocket.getSession();
        l_conn.disconnect();
    }

    /**
     * Closes the connection of the last request.
     */
    public void stop()
    {
        if (m_current != null)
            m_current.disconnect();
    }

    public HTTPResponse Get(String file)
            throws IOException, ModuleException
    {
        return Get(file, (NVPair[]) null, null);
    }

    /**
     * @param file the absolute path
     * @param query the query pairs, URL-encoded in UTF-8, or null
     * @param headers the request headers, or null
     */
    public HTTPResponse Get(String file, NVPair[] query, NVPair[] headers)
            throws IOException, ModuleException
    {
        if (query != null && query.length > 0)
            file = file + "?" + formEncode(query);
        return send("GET", file, null, null, headers, null);
    }

    /**
     * Posts a form, application/x-www-form-urlencoded in UTF-8. A null value is sent as "null".
     *
     * @param form the fields, or null for an empty body
     */
    public HTTPResponse Post(String file, NVPair[] form)
            throws IOException, ModuleException
    {
        byte[] l_body = (form == null) ? new byte[0] : formEncode(form).getBytes("US-ASCII");
        return send("POST", file, l_body, "application/x-www-form-urlencoded", null, null);
    }

    /**
     * Posts the text, in the platform charset, as application/octet-stream.
     */
    public HTTPResponse Post(String file, String data, NVPair[] headers)
            throws IOException, ModuleException
    {
        return Post(file, data.getBytes(), headers);
    }

    /**
     * Posts the bytes as application/octet-stream.
     */
    public HTTPResponse Post(String file, byte[] data, NVPair[] headers)
            throws IOException, ModuleException
    {
        return send("POST", file, (data == null) ? new byte[0] : data, "application/octet-stream", headers, null);
    }

    /**
     * Starts a post whose body, application/octet-stream, the caller then writes into the stream
     * and closes.
     */
    public HTTPResponse Post(String file, HttpOutputStream stream, NVPair[] headers)
            throws IOException, ModuleException
    {
        return send("POST", file, null, "application/octet-stream", headers, stream);
    }

    /**
     * Sends one request, and once more with the prompter's credentials when the proxy answers 407.
     */
    private HTTPResponse send(String method, String file, byte[] body, String type, NVPair[] headers,
                              HttpOutputStream stream)
            throws IOException, ModuleException
    {
        AuthorizationInfo l_proxyAuth = (m_proxyHost == null) ? null : new AuthorizationInfo(m_proxyHost, m_proxyPort);
        boolean l_prompted = false;
        while (true)
        {
            HttpURLConnection l_conn = open(file);
            l_conn.setRequestMethod(method);
            if (type != null)
                l_conn.setRequestProperty("Content-Type", type);
            for (int i = 0; headers != null && i < headers.length; i++)
            {
                if (headers[i].getValue() != null)
                    l_conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
            }
            String l_credentials = (l_proxyAuth == null) ? null : l_proxyAuth.getCredentials(s_defaultContext);
            if (l_credentials != null)
                l_conn.setRequestProperty("Proxy-Authorization", l_credentials);

            if (stream != null)
            {
                stream.attach(l_conn);
                return new HTTPResponse(l_conn);
            }
            if (body != null)
            {
                l_conn.setDoOutput(true);
                OutputStream l_out = l_conn.getOutputStream();
                l_out.write(body);
                l_out.close();
            }

            HTTPResponse l_resp = new HTTPResponse(l_conn);
            if (l_proxyAuth == null || !m_allowUI || l_resp.getStatusCode() != HttpURLConnection.HTTP_PROXY_AUTH)
                return l_resp;
            // The callers recognise refused credentials by this message.
            if (l_prompted)
                throw new IOException("Bug in authorization handling: server refused the given info");
            l_credentials = DefaultAuthHandler.getProxyAuthorization(l_proxyAuth);
            if (l_credentials == null)
                return l_resp;
            l_proxyAuth.setCredentials(s_defaultContext, l_credentials);
            l_prompted = true;
        }
    }

    /**
     * Makes the connection for a request on the path, with this connection's proxy, timeouts and
     * socket factory.
     */
    private HttpURLConnection open(String file)
            throws IOException
    {
        URL l_url = new URL(m_protocol, m_host, m_port, file);
        Proxy l_proxy = (m_proxyHost == null) ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(m_proxyHost, m_proxyPort));
        HttpURLConnection l_conn = (HttpURLConnection) l_url.openConnection(l_proxy);
        l_conn.setConnectTimeout(m_connectionTimeout);
        l_conn.setReadTimeout(m_timeout);
        if (l_conn instanceof HttpsURLConnection)
        {
            ((HttpsURLConnection) l_conn).setSSLSocketFactory(m_sslFactory);
            if (m_proxyHost != null && m_allowUI)
                l_conn.setAuthenticator(new TunnelAuthenticator());
        }
        m_current = l_conn;
        return l_conn;
    }

    private static String formEncode(NVPair[] pairs)
            throws UnsupportedEncodingException
    {
        StringBuffer l_sb = new StringBuffer();
        for (int i = 0; i < pairs.length; i++)
        {
            if (i > 0)
                l_sb.append('&');
            l_sb.append(URLEncoder.encode(pairs[i].getName(), "UTF-8"));
            l_sb.append('=');
            l_sb.append(URLEncoder.encode(String.valueOf(pairs[i].getValue()), "UTF-8"));
        }
        return l_sb.toString();
    }

    /**
     * Answers the proxy's 407 to the CONNECT of an https tunnel, which carries none of the
     * request's headers, with the prompter's user and password; refused ones are not given again.
     */
    private class TunnelAuthenticator extends Authenticator
    {
        private boolean im_asked = false;

        protected PasswordAuthentication getPasswordAuthentication()
        {
            if (im_asked || getRequestorType() != RequestorType.PROXY)
                return null;
            im_asked = true;
            NVPair l_userPass = DefaultAuthHandler.getProxyUsernamePassword(
                    new AuthorizationInfo(m_proxyHost, m_proxyPort));
            return (l_userPass == null) ? null
                    : new PasswordAuthentication(l_userPass.getName(), l_userPass.getValue().toCharArray());
        }
    }

    /**
     * Makes the sockets with the given factory and keeps the last one, so that connect() can
     * read its session.
     */
    private class SocketKeeper extends SSLSocketFactory
    {
        private SSLSocketFactory im_factory;

        SocketKeeper(SSLSocketFactory factory)
        {
            im_factory = factory;
        }

        private Socket keep(Socket socket)
        {
            m_sslSocket = (SSLSocket) socket;
            return socket;
        }

        public Socket createSocket()
                throws IOException
        {
            return keep(im_factory.createSocket());
        }

        public Socket createSocket(Socket s, String host, int port, boolean autoClose)
                throws IOException
        {
            return keep(im_factory.createSocket(s, host, port, autoClose));
        }

        public Socket createSocket(String host, int port)
                throws IOException
        {
            return keep(im_factory.createSocket(host, port));
        }

        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException
        {
            return keep(im_factory.createSocket(host, port, localHost, localPort));
        }

        public Socket createSocket(InetAddress host, int port)
                throws IOException
        {
            return keep(im_factory.createSocket(host, port));
        }

        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException
        {
            return keep(im_factory.createSocket(address, port, localAddress, localPort));
        }

        public String[] getDefaultCipherSuites()
        {
            return im_factory.getDefaultCipherSuites();
        }

        public String[] getSupportedCipherSuites()
        {
            return im_factory.getSupportedCipherSuites();
        }
    }
}
