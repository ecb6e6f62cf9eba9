/*
 * Builds a configuration response file interactively. execute first offers the license text. It
 * then asks for a registration principal, works out a network path once (repeater, direct
 * connection or proxy) and checks the principal against that endpoint, retrying up to PROMPT_LIMIT
 * times. After that it downgrades or replaces the principal as needed and writes the file.
 * promptForPrincipal returns null here, so unless a subclass overrides it the loop ends at once as
 * disconnected, and the file gets a declined license with no network configuration or principal.
 * The filename, the OCM root and the no-confirmation flag are the instance state every step reads.
 */
package oracle.sysman.ccr.collector.install;

import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;

import javax.net.ssl.SSLPeerUnverifiedException;

import oracle.sysman.ccr.common.TestMap;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.SecurePrompter;

class CreateResponseCommand extends ConfigResponseCommand implements ConfigResponseExitConsts {
    private static final String LICENSE_DOC = "license.txt";
    /**
     * Maximum number of principal prompts in execute; the static block lowers it to 1 when the
     * "noprincipal_prompting" test is active.
     */
    protected static int PROMPT_LIMIT = 3;

    /**
     * Uses classForName so a missing class surfaces as an unchecked error during static
     * initialization.
     */
    protected static Logger s_logger = Logger.getInstance(classForName("oracle.sysman.ccr.collector.install.CreateResponseCommand"));

    /**
     * Must stay declared above the static block, because static initializers run in textual order
     * and that block reads this map.
     */
    private static TestMap s_testMap = new TestMap(classForName("oracle.sysman.ccr.collector.install.CreateResponseCommand"));

    private String m_strFilename;
    private String m_strOCMRoot;
    /**
     * When true, execute skips the "response file created" message; it is set only through
     * setNoConfirmationMsg.
     */
    private boolean m_bNoConfirmation = false;

    static {
        if (s_testMap.isUnderTest("noprincipal_prompting")) {
            PROMPT_LIMIT = 1;
        }
    }

    // Key names for components that should be prompted for alternate values
    // for certain tests.
    //
    private static final String SUBTEST_PROXY_REQD = "proxyreqd";
    private static final String SUBTEST_NO_PRINCIPAL_PROMPT = "noprincipal_prompting";

    CreateResponseCommand(String strFilename, String strOCMRoot) {
        m_strFilename = strFilename;
        m_strOCMRoot = strOCMRoot;

        if (s_logger.isDebugEnabled()) {
            s_logger.debug("CreateResponseCommand created: (" + m_strFilename + "," + m_strOCMRoot + ")");
        }
    }

    /**
     * Bundles the license, network configuration and principal into a ResponseFile and writes it
     * under the given name; any IOException goes to the caller.
     */
    static void createResponseFile(String strFilename, LicenseAgreement laLicense, NetworkConfiguration nwNetworkConfig,
            OCMRegistrationPrincipal orpPrincipal) throws IOException {
        ResponseFile rfResponseFile;

        rfResponseFile = new ResponseFile(laLicense, nwNetworkConfig, orpPrincipal);
        rfResponseFile.concentrateResponseFile(strFilename);
    }

