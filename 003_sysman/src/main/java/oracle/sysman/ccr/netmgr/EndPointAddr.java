package oracle.sysman.ccr.netmgr;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Contains the information needed to connect to an
 * end point URI or the OCM Service
 */
public class EndPointAddr
{

    /**
     * Holds the string as given, or the URI's string form when only a URI was passed.
     */
    private String m_endPoint = null;
       
    /** Identifies this handler as the repeater if true */
    private boolean m_isRepeater = false;
        
    // The URI instance representing the endpoint
    private URI m_uri = null;

     // Init Logger
    private static Logger s_logger
     = Logger.getInstance(EndPointAddr.class);


    

    /**
     * Initialize this instance
     * @param endPointParam The endpoint param
     * @param isRepeaterParam The repeater flag
     * @param endPointURIParam The endpoint URI, or null to parse it from endPointParam
     * @throws HTTPClient.ParseException 
     */
    private void initialize(
        String endPointParam,
        boolean isRepeaterParam,
        URI endPointURIParam)
    throws HTTPClient.ParseException
    {
       m_endPoint = endPointParam;
       m_isRepeater = isRepeaterParam;

       // If no URI param was passed in then parse the endpoint string
       if (endPointURIParam == null)
       {
            // With no URI, the string is parsed here; a malformed one throws ParseException out of
            // the constructor.
            m_uri = new URI(endPointParam);
       }
       else
       {
           // When both are given, both are kept as given; nothing checks that the string and the
           // URI name the same end point.
           m_uri = endPointURIParam;
       }

       // If no endpoint string is defined, then set it from the URI
       if (m_endPoint == null && m_uri != null) 
       {
           // This only fills a missing string; a given string is never replaced.
           m_endPoint = m_uri.toString();
       }
    }
    
    /**
     * Constructor
     * @param endPointParam The endpoint param
     * @param isRepeaterParam The repeater flag
     * @throws HTTPClient.ParseException 
     */
    public EndPointAddr(String endPointParam, boolean isRepeaterParam)
    throws HTTPClient.ParseException
    {
        // Init base members
       initialize(endPointParam, isRepeaterParam, null);
    }
    
    /**
     * Constructor - does not take the repeater flag, assumes direct connect
     * to the OCM Service
     * @param endPointParam The endpoint param
     * @throws HTTPClient.ParseException 
     */
    public EndPointAddr(String endPointParam)
    throws HTTPClient.ParseException
    {
        // Init base members
        initialize(endPointParam, false, null);
    }

    /**
     * Constructor - does not take the repeater flag, assumes direct connect
     * to the OCM Service. The EndpointString
     * will be the URI as a string
     * @param endPointURIParam The endpoint param
     * @throws HTTPClient.ParseException 
     */
    public EndPointAddr(URI endPointURIParam)
    throws HTTPClient.ParseException
    {
        // Init base members
        initialize(null, false, endPointURIParam);
    }

    /**
     * Constructor
     * @param endPointParam The endpoint param
     * @param isRepeaterParam The repeater flag
     * @param endPointURIParam The uri represented by the endpoint
     * @throws HTTPClient.ParseException 
     */
    public EndPointAddr(
        String endPointParam,
        boolean isRepeaterParam,
        URI endPointURIParam)
    throws HTTPClient.ParseException
    {
        // Init base members
        initialize(endPointParam, isRepeaterParam, endPointURIParam);
    }
    
    /* ----------------------------------------------------------------- */
    /**
     * Returns the EndPointAddr string representation of the object.
     * @return string
     */
    public String getEndPointString()
    {
        return m_endPoint;
    }
    
    /* ----------------------------------------------------------------- */
    /**
     * Returns true if this represents an OCM repeater.
     */
    public boolean getIsRepeater()
    {
        // False for every constructor that takes no repeater flag.
        return m_isRepeater;
    }

    /**
     * Returns the URI instance used to construct the end point
     * @return URI
     */
    public URI getURI() {return m_uri;}
}
