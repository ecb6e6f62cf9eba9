package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * This is a hotchpotch class to handle multiple conversions required by the various OCM tools
 */
public class OCMProxySpec
{
    /**
     * Return codes
     */
    public static final int OCMPROXY_S_OK = 0;
    /**
     * validateAndParse stores these codes in m_retCode and also passes them in the thrown
     * exception.
     */
    public static final int OCMPROXY_E_INVALID_SPEC = 1;
    public static final int OCMPROXY_E_UNKNOWNHOST = 2;
    public static final int OCMPROXY_E_INVALIDPORT = 3;
    public static final int OCMPROXY_E_PWD_MISSING = 4;
    public static final int OCMPROXY_E_CONNECT = 5;

    /**
     * Standard HTTP port number is 80 - anything less than 0 or greater than is usually recognized as invalid
     */
    public static final int OCMPROXY_MAX_PORT_NUMBER = 65535;
    public static final int OCMPROXY_DEFAULT_PROXY_PORT = 80;

    /**
     * The NONE specification. If this is requested, it means the user wants to override http.proxyHost and bypass the
     * use of any proxies (e.g. if using an intranet
     */
    public static final String OCMPROXY_NO_PROXY = "NONE";

    /**
     * Constants describing the system properties used by the OCM back-end not the OMCProxySpec class.
     */
    public static final String OCMPROXY_PROP_HOST = "http.proxyHost";
    public static final String OCMPROXY_PROP_PORT = "http.proxyPort";
    public static final String OCMPROXY_PROP_PASSWORD = "http.proxyPassword";
    public static final String OCMPROXY_PROP_USER = "http.proxyUser";
    public static final String OCMPROXY_PROP_PWDSEED = "ccr.proxypswd.seed";

    /**
     * This regular expression describes the format of a proxy username/password
     */
    public static final String OCMPROXY_REGEXP =
            // start of the line - $ and ^ define start/end of line
            "^" +
            // end user wants this to as '<user>@'
            "((.*?)@)?" +
            // all the next complicated looking bit is to group
            // the host and port name
            "([^@:]+)(:(\\d+))?" + "$";
    /**
     * Subexpression for the username 2 == the username without the @ suffix
     */
    public static final int OCMPROXY_REGEXP_USER = 2;
    /**
     * Subexpression for the hostname
     */
    public static final int OCMPROXY_REGEXP_HOST = 3;
    /**
     * Subexpression for the port number
     */
    public static final int OCMPROXY_REGEXP_PORT = 5;
    /** The regular used (precompiled). internal */
    private static RE s_proxyRegExp = null;

    static
    {
        try{
            s_proxyRegExp = new RE(OCMPROXY_REGEXP);
        } catch (RESyntaxException e) {
            // This should never happen since we can guarantee
            // the OCMPROXY_REGEXP is syntactically correct
            // So a runtime exception "should" do the trick here.        
            throw new RuntimeException(e.getMessage());
        }
    }
    /**
     * Set to true if the 'NONE' specification is used. internal
     */
    private boolean m_bProxyNONE=false;
    /**
     * The hostname of the proxy host internal
     */
    private String m_strHost=null;
    /**
     * The port number of the proxy host internal
     */
    private int m_nPort=OCMPROXY_DEFAULT_PROXY_PORT;
    /**
     * The username specified in the proxy spec internal
     */
    private String m_strUsername=null;
    /**
     * The return code from the last validate call internal
     */
    private int m_retCode=OCMPROXY_S_OK;
    /**
     * The password specified in the proxy spec internal
     */
    private transient byte[] m_arrayChPwd=null;
    
    private static Logger s_logger = Logger.getInstance(OCMProxySpec.class);
    
    /**
     * Default Constructor
     *
     */
    public OCMProxySpec()
    {
        resetProxyInformation();       
    }

    /**
     * Reset the proxy values within this class. i.e. port number, host, password and username
     */
    public void resetProxyInformation()
    {
        // The host is reset to "" rather than null, so getProxyHost() never returns null after a
        // reset or NONE. The return code goes back to OK.
        m_strHost = "";
        m_nPort = OCMPROXY_DEFAULT_PROXY_PORT;
        m_strUsername = null;
        m_arrayChPwd = null;
        m_bProxyNONE = false;
        m_retCode = OCMPROXY_S_OK;
    }