    protected void execute() throws ConfigCommandException {
        NetworkConfiguration nwNetworkConfig = null;
        OCMRegistrationPrincipal orpPrincipal = null;
        EndPoint epEndPoint = null;
        boolean bPrincipalValidated = false;
        boolean bDisconnected = false;
        boolean bNoNetworkpath = false;
        int nPromptCount = 0;

        promptForSupportPolicy();

        // Stops on a validated principal, a null principal (disconnected), a missing network path
        // or exhausted attempts; because the counter is post-incremented, PROMPT_LIMIT 3 lets the
        // body run with counts 0, 1 and 2 only.
        while ((!bPrincipalValidated) && (!bDisconnected) && (!bNoNetworkpath) && (nPromptCount++ < PROMPT_LIMIT)) {
            orpPrincipal = promptForPrincipal();

            // A null principal is taken as choosing a disconnected setup, which also ends the
            // loop.
            if (orpPrincipal == null) {
                bDisconnected = true;
            } else {
                // Never go through this block more than once - if the
                // network config has already been set up
                if (nwNetworkConfig == null) {
                    // Runs only for the first principal, so retries reuse the same path and the
                    // user is not asked for proxy details again.
                    nwNetworkConfig = determineNetworkPath();
                    epEndPoint = nwNetworkConfig.getConnection();

                    // No endpoint means validation cannot happen; the flag skips it and ends the
                    // loop.
                    if (epEndPoint == null) {
                        bNoNetworkpath = true;
                    }
                }

                try {
                    if (!bNoNetworkpath) {
                        orpPrincipal.validatePrincipal(epEndPoint, nwNetworkConfig);
                        bPrincipalValidated = true;
                    }
                } catch (NetworkException ne) {
                    // Prints every message in the exception chain, one per line, then a blank
                    // line; the loop then re-prompts if attempts remain.
                    Iterator iterMessages = ne.formatExceptionChain().iterator();

                    while (iterMessages.hasNext()) {
                        Stderr.println((String) iterMessages.next());
                    }

                    Stderr.println();
                }
            }
        }

        // Reached when attempts ran out or there was no network path; a principal that yields a
        // MetaLink username becomes an unauthenticated mail registration, otherwise it is dropped.
        if ((orpPrincipal != null) && (!bPrincipalValidated || bNoNetworkpath)) {
            // Check if Metalink username was submitted - if so use that to
            // build an unauthenticated metalink registration
            //
            String strUserName = orpPrincipal.getMetaLinkPrincipal();
            if (strUserName != null) {
                orpPrincipal = new AnonymousMailRegistrationPrincipal(strUserName);
            } else {
                orpPrincipal = null;
            }

            // The limit message appears only when attempts ran out with a working path; with no
            // network path the downgrade is silent.
            if ((orpPrincipal != null) && (!bPrincipalValidated && !bNoNetworkpath)) {
                displayWrappedLines(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_MAX_MLUSER_PROMPT_EXCEEDED, false));
            }
        }

        // orpPrincipal will be null if it wasn't set to anonymous (due to
        // Metalink username) above and no principal was created
        if ((orpPrincipal == null) && !bDisconnected) {
            // A dropped or never-created principal (not disconnected) falls back to an anonymous
            // registration, with the limit message only when a network path existed.
            if (!bNoNetworkpath) {
                displayWrappedLines(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_MAX_MLUSER_PROMPT_EXCEEDED, false));
            }

