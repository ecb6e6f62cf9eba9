package supportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Stands in for the support server that the collector talks to, and for the configuration
 * repeater in front of it: registration, the connectivity test, collection upload, the update
 * check and kit download, diagnostic package upload, and the repeater's sealed requests.
 *
 * <pre>
 * java supportserver.SupportServer &lt;state folder&gt; &lt;http port&gt; [&lt;https port&gt;]
 * </pre>
 * It listens on 127.0.0.1 (port 0: a free one) and prints <code>http=http://127.0.0.1:PORT</code>
 * and, with an https port, <code>https=https://localhost:PORT</code>, then serves until it is
 * killed.
 *
 * <p>The state folder holds what a try or a test writes:
 * <ul>
 * <li><code>accounts.properties</code>: a MetaLink account is <code>&lt;user or e-mail&gt;=&lt;password&gt;
 *     &lt;org id&gt;</code>; a CSI is <code>CSI.&lt;number&gt;=&lt;MetaLink user&gt; &lt;numeric country
 *     code&gt;</code>, and belongs to that user's org.</li>
 * <li><code>srs.properties</code>: a service request is <code>&lt;SR number&gt;=&lt;org id&gt;
 *     OPEN|CLOSED</code>.</li>
 * <li><code>kits/*.jar</code>: the update kits, described by the main attributes of their manifests
 *     (package-name, package-version, package-header, package-platform, and package-mandatory:
 *     true for a kit the collector must install).</li>
 * <li><code>keys.p12</code> (PKCS12, store and key password {@link #STORE_PASSWORD}), made by
 *     make-keys.sh: <code>tls</code> (the https key), the repeater's key under its name, and the
 *     kit-signing key <code>kitsigner</code> for jarsigner.</li>
 * </ul>
 * and what the server writes: <code>ciphers.properties</code> (cipher text = user),
 * <code>registrations.properties</code> (&lt;key&gt;.org, .host, .home), the uploaded collections
 * in <code>uploads/&lt;org&gt;/&lt;host&gt;/&lt;n&gt;.xml</code> and the diagnostic packages in
 * <code>diag/&lt;org&gt;/&lt;SR&gt;/</code>. The account and request files are read afresh on each
 * request.
 */
public class SupportServer implements HttpHandler
{
    static final String STORE_PASSWORD = "supportserver";
    private static final String KITS_PATH = "/emccr/contentServer/kits/";

    private File m_stateDir;
    private Registry m_registry;
    private DiagUploads m_diag;
    private Repeater m_repeater;
    private KeyStore m_keys;

