package supportserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in for the support server (see SupportServer): the configuration repeater at
 * /ocmrepeater/. It recovers the session key with the private key that X-ORCL-KEYNAME names,
 * opens the envelope, carries out the inner request of X-ORCL-APPURL and returns the answer
 * sealed with the same session key.
 */
class Repeater
{
    private static final String TEST_CMD = "EMCCR_TEST_CMD";

    /* repeater codes (OCMR_CODE) */
    private static final int UNKNOWN_KEY = 1;
    private static final int BAD_SESSION = 2;
    private static final int BAD_ENVELOPE = 3;

    private SupportServer m_server;

    /**
     * The server's keys, the repeater's among them under its name; null when none were made.
     */
    private KeyStore m_keys;

    Repeater(SupportServer server, KeyStore keys)
    {
        m_server = server;
        m_keys = keys;
    }

    /**
     * POST /ocmrepeater/: the inner request comes in the envelope.
     */
    Reply post(Request req)
            throws IOException, GeneralSecurityException
    {
        byte[] sessionKey = sessionKey(req);
        if (sessionKey == null)
        {
            return service(0, UNKNOWN_KEY, "Unknown repeater key " + req.get("X-ORCL-KEYNAME"), null, null);
        }
        byte[] envelope;
        try
        {
            envelope = crypt(Cipher.DECRYPT_MODE, sessionKey,
                    HexFormat.of().parseHex(new String(req.getBody(), StandardCharsets.ISO_8859_1).trim()));
        }
        catch (GeneralSecurityException | IllegalArgumentException ex)
        {
            return service(0, BAD_SESSION, "The request cannot be decrypted: " + ex.getMessage(), null, null);
        }
        String appUrl = req.get("X-ORCL-APPURL");
        if (TEST_CMD.equals(appUrl))
        {
            return service(200, 0, "The repeater is available and reaches the support server", new byte[0], sessionKey);
        }
        Request inner;
        try
        {
            inner = openEnvelope(appUrl, envelope);
        }
        catch (Exception ex)
        {
            return service(0, BAD_ENVELOPE, "Malformed envelope: " + ex.getMessage(), null, null);
        }
        Reply reply = m_server.dispatch(inner);
        Reply outer = service(reply.getStatus(), 0, "Forwarded to " + appUrl, reply.getBody(), sessionKey);
        // The client reads the upload's headers from the outer answer.
        for (Iterator it = reply.getHeaders().entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            outer.setHeader((String) entry.getKey(), (String) entry.getValue());
        }
        return outer;
    }

    /**
     * GET /ocmrepeater/ (a kit download): the answer of the inner GET goes back as it is.
     */
    Reply get(Request req)
            throws IOException, GeneralSecurityException
    {
        if (sessionKey(req) == null)
        {
            return Reply.text(403, "Unknown repeater key " + req.get("X-ORCL-KEYNAME"));
        }
        return m_server.dispatch(new Request("GET", req.get("X-ORCL-APPURL"), new HashMap(), new byte[0]));
    }

    /**
     * @return the session key of X-ORCL-OCMSID, or null when X-ORCL-KEYNAME names no key of ours
     */
    private byte[] sessionKey(Request req)
            throws GeneralSecurityException
    {
        String keyName = req.get("X-ORCL-KEYNAME");
        Key key = (m_keys == null || keyName == null) ? null
                : m_keys.getKey(keyName, SupportServer.STORE_PASSWORD.toCharArray());
        if (key == null)
        {
            return null;
        }
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        try
        {
            return rsa.doFinal(HexFormat.of().parseHex(req.get("X-ORCL-OCMSID")));
        }
        catch (GeneralSecurityException | RuntimeException ex)
        {
            return null;
        }
    }

    /**
     * The session key is the IV (16 bytes) followed by the AES key.
     */
    private static byte[] crypt(int mode, byte[] ivAndKey, byte[] data)
            throws GeneralSecurityException
    {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(ivAndKey, 16, ivAndKey.length - 16, "AES"),
                new IvParameterSpec(ivAndKey, 0, 16));
        return aes.doFinal(data);
    }

    /**
     * The body is cut out between the first BODY and the last /BODY tag before the rest is parsed,
     * since it is raw; the parameters of QUERY become the values of the inner request.
     */
    private static Request openEnvelope(String appUrl, byte[] envelope)
            throws Exception
    {
        String text = new String(envelope, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("<BODY>") + "<BODY>".length();
        int end = text.lastIndexOf("</BODY>");
        if (start < "<BODY>".length() || end < start)
        {
            throw new IOException("no BODY");
        }
        byte[] head = (text.substring(0, start) + text.substring(end)).getBytes(StandardCharsets.ISO_8859_1);
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(head)).getDocumentElement();
        Map params = new HashMap();
        NodeList list = root.getElementsByTagName("PARAMETER");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element param = (Element) list.item(i);
            NodeList values = param.getElementsByTagName("VALUE");
            params.put(param.getAttribute("name"), values.getLength() == 0 ? "" : values.item(0).getTextContent());
        }
        return new Request("POST", appUrl, params, Arrays.copyOfRange(envelope, start, end));
    }

    /**
     * The repeater's answer; the inner body is sealed with the session key, in hex.
     */
    private static Reply service(int ccrCode, int ocmrCode, String message, byte[] body, byte[] sessionKey)
            throws GeneralSecurityException
    {
        String hex = body == null ? ""
                : HexFormat.of().withUpperCase().formatHex(crypt(Cipher.ENCRYPT_MODE, sessionKey, body));
        return Reply.xml("<Service_Response><Service_Response_Code CCR_CODE=\"" + ccrCode + "\" OCMR_CODE=\""
                + ocmrCode + "\"/><Service_Response_Message>" + Reply.escape(message)
                + "</Service_Response_Message><Service_Response_Body>" + hex
                + "</Service_Response_Body></Service_Response>\n");
    }
}
