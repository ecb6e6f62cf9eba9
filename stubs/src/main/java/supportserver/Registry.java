package supportserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Properties;

/**
 * Part of the stand-in for the support server (see SupportServer): the accounts, the cipher texts
 * handed out by authentication and the registrations (POST /emccr/registerUser), and the check of
 * a registration key and org id that the other requests present.
 */
class Registry
{
    private static final String ACCOUNTS_FILE = "accounts.properties";
    private static final String CIPHERS_FILE = "ciphers.properties";
    private static final String REGISTRATIONS_FILE = "registrations.properties";
    private static final String CSI_PREFIX = "CSI.";

    private static SecureRandom s_random = new SecureRandom();

    private File m_stateDir;

    /**
     * cipher text = MetaLink user it was issued to
     */
    private Properties m_ciphers;

    /**
     * &lt;key&gt;.org, &lt;key&gt;.host, &lt;key&gt;.home for each registration key
     */
    private Properties m_registrations;

    Registry(File stateDir)
            throws IOException
    {
        m_stateDir = stateDir;
        m_ciphers = load(CIPHERS_FILE);
        m_registrations = load(REGISTRATIONS_FILE);
    }

    /**
     * A missing file is an empty one.
     */
    Properties load(String name)
            throws IOException
    {
        Properties props = new Properties();
        File file = new File(m_stateDir, name);
        if (file.exists())
        {
            InputStream in = new FileInputStream(file);
            try
            {
                props.load(in);
            }
            finally
            {
                in.close();
            }
        }
        return props;
    }

    private void save(Properties props, String name)
            throws IOException
    {
        OutputStream out = new FileOutputStream(new File(m_stateDir, name));
        try
        {
            props.store(out, null);
        }
        finally
        {
            out.close();
        }
    }

    /**
     * @return a random token of 32 hex digits
     */
    static String newToken()
    {
        byte[] bytes = new byte[16];
        s_random.nextBytes(bytes);
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }

    /**
     * @return the org id of a MetaLink account whose password matches, or null
     */
    String checkPassword(String user, String password)
            throws IOException
    {
        String account = user == null ? null : load(ACCOUNTS_FILE).getProperty(user);
        if (account == null || password == null)
        {
            return null;
        }
        int blank = account.lastIndexOf(' ');
        return account.substring(0, blank).equals(password) ? account.substring(blank + 1) : null;
    }

    /**
     * @return true when the key was issued to a registration of the org
     */
    boolean isRegistered(String key, String org)
    {
        return key != null && org != null && org.equals(m_registrations.getProperty(key + ".org"));
    }

    /**
     * POST /emccr/registerUser: cmd=authenticate or cmd=register.
     */
    Reply registerUser(Request req)
            throws IOException
    {
        String cmd = req.get("cmd");
        String form = req.get("form");
        if ("authenticate".equals(cmd) && "MLIDPW".equals(form))
        {
            String user = req.getNonEmpty("X-ORCL-METAEML");
            String password = req.getNonEmpty("X-ORCL-METAPWD");
            if (user == null || password == null)
            {
                return status(1004, "X-ORCL-METAEML and X-ORCL-METAPWD are required", "");
            }
            return checkPassword(user, password) == null
                    ? status(1001, "Unknown e-mail address or wrong password", "")
                    : issueCipher(user);
        }
        if ("authenticate".equals(cmd) && "CSI".equals(form))
        {
            String user = req.getNonEmpty("X-ORCL-META");
            String csi = req.getNonEmpty("X-ORCL-CUST");
            String country = req.getNonEmpty("X-ORCL-CTRY");
            if (user == null || csi == null || country == null)
            {
                return status(1004, "X-ORCL-META, X-ORCL-CUST and X-ORCL-CTRY are required", "");
            }
            Properties accounts = load(ACCOUNTS_FILE);
            String entry = accounts.getProperty(CSI_PREFIX + csi);
            return entry == null || !entry.equalsIgnoreCase(user + " " + country.trim())
                    || accounts.getProperty(entry.substring(0, entry.indexOf(' '))) == null
                    ? status(1001, "Unknown CSI, or not that of this MetaLink user and country", "")
                    : issueCipher(entry.substring(0, entry.indexOf(' ')));
        }
        if ("register".equals(cmd))
        {
            return register(req, form);
        }
        return status(1004, "Unknown request cmd=" + cmd + " form=" + form, "");
    }

