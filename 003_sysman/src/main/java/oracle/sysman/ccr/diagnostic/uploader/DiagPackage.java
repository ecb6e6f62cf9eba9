package oracle.sysman.ccr.diagnostic.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.util.Utils;

/**
 * Represents a diagnostic package object. This class can be used to read a package file
 * conforming to the DiagPackage format.
 * After the upload of the package has been completed, the close() method must be called to
 * close the stream used for reading the package.
 * <p>
 * To increase the efficiency of reading a particular portion of the package, the underlying
 * file is maintained as a stream pointer to the beginning of the the file, and is moved
 * forward when reads are requested. If a previous section of the file has to be re-read for
 * some reason like re-sending of data block, then the stream will have to be closed and 
 * re-opened again after reading the previous section.
 * </p> 
 */
public class DiagPackage {

    private static Logger s_logger = Logger.getInstance(DiagPackage.class);
    private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

    /** Name of the diagnostic package. This is the fully qualified filename */
    private String m_name = null;
    /** Size of the diagnostic packate, in bytes */
    private long m_size = -1;
    /** The digest of the package */
    private String m_digest = null;
    /** A stream to point to the package */
    private FileInputStream m_pkgStream = null;

    /**
     * Creates a new DiagPackage object for the specified package file, which
     * should conform to the DiagPackage format.
     *
     * @param pkgName Name of the package file
     *
     * @exception InvalidPackageException If the package file exists but is empty
     * @exception PackageNotFoundException If the package file does not exist
     * @exception PackageAccessException If a read error occurs while accessing
     *                                   the package file
     * @exception InternalException If there is an internal error trying to 
     *                              compute digest
     */
    public DiagPackage(String pkgName)
            throws InvalidPackageException,
            PackageNotFoundException,
            PackageAccessException,
            InternalException {

        try {
            File pkgFile = new File(pkgName);

            // The name is set before anything can throw, so every error message below carries the
            // absolute path.
            m_name = pkgFile.getAbsolutePath();
            // File.length is 0 both for an empty file and for a missing one, and the exists check
            // tells them apart. A missing file goes on to fail with FileNotFoundException, at the
            // latest when the stream is opened.
            m_size = pkgFile.length();

            // An existing but empty file is not a valid package
            if (pkgFile.exists() && (m_size == 0)) {
                String msg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_SIZE_IS_ZERO, false);
                throw new InvalidPackageException(prefixMsg(msg, m_name));
            }

            // The digest covers the whole file and is taken before the read stream is opened.
            // m_digest and m_size do not follow later changes to the file.
            m_digest = Utils.getDigest(pkgFile);

            if (s_logger.isEnabledFor(Logger.DEBUG)) {
                String msg = "Size: " + m_size + " bytes, Digest: " + m_digest;
                s_logger.debug(prefixMsg(msg, m_name));
            }

            // The stream starts at byte 0 and only moves forward. All readChunk calls share it,
            // and close must be called to release it.
            m_pkgStream = new FileInputStream(pkgFile);
        } catch (FileNotFoundException fnfe) {
            String msg = s_msgBundle.getMessage(
                    UploaderMsgID.PACKAGE_FILE_NOT_FOUND,
                    false);
            throw new PackageNotFoundException(
                    prefixMsg(msg, m_name),
                    fnfe);
        } catch (IOException ioe) {
            String msg = s_msgBundle.getMessage(
                    UploaderMsgID.PACKAGE_FILE_ACCESS_ERR,
                    false);
            throw new PackageAccessException(
                    prefixMsg(msg, m_name),
                    ioe);
        } catch (NoSuchAlgorithmException nse) {
            String msg = s_msgBundle.getMessage(
                    UploaderMsgID.INTERNAL_ERROR,
                    false,
                    new Object[]{nse.getMessage()});

            // Only the text of the NoSuchAlgorithmException goes into the message; it is not
            // attached as the cause.
            throw new InternalException(prefixMsg(msg, m_name));
        }
    } //...public DiagPackage(String pkgName) {

    /**
     * Reads data from the package file starting at the beginning of the file
     * 
     * @param buf Buffer to read data into
     * @return Size of the data read, in bytes
     * 
     * @exception PackageAccessException If an IO error occurs reading the package file
     * @exception PackageModifiedException If the size of the package file has changed
     */
    public int readChunk(byte[] buf)
            throws PackageAccessException, PackageModifiedException {
        // Offset 0 means no skip. Reading continues at the stream's current position, which is the
        // start of the file only before the first read.
        return readChunk(0, buf, 0, buf.length);
    }

    /**
     * Reads data from the package file starting at the specified offset
     * 
     * @param offset Offset in the package file to read data from
     * @param buf Buffer to read data into
     * @return Size of the data read, in bytes
     * 
     * @exception PackageAccessException If an IO error occurs reading the package file
     * @exception PackageModifiedException If the size of the package file has changed
     */
    public int readChunk(long offset, byte[] buf)
            throws PackageAccessException, PackageModifiedException {
        return readChunk(offset, buf, 0, buf.length);
    }

    /**
     * Reads data from the package file starting at the beginning of the file
     * 
     * @param buf Buffer to read data into
     * @param off Start offset in buffer at which data is written
     * @param len Maximum number of bytes to be read
     * @return Size of the data read, in bytes
     * 
     * @exception PackageAccessException If an IO error occurs reading the package file
     * @exception PackageModifiedException If the size of the package file has changed
     */
    public int readChunk(byte[] buf, int off, int len)
            throws PackageAccessException, PackageModifiedException {
        return readChunk(0, buf, off, len);
    }

    /**
     * Reads data from the package starting at the specified offset
     * 
     * @param offset Offset in the package file
     * @param buf Buffer to read data into
     * @param off Start offset in buffer at which data is written
     * @param len Maximum number of bytes to be read
     * @return Size of the data read, in bytes
     * 
     * @exception PackageAccessException If an IO error occurs reading the package file
     * @exception PackageModifiedException If the size of the package file has changed
     */
    public int readChunk(long offset, byte[] buf, int off, int len)
            throws PackageAccessException, PackageModifiedException {

        // Skip to required offset in the package if needed
        if (offset != 0) {
            long skipped = 0;

            // The offset counts from the current stream position, not from the start of the file,
            // because skip reads forward from where the previous read stopped. Example: after a
            // first 1000-byte read, readChunk(500, buf) returns data from byte 1500 on.
            try {
                // Any shortfall, whether from end of file or a short read, is reported as
                // PackageModifiedException. The IOException caught below is not attached as the
                // cause.
                if (skip(offset) == -1) {
                    String msg = s_msgBundle.getMessage(
                            UploaderMsgID.PACKAGE_MODIFIED_ERR,
                            false);
                    throw new PackageModifiedException(
                            prefixMsg(msg, m_name));
                }
            } catch (IOException ioe) {
                String msg = s_msgBundle.getMessage(
                        UploaderMsgID.PACKAGE_FILE_ACCESS_ERR,
                        false);
                throw new PackageAccessException(prefixMsg(msg, m_name));
            }
        }

        // Read data from the package by advancing the file pointer if required.
        // It is expected that the caller will not read previous sections of
        // the file
        try {
            // Returns -1 at end of file and may return fewer than len bytes. A len of 0 returns 0.
            return m_pkgStream.read(buf, off, len);
        } catch (IOException ioe) {
            String msg = s_msgBundle.getMessage(
                    UploaderMsgID.PACKAGE_FILE_ACCESS_ERR,
                    false);
            throw new PackageAccessException(prefixMsg(msg, m_name));
        }
    }

    /**
     * Moves the file-pointer forward by the specified offset in this stream
     *
     * @param offset Number of bytes to skip
     *
     * @return Number of bytes actually skipped
     *
     * @exception IOException If an IO error occurs moving the file-pointer
     */
    private long skip(long offset)
            throws IOException {
        if (s_logger.isDebugEnabled()) {
            s_logger.debug(prefixMsg(
                    "Skipping " + offset + " bytes.", m_name));
        }

        // Skipping is done by reading into a 1024-byte buffer and discarding it. Example: offset
        // 2500 reads two full buffers, then 2500 % 1024 = 452 bytes.
        int buffsize = 1024;
        byte[] tempBuff = new byte[buffsize];

        // Determine number of 1K buffers and leftover byte count to read
        long numbuffs = offset / buffsize;
        int leftover = 0;

        // For an exact multiple of 1024, the last read asks for 0 bytes and returns 0, so it never
        // reports end of file.
        long totalBytesRead = 0;
        long bytesRead = 0;

        // Read until we reach the end of the file or have skipped required bytes
        for (long i = 0; i < numbuffs; i++) {
            // A read may return fewer than 1024 bytes without being at end of file. The shortfall
            // is not made up, and the total then ends below offset, which returns -1.
            if ((bytesRead = m_pkgStream.read(tempBuff)) == -1) {
                // End of file reached
                return -1;
            }

            // Increment byte count
            totalBytesRead += bytesRead;
        }

        // Skip leftover bytes
        if ((bytesRead =
                m_pkgStream.read(tempBuff, 0, (int) (offset % buffsize)))
                == -1) {
            // End of file reached
            return -1;
        }

        // Increment total byte count
        totalBytesRead += bytesRead;

        // Return total bytes read only if we read the requested number of bytes
        return ((totalBytesRead == offset) ? totalBytesRead : -1);
    }

    /**
     * Retrieve the size of the diagnostic package file
     *
     * @return The size of the package file, in bytes
     */
    public long getSize() {
        // The size measured when this object was built, not the current file length.
        return m_size;
    }

    /**
     * Retrieve the name of the diagnostic package file. This is the absolute
     * path of the package file
     *
     * @return Absolute name of the package file
     */
    public String getName() {
        return m_name;
    }

    /**
     * Retrieve the digest for the diagnostic package
     *
     * @return Digest of the package
     */
    public String getDigest() {
        return m_digest;
    }

    /**
     * Must be called after the upload of the package is completed
     */
    public void close() {
        // Errors on close are ignored. The stream field is not cleared, so a second call closes
        // the same stream again.
        try {
            if (m_pkgStream != null) {
                m_pkgStream.close();
            }
        } catch (IOException ioex) {
            // Nothing to do
        }
    }

    /**
     * Prefixes the specified error message that with the package name
     * 
     * @param msg Error message 
     * @return Prefixed error message
     */
    public static String prefixMsg(String msg, String pkgFile) {
        // Example: prefixMsg("File not found", "/tmp/pkg.zip") gives "[FILE: /tmp/pkg.zip] - File
        // not found".
        StringBuffer sb = new StringBuffer().append("[FILE: ").append(pkgFile).
                append("] - ");
        return (sb.append(msg).toString());
    }

    /**
     * Returns a description of the package
     * 
     * @return Package description
     */
    public String toString() {
        StringBuffer sb = new StringBuffer().append("Name: ").append(m_name).
                append(", ").
                append("Size: ").append(m_size).append(", ").
                append("Digest: ").append(m_digest);

        return new String(sb);
    }
}
