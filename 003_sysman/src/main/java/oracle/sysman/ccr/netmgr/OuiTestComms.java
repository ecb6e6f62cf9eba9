/*
 * Command-line check of a communication channel. main copies any proxy system properties into a
 * Properties set and runs testConnect against the upload path. Then, when CSI, METALINK, CC and
 * ORACLE_HOME are all set, it runs testRegister. connect builds an OCMEndPoint for a URI made from
 * the endpoint's scheme, host and port plus a path. The endpoint comes from CCR.endPoint or a
 * fixed default. connect also installs an instance of this class as the authorization handler. The
 * handler answers credential prompts from the properties connect stored in the static field, so
 * connect must run before any prompt.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.URI;

import java.util.Iterator;
import java.util.Properties;

import oracle.sysman.ccr.common.exception.CCRException;

import org.apache.log4j.PropertyConfigurator;

/**
 * This class is used to test OUI's Comms channel by posting a request to the default endpoint or the specific value of CCR.endPoint
 * and awaiting a Response.
 */
public final class OuiTestComms implements AuthorizationPrompter
{
    //this is the ECM endpoint we are going to send our request to.
    private static final String CORPORATE_ENDPOINT = "https://ccr.example";
    /**
     * CCR_ENDPOINT_PROPERTY is read from system properties; the two proxy keys are read from the
     * stored connection properties.
     */
    private static final String CCR_ENDPOINT_PROPERTY = "CCR.endPoint";
    private static final String CCR_PROXY_USER = "http.proxyUser";
    private static final String CCR_PROXY_PASSWORD = "http.proxyPassword";
    /**
     * Replaced by each connect call and read by getUsernamePassword when credentials are
     * requested.
     */
    private static Properties m_httpConnectionProperties = new Properties();

    static
    {
        //set up a simple confg for log4j
        Properties logProperties = new Properties();
        // set the console appender to our self
        logProperties.put("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
        logProperties.put("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
        logProperties.put("log4j.appender.Console.layout.ConversionPattern", "%d [%t] %-5p - %m%n");
        logProperties.put("log4j.rootCategory", "WARN, Console");
        PropertyConfigurator.configure(logProperties);
        // Set at class load, before any endpoint is created.
        System.setProperty("ocm.keystore_resource", "true");
        System.setProperty("ocm.countrymap_resource", "true");
    }


    public static void main(String[] args)
    {
        Properties p = new Properties();
        try
        {
            String val;
            // Only properties that are actually set are copied; absent ones are left out of p.
            if ((val = System.getProperty("http.proxyHost")) != null)
                p.put("http.proxyHost", val);

            if ((val = System.getProperty("http.proxyPort")) != null)
                p.put("http.proxyPort", val);

            if ((val = System.getProperty("http.proxyUser")) != null)
                p.put("http.proxyUser", val);

            if ((val = System.getProperty("http.proxyPassword")) != null)
                p.put("http.proxyPassword", val);

            System.out.println("Testing connection");
            testConnect(p);
            System.out.println("Testing registration");
            String csi = System.getProperty("CSI");
            String mlid = System.getProperty("METALINK");
            String country = System.getProperty("CC");
            String oraHome = System.getProperty("ORACLE_HOME");
            if (csi == null || mlid == null || country == null || oraHome == null)
            {
                System.err.println("CSI, METALINK, CC and ORACLE_HOME are required System Properties.");
                // All four must be present, and CC must parse as an integer for the registration
                // call.
                System.exit(1);
            }
            testRegister(csi, mlid, Integer.parseInt(country), oraHome, System.getProperties());
        }
        catch (CCRException ex)
        {
            // The chain of messages is printed one per line before exiting with status 1.
            System.err.println(formatExceptionChain(ex));
            System.exit(1);
        }
    }


    public static StringBuffer formatExceptionChain(CCRException e)
    {
        // Messages are joined with a newline between them and none at the end; an empty chain
        // gives an empty buffer.
        Iterator iter = e.formatExceptionChain().iterator();
        StringBuffer l_exceptionMsg = new StringBuffer();
        while (iter.hasNext())
        {
            l_exceptionMsg.append((String) iter.next());
            if (iter.hasNext())
            {
                l_exceptionMsg.append("\n");
            }
        }
        return l_exceptionMsg;
    }


    public static void testConnect(Properties p)
            throws NetworkException
    {
        //connect to the upload endpoint
        connect("/em/upload", "", p);
    }

    private static OCMEndPoint connect(String nextPath, String orahome, Properties p)
            throws NetworkException
    {
        //populate the uri with the required information
        m_httpConnectionProperties = p;
        // The handler is installed before the endpoint is built, so prompts during connection
        // reach getUsernamePassword.
        EndPoint.setAuthorizationHandler(new OuiTestComms());
        String endpointHost = System.getProperty(CCR_ENDPOINT_PROPERTY);
        if (endpointHost == null)
            endpointHost = CORPORATE_ENDPOINT;
        URI target = null;
        try
        {
            URI ep = new URI(endpointHost);
            target = new URI(ep.getScheme(), ep.getHost(), ep.getPort(), nextPath);
        }
        catch (ParseException e)
        {
            // Thrown unchecked, so it is not caught by main's CCRException handler.
            throw new RuntimeException("Unable to construct URI for " + endpointHost);
        }
        return new OCMEndPoint(target, p);
    }

    public static void testRegister(String csi, String mlid, int cc, String orahome, Properties p)
            throws NetworkException
    {
        OCMEndPoint ocmep = connect("", orahome, p);
        // Registration runs against the endpoint's root path with the METALINK, CSI and country
        // values.
        ocmep.authenticateUser(mlid, csi, cc);
    }

    public NVPair getUsernamePassword(AuthorizationInfo ai, boolean b)
    {
        // Returns null unless both proxy user and password are set; the arguments are not
        // consulted.
        NVPair l_nvp = null;
        String user = m_httpConnectionProperties.getProperty(CCR_PROXY_USER);
        String pass = m_httpConnectionProperties.getProperty(CCR_PROXY_PASSWORD);
        if (user != null && pass != null)
        {
            l_nvp = new NVPair(user, pass);
        }
        return l_nvp;
    }
}