    /**
     * Override the port number of the proxy spec. Used if someone want to enforce their own port number
     * 
     * @param nPort The port number
     * @return OCMPROXY_E_INVALIDPORT or
     *         OCMPROXY_S_OK
     */
    public int setProxyPort(int nPort)
    {
        // The accepted range is 1 to 65535. On rejection nothing changes, including the NONE flag.
        if(nPort<=0 || nPort > OCMPROXY_MAX_PORT_NUMBER)
        {
            return OCMPROXY_E_INVALIDPORT;
        }
        // If a port is being set, then we can't be using the
        // NONE proxy.
        m_bProxyNONE = false;
        m_nPort = nPort;
        return OCMPROXY_S_OK;
    }

    /**
     * Get the proxy hostname. Empty if one has not been specified
     * 
     * @return ...
     */
    public String getProxyHost()
    {
        return m_strHost;
    }

    /**
     * Get the proxy port. OCMPROXY_DEFAULT_PROXY_PORT if none specified
     * 
     * @return T he port
     */
    public int getProxyPort()
    {
        return m_nPort;
    }

    /**
     * Return the proxy user from the spec or NULL if one wasn't specified
     * 
     * @return ...
     */
    public String getProxyUser()
    {
        return m_strUsername;
    }

    /**
     * Get the proxy user password for use with authentication mechanisms
     * 
     * @return ...
     */
    public byte[] getProxyPwd()
    {
        // This returns the stored array itself, so changes by the caller show through here.
        return m_arrayChPwd;
    }

    /**
     * Request if the bProxyNONE attribute is set
     * 
     * @return ...
     */
    public boolean isProxyNone()
    {
        return m_bProxyNONE;
    }

    /**
     * Return the state of this proxy spec
     * 
     * @return Returns true if it is in a valid state
     */
    public boolean isValid()
    {
        return (m_retCode == OCMPROXY_S_OK);
    }

    /**
     * Return status code from this specification
     * 
     * @return Return code
     */
    public int getRetCode()
    {
        return m_retCode;
    }

    /**
     * Validate and parse a proxySpec. An example proxy specification may be 'proxy.example:8080'
     * 
     * @param strJNLPProxy The proxy specification which could be an actual specification (as above) or the word NONE is
     *            allowed.
     * @throws OCMProxySpecException
     */
    public void validateAndParse(String strJNLPProxy) throws OCMProxySpecException
    {
        validateAndParse(strJNLPProxy, false);
    }