    private Reply issueCipher(String user)
            throws IOException
    {
        String cipher = newToken();
        m_ciphers.setProperty(cipher, user);
        save(m_ciphers, CIPHERS_FILE);
        return status(202, "Accepted", "<CipherText>" + cipher + "</CipherText>");
    }

    private Reply register(Request req, String form)
            throws IOException
    {
        String host = req.getNonEmpty("X-ORCL-HOST");
        String home = req.getNonEmpty("X-ORCL-HOME");
        if (host == null || home == null)
        {
            return status(1004, "X-ORCL-HOST and X-ORCL-HOME are required", "");
        }
        String org;
        boolean uniqueCSI = false;
        if ("VALIDATED".equals(form))
        {
            String cipher = req.getNonEmpty("X-ORCL-REGCIPHER");
            if (cipher == null)
            {
                return status(1004, "X-ORCL-REGCIPHER is required", "");
            }
            String user = m_ciphers.getProperty(cipher);
            org = checkAccount(user);
            if (org == null)
            {
                return status(1001, "Unknown registration cipher", "");
            }
            uniqueCSI = holdsCSI(user);
        }
        else if ("ANONYMOUS".equals(form) && req.getNonEmpty("X-ORCL-REGKEY") != null)
        {
            org = req.get("X-ORCL-ORGI");
            if (!isRegistered(req.get("X-ORCL-REGKEY"), org))
            {
                return status(1001, "Unknown registration key for this org", "");
            }
        }
        else if ("ANONYMOUS".equals(form))
        {
            // A new org of its own for each anonymous registration.
            org = "ANON-" + newToken().substring(0, 8);
        }
        else
        {
            return status(1004, "Unknown registration form " + form, "");
        }

        // A host and home has one registration: registering it again replaces the old key.
        for (Iterator it = m_registrations.stringPropertyNames().iterator(); it.hasNext(); )
        {
            String name = (String) it.next();
            if (name.endsWith(".host") && host.equals(m_registrations.getProperty(name)))
            {
                String oldKey = name.substring(0, name.length() - ".host".length());
                if (home.equals(m_registrations.getProperty(oldKey + ".home")))
                {
                    m_registrations.remove(oldKey + ".org");
                    m_registrations.remove(oldKey + ".host");
                    m_registrations.remove(oldKey + ".home");
                }
            }
        }
        String key = newToken();
        m_registrations.setProperty(key + ".org", org);
        m_registrations.setProperty(key + ".host", host);
        m_registrations.setProperty(key + ".home", home);
        save(m_registrations, REGISTRATIONS_FILE);
        return status(202, "Accepted", "<RegistrationKey KEY=\"" + key + "\" GCID=\"" + Reply.escape(org)
                + "\" UNIQUE_CSI=\"" + uniqueCSI + "\"/>");
    }

    /**
     * @return the org id of the account, or null when there is no such account (any more)
     */
    private String checkAccount(String user)
            throws IOException
    {
        String account = user == null ? null : load(ACCOUNTS_FILE).getProperty(user);
        return account == null ? null : account.substring(account.lastIndexOf(' ') + 1);
    }

    private boolean holdsCSI(String user)
            throws IOException
    {
        Properties accounts = load(ACCOUNTS_FILE);
        for (Iterator it = accounts.stringPropertyNames().iterator(); it.hasNext(); )
        {
            String name = (String) it.next();
            if (name.startsWith(CSI_PREFIX)
                    && accounts.getProperty(name).toLowerCase().startsWith(user.toLowerCase() + " "))
            {
                return true;
            }
        }
        return false;
    }

    private static Reply status(int code, String message, String content)
    {
        return Reply.xml("<WebServiceResponse><RequestStatus CODE=\"" + code + "\">" + Reply.escape(message)
                + "</RequestStatus>" + content + "</WebServiceResponse>\n");
    }
}
