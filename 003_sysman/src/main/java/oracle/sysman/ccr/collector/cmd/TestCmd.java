package oracle.sysman.ccr.collector.cmd;

import HTTPClient.HTTPConnection;
import HTTPClient.URI;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * Test uplink configuration by connecting to the server.
 *
 */
public class TestCmd extends CollectorCmd
{
    private static Logger s_log =
            Logger.getInstance(TestCmd.class);

    /**
     * Command string value of this command.
     */
    static final String COMMAND = "test";

    private static final String TEST_URI = "/em/upload";
    private static final MessageBundle s_bundle =
            MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

    /**
     * Qualifier to also run the register command.
     */
    public static final String REGISTER_QUALIFIER = "register";

    /**
     * Verbose mode for logging.
     */
    public static final String VERBOSE_QUALIFIER = "verbose";

    /**
     * No-arg constructor.
     */
    public TestCmd()
    {
        super();
    }

    /**
     * Creates a new TestCmd object.
     *
     * @param unical flag passed on to the superclass
     */
    public TestCmd(boolean unical)
    {
        super(unical);
    }


    /**
     * Get the command name.
     *
     * @return command name
     */
    public String toString()
    {
        return COMMAND;
    }

    /**
     * Steps:
     * <ol>
     * <li>Enable verbose HTTP client logging if requested</li>
     * <li>Display steps to user as they are carried out in a message to stdout</li>
     * <li>Display any additional messages to the user (eg. current connection info)</li>
     * <li>Throw CommandException if exceptions are thrown back from the methods called to do
     * each step
     * </ol>
     */
    public int processRequest()
            throws CommandException
    {
        UplinkSystemConfig.getInstance();

        if (Collector.qualifierSpecified(VERBOSE_QUALIFIER))
            System.setProperty("HTTPClient.log.mask", Integer.toString(-1));

        execute();

        System.out.println();
        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));

        // Zero is returned only when every step succeeded. Any failure leaves as a
        // CommandException.
        return 0;
    }

    //  test the connection and upload server; throw a TestCmdException if there is a problem
    private void execute()
            throws CommandException
    {
        // The "Repeater " text is inserted into each step message when the endpoint is a repeater.
        // Otherwise an empty string leaves the messages unchanged.
        String repeater = "";

        if (getEndpointIsRepeater())
        {
            repeater = "Repeater ";
        }

        URI uri = null;

        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.VERIFY_PROXY, false));
        // The proxy is checked before the server, so a bad proxy is reported before any attempt to
        // reach the endpoint.
        verifyProxy();

        try
        {
            uri = getEndpointUri();
            System.out.println(
                    s_bundle.getMessage(CollectorCmdMsgID.CCR_SERVER, false, new String[]{ repeater, uri.getHost() }));
        }
        catch (CommandException ce)
        {
            throw new TestCmdException(
                    s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_ERR, false, new String[]{ repeater }), ce);
        }

        try
        {
            Config p = UplinkSystemConfig.getInstance();
            // Local DNS lookup of the server is done only when no proxy host is configured.
            // Through a proxy, the name is resolved by the proxy instead.
            if (p.getProperty("http.proxyHost") == null)
            {
                System.out.println(
                        s_bundle.getMessage(CollectorCmdMsgID.RESOLVE_SERVER_ADDR, false, new String[]{ repeater }));
                // A lookup blocked by a security manager returns null and does not stop the test.
                resolveAddr(uri.getHost());
            }
            else
            {
                System.out.println(
                        s_bundle.getMessage(CollectorCmdMsgID.SKIP_SERVER_ADDR_RESOLVE, false, new String[]{ repeater }));
            }
        }
        catch (UnknownHostException uhe)
        {
            throw new TestCmdException(
                    s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_LOOKUP_ERR, false, new String[]{ repeater }));
        }

        System.out.println(s_bundle.getMessage(CollectorCmdMsgID.CONNECT_SERVER, false, new String[]{ repeater }));
        connect(repeater);

        // Registration runs only after the connection test has passed. Its failures propagate as
        // they are.
        if (Collector.qualifierSpecified(REGISTER_QUALIFIER))
        {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.REGISTERING, false));
            RegisterCmd rcmd = new RegisterCmd();
            rcmd.processRequest();
        }
    }

    // Connect to the upload server to ensure we have connectivity, and verify
    // that the test URI exists.
    // Returns the EndPoint it generated for connecting to the server.
    private OCMEndPoint connect(String repeater)
            throws TestCmdException
    {
        OCMEndPoint ep = null;
        InputStream stream = null;
        try
        {
            ep = new OCMEndPoint(getEndpointAddr());
        }
        catch (CommandException ce)
        {
            throw new TestCmdException(
                    s_bundle.getMessage(CollectorCmdMsgID.SERVER_ADDR_ERR, false, new String[]{ repeater }), ce);
        }
        catch (NetworkException e)
        {
            throw new TestCmdException(
                    s_bundle.getMessage(CollectorCmdMsgID.SERVER_CONNECT_ERR, false, new String[]{ repeater }), e);
        }
        try
        {
            // A repeater is tested with a request whose response is printed. The upload server is
            // tested by fetching TEST_URI, which must exist.
            if (getEndpointIsRepeater())
            {
                String respnse = ep.processRepeaterTestRequest();
                System.out.println(respnse);
            }
            else
            {
                // The stream is opened only to prove that the URI exists, and it is closed in the
                // finally block without being read.
                stream = ep.getFile(TEST_URI);
            }
        }
        catch (NetworkException ne)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.REQUEST_ERR, false), ne);
        }
        catch (FileNotFoundException fe)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.TEST_URI_GET_ERR, false), fe);
        }
        catch (CommandException e)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.REQUEST_ERR, false), e);
        }
        finally
        {
            try
            {
                if (stream != null)
                {
                    stream.close();
                }
            }
            catch (IOException ie) { } // can't do much about it
        }
        return ep;
    }

    // try to resolve an address and throw a TestCmdException on error
    private InetAddress resolveAddr(String host)
            throws TestCmdException, UnknownHostException
    {
        // A missing host name is an error of its own, distinct from a failed lookup.
        if (host == null)
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.NO_HOSTNAME, false));

        InetAddress a = null;
        try
        {
            a = InetAddress.getByName(host);
        }
        catch (SecurityException se)
        {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.NO_ADDR_LOOKUP_ALLOWED, false));
        }

        return a;
    }

    // if there is a proxy server in place, see if it can be resolved and has connectivity
    private void verifyProxy()
            throws TestCmdException
    {
        HTTPConnection conn = null;
        int port = 0;

        boolean isEPRepeater = false;
        // figure out whether the endpoint is being directed to OCM or the repeater application
        try
        {
            isEPRepeater = getEndpointIsRepeater();
        }
        catch (CommandException e)
        {
            throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.PROXY_ADDR_LOOKUP_ERR, false));
        }

        // create an endpoint and determine which proxy will be contacted, if any.
        if (isEPRepeater)
        {
            // For a repeater, the proxy is taken from the connection built for the configured
            // endpoint (the ocm.endpoint system property, ccr.endpoint, or the default).
            try
            {
                EndPoint endpoint = new EndPoint(getEndpointUri());
                conn = endpoint.getConnection();
            }
            catch (Exception ce)
            {
                throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.PROXY_ADDR_LOOKUP_ERR, false));
            }
        }
        else
        {
            // For direct uploads, this fixed address serves only to learn which proxy HTTPClient
            // would choose for outbound traffic.
            conn = new HTTPConnection("http://www.oracle.com");
        }

        String proxyHost = conn.getProxyHost();
        // A null proxy host means connections go direct, so no proxy lookup or connect is
        // attempted.
        if (proxyHost != null)
        {
            port = conn.getProxyPort();
            System.out.println(
                    s_bundle.getMessage(CollectorCmdMsgID.PROXY_SETTINGS, false,
                            new String[]{ proxyHost, String.valueOf(port) }));

            // verify the proxy server address can be resolved...
            try
            {
                resolveAddr(proxyHost);
            }
            catch (UnknownHostException uhe)
            {
                throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.PROXY_ADDR_LOOKUP_ERR, false));
            }

            // ... and can be connected to
            try
            {
                // Any failure while connecting to the proxy is reported as a lack of connectivity,
                // with the cause attached.
                conn.connect();
            }
            catch (Exception e)
            {
                throw new TestCmdException(s_bundle.getMessage(CollectorCmdMsgID.NO_CONNECTIVITY, false), e);
            }
        }
        else
        {
            System.out.println(s_bundle.getMessage(CollectorCmdMsgID.NO_PROXY, false));
        }
    }
}