    /**
     * Validate and parse a proxySpec
     * 
     * @param strJNLPProxy The proxy specification. Could be a string which is mimicked into the host, port and username/password stuff such as
     *            'host:port' or username/password. The value could also be 'NONE' meaning no proxies are required.
     * @param bMaskUserPass If the useranme/password mask is shown or not (for logging purposes). If this is true, the proxy spec is
     *            logged as *'s and the username/password is parsed out of the spec
     * @throws OCMProxySpecException
     */
    public void validateAndParse(String strJNLPProxy, boolean bMaskUserPass) throws OCMProxySpecException
    {
        boolean bDebugEnabled=s_logger.isDebugEnabled();
        // remove spaces from both sides
        strJNLPProxy = strJNLPProxy.trim();
        String strDispProxy = strJNLPProxy; // for display purposes
        // Check that the proxy specification is valid
        RE proxyRegExp = new RE(s_proxyRegExp.getProgram());
        boolean bParse = proxyRegExp.match(strJNLPProxy);
        // A failed match leaves host, port and user from the previous call in place, because the
        // reset comes after this check. An empty spec fails, since the host needs at least one
        // character. "NONE" also matches as a bare host, so the NONE test must follow. That test
        // is case-sensitive, so "none" is resolved as a hostname.
        if(bParse == false)
        {
            s_logger.debug("About to throw an exception");
            m_retCode = OCMPROXY_E_INVALID_SPEC;
            throw new OCMProxySpecException(OCMPROXY_E_INVALID_SPEC, getDisplayString(strJNLPProxy, bMaskUserPass));
        }
        // Ok we've parsed the values and they look roughly OK
        // get the username if specified. Obviously, we've may
        // not have a username!
        // reset all the values
        resetProxyInformation();
        // check for the OCMPROXY_NO_PROXY first. A simple string
        // comparison but do not have to go through the string parser
        if((strJNLPProxy.trim()).equals(OCMPROXY_NO_PROXY) == true)
        {
            if (bDebugEnabled)
            {
                s_logger.debug("Proxy is a NO_PROXY type");
            }
            resetProxyInformation();
            m_bProxyNONE = true;
        } else
        {
            if (bDebugEnabled)
            {
                s_logger.debug("Proxy specification given as: " + getDisplayString(strJNLPProxy, bMaskUserPass));
            }
            // Now check to see if the address is resolvable
            String strHost = proxyRegExp.getParen(OCMPROXY_REGEXP_HOST);
            if (bDebugEnabled)
            {
                s_logger.debug("Hostname extracted is: " + strHost);
            }
            try
            {
                // Resolving the hostname throws an exception
                // if the host is unknown
                InetAddress[] arrayHosts = null;
                // The host is resolved before the port is parsed. If lookup fails, the fields are
                // already reset, so the host reads "" and the port reads 80. An IP literal is only
                // checked for format, not looked up.
                arrayHosts = InetAddress.getAllByName(strHost);
                if (bDebugEnabled)
                {
                    if (arrayHosts == null)
                    {
                        s_logger.debug("Address translations result in: " + arrayHosts);
                    } else
                    {
                        s_logger.debug("[" + arrayHosts.length + "] Translations of " + strHost + ":");
                        for(int nIndex = 0; nIndex < arrayHosts.length; nIndex++)
                        {
                            s_logger.debug("    " + arrayHosts[nIndex]);
                        }
                    }
                }
            } catch (UnknownHostException e)
            {
                // The proxy host is unknown
                // Let the caller know the good news
                // We can't resolve and therefore can't connect which
                // put this in the proxy category
                m_retCode = OCMPROXY_E_UNKNOWNHOST;
                throw new OCMProxySpecException(OCMPROXY_E_UNKNOWNHOST, strHost);
            }
            // OK at this point - we have resolved the host specification
            String strProxyPort = proxyRegExp.getParen(OCMPROXY_REGEXP_PORT);
            if(strProxyPort == null || strProxyPort.trim().length() == 0)
            {
                // ...we have a host name no port
                if (bDebugEnabled)
                {
                    s_logger.debug("Using default port of: " + OCMPROXY_DEFAULT_PROXY_PORT);
                }
                // Setting the port also clears the NONE flag. For 80 this cannot fail.
                if(setProxyPort(OCMPROXY_DEFAULT_PROXY_PORT) != OCMPROXY_S_OK)
                {
                    // This really can't happen but if it did
                    // it would be an invalid port specification?
                    m_retCode = OCMPROXY_E_INVALIDPORT;
                    throw new OCMProxySpecException(OCMPROXY_E_INVALIDPORT, Integer.toString(OCMPROXY_DEFAULT_PROXY_PORT));
                }
            } else
            {
                // procee with the port if valid
                if (bDebugEnabled)
                {
                    s_logger.debug("Proxy port detected with value of: " + strProxyPort);
                }
                try
                {
                    // The pattern allows only digits, so parseInt fails only on overflow, e.g.
                    // "99999999999". Values such as "0" or "70000" parse but are rejected by
                    // setProxyPort. Both cases end as OCMPROXY_E_INVALIDPORT.
                    if(setProxyPort(Integer.parseInt(strProxyPort)) != OCMProxySpec.OCMPROXY_S_OK)
                    {
                        // this means the port is invalid
                        m_retCode = OCMPROXY_E_INVALIDPORT;
                        throw new OCMProxySpecException(OCMPROXY_E_INVALIDPORT, strProxyPort);
                    }
                } catch (NumberFormatException e)
                {
                    // The port specified is not a number
                    m_retCode = OCMPROXY_E_INVALIDPORT;
                    throw new OCMProxySpecException(OCMPROXY_E_INVALIDPORT, strProxyPort);
                }
            }
            // Ok now we've got the host and port set
            m_strHost = strHost;
            if (bDebugEnabled)
            {
                s_logger.debug("Proxy host set to: " + m_strHost);
            }
            // Now lets see if they have specified a username
            m_strUsername = proxyRegExp.getParen(OCMPROXY_REGEXP_USER);
            // This group is null when the spec has no '@'. For "@host" it is an empty string, not
            // null.
            if(m_strUsername != null)
            {
                // If the user has specified a username - we strip off any leading and trailing blanks
                m_strUsername = m_strUsername.trim();
                if (bDebugEnabled)
                {
                    s_logger.debug("Proxy username specified with value of: " + getDisplayString(m_strUsername, bMaskUserPass));
                }
            }

            // This array of bytes is the password and
            // may be used in various authentication mechanisms
            // Null this password
            m_arrayChPwd = null;

            // Credentials are split out only when masking is requested. Otherwise the username
            // keeps the whole "user/pwd" text and the password stays null, so requiresProxyPwd()
            // reports true.
            if(bMaskUserPass == true)
            {
                // Now parse the password and username from the spec
                parseCreds(m_strUsername);
            }
            // we know the username and password - 'should be a good boy'
            m_bProxyNONE = false;
        }
        // We have returned from this method with success
        m_retCode = OCMPROXY_S_OK;
    }

