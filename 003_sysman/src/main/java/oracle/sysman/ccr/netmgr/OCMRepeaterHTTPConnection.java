/*
 * Sends every request through a repeater servlet at a fixed relative URI, and carries the real
 * target URI in request headers. Each call first builds those headers in createRepeaterParams: the
 * target URI, a public key alias, and the symmetric session key encrypted with the repeater's
 * public key in hex form. The Post variants seal their body and headers into an envelope with the
 * same session key. They pass that key to OCMHTTPResponse.createResponse so the reply can be
 * decrypted, while Get sends no envelope and passes no key. Both keys are created lazily, once per
 * connection object, under double-checked locking on this, and are then reused by every request.
 */
package oracle.sysman.ccr.netmgr;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.PublicKey;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

/**
 * This class is used to process an HTTP post request to the OCM Repeater
 */
public class OCMRepeaterHTTPConnection extends OCMHTTPConnection
{

    /**
     * Session key shared by every request on this connection. It is volatile so the unsynchronized
     * first null check in getSymmetricKey sees a fully assigned reference.
     */
    private volatile byte[] m_symKey = null;
    /**
     * Repeater public key, loaded lazily by getAsymmetricKey and used only to encrypt the session
     * key for the X-ORCL-OCMSID header.
     */
    private PublicKey m_asymmKey = null;

    private static Logger s_logger = Logger.getInstance(OCMHTTPConnection.class);


    /**
     * The relative URI of the repeater servlet
     *
     */
    private static String REPEATER_URI = "/ocmrepeater/";

    /**
     * Constructor.
     *
     * @param in_conn the connect to use
     */
    public OCMRepeaterHTTPConnection(HTTPConnection in_conn)
    {
        super(in_conn);
    }

    /**
     * See OCMHTTPConnection.Post(String, CollectionInputStream, long, NVPair[])
     * The implementation is proxy-specific
     */
    public OCMHTTPResponse Post(String in_uriAbs, CollectionInputStream in_msg, long in_collectionSize, NVPair[] in_headers)
            throws ModuleException, IOException, GeneralSecurityException, NetworkException 
	    {
        // Headers are built before anything is sent, so a key or encryption failure surfaces as
        // NetworkException before the request is opened.
        NVPair[] l_repeaterParam = createRepeaterParams(in_uriAbs);

        // The request is started with this still-empty stream, and the envelope is written into it
        // afterwards. l_resp is only handed to createResponse after the stream has been closed in
        // the finally block.
        HttpOutputStream l_out = new HttpOutputStream();

        HTTPResponse l_resp;
        byte[] l_symmKey;
        boolean l_written = false;
        try
        {
            l_resp = m_connection.Post(REPEATER_URI,
                    l_out, l_repeaterParam);
            // Returns the same key already encrypted into the X-ORCL-OCMSID header above, so the
            // repeater can recover the key this envelope is sealed with.
            l_symmKey = getSymmetricKey();
            MessageEnvelopeHandler.writeEnvelope(in_msg, l_out, in_headers, l_symmKey);
            // Set only once writeEnvelope has finished; the finally block uses it to choose which
            // exception propagates.
            l_written = true;
        }
        finally
        {
            // Flush and close run even when writing the envelope fails, and closing ends the
            // request body. A flush failure is dropped, and a close failure is rethrown only when
            // the envelope was written, so an earlier exception is the one that propagates.
            try
            {
                l_out.flush();
            }
            catch (IOException ex)
            {
            }
            finally
            {
                try
                {
                    l_out.close();
                }
                catch (IOException ex1)
                {
                    if (l_written)
                        throw ex1;
                }
            }
        }
        // The session key travels with the response so the reply body can be decrypted with the
        // key this request sent.
        return OCMHTTPResponse.createResponse(l_resp, 1, l_symmKey);
    }


