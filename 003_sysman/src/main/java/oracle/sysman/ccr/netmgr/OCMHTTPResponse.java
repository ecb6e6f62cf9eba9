package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPResponse;
import HTTPClient.ModuleException;
import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

/**
 * The response to an OCMHTTPConnection request. This class passes the HTTP response through as
 * it is; a response from the repeater is an OCMRepeaterHTTPResponse, which unwraps and decrypts
 * the repeater's reply.
 */
public class OCMHTTPResponse
{
    /** A response to a Post */
    static final int POST_RESPONSE = 1;
    /** A response to a Get */
    static final int GET_RESPONSE = 2;

    /** The HTTP response received */
    protected HTTPResponse m_response = null;

    /**
     * Builds the response object for a request.
     *
     * @param response the HTTP response received
     * @param kind POST_RESPONSE (1) or GET_RESPONSE (2)
     * @param sessionKey the repeater session key the request was encrypted with, or null for a
     * direct request
     * @return an OCMRepeaterHTTPResponse for a Post with a session key, else an OCMHTTPResponse
     */
    static OCMHTTPResponse createResponse(HTTPResponse response, int kind, byte[] sessionKey)
            throws IOException, ModuleException, GeneralSecurityException
    {
        if (kind == POST_RESPONSE && sessionKey != null)
            return new OCMRepeaterHTTPResponse(response, sessionKey);
        return new OCMHTTPResponse(response);
    }

    protected OCMHTTPResponse(HTTPResponse response)
    {
        m_response = response;
    }

    protected int getStatusCode()
            throws IOException, ModuleException
    {
        return m_response.getStatusCode();
    }

    protected String getReasonLine()
            throws IOException, ModuleException
    {
        return m_response.getReasonLine();
    }

    protected String getText()
            throws IOException, ModuleException, ParseException
    {
        return m_response.getText();
    }

    protected InputStream getInputStream()
            throws IOException, ModuleException
    {
        return m_response.getInputStream();
    }

    protected byte[] getData()
            throws IOException, ModuleException
    {
        return m_response.getData();
    }

    protected String getHeader(String name)
            throws IOException, ModuleException
    {
        return m_response.getHeader(name);
    }

    protected URI getEffectiveURI()
            throws IOException, ModuleException
    {
        return m_response.getEffectiveURI();
    }
}
