package oracle.sysman.ccr.collector.cmd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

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
 * The base class for all diagnostic commands.  All commands that want to use the diagnostic
 * API's must extend this command.
 *
 */
public abstract class DiagnosticCmd extends CollectorCmd
{
    /** 
     * Reference to logger
     */
    private static Logger s_logger = Logger.getInstance(DiagnosticCmd.class);

    /** 
     * Reference to MessageBundle to resolve message
     */
    private static MessageBundle s_msgBundle = MessageBundle.getInstance( "oracle.sysman.ccr.diagnostic.uploader.Uploader" );

    /** 
     * Service Request Number
     */
    protected String m_SRNumber = null;

    /** 
     * File path to the diagnostic package.
     */
    protected String m_pkgName = null;

    /**
     * Qualifier validation runs before any other request handling, so an unsupported qualifier
     * fails the command before any work is done.
     */
    protected void preProcessRequest() throws InvalidQualifierException
    {
        // Validate that the qualifiers are correct.
        validateQualifiers();
        
        return;
    }

    /**
     * Initialize the diagnostic parameters from the qualifier.  This method should be called in the derived
     * classes if they need to extract the command qualifier.  This method will setup the m_ variables
     * so that the derived class does not have to access it from the qualifier.
     *
     * @throw InvalidQualifierException if there is some error in the qualifier.
     */
    protected void initializeParams() throws InvalidQualifierException
    {
        // Get the "diagnostic" qualifier from the commands list of
        // qualifiers
        CommandQualifier qual = Collector.getQualifier( "diagnostic" );

        // If there is no such qualifier then we don't need to do
        // anything.
        if ( qual == null )
            return;

        // The qualifier must be of the form ( key=value, key=value, ...)
        // The value is required.
        String qualifier = qual.getQualifierValue();

        // A "diagnostic" qualifier with no value leaves m_SRNumber and m_pkgName unchanged.
        if ( qualifier != null )
        {
            // Extract the parameters from the qualifier value
            HashMap map = extractParams( qualifier );

            // Keys are upper-cased by extractParams, so "sr=" and "SR=" both land here. FILE may
            // still be null when SR is given.
            m_SRNumber = (String) map.get( "SR" );
            m_pkgName = (String) map.get( "FILE" );

            if ( s_logger.isDebugEnabled() )
                s_logger.debug( "Extracted SR: " + m_SRNumber + ", FILE: " + m_pkgName );

            // The SR number is required
            if ( (m_SRNumber == null) && (m_pkgName == null) )
            {
                String msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false );
                throw new InvalidQualifierException( msg );
            }

            if ( m_SRNumber == null )
            {
                String msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_COMMAND_NO_SR, false );
                throw new InvalidQualifierException( msg );
            }
        }
    }

    /**
     * Check if the Service Request has the correct format of NNNNNNNNN.SSS, where NNNNNNNN is service
     * request number, SSS is SR subnumber.
     */
    protected boolean isValidSRFormat( String SRNumber )
    {
        // Get the regular expression for the SR format
        RE re = null;

        try
        {
            // The SR must be digits, a dot and one to three digits: "12345.1" and "12345.123"
            // pass, "12345" and "12345.1234" do not.
            re = new RE( "^([0-9]+\\.[0-9]{1,3})$" );

            boolean isEqual = false;
            if ( re.match( SRNumber ) )
            {
                // Make sure the whole string was matched by comparing lengths
                isEqual = ( SRNumber.length() == re.getParen(1).length() );
            }

            return isEqual;
        }
        catch( RESyntaxException rese )
        {
            if ( s_logger.isDebugEnabled() )
                s_logger.debug( prefixMsg( rese.getMessage(), m_SRNumber, m_pkgName ) );
        }

        return false;
    }

    /**
     * Extract the parameters from the given command line.
     */
    private HashMap extractParams( String commandLine )
    {
        // Keys are upper-cased and values keep their case. A repeated key keeps its last value,
        // and spaces around keys or values are not trimmed, so "SR =1" stores the key "SR ".
        HashMap map = new HashMap();

        // Get the Key/Value pairs.  Parens are optional
        final String PARAM_REGEX  = "\\(?([^=]*)=([^,)]*)";  // PARAM1=VALUE1
        RE re = null;

        try
        {
            re = new RE( PARAM_REGEX );
        }
        catch( RESyntaxException rese )
        {
            if ( s_logger.isDebugEnabled() )
                s_logger.debug( prefixMsg( rese.getMessage(), m_SRNumber, m_pkgName ) );
        }

        int index = 0;

        while ( re.match(commandLine, index) )     // look for 0 or more KEY/VALUE
        {
            // Paren "1" is the key and paren "2" is the value
            map.put( re.getParen(1).toUpperCase(), re.getParen(2) );
            // The +1 steps over the comma or ")" that ended the value, so the next key does not
            // start with it.
            index  = re.getParenEnd(2) + 1; // advance the end value index
        }

        return map;
    }

    /**
     * Validate that the correct qualifiers were used.  If there was some problem then an exception will be
     * thrown.  Note that it is valid to have no qualifiers in the command since some commands don't take
     * any qualifiers.
     *
     * @throw InvalidQualifierException if there are qualifiers we don't understand
     */
    private void validateQualifiers() throws InvalidQualifierException
    {
        if ( s_logger.isDebugEnabled() )
            s_logger.debug( "Validating qualifiers..."  );

        // If the user used some qualifier that we don't understand then throw an exception
        Set keys = Collector.getQualifierMap().keySet();
        Iterator iter = keys.iterator();

        while ( iter.hasNext() )
        {
            String key = (String) iter.next();

            if ( s_logger.isDebugEnabled() )
                s_logger.debug( "Validating qualifier: " + key  );

            // Is this a qualifier that we support
            if ( !( "completed".equalsIgnoreCase( key ) ||
                    "diagnostic".equalsIgnoreCase( key ) ||
                    "restart".equalsIgnoreCase( key )    ||
                    "force".equalsIgnoreCase( key )    ||
                    "silent".equalsIgnoreCase( key ) ||
                    "nointeractive".equalsIgnoreCase( key ) ) )
            {
                String msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_COMMAND_QUAL, false, new Object[] { key } );
                throw new InvalidQualifierException( msg );	
            }
        }
    }
    
    /**
     * Add SRNumber and PkgName at the beginning of message
     * @param   msg         Message
     * @param   SRNumber    SR Number
     * @param   pkgName     Package name
     * @return  Build message
     */
    public static String prefixMsg( String msg, String SRNumber, String pkgName )
    {
        // The SR number and package name come first so that every diagnostic message says which
        // request it belongs to.
        String str = s_msgBundle.getMessage( UploaderMsgID.COMMON_MSG_PREFIX, false, new Object[] { SRNumber, pkgName } );
        return ( str + msg );
    }

    /**
     * Get Exit code from exception
     * @param   e   Exception
     * @return  Exit code in diagnostic error range
     */
    public static int getDiagExitCode( Exception e )
    {
        // Initialized as unknown error
        int exitCode = 56;

        if ( s_logger.isDebugEnabled() )
            s_logger.debug( "Retrieving diagnostic exit code for exception: " + e );

        // Check if this is an invalid qualifier exception
        if ( e instanceof InvalidQualifierException )
            exitCode = 55;

        // Check if this is an invalid service request exception
        else if ( e instanceof InvalidSRException )
        {
            exitCode = 60;
        }
        
        // Check if this is an invalid format of service request exception
        else if ( e instanceof SRFormatException )
        {
            exitCode = 51;
        }

        // Check if this is an invalid endpoint exception
        else if ( e instanceof InvalidEndPointException )
            exitCode = 68;

        // Check if this is an internal exception - there is not an exit code to indicate
        // this, so the unknown error code will be used.
        else if ( e instanceof InternalException )
            exitCode = 56;

        // Check if this is a session timeout limit exception
        else if ( e instanceof SessionTimeoutLimitException )
            exitCode = 63;

        // Check if this is a server access exception
        else if ( e instanceof ServerAccessException )
            exitCode = 61;

        // Check if this is a network exception
        else if ( e instanceof NetworkException )
            exitCode = 62;

        // Check if the reply message could not be formatted
        else if ( e instanceof MessageFormatException )
            exitCode = 69;

        // Check if this is an invalid message of request exception
        else if ( e instanceof InvalidRequestException )
        {
            // A bad request and an unformattable reply share code 69.
            exitCode = 69;
        }
      
        // Check if upload isn't supported
        else if ( e instanceof NotSupportedException )
            exitCode = 72;

        // Check if keys are not same
        else if ( e instanceof KeyMismatchException )
            exitCode = 22;

        // Check if the response is invalid
        else if ( e instanceof InvalidResponseException )
            exitCode = 67;

        // Check if this is a server side error
        else if ( e instanceof ServerException )
            exitCode = 70;

        // Check if there is no such request
        else if ( e instanceof NoSuchReqException )
            exitCode = 52;
	
        // Check if this is -upload with an already uploaded package
        else if ( e instanceof AlreadyUploadedException )
            exitCode = 54;

        // Check if this is -upload of a package which already exists and it's waiting to be uploaded
        else if ( e instanceof UploadReqExistsException )
            exitCode = 65;

	// Check if this is -upload of a duplicate package
	else if ( e instanceof DuplicateUploadException )
	    exitCode = 64;

        // Check if there is an error in accessing a diag package
        else if ( e instanceof PackageAccessException )
            exitCode = 59;

        // Check if -upload is invalid since the package can't be found
        else if ( e instanceof PackageNotFoundException )
            exitCode = 58;

        // Check if -upload is invalid since the package has been modified
        else if ( e instanceof PackageModifiedException )
            exitCode = 66;

        // Check if package is invalid
        else if ( e instanceof InvalidPackageException )
            exitCode = 76;

        // Check if the state is invalid
        else if ( e instanceof InvalidStateException )
            exitCode = 53;

        // Check if state dir creation failed
        else if ( e instanceof StateCreationException )
            exitCode = 71;

        // Check if state dir not accessible
        else if ( e instanceof StateAccessException )
            exitCode = 57;

        // Check if this is an InvalidCredentialsException
        else if ( e instanceof InvalidCredentialsException )
            exitCode = 73;

        // Check if this is an CredentialsNotFoundException
        else if ( e instanceof CredentialsNotFoundException )
            exitCode = 74;

        // Check if this is an SRClosedException
        else if ( e instanceof SRClosedException )
            exitCode = 75;  

        // Check if this is an CSIMismatchException
        else if ( e instanceof CSIMismatchException )
            // Same code as for an invalid SR
            exitCode = 60;  

        if ( s_logger.isDebugEnabled() )
            s_logger.debug( "Diagnostic exit code for exception is: " + exitCode );

        return exitCode;
    }

    /**
     * Gets the CRD file path for the pkgName passed.
     * @param   pkgName   path of the package
     * @return  The path of the crd file
     */
    public static String getCRDFilePath( String pkgName )
    {
        // With no package there is no CRD file, so null is returned rather than a path.
        if ( pkgName == null )
            return( null );

        // For pkgName "p1" the result is <config home>/<STATE_DIAGNOSTIC_PATH>/p1/p1.crd. The
        // package name serves as both the directory and the file base name.
        return FileSpec.catfile( new String[] { Collector.getCCRConfigHome(),
                                                UplinkPath.STATE_DIAGNOSTIC_PATH,
                                                pkgName, 
                                                pkgName + ".crd"
                                              } );
    }
}
