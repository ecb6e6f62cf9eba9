package oracle.sysman.ccr.diagnostic.uploader;

import java.util.Base64;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Representation of request message for data upload. This class constructs the
 * XML message transmitted to the server.<br>
 * A template for the request message is defined in comments at the end of
 * this file.
 *
 */
public class UploadRequest extends Request {

    private static Logger s_logger = Logger.getInstance(UploadRequest.class);
    private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

    /** XML representation of the request contained in a character buffer */
    private StringBuffer m_xmlRequestBuffer = null;

    /** 
     * Object used to encode the data to be transmitted to the server.
     */
    private static Base64.Encoder encoder = Base64.getMimeEncoder();

    /**
     * Sent as the VERSION attribute of every request.
     */
    private static final String VERSION = "1.0.0.0.0";


    /**
     * Creates an upload request object representing a data chunk to be sent
     * to the server. Initializes the request to an initial buffer size, which
     * can be dynamically increased in case a data chunk greater than the 
     * initial buffer size needs to be transmitted.
     *
     */
    public UploadRequest() {
        // The initial capacity is 524288 characters. The StringBuffer grows past it on demand, and
        // every prepare call reuses the same buffer.
        m_xmlRequestBuffer = new StringBuffer(524288);
    }

    /**
     * Constructs the XML message for file upload request by encoding the
     * specified data, and adding framing markup according to the template 
     * specified at the end of this file.
     *
     * @param   data            Source data to be encoded and transmitted
     * @param   bufsize         Size of the data buffer in bytes
     * @param   fileOffset      Offset in package of the first byte of data
     *                          being sent
     * @param   sessionTimeout  Amount of time to allow the server to keep the
     *                          upload session alive in case of transmission
     *                          errors that may require a resend of data blocks
     *                          or retrying the entire transfer
     */
    public void prepareUploadRequest(byte[] data, int bufsize,
            long fileOffset,
            int sessionTimeout) {
        // Clears the previous request, so toString shows only the latest one.
        m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());

        m_xmlRequestBuffer.append(
                "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><UploadRequest VERSION=\"").
                append(this.VERSION).
                append("\" SESSIONTIMEOUT=\"").append(sessionTimeout).
                append("\">");

        // Encode data to form the chunk to be transmitted
        String encodedData = encodeData(data, bufsize);

        // Frame the encoded data as a chunk element
        m_xmlRequestBuffer.append("<Chunk SIZE=\"").append(bufsize).
                append("\" OFFSET=\"").
                append(fileOffset).append("\">");
        // SIZE is the raw byte count before encoding. The Base64 text is about 4/3 as long; for
        // example, 1000 bytes become 1336 characters, plus any line breaks the encoder adds.
        // Base64 characters need no XML escaping inside Chunk.
        m_xmlRequestBuffer.append(encodedData);
        m_xmlRequestBuffer.append("</Chunk></UploadRequest>");
    }

    /**
     * Takes the byte array specified as the input and returns a string
     * representing the Base64 encoded data.
     *
     * @param   source  Source data to be encoded
     * @param   size    Size of the source data buffer to be encoded
     */
    private String encodeData(byte[] source, int size) {
        // Only the first size bytes are encoded, so a partly filled read buffer can be passed as
        // it is. Example: a 4096-byte buffer holding 1000 bytes is copied to a 1000-byte array. A
        // size larger than source.length makes arraycopy throw IndexOutOfBoundsException.
        if (source.length != size) {
            byte[] buffer = new byte[size];
            System.arraycopy(source, 0, buffer, 0, size);

            return encoder.encodeToString(buffer);
        } else {
            return encoder.encodeToString(source);
        }
    }

    /**
     * Returns the XML message for the request. Primarily used for debugging.
     *
     * @return  XML message for the request
     */
    public String toString() {
        return m_xmlRequestBuffer.toString();
    }
}

/*

A template for the upload request message is as follows.

<?xml version="1.0" encoding="utf-8" standalone="yes"?> 
<UploadRequest VERSION="1.0.0.0.0" SESSIONTIMEOUT="2">
    <Chunk SIZE="525480" OFFSET="131072">
       CTChffSWJSD456uijhiHHJJkjjDSSSAlKDAPDKKKKHHHHGGGGGHHHGcchHHsaaGddfjhHHHFFFDDFFGGKKasdIji
    </Chunk>
</UploadRequest>

*/