    /**
     * See OCMHTTPConnection.Post(String, byte[], NVPair[])
     * The implementation is proxy-specific
     */
    public OCMHTTPResponse Post(String in_uriAbs, byte[] in_msg, NVPair[] in_headers)
            throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        NVPair[] l_repeaterParam = createRepeaterParams(in_uriAbs);
        // Same cached key as in l_repeaterParam, so the in-memory envelope and the header agree.
        byte[] l_symmKey = getSymmetricKey();
        return OCMHTTPResponse.createResponse(m_connection.Post(REPEATER_URI, 
            MessageEnvelopeHandler.createEnvelope(in_msg, in_headers, l_symmKey), 
            l_repeaterParam), 1, l_symmKey);
    }

    /**
     * See OCMHTTPConnection.Post(String, NVPair[])
     * The implementation is proxy-specific
     */
    public OCMHTTPResponse Post(String in_uriAbs, NVPair[] in_headers)
            throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        NVPair[] l_repeaterParam = createRepeaterParams(in_uriAbs);
        byte[] l_symmKey = getSymmetricKey();
        // Envelope carries only the headers, with no message body.
        return OCMHTTPResponse.createResponse(m_connection.Post(REPEATER_URI, 
            MessageEnvelopeHandler.createEnvelope(in_headers, l_symmKey), 
            l_repeaterParam), 1, l_symmKey);
    }

    /**
     * See OCMHTTPConnection.Get(String)
     * The implementation is proxy-specific
     */
    public OCMHTTPResponse Get(String in_uriAbs)
            throws ModuleException, IOException, GeneralSecurityException, NetworkException
    {
        NVPair[] l_repeaterParam = createRepeaterParams(in_uriAbs);
        // No form data and no session key are passed, so the response is created without a key to
        // decrypt with.
        return OCMHTTPResponse.createResponse(m_connection.Get(REPEATER_URI, (NVPair[]) null, l_repeaterParam), 2, null);
    }

    /**
     * Loads the certificate's public key from EncryptionKeysManager on first use. If getPublicKey
     * throws, the field stays null, so the next call tries again.
     */
    private PublicKey getAsymmetricKey()
            throws GeneralSecurityException
    {
        if (null == m_asymmKey)
        {
            synchronized(this)
            {
               if (null == m_asymmKey)
               {
                   EncryptionKeysManager l_keyStore = EncryptionKeysManager.getInstanse(null);
                    m_asymmKey = l_keyStore.getPublicKey(EncryptionKeysManager.OCM_REPEATER_PUBLIC_KEY_CERT_NAME);
               }
            }
        }
        return m_asymmKey;
    }

    /**
     * Generates the key once through OCMTunnelCommon; later calls return the same array. A failed
     * generation leaves the field null, so the next call tries again.
     */
    private byte[] getSymmetricKey()
            throws GeneralSecurityException
    {
        if (null == m_symKey)
        {
            synchronized(this)
            {
               if (null == m_symKey)
               {
                   m_symKey = OCMTunnelCommon.generateSymmetricKey();
                   if (s_logger.isDebugEnabled())
                       s_logger.debug("Symmetric key generated, length: " + m_symKey.length);
               }
            }
        }
        return m_symKey;
    }

    /**
     * Create the repeater request headers: the target URI (X-ORCL-APPURL), the public key
     * alias (X-ORCL-KEYNAME) and the session key encrypted with the repeater public key,
     * in hex form (X-ORCL-OCMSID).
     */
    private NVPair[] createRepeaterParams(String in_uri)
            throws NetworkException
    {
        String l_encryptedKey = null;
        String l_keyname = null;
        String l_ssid;
        PublicKey l_pk;
        byte[] l_symmKey;

        try
        {
            // Each step below is wrapped in NetworkException, so callers see one exception type
            // whichever step fails.
            l_keyname = EncryptionKeysManager.getInstanse(null).getPublicKeyAliasName();
        }
        catch (KeyStoreException ex)
        {
            throw new NetworkException("Failed to get PublicKey Alias" + ex.getMessage());
        }

        try
        {
            l_symmKey = getSymmetricKey();
        }
        catch (GeneralSecurityException ex1)
        {
            throw new NetworkException("Failed to get Symmetric Key " + ex1.getMessage());
        }

        try
        {
            l_pk = getAsymmetricKey();
        }
        catch (GeneralSecurityException ex1)
        {
            throw new NetworkException("Failed to get ASymmetric Key" + ex1.getMessage());
        }

        byte[] l_ek;
        try
        {
            // Only the holder of the matching private key can recover the session key from this
            // value.
            l_ek = OCMTunnelCommon.encryptAsymmetric(l_symmKey, l_pk);
        }
        catch (GeneralSecurityException ex2)
        {
            throw new NetworkException("Failed to get Encrypt symmetric Key" + ex2.getMessage());
        }

        if (s_logger.isDebugEnabled() && (null != l_ek))
            s_logger.debug("encrypted sessionid length= " + l_ek.length);

        // A null result from the crypto handler is treated as a failure rather than sent as an
        // empty header.
        if (null == l_ek)
            throw new NetworkException("encryptAssymetric failed to return valid result");

        // Each byte becomes two hex characters, so a 128-byte ciphertext gives a 256-character
        // header value.
        l_encryptedKey = Utils.toHex(l_ek);
        l_ssid = l_encryptedKey;

        NVPair l_proxyUri = new NVPair("X-ORCL-APPURL", in_uri);
        NVPair l_sslKey = new NVPair("X-ORCL-KEYNAME", l_keyname);
        NVPair l_repeaterHeader = new NVPair("X-ORCL-OCMSID", l_ssid);

        // One array holding the three header pairs, passed as the header argument of each repeater
        // Post or Get.
        NVPair[] l_headers = new NVPair[]{l_proxyUri, l_sslKey, l_repeaterHeader};

        return l_headers;
    }
}
