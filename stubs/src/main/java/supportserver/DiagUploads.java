package supportserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Part of the stand-in for the support server (see SupportServer): the diagnostic package uploads
 * of /emdiag/upload, /emdiag/continuation and /emdiag/restartUpload. A package is assembled from
 * its chunks in diag/&lt;org&gt;/&lt;SR&gt;/&lt;package name&gt;, beside a .properties file with
 * its expected SIZE and DIGEST and its STATE (STARTED or COMPLETED). The sessions live in memory.
 */
class DiagUploads
{
    static final String SRS_FILE = "srs.properties";

    /**
     * The session timeout until a request names one (the client's first value).
     */
    private static final int DEFAULT_TIMEOUT = 150;

    /* failure codes the client knows */
    private static final int CSI_MISMATCH = 2;
    private static final int NO_SUCH_REQUEST = 3;
    private static final int INVALID_KEY = 4;
    private static final int DUPLICATE = 5;
    private static final int SESSION_TIMEOUT = 6;
    private static final int INVALID_STATE = 7;
    private static final int PACKAGE_MODIFIED = 8;
    private static final int INVALID_SESSION = 9;
    private static final int INVALID_REQUEST = 17;
    private static final int BAD_MESSAGE = 18;
    private static final int ALREADY_UPLOADED = 21;
    private static final int INVALID_CREDENTIALS = 22;
    private static final int SR_NOT_FOUND = 23;
    private static final int SR_CLOSED = 24;

    private File m_stateDir;
    private Registry m_registry;

    /**
     * session id = Session
     */
    private Map m_sessions = new HashMap();

    private static class Session
    {
        File m_package;
        long m_lastActivity;
        int m_timeout;
    }

    /**
     * A refusal, answered with its failure code.
     */
    private static class Refusal extends Exception
    {
        int m_code;

        Refusal(int code, String message)
        {
            super(message);
            m_code = code;
        }
    }

    DiagUploads(File stateDir, Registry registry)
    {
        m_stateDir = stateDir;
        m_registry = registry;
    }

    /**
     * Handles one of the three /emdiag requests.
     */
    Reply handle(Request req)
            throws IOException, GeneralSecurityException
    {
        try
        {
            String sid;
            if (req.getPath().equals("/emdiag/upload"))
            {
                sid = start(req);
            }
            else if (req.getPath().equals("/emdiag/continuation"))
            {
                sid = carryOn(req);
            }
            else
            {
                sid = restart(req);
            }
            return reply("<SUCCESS/><SESSION ID=\"" + sid + "\"><TRACKINGINFO/></SESSION>");
        }
        catch (Refusal ex)
        {
            return reply("<FAILURE CODE=\"" + ex.m_code + "\"><MESSAGE>" + Reply.escape(ex.getMessage())
                    + "</MESSAGE></FAILURE>");
        }
    }

    private static Reply reply(String assertion)
    {
        return Reply.xml("<RESPONSE UID=\"" + Registry.newToken() + "\" TYPE=\"UPLOAD\"><ASSERTION ID=\"1\">"
                + assertion + "</ASSERTION></RESPONSE>\n");
    }

    /**
     * /emdiag/upload: checks the registration, the MetaLink credentials and the service request,
     * and opens a session for a new package.
     */
    private String start(Request req)
            throws Refusal, IOException
    {
        Element crd = parse(req.getBody());
        String org = checkRegistration(req);
        if (m_registry.checkPassword(text(crd, "METALINK_USER"), text(crd, "METALINK_PSWD")) == null)
        {
            throw new Refusal(INVALID_CREDENTIALS, "Invalid MetaLink user name or password");
        }
        String sr = required(req, "X-ORCL-SR");
        String srEntry = m_registry.load(SRS_FILE).getProperty(sr);
        if (srEntry == null)
        {
            throw new Refusal(SR_NOT_FOUND, "Service request " + sr + " not found");
        }
        if (!srEntry.endsWith(" OPEN"))
        {
            throw new Refusal(SR_CLOSED, "Service request " + sr + " is closed");
        }
        if (!srEntry.startsWith(org + " "))
        {
            throw new Refusal(CSI_MISMATCH, "Service request " + sr + " belongs to another customer");
        }
        File pkg = packageFile(req, org);
        String size = required(req, "X-ORCL-PKGSIZE");
        String digest = required(req, "X-ORCL-PKGDIGEST");
        Properties meta = readMeta(pkg);
        if (digest.equalsIgnoreCase(meta.getProperty("DIGEST")))
        {
            if ("COMPLETED".equals(meta.getProperty("STATE")))
            {
                throw new Refusal(ALREADY_UPLOADED, "Package " + pkg.getName() + " was uploaded already");
            }
            throw new Refusal(DUPLICATE, "Package " + pkg.getName() + " is being uploaded; restart that upload");
        }
        try
        {
            meta.setProperty("SIZE", Long.toString(Long.parseLong(size)));
        }
        catch (NumberFormatException ex)
        {
            throw new Refusal(INVALID_REQUEST, "X-ORCL-PKGSIZE is not a number");
        }
        pkg.getParentFile().mkdirs();
        new FileOutputStream(pkg).close();
        meta.setProperty("DIGEST", digest);
        meta.setProperty("STATE", "STARTED");
        writeMeta(pkg, meta);
        return openSession(pkg, DEFAULT_TIMEOUT);
    }

