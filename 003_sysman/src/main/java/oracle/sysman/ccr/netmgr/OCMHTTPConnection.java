package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * oracle.sysman.ccr.netmgr.OCMHTTPConnection.
 * OCMHTTPConnection represents a WebConnection for OCM.
 * It will be used to make Post and Get requests
 */

public class OCMHTTPConnection
{
    private static Logger s_log = Logger.getInstance(OCMHTTPConnection.class);

    /**
     * The maximum number of bytes sent in a single write
     */
    protected final static int PACKAGE_SIZE = 4096;

    protected HTTPConnection m_connection = null;

    /**
     * Without a repeater, a plain connection is created. With a repeater, the subclass is loaded
     * by name at run time, and any failure to load or construct it is turned into a
     * NetworkException.
     */
    public static OCMHTTPConnection createConnection(HTTPConnection con, boolean isRepeater) throws NetworkException
    {
        OCMHTTPConnection connection = null;
        if (!isRepeater)
        {
            s_log.debug("Creating a OCMHTTPConnection object");
            connection = new OCMHTTPConnection(con);
        }
        else
        {
            s_log.debug("Creating a OCMRepeaterHTTPConnection object");
            try
            {
                Class class_ = Class.forName("oracle.sysman.ccr.netmgr.OCMRepeaterHTTPConnection");
                Constructor[] constructors = class_.getDeclaredConstructors();
                Object[] initargs = { con };
                // Class.getDeclaredConstructors returns constructors in no particular order, so
                // the repeater class needs exactly one constructor, taking one HTTPConnection.
                connection = (OCMHTTPConnection)constructors[0].newInstance(initargs);
            }
            catch (Exception e)
            {
                s_log.debug("Can't create a repeater response object", e);
                throw new NetworkException("Can't create a repeater connection object", e);
            }
        }
        return connection;
    }
    
    /***** CTORS *****/
    protected OCMHTTPConnection(HTTPConnection connection)
    {
        // The connection is stored as given and used by every request method.
        m_connection = connection;
    }
    
    /************************************************************************************/
    /* PUBLIC Methods: to issue Post and Get requests  											*/
    /************************************************************************************/
    
    /**
     * Issue an HTTP Post request where everything is sent in the
     * "payload" data. This will use the <code>CollectionInputStream</code> as
     * the payload of the Post.
     * <p>For <code>/em/upload</code>, the <code>params[]</code> array is added
     * as URLpart parameters to the URL
     *
     * @param url the URL to post to
     * @param data The data to send as the body of the post (i.e. the payload)
     * @param URLparams a set of parameters to add to the URL (<code>?a=1</code>), or null if
     * there are none
     * @return the response that was received back
     * @throws ModuleException
     * @throws IOException when there was a problem reading the InputStream
     */
    public OCMHTTPResponse Post(String url, CollectionInputStream data,
                                long dataLen, NVPair[] URLparams)
            throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {

        HTTPResponse resp;
        byte[] buf = new byte[PACKAGE_SIZE];
        int len = 0;
        boolean sent = false;

        // First attach the parameters to the URL
        if (url.equals("/em/upload"))
        {

            String paramStr = EndPoint.getURLParamString(URLparams);
	        if (paramStr.length() > 0) 
	        {
	            url = url + "?" + paramStr;
	        }
        }

        // dataLen must fit in an int, because the cast keeps only its low 32 bits.
        HttpOutputStream out = new HttpOutputStream((int) dataLen);

        // Send everything on-the-fly
        try
        {
            // The request is started before any body bytes are written. The body is then streamed
            // into out and completed when out is closed.
            resp = m_connection.Post(url, out, URLparams);

            // A read of 0 also stops the copy.
            while ((len = data.read(buf)) > 0)
                out.write(buf, 0, len);
            sent = true;
        }
        finally
        // This closes the HttpOutputStream and sends the data in one go
        {
            // Failures from flush are ignored, and those from close only when the try block failed,
            // so that an exception from the try block is what propagates. Close is still attempted
            // when flush fails.
            try
            {
                out.flush();
            }
            catch (IOException ioe)
            {
            }
            finally
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    if (sent)
                        throw e;
                }
            }
        }

        return OCMHTTPResponse.createResponse(resp, 1, null);
    }
    
	/**
	 * Issue an HTTP Post request where everything is sent in the content-length data.
	 * <p> This will use the <code>byte[]</code>
	 * as the payload  of the Post.
	 * <p>The body of the post WILL NOT be encrypted before going out (will be sent as is).
	 *
	 * @param url the URL to post to
	 * @param payload The data to send as the body of the post, as sent directly 
	 * @param URLparams a set of parameters to add to the URL (<code>?a=1</code>) for the
	 *                  /emdiag upload URLs, or null if there are none
	 * @return the response that was received back from the server
	 * @throws ModuleException
	 * @throws IOException 
	 * @throws NetworkException 
     */
    public OCMHTTPResponse Post(String url, byte[] payload, NVPair[] URLparams) 
    throws ModuleException, IOException, GeneralSecurityException, NetworkException
	{
        // First attach the parameters to the URL
        String newUrl = url;
        // Only these exact upload URLs get the parameters added to the query string. Other URLs
        // are posted unchanged.
        if ( newUrl.equals("/emdiag/upload") ||
             newUrl.equals("/emdiag/restartUpload")  ||
             newUrl.equals("/emdiag/continuation") )
        {
            String paramStr = EndPoint.getURLParamString(URLparams);
            // An empty or null parameter string leaves the URL without a "?".
            if (paramStr != null && paramStr.length() > 0) 
	        {
                newUrl = newUrl + "?" + paramStr;
	        }
        }
        
        // The payload goes out exactly as passed, with no envelope or encryption added here.
        HTTPResponse resp = m_connection.Post(newUrl, payload, URLparams);

        return OCMHTTPResponse.createResponse(resp, 1, null);
	}

	/**
	 * Issue an HTTP Post request with the given form parameters and no other payload.
	 *
	 * @param url the URL to post to
	 * @param URLparams a set of parameters to send, or null if there are none
	 * @return the response that was received back from the server
	 * @throws ModuleException
	 * @throws IOException 
	 * @throws NetworkException 
     */
    public OCMHTTPResponse Post(String url, NVPair[] URLparams) 
    throws ModuleException, IOException, GeneralSecurityException, NetworkException
	{

        HTTPResponse resp = m_connection.Post(url, URLparams);
        return OCMHTTPResponse.createResponse(resp, 1, null);
	}


    /**
     * Send an HTTP Get request
     * @param request the URL of the resource to get
     * @return the HTTP Response
     * @throws ModuleException
     * @throws IOException
     */
    public OCMHTTPResponse Get(String request) throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        // Get passes 2 to createResponse where every Post passes 1.
        return OCMHTTPResponse.createResponse(m_connection.Get(request), 2, null);
    }
}
