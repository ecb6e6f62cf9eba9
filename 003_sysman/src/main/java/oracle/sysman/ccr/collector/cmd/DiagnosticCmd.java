package oracle.sysman.ccr.collector.cmd;

import java.util.HashMap;
import java.util.Iterator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Base class for diagnostic commands.
 */
public abstract class DiagnosticCmd extends CollectorCmd
{
    private static Logger s_logger = Logger.getInstance(DiagnosticCmd.class);

    private static MessageBundle s_msgBundle
            = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");    // message bundle object

    protected String m_SRNumber = null;
    protected String m_pkgName = null;

    /**
     * Method which must be run at the start of a diagnostic command's processRequest(). This method will validate
     * all specified command qualifier names and will throw an
     * <code>InvalidQualifierException</code> if any problems are detected in processing qualifiers.
     *
     * @throws InvalidQualifierException when any problems are detected in the use of command qualifiers
     */
    protected void preProcessRequest() throws InvalidQualifierException
    {
        // Qualifier names are checked before any qualifier value is parsed, so an unknown name
        // fails the command even when the diagnostic value is well formed.
        validateQualifiers();
    }

    /**
     * This method examines the diagnostic qualifier value and extracts the SR number and package (file)
     * name, if any, using a regular expression parser. An exception is thrown if neither is given, or if
     * the SR number is missing.
     *
     * @throws InvalidQualifierException when the diagnostic qualifer is missing a required parameter
     */
    protected void initializeParams() throws InvalidQualifierException
    {
        // Reads the SR number and package name from the diagnostic qualifier into m_SRNumber and
        // m_pkgName.
        CommandQualifier cq = Collector.getQualifier("diagnostic");

        // With no diagnostic qualifier, both fields stay null and no error is raised; callers must
        // handle that case themselves.
        if (cq == null)
        {
            return;
        }

        String value = cq.getQualifierValue();

        // A diagnostic qualifier with a null value is also accepted silently, leaving both fields
        // null.
        if (value != null)
        {
            HashMap params = extractParams(value);

            // Keys are upper-cased by extractParams, so "sr=" and "SR=" both match. Names are not
            // trimmed, so in "SR=1, FILE=x" the second key is " FILE" and m_pkgName stays null.
            m_SRNumber = (String) params.get("SR");
            m_pkgName = (String) params.get("FILE");
            if (s_logger.isDebugEnabled())
                s_logger.debug("Extracted SR: " + m_SRNumber + ", FILE: " + m_pkgName);

            // Only a null value counts as missing. "SR=" gives an empty string, which passes both
            // checks.
            if ((m_SRNumber == null) && (m_pkgName == null))
            {
                String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false);
                throw new InvalidQualifierException(message);
            }

            // A file given without an SR number gets its own message, separate from the case where
            // neither is given.
            if (m_SRNumber == null)
            {
                String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR, false);
                throw new InvalidQualifierException(message);
            }
        }
    }

    /**
     * @param SR the SR number to be validated
     * @return true if the SR number is the correct format
     */
    protected boolean isValidSRFormat(String SR)
    {
        RE re = null;
        boolean valid = true;

        try
        {
            // Accepts digits, a dot, then one to three digits. For example, "12345.678" passes,
            // while "12345.6789", "12345" and ".678" fail. The pattern is compiled on every call.
            re = new RE("^([0-9]+\\.[0-9]{1,3})$");
            if (re.match(SR))
            {
                // The captured group must cover the whole input, so any extra character outside
                // the digits-dot-digits form is rejected.
                if (SR.length() != re.getParen(1).length())
                {
                    valid = false;
                }
            }
            else
            {
                valid = false;
            }
        }
        catch (RESyntaxException re1)
        {
            if (s_logger.isDebugEnabled())
                s_logger.debug(DiagnosticCmd.prefixMsg(re1.getMessage(), m_SRNumber, m_pkgName));
            valid = false;
        }
        return valid;
    }

    /**
     * Extract parameter names and values from a qualifier value.
     *
     * @param text qualifier value holding the parameters
     * @return a <code>HashMap</code> contains parameter names and values
     */
    private HashMap extractParams(String text)
    {
        HashMap paramList = new HashMap();

        int paramEnd;
        int pos = 0;
        RE paramRegex = null;

        try
        {
            // An optional leading "(" is skipped, the name runs up to the first "=", and the value
            // runs up to the next "," or ")". For example, "(SR=1.2,FILE=a.zip)" gives SR to "1.2"
            // and FILE to "a.zip".
            paramRegex = new RE("\\(?([^=]*)=([^,)]*)");
        }
        catch (RESyntaxException re1)
        {
            if (s_logger.isDebugEnabled())
                s_logger.debug(DiagnosticCmd.prefixMsg(re1.getMessage(), m_SRNumber, m_pkgName));
        }

        while (paramRegex.match(text, pos))
        {
            String name = paramRegex.getParen(1).toUpperCase();
            String value = paramRegex.getParen(2);
            // A repeated name overwrites the earlier value, so the last occurrence wins.
            paramList.put(name, value);
            paramEnd = paramRegex.getParenEnd(2);    // end of this parameter
            // The + 1 steps over the "," or ")" that ended the value. Text with no "=" left ends
            // the loop.
            pos = paramEnd + 1;
        }

        return paramList;
    }

    /**
     * Validate that the qualifier names used are valid qualifier names. The *values* of the qualifiers
     * are not checked here.
     */
    private void validateQualifiers() throws InvalidQualifierException
    {
        if (s_logger.isDebugEnabled())
            s_logger.debug("Validating qualifiers...");
        Iterator iter = Collector.getQualifierMap().keySet().iterator();

        // Loop through all command-line qualifiers. All qualifier names must be valid names
        while (iter.hasNext()) // for each qualifier name
        {
            String qualName = (String) iter.next();
            if (s_logger.isDebugEnabled())
                s_logger.debug("Validating qualifier: " + qualName);
            // Allowed names are compared case-insensitively, and the first disallowed name aborts
            // validation with that name in the message.
            if (!("completed".equalsIgnoreCase(qualName)
                    || "diagnostic".equalsIgnoreCase(qualName)
                    || "restart".equalsIgnoreCase(qualName)
                    || "force".equalsIgnoreCase(qualName)
                    || "silent".equalsIgnoreCase(qualName)
                    || "nointeractive".equalsIgnoreCase(qualName)))
            {
                String message = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_QUAL, false,
                        new Object[]{ qualName });
                throw new InvalidQualifierException(message);
            }
        }
    }

    /**
     * Prefix a message with common detail values, SR number and package
     * name. Common method called from uploader code to format messages
     * appropriately.
     *
     * @param msg     message to prepend strings to
     * @param SRNum   SR number for context
     * @param pkgName package name for context
     */
    public static String prefixMsg(String msg, String SRNum, String pkgName)
    {
        // The SR number and package name are passed as message arguments even when null, so the
        // prefix can be built before either is known.
        String prefix = s_msgBundle.getMessage(UploaderMsgID.COMMON_MSG_PREFIX, false,
                new Object[]{ SRNum, pkgName });

        return prefix + msg;
    }

    /**
     * return the exit code for uploader operation, based on the exception that was
     * thrown or bubbled up to the top-level uploader.
     *
     * @param e exception to look at to obtain specific final exit code
     * @return int  exit code of uploader op
     */
    public static int getDiagExitCode(Exception e)
    {
        // Any exception not listed below, including null, gets this default. InternalException is
        // mapped to the same value explicitly.
        int returnVal = 56;

        if (s_logger.isDebugEnabled())
            s_logger.debug("Retrieving diagnostic exit code for exception: " + e);

        // The first matching instanceof wins. A type placed below one of its supertypes can never
        // get its own code, so keep more specific types above more general ones.
        if (e instanceof InvalidQualifierException)
        {
            returnVal = 55;
        }
        else if (e instanceof InvalidSRException)
        {
            // InvalidSRException and CSIMismatchException share 60, and MessageFormatException and
            // InvalidRequestException share 69. Callers cannot tell these pairs apart by exit
            // code.
            returnVal = 60;
        }
        else if (e instanceof SRFormatException)
        {
            returnVal = 51;
        }
        else if (e instanceof InvalidEndPointException)
        {
            returnVal = 68;
        }
        else if (e instanceof InternalException)
        {
            returnVal = 56;
        }
        else if (e instanceof SessionTimeoutLimitException)
        {
            returnVal = 63;
        }
        else if (e instanceof ServerAccessException)
        {
            returnVal = 61;
        }
        else if (e instanceof NetworkException)
        {
            returnVal = 62;
        }
        else if (e instanceof MessageFormatException)
        {
            returnVal = 69;
        }
        else if (e instanceof InvalidRequestException)
        {
            returnVal = 69;
        }
        else if (e instanceof NotSupportedException)
        {
            returnVal = 72;
        }
        else if (e instanceof KeyMismatchException)
        {
            returnVal = 22;
        }
        else if (e instanceof InvalidResponseException)
        {
            returnVal = 67;
        }
        else if (e instanceof ServerException)
        {
            returnVal = 70;
        }
        else if (e instanceof NoSuchReqException)
        {
            returnVal = 52;
        }
        else if (e instanceof AlreadyUploadedException)
        {
            returnVal = 54;
        }
        else if (e instanceof UploadReqExistsException)
        {
            returnVal = 65;
        }
        else if (e instanceof DuplicateUploadException)
        {
            returnVal = 64;
        }
        else if (e instanceof PackageAccessException)
        {
            returnVal = 59;
        }
        else if (e instanceof PackageNotFoundException)
        {
            returnVal = 58;
        }
        else if (e instanceof PackageModifiedException)
        {
            returnVal = 66;
        }
        else if (e instanceof InvalidPackageException)
        {
            returnVal = 76;
        }
        else if (e instanceof InvalidStateException)
        {
            returnVal = 53;
        }
        else if (e instanceof StateCreationException)
        {
            returnVal = 71;
        }
        else if (e instanceof StateAccessException)
        {
            returnVal = 57;
        }
        else if (e instanceof InvalidCredentialsException)
        {
            returnVal = 73;
        }
        else if (e instanceof CredentialsNotFoundException)
        {
            returnVal = 74;
        }
        else if (e instanceof SRClosedException)
        {
            returnVal = 75;
        }
        else if (e instanceof CSIMismatchException)
        {
            returnVal = 60;
        }
        if (s_logger.isDebugEnabled())
            s_logger.debug("Diagnostic exit code for exception is: " + returnVal);
        return returnVal;
    }

    /**
     * Return the full path to the CRD file.
     *
     * @param SRNumber SR number whose CRD file's full path is to be returned
     * @return full path to the CRD file
     */
    public static String getCRDFilePath(String SRNumber)
    {
        String crdFilePath = null;

        // A null SR number yields null rather than a path.
        if (SRNumber == null)
        {
            return crdFilePath;
        }

        // The parts are joined in order: config home, diagnostic state path, an SR directory, then
        // "<SR>.crd". For SR "1.2" the last two parts are "1.2" and "1.2.crd".
        crdFilePath = FileSpec.catfile(new String[]{
                Collector.getCCRConfigHome(),
                UplinkPath.STATE_DIAGNOSTIC_PATH,
                SRNumber,
                SRNumber + ".crd"
        });

        return crdFilePath;
    }

}