    /**
     * Return a displayable string in which every character is masked by '*'.
     * 
     * @param inputProxy the proxy
     * @param if_mask the if mask
     * @return the string
     */
    private String getDisplayString(String inputProxy, boolean if_mask)
    {
        int sz = 0;
        String outputProxy = inputProxy;

        // Each character becomes '*', so the length is kept: "u/p@h:80" gives 8 stars. Null or
        // empty input is returned unchanged.
        if(if_mask == true)
        {
            if(inputProxy != null && (sz = inputProxy.length()) > 0)
            {
                StringBuffer masked = new StringBuffer();
                for(int i = 0; i < sz; i++)
                {
                    masked.append('*');
                }
                outputProxy = masked.toString();
            }
        }
        return outputProxy;
    }

    /**
     * Parse out the username and password from the proxy specification. i.e. password 'secret' for the user 'user' on the
     * proxy server 'user/secret@proxy.example:443'
     * 
     * @param pstrUserString The username/password of the proxy to be parsed out
     * @throws OCMProxySpecException ..
     */
    private void parseCreds(String pstrUserString) throws OCMProxySpecException
    {
        /* These are the regular expressions for the setproxy creds */
        String strRegexpUserPwd = "^(.*)/(.*)$";

        // Force a reset of these values. We haven't parsed them yet
        m_arrayChPwd = null;
    	
        // A null or empty username needs no password.
        if(pstrUserString == null || pstrUserString.length() == 0)
            return;
        RE reUserAndPwd = null;

        try
        {
            reUserAndPwd = new RE(strRegexpUserPwd);
        } catch (RESyntaxException e1)
        {
            // System insanity...RE syntax problem
            throw new RuntimeException(e1.getMessage());
        }

        // The greedy first group splits at the last '/': "dom/user/pw" gives user "dom/user" and
        // password "pw". Text without '/' does not match and ends in the missing-password
        // exception.
        if(reUserAndPwd.match(pstrUserString))
        {
            // User name matched
            m_strUsername = reUserAndPwd.getParen(1);
            String pwdString = reUserAndPwd.getParen(2);
            if(pwdString != null && pwdString.length() > 0)
            {
                // The bytes use the platform default charset.
                m_arrayChPwd = pwdString.getBytes();
            }
        }

        // "user/" yields an empty password, which is treated as missing too.
        if(m_arrayChPwd == null)
        {
            // If the username has been be specified then
            // A password must be specified
            m_retCode = OCMPROXY_E_PWD_MISSING;
            throw new OCMProxySpecException(OCMPROXY_E_PWD_MISSING, "Password missing");
        }
    }

    /**
     * Find out if this proxy spec requires a password to be specified.
     * 
     * @return ..
     */
    public boolean requiresProxyPwd()
    {
        boolean bRequiresPwd = false;
        // A username of only blanks does not require a password.
        if(m_strUsername != null && m_strUsername.trim().length() > 0 && m_arrayChPwd == null)
        {
            bRequiresPwd = true;
        }
        return bRequiresPwd;
    }

    /**
     * Specfiy the proxy credentials. This used if the username and password need to supplied after a validateAndParse was called. For example the
     * user may have had the proxy username/password context of JNLP.
     * 
     * @param pProxyPwd The password.
     */
    public void setProxyCreds(byte[] pProxyPwd)
    {
        m_bProxyNONE = false;
        // The caller's array is kept as given. Passing null makes requiresProxyPwd() true again
        // when a username is set.
        m_arrayChPwd = pProxyPwd;
    }

    /**
     * Let the caller specify that no proxy is required (i.e. we will not be using any proxies to connect).
     * This effective nulls all the parameters set in this class
     */
    public void setNoProxy()
    {
        resetProxyInformation();
        m_bProxyNONE = true;
    }

}