    public static void main(String[] args)
            throws Exception
    {
        if (args.length < 2)
        {
            System.err.println("usage: java supportserver.SupportServer <state folder> <http port> [<https port>]");
            System.exit(1);
        }
        SupportServer server = new SupportServer(new File(args[0]));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");

        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, Integer.parseInt(args[1])), 0);
        http.createContext("/", server);
        http.start();
        System.out.println("http=http://127.0.0.1:" + http.getAddress().getPort());
        if (args.length > 2)
        {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(server.m_keys, STORE_PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Integer.parseInt(args[2])), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            https.createContext("/", server);
            https.start();
            System.out.println("https=https://localhost:" + https.getAddress().getPort());
        }
        System.out.flush();
    }

    private SupportServer(File stateDir)
            throws IOException, GeneralSecurityException
    {
        m_stateDir = stateDir;
        m_stateDir.mkdirs();
        File keys = new File(stateDir, "keys.p12");
        if (keys.exists())
        {
            m_keys = KeyStore.getInstance(keys, STORE_PASSWORD.toCharArray());
        }
        m_registry = new Registry(stateDir);
        m_diag = new DiagUploads(stateDir, m_registry);
        m_repeater = new Repeater(this, m_keys);
    }

    /**
     * Both listeners share this handler; one request is served at a time.
     */
    public void handle(HttpExchange exchange)
            throws IOException
    {
        Reply reply;
        try
        {
            Request req = Request.read(exchange);
            synchronized (this)
            {
                reply = dispatch(req);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            reply = Reply.text(500, ex.toString());
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + reply.getStatus());
        reply.send(exchange);
    }

    /**
     * Carries out one request, from the wire or from the repeater's envelope.
     */
    Reply dispatch(Request req)
            throws IOException, GeneralSecurityException
    {
        String path = req.getPath();
        boolean post = req.getMethod().equals("POST");
        if (path.equals("/em/upload"))
        {
            return post ? upload(req) : Reply.text(200, "The support server is available");
        }
        if (post && path.equals("/emccr/registerUser"))
        {
            return m_registry.registerUser(req);
        }
        if (post && path.equals("/emccr/contentServer/getUpgrades"))
        {
            return getUpgrades(req);
        }
        if (post && (path.equals("/emdiag/upload") || path.equals("/emdiag/continuation")
                || path.equals("/emdiag/restartUpload")))
        {
            return m_diag.handle(req);
        }
        if (path.equals("/ocmrepeater/"))
        {
            return post ? m_repeater.post(req) : m_repeater.get(req);
        }
        if (!post && path.startsWith(KITS_PATH))
        {
            File kit = new File(m_stateDir, "kits/" + path.substring(KITS_PATH.length()));
            if (path.indexOf("/", KITS_PATH.length()) < 0 && kit.getName().endsWith(".jar") && kit.isFile())
            {
                return new Reply(200, "application/java-archive", Files.readAllBytes(kit.toPath()));
            }
        }
        return Reply.text(404, "Not found: " + path);
    }

    /**
     * POST /em/upload: a collection file, taken only with a registered key and org id. The answer
     * is in the headers the client checks.
     */
    private Reply upload(Request req)
            throws IOException
    {
        String org = req.get("X-ORCL-ORGI");
        if (!m_registry.isRegistered(req.get("X-ORCL-EMAK"), org))
        {
            return Reply.text(200, "Registration key mismatch").setHeader("X-ORCL-EMRS", "KEY_MISMATCH")
                    .setHeader("EM_UPLOAD_NOTIF_RESPONSE", "FAILURE KEY_MISMATCH");
        }
        try
        {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.newSAXParser().parse(new ByteArrayInputStream(req.getBody()), new DefaultHandler());
        }
        catch (Exception ex)
        {
            return Reply.text(200, "Not a well-formed collection: " + ex.getMessage())
                    .setHeader("X-ORCL-EMRS", "INTERNAL_ERROR")
                    .setHeader("EM_UPLOAD_NOTIF_RESPONSE", "FAILURE INVALID_XML");
        }
        File dir = new File(m_stateDir, "uploads/" + org + "/" + req.get("X-ORCL-HOST"));
        dir.mkdirs();
        File file = new File(dir, (dir.list().length + 1) + ".xml");
        OutputStream out = new FileOutputStream(file);
        out.write(req.getBody());
        out.close();
        return Reply.text(200, "Stored as " + file.getName()).setHeader("X-ORCL-EMRS", "SUCCESS")
                .setHeader("EM_UPLOAD_NOTIF_RESPONSE", "SUCCESS");
    }

    /**
     * POST /emccr/contentServer/getUpgrades: for each posted component (package-header = version)
     * the newest kit of a higher version for the posted platform, if any.
     */
    private Reply getUpgrades(Request req)
            throws IOException
    {
        if (!m_registry.isRegistered(req.get("X-ORCL-REGKEY"), req.get("X-ORCL-ORGI")))
        {
            return Reply.text(403, "Unknown registration key");
        }
        String platform = String.valueOf(req.get("X-ORCL-PLAT")).split(" ")[0];
        Map newest = new HashMap();
        File[] kits = new File(m_stateDir, "kits").listFiles();
        for (int i = 0; kits != null && i < kits.length; i++)
        {
            if (!kits[i].getName().endsWith(".jar"))
            {
                continue;
            }
            JarFile jar = new JarFile(kits[i]);
            Attributes attrs = jar.getManifest().getMainAttributes();
            jar.close();
            String header = attrs.getValue("package-header");
            String version = attrs.getValue("package-version");
            String kitPlatform = attrs.getValue("package-platform");
            String posted = header == null ? null : req.get(header);
            if (posted == null || version == null
                    || (kitPlatform != null && !kitPlatform.equals("generic") && !kitPlatform.equalsIgnoreCase(platform)))
            {
                continue;
            }
            String[] best = (String[]) newest.get(header);
            if (compare(version, posted) > 0 && (best == null || compare(version, best[1]) > 0))
            {
                newest.put(header, new String[] { attrs.getValue("package-name"), version, kits[i].getName(),
                    String.valueOf("true".equalsIgnoreCase(attrs.getValue("package-mandatory"))) });
            }
        }
        StringBuffer doc = new StringBuffer("<ContentServerResponse>");
        for (Iterator it = newest.values().iterator(); it.hasNext(); )
        {
            String[] kit = (String[]) it.next();
            doc.append("\n<File package=\"").append(Reply.escape(kit[0])).append("\" version=\"").append(kit[1])
                    .append("\" name=\"").append(KITS_PATH).append(Reply.escape(kit[2]))
                    .append("\" mandatory=\"").append(kit[3]).append("\"/>");
        }
        return Reply.xml(doc.append("</ContentServerResponse>\n").toString());
    }

    /**
     * Compares dotted versions number by number.
     */
    private static int compare(String left, String right)
    {
        String[] a = left.trim().split("\\.");
        String[] b = right.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            int diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (diff != 0)
            {
                return diff;
            }
        }
        return 0;
    }
}