    /**
     * /emdiag/continuation: the next chunk of an open session.
     */
    private String carryOn(Request req)
            throws Refusal, IOException, GeneralSecurityException
    {
        String sid = required(req, "X-ORCL-DIAGSID");
        Session session = (Session) m_sessions.get(sid);
        if (session == null)
        {
            throw new Refusal(INVALID_SESSION, "Unknown upload session " + sid);
        }
        if (System.currentTimeMillis() - session.m_lastActivity > session.m_timeout * 1000L)
        {
            m_sessions.remove(sid);
            throw new Refusal(SESSION_TIMEOUT, "The upload session timed out");
        }
        Element upload = parse(req.getBody());
        if (!append(session.m_package, upload))
        {
            m_sessions.remove(sid);
            return "0";
        }
        session.m_lastActivity = System.currentTimeMillis();
        session.m_timeout = timeout(upload);
        return sid;
    }

    /**
     * /emdiag/restartUpload: takes an unfinished package up again at the offset of its chunk.
     */
    private String restart(Request req)
            throws Refusal, IOException, GeneralSecurityException
    {
        Element upload = parse(req.getBody());
        File pkg = packageFile(req, checkRegistration(req));
        Properties meta = readMeta(pkg);
        if (meta.getProperty("STATE") == null)
        {
            throw new Refusal(NO_SUCH_REQUEST, "No upload of " + pkg.getName() + " to restart");
        }
        if ("COMPLETED".equals(meta.getProperty("STATE")))
        {
            throw new Refusal(ALREADY_UPLOADED, "Package " + pkg.getName() + " was uploaded already");
        }
        if (!meta.getProperty("DIGEST").equalsIgnoreCase(req.get("X-ORCL-PKGDIGEST"))
                || !meta.getProperty("SIZE").equals(req.get("X-ORCL-PKGSIZE")))
        {
            throw new Refusal(PACKAGE_MODIFIED, "Package " + pkg.getName() + " differs from the one started");
        }
        long offset = offset(upload);
        if (offset > pkg.length())
        {
            throw new Refusal(INVALID_STATE, "Offset " + offset + " is past the " + pkg.length() + " bytes received");
        }
        // Drop sessions still open on this package and what came after the offset.
        for (Iterator it = m_sessions.values().iterator(); it.hasNext(); )
        {
            if (((Session) it.next()).m_package.equals(pkg))
            {
                it.remove();
            }
        }
        RandomAccessFile file = new RandomAccessFile(pkg, "rw");
        file.setLength(offset);
        file.close();
        return append(pkg, upload) ? openSession(pkg, timeout(upload)) : "0";
    }

    private String openSession(File pkg, int timeout)
    {
        Session session = new Session();
        session.m_package = pkg;
        session.m_lastActivity = System.currentTimeMillis();
        session.m_timeout = timeout;
        String sid = Registry.newToken();
        m_sessions.put(sid, session);
        return sid;
    }