            orpPrincipal = new AnonymousRegistrationPrincipal();
        }

        try {
            // A disconnected run records a declined license and no network configuration or
            // principal; every other run records an accepted license with both.
            if (bDisconnected) {
                ConfigResponse.createResponseFile(m_strFilename, new LicenseAgreement(false), null, null);
            } else {
                ConfigResponse.createResponseFile(m_strFilename, new LicenseAgreement(true), nwNetworkConfig, orpPrincipal);
            }
        } catch (IOException ioeExcept) {
            // Any write failure becomes a CreateCommandException carrying the filename and exit
            // code 11.
            throw new CreateCommandException(ConfigResponseMsgID.OCM_RESPONSE_NONWRITEABLE, new String[] { m_strFilename }, 11);
        }

        // The confirmation is suppressed under -InstallPath, under -reconfig, or after
        // setNoConfirmationMsg.
        if (!qualifierSet("-InstallPath") && !qualifierSet("-reconfig") && !m_bNoConfirmation) {
            displayLine(s_msgBundle.getMessage(ConfigResponseMsgID.OCM_RESPONSE_FILE_CREATED, false, new String[] { m_strFilename }));
        }
    }

    void setNoConfirmationMsg() {
        m_bNoConfirmation = true;
    }

    // Offers to display the license agreement unless -license was given.
    protected void promptForSupportPolicy() throws UnexpectedException {
        String strResponse = "";
        String strPrompt;

        if (qualifierSet("-license")) {
            return;
        }

        try {
            strPrompt = promptForInput(s_msgBundle.getMessage(ConfigResponseMsgID.OCM_LICENSE_PROMPT, false));
            displayWrappedLines();

            if (s_logger.isDebugEnabled()) {
                s_logger.debug("Response is " + strPrompt);
            }

            if (strPrompt == null) {
                strPrompt = "";
            }

            // Blank or null replies become "N", and only the first character is compared, so "y",
            // "yes" and "Yup" all show the agreement.
            strResponse = strPrompt.trim().toUpperCase();

            // Default to not displaying the agreement
            if (strResponse.length() == 0) {
                strResponse = "N";
            }

            if (strResponse.substring(0, 1).equals("Y")) {
                displayAgreement();
                displayWrappedLines();
            }
        } catch (FileNotFoundException fnfException) {
            // A missing license file is fatal; any other IOException from the prompt is swallowed
            // and the agreement is not shown.
            throw new UnexpectedException(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_LICENSE_AGREEMENT_NOT_FOUND, false));
        } catch (IOException io) {
        }
    }

    void displayAgreement() throws FileNotFoundException {
        FileReader frReader;
        BufferedReader brAgreement;
        String strFilename;
        String strLine;

        // Reads the agreement from the doc directory under the OCM root; a missing file throws
        // FileNotFoundException to the caller before any output.
        strFilename = FileSpec.catfile(new String[] { m_strOCMRoot, "doc", LICENSE_DOC });
        frReader = new FileReader(strFilename);

        brAgreement = new BufferedReader(frReader);

        try {
            while ((strLine = brAgreement.readLine()) != null) {
                // Empty lines are emitted through the no-argument displayWrappedLines so paragraph
                // breaks in the file are kept.
                if (strLine.length() == 0) {
                    displayWrappedLines();
                } else {
                    displayWrappedLines(strLine);
                }
            }
        } catch (IOException ioe) {
        } finally {
            // The reader is closed in finally; a read error ends the display early without any
            // message.
            try {
                brAgreement.close();
            } catch (IOException ioe) {
            }
        }
    }

    private NetworkConfiguration determineNetworkPath() throws InvalidValueException {
        String strExternalRepeater;

        NetworkConfiguration nwNetworkConfig = new NetworkConfiguration();

        // "NONE" declines the repeater; any other value must parse as a URI or an
        // InvalidValueException naming the value is thrown.
        if (qualifierSet("-repeater")) {
            strExternalRepeater = qualifierValue("-repeater");

            try {
                if (strExternalRepeater.equals("NONE")) {
                    nwNetworkConfig.declineRepeater();
                } else {
                    nwNetworkConfig.setRepeaterURI(new URI(strExternalRepeater));
                }
            } catch (ParseException pExcept) {
                throw new InvalidValueException(ConfigResponseMsgID.INVALID_REPEATER_ADDRESS, new String[] { strExternalRepeater });
            }
        }

        // Use the configuration as is if it is disconnected or already connects
        try {
            // The configuration is returned unchanged if it is disconnected or a test connection
            // succeeds; the "proxyreqd" test forces the proxy prompt regardless.
            if (!s_testMap.isUnderTest(SUBTEST_PROXY_REQD)
                    && (nwNetworkConfig.isDisconnectedNetConfig() || (nwNetworkConfig.testConnection() != null))) {
                return nwNetworkConfig;
            }
        } catch (SSLPeerUnverifiedException spuException) {
            // An unverified SSL peer is reported, while unknown-host and other I/O failures fall
            // through silently; in every one of these cases the user is then asked for a proxy.
            Stderr.println(s_msgBundle.getMessage(ConfigResponseMsgID.UNRECOVERABLE_NETWORK_ERR, false));
            Stderr.println(spuException.getMessage());
        } catch (UnknownHostException uhException) {
            ;
        } catch (IOException ioe) {
            ;
        }

        // If we get here, the connection failed and we need to prompt
        // for alternates
        promptForProxy(nwNetworkConfig);

        return nwNetworkConfig;
    }

    private void promptForProxy(NetworkConfiguration nwNetworkConfig) {
        String strProxySpec;
        boolean bValidProxy = false;
        char[] dcProxyPwd;
        byte[] bProxyPwd;

        // Repeats until a specification is accepted and either a proxy test connection succeeds or
        // the configuration is disconnected; bad specifications, unknown hosts and connection
        // errors all re-prompt.
        while (!bValidProxy) {
            try {
                displayWrappedLines();
                displayWrappedLines(s_msgBundle.getMessage(ConfigResponseMsgID.OCM_NO_NETWORK_CONNECTION, false));

                strProxySpec = promptForInput(s_msgBundle.getMessage(ConfigResponseMsgID.OCM_PROXY_PROMPT, false));

                if (!validProxySpec(nwNetworkConfig, strProxySpec)) {
                    continue;
                }

                if (nwNetworkConfig.requiresProxyPwd()) {
                    // The password is asked for only when the accepted specification calls for
                    // one.
                    dcProxyPwd = SecurePrompter.readResponse(s_msgBundle.getMessage(ConfigResponseMsgID.OCM_PROXY_PWD_PROMPT, false));

                    // Convert to byte array
                    bProxyPwd = new byte[dcProxyPwd.length];

                    // Each char is cast to a byte, keeping only its low 8 bits; for example U+0041
                    // 'A' becomes 0x41, while U+0100 becomes 0x00.
                    for (int i = 0; i < bProxyPwd.length; i++) {
                        bProxyPwd[i] = (byte) dcProxyPwd[i];
                    }

                    nwNetworkConfig.setProxyCreds(bProxyPwd);
                }

                try {
                    if (nwNetworkConfig.testProxyConnection() != null) {
                        if (s_logger.isDebugEnabled()) {
                            s_logger.debug("Proxy specification passed");
                        }

                        bValidProxy = true;
                        Stdout.println(s_msgBundle.getMessage(ConfigResponseMsgID.OCM_PROXY_CONFIG_CONFIRMED, false));
                    } else if (nwNetworkConfig.isDisconnectedNetConfig()) {
                        if (s_logger.isDebugEnabled()) {
                            s_logger.debug("Proxy specification passed");
                        }

                        bValidProxy = true;
                    }
                } catch (ConnectionException cntException) {
                    // A failed proxy test prints its message, and the loop asks for a new
                    // specification.
                    Stderr.println(cntException.getMessage());
                }
            } catch (UnknownHostException uhException) {
                Stderr.println(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_PROXY_DETECTED_UNKNOWN_HOST, false));
            } catch (IOException ioe) {
                Stderr.println(s_msgBundle.getMessage(ConfigResponseMsgID.ERR_READING_INPUT, false));
                // Failing to read input is the only way to leave the loop without a valid proxy.
                break;
            }
        }

        displayWrappedLines();

        if (!bValidProxy) {
            if (s_logger.isDebugEnabled()) {
                s_logger.debug("No valid proxy specified - and completed the proxy loop");
            }
            // After a read failure the configuration is explicitly set to use no proxy.
            nwNetworkConfig.setNoProxy();
        }
    }

    /**
     * Returns true only when setProxySpecification accepts the text; each rejection prints its own
     * message: a bad port, a malformed specification, or the unknown-host text.
     */
    protected boolean validProxySpec(NetworkConfiguration nwNetConfig, String strProxySpec) {
        boolean bValidProxy = false;

        try {
            nwNetConfig.setProxySpecification(strProxySpec);
            bValidProxy = true;
        } catch (InvalidValueException ivee) {
            Stderr.println(s_msgBundle.getMessage(ConfigResponseMsgID.INVALID_PROXY_PORT, false));
        } catch (java.text.ParseException pe) {
            Stderr.println(s_msgBundle.getMessage(ConfigResponseMsgID.INVALID_PROXY_SPECIFICATION, false));
        } catch (UnknownHostException uhe) {
            Stderr.println(uhe.getMessage());
        }

        return bValidProxy;
    }

    /**
     * Always null here, so callers of this class get no principal from it.
     */
    protected OCMRegistrationPrincipal getRegistrationPrincipal(EndPoint epEndPoint, NetworkConfiguration nwNetConfig)
            throws ConfigCommandException {
        return null;
    }

    protected OCMRegistrationPrincipal promptForPrincipal() throws ConfigCommandException {
        // We aren't prompting in our implementation, so the response is
        // null. Derived classes will prompt and create principals as needed.
        return null;
    }

    // Dummy method to match signature in derived classes
    protected String authenticateUser(OCMRegistrationPrincipal orpPrincipal, EndPoint epEndPoint,
                                      NetworkConfiguration nwNetConfig) {
        return "";
    }

    // Translates the checked exception of Class.forName into an unchecked one.
    static Class classForName(String strClassName) {
        try {
            return Class.forName(strClassName);
        } catch (ClassNotFoundException cnfExcept) {
            // Need to wrap this to avoid having to declare in the static block
            throw new NoClassDefFoundError(cnfExcept.getMessage());
        }
    }
}