    /**
     * Appends the chunk of an UploadRequest. An empty chunk ends the package: it is complete when
     * its size and digest are those announced.
     *
     * @return false when the package is complete
     */
    private boolean append(File pkg, Element upload)
            throws Refusal, IOException, GeneralSecurityException
    {
        Element chunk = (Element) upload.getElementsByTagName("Chunk").item(0);
        if (chunk == null)
        {
            throw new Refusal(BAD_MESSAGE, "The request has no Chunk");
        }
        long offset = offset(upload);
        if (offset != pkg.length())
        {
            throw new Refusal(INVALID_STATE, "Offset " + offset + " but " + pkg.length() + " bytes received");
        }
        byte[] data;
        try
        {
            data = Base64.getMimeDecoder().decode(chunk.getTextContent().trim());
        }
        catch (IllegalArgumentException ex)
        {
            throw new Refusal(BAD_MESSAGE, "Chunk is not Base64: " + ex.getMessage());
        }
        if (!Integer.toString(data.length).equals(chunk.getAttribute("SIZE")))
        {
            throw new Refusal(BAD_MESSAGE, "Chunk SIZE " + chunk.getAttribute("SIZE") + " but " + data.length + " bytes");
        }
        if (data.length > 0)
        {
            OutputStream out = new FileOutputStream(pkg, true);
            out.write(data);
            out.close();
            return true;
        }
        Properties meta = readMeta(pkg);
        if (pkg.length() != Long.parseLong(meta.getProperty("SIZE"))
                || !digest(pkg).equalsIgnoreCase(meta.getProperty("DIGEST")))
        {
            throw new Refusal(PACKAGE_MODIFIED, "Package " + pkg.getName() + " arrived with another size or digest");
        }
        meta.setProperty("STATE", "COMPLETED");
        writeMeta(pkg, meta);
        return false;
    }

    /**
     * The digest in the client's form: MD5, in hex.
     */
    private static String digest(File pkg)
            throws IOException, GeneralSecurityException
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(pkg);
        try
        {
            byte[] buf = new byte[65536];
            int len;
            while ((len = in.read(buf)) > 0)
            {
                md.update(buf, 0, len);
            }
        }
        finally
        {
            in.close();
        }
        return HexFormat.of().formatHex(md.digest());
    }

    /**
     * @return the org id of the registration the request presents
     */
    private String checkRegistration(Request req)
            throws Refusal
    {
        String org = req.get("X-ORCL-ORGI");
        if (!m_registry.isRegistered(req.get("X-ORCL-REGKEY"), org))
        {
            throw new Refusal(INVALID_KEY, "Invalid registration key");
        }
        return org;
    }

    /**
     * The client sends its own path of the package; the server keeps the file name only.
     */
    private File packageFile(Request req, String org)
            throws Refusal
    {
        String name = required(req, "X-ORCL-PKGNAME");
        name = name.substring(name.lastIndexOf('/') + 1);
        String sr = required(req, "X-ORCL-SR");
        if (name.length() == 0 || name.startsWith(".") || sr.indexOf('/') >= 0 || sr.startsWith("."))
        {
            throw new Refusal(INVALID_REQUEST, "Invalid package name or service request");
        }
        return new File(m_stateDir, "diag/" + org + "/" + sr + "/" + name);
    }

    private static String required(Request req, String name)
            throws Refusal
    {
        String value = req.getNonEmpty(name);
        if (value == null)
        {
            throw new Refusal(INVALID_REQUEST, name + " is required");
        }
        return value;
    }

    private static Element parse(byte[] body)
            throws Refusal
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body));
            return doc.getDocumentElement();
        }
        catch (Exception ex)
        {
            throw new Refusal(BAD_MESSAGE, "Malformed request: " + ex.getMessage());
        }
    }

    private static String text(Element parent, String name)
    {
        Element child = (Element) parent.getElementsByTagName(name).item(0);
        return child == null ? null : child.getTextContent();
    }

    private static long offset(Element upload)
            throws Refusal
    {
        Element chunk = (Element) upload.getElementsByTagName("Chunk").item(0);
        try
        {
            return Long.parseLong(chunk.getAttribute("OFFSET"));
        }
        catch (RuntimeException ex)
        {
            throw new Refusal(BAD_MESSAGE, "The request has no Chunk OFFSET");
        }
    }

    private static int timeout(Element upload)
            throws Refusal
    {
        try
        {
            return Integer.parseInt(upload.getAttribute("SESSIONTIMEOUT"));
        }
        catch (NumberFormatException ex)
        {
            throw new Refusal(BAD_MESSAGE, "The request has no SESSIONTIMEOUT");
        }
    }

    private static Properties readMeta(File pkg)
            throws IOException
    {
        Properties meta = new Properties();
        File file = new File(pkg.getPath() + ".properties");
        if (file.exists())
        {
            InputStream in = new FileInputStream(file);
            meta.load(in);
            in.close();
        }
        return meta;
    }

    private static void writeMeta(File pkg, Properties meta)
            throws IOException
    {
        OutputStream out = new FileOutputStream(pkg.getPath() + ".properties");
        meta.store(out, null);
        out.close();
    }
}
