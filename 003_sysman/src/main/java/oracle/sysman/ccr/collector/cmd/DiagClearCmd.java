/*
 * Deletes diagnostic upload state files, either for one SR and package pair or for every state
 * file found under the configuration home, optionally limited to one SR. processRequest first lets
 * the parent class prepare and read parameters. It then picks one of three cases from whether the
 * SR number and package name are set and whether the diagnostic qualifier was given. The completed
 * qualifier limits deletion to requests whose state is COMPLETED, and force lets requests with an
 * invalid state be deleted anyway. Each deletion goes through clear, which works on the shared
 * m_stateFile field and records in actionTaken that something was cleared; that flag picks the
 * closing message.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagState;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.uploader.UploadState;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;

public class DiagClearCmd extends DiagnosticCmd
 {
    
    private static Logger s_logger = Logger.getInstance(DiagClearCmd.class);
    private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");
    private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
    
    /**
     * The same name the dispatcher maps to this class; toString returns it for the dispatcher's
     * log line.
     */
    public static final String COMMAND = "clear";
    
    /**
     * Set before each call to clear, which deletes whichever file this field holds at that moment.
     */
    private File m_stateFile = null;
    /**
     * In case 1 this stays null when the state could not be loaded and force was given, and the
     * completed filter below treats that as clearable.
     */
    private UploadState m_state = null;
    
    /**
     * Set only by clear and never reset, so it tells whether at least one state file was handled
     * in this run, even if its deletion was deferred to exit.
     */
    private boolean actionTaken = false;

    public int processRequest()
        throws InvalidQualifierException,
                   SRFormatException,
                   InvalidStateException,
                   StateAccessException, NoSuchReqException
    {
        
        // These two calls must come first, because the cases below read the inherited m_SRNumber
        // and m_pkgName after them.
        preProcessRequest();
        
        initializeParams();
        
        boolean completedSpecified = Collector.qualifierSpecified("completed");
        boolean forceSpecified = Collector.qualifierSpecified("force");
        
        // Case 1 needs no diagnostic qualifier; a pair given on its own is enough.
        if ( m_SRNumber != null && m_pkgName != null ) // case 1: SR and Package specified
        {
            // The SR is validated before any file path is built from it.
            if ( !isValidSRFormat( m_SRNumber ) )
            {
                String msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_SR_FORMAT,
                                                     false );
                throw new SRFormatException( prefixMsg( msg, m_SRNumber, m_pkgName ) );
            }
            
            m_stateFile = new File( UploadState.getStateFilePath( m_SRNumber, m_pkgName ) );
            
            if ( s_logger.isDebugEnabled() )
            {
                s_logger.debug( prefixMsg( "Processing state file: " + m_stateFile.getAbsolutePath(),
                                           m_SRNumber,
                                           m_pkgName ) );
            }
            
            try // new UploadState call checks for state validations
            {
                // A missing request is rethrown with a message naming the SR and package. An
                // invalid state stops the command unless force is given. A StateAccessException is
                // not caught here and leaves the method.
                m_state = new UploadState( m_stateFile );
            }
            catch ( NoSuchReqException e )
            {
                if ( s_logger.isDebugEnabled() )
                {
                    s_logger.debug( e.getMessage() );
                }
                
                String msg = s_msgBundle.getMessage( UploaderMsgID.NO_SUCH_REQ,
                                                     false );
                throw new NoSuchReqException( prefixMsg( msg, m_SRNumber, m_pkgName ) );
            }
            catch ( InvalidStateException e )
            {
                if ( !forceSpecified )
                {
                    if ( s_logger.isDebugEnabled() )
                    {
                        s_logger.debug( e.getMessage() );
                    }
                    
                    String msg = s_cmdMsgBundle.getMessage( CollectorCmdMsgID.CLEAR_FAILED,
                                                            false );
                    throw new InvalidStateException( prefixMsg( msg, m_SRNumber, m_pkgName ) );
                }
                else
                {
                    clear();
                }
            }
            
            // Clears when no completed filter is set, when the state could not be loaded under
            // force, or when the loaded state is COMPLETED. Example: with completed given and a
            // loaded state other than COMPLETED, nothing is deleted and the final message reports
            // no completed request.
            if ( !completedSpecified || m_state == null || m_state.getState().equals( "COMPLETED" ) )
            {
                clear(); // clear when the state is valid and passes the "completed" filter
            }
            
            File pkgDir = m_stateFile.getParentFile();
            // File.delete removes a directory only when it is empty. Otherwise removal is retried
            // at JVM exit, and it succeeds then only if the directory has been emptied by that
            // time.
            if ( !pkgDir.delete() )
            {
                pkgDir.deleteOnExit();
            }
        }
        else if ( Collector.qualifierSpecified( "diagnostic" ) ) // case 2: "clear" with no SR/Package pair specified
        {
            /*
             * Case 2(a): SR specified
             * Discover any state file for this SR and clear them.
             */
            /*
             * Case 2(b): no SR specified
             * Discover any state file and clear them.
             */
            
            DiagState ds = null;
            
            if ( m_SRNumber != null )
            {
                if ( !isValidSRFormat( m_SRNumber ) )
                {
                    // m_pkgName is null here because case 1 was not taken; setting it to an empty
                    // string keeps null out of the message builder.
                    m_pkgName = "";
                    
                    String msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_SR_FORMAT,
                                                         false );
                    throw new SRFormatException( prefixMsg( msg, m_SRNumber, m_pkgName ) );
                }
                
                ds = new DiagState( Collector.getCCRConfigHome(), m_SRNumber, true ); // case 2(a)
            }
            else
            {
                ds = new DiagState( Collector.getCCRConfigHome(), true ); // case 2(b)
            }
            
            // getNextStateFile returns null when no files remain, which ends the loop. Each file
            // is handled on its own, so one failure does not stop the rest.
            while ( ( m_stateFile = ds.getNextStateFile() ) != null )
            {
                try // new UploadState call checks for state validations
                {
                    m_state = new UploadState( m_stateFile );
                    
                    if ( completedSpecified ) // if "completed" is specified in command line
                    {
                        // Under the completed filter, a file in any other state is left in place.
                        if ( !m_state.getState().equals( "COMPLETED" ) )
                        {
                            continue; // if the state is not "completed" then pick up the next request
                        }
                    }
                    
                    clear();
                }
                catch ( InvalidStateException e )
                {
                    if ( s_logger.isDebugEnabled() )
                    {
                        s_logger.debug( e.getMessage() );
                    }
                    
                    if ( forceSpecified )
                    {
                        // With force, a file whose state is invalid is still deleted.
                        clear();
                        continue;
                    }
                    
                    String errMsg = s_cmdMsgBundle.getMessage( CollectorCmdMsgID.CLEAR_FAILED,
                                                               false );
                    // The package name is the file name without its last extension, and the SR
                    // slot gets the parent directory's name. Example: a file named pkgA.state is
                    // reported as package pkgA.
                    String packageName = m_stateFile.getName().substring( 0,
                                                                          m_stateFile.getName().lastIndexOf( "." ) );
                    errMsg = prefixMsg( errMsg, m_stateFile.getParentFile().getName(), packageName );
                    
                    // Reported on standard error and in the log. The loop then goes on, so the
                    // command still returns 0.
                    System.err.println( errMsg );
                    s_logger.error( CollectorCmdMsgID.EXIT_ERROR_WRAPPER,
                                    new String[]{errMsg} );
                    
                    continue;
                }
                catch ( StateAccessException e )
                {
                    if ( s_logger.isDebugEnabled() )
                    {
                        s_logger.debug( e.getMessage() );
                    }
                    
                    clear(); // even when the state file is corrupt, clear action proceeds normally
                    continue;
                }
                catch ( NoSuchReqException e )
                {
                    if ( s_logger.isDebugEnabled() )
                    {
                        s_logger.debug( e.getMessage() );
                    }
                    
                    // A file with no matching request is left in place and not counted as an
                    // action.
                    continue;
                }
            }
        }
        else
        // case 3: "clear" without "diagnostic" is not allowed.
        {
            String msg = s_msgBundle.getMessage( UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL,
                                                 false );
            // Case 3 is reached when neither the pair nor the diagnostic qualifier was given,
            // including when only an SR is set.
            throw new InvalidQualifierException( msg );
        }
        
        // The closing message depends on the filter and on actionTaken. Without completed, nothing
        // cleared prints NO_UPLOAD_REQ; with completed, nothing cleared prints NO_COMP_UPLOAD_REQ;
        // any clear prints CMD_SUCCESS.
        if ( !completedSpecified ) // if "completed" is not specified in command line
        {
            // Note: "force" also falls in the same category "completedSpecified" == false
            if ( !actionTaken )
            {
                System.out.println();
                System.out.println( s_cmdMsgBundle.getMessage( CollectorCmdMsgID.NO_UPLOAD_REQ,
                                                               false ) );
            }
            else
            {
                System.out.println();
                System.out.println( s_cmdMsgBundle.getMessage( CollectorCmdMsgID.CMD_SUCCESS,
                                                               false ) );
            }
        }
        else
        // completed specified
        {
            if ( actionTaken )
            {
                System.out.println();
                System.out.println( s_cmdMsgBundle.getMessage( CollectorCmdMsgID.CMD_SUCCESS,
                                                               false ) );
            }
            else
            {
                System.out.println();
                System.out.println( s_cmdMsgBundle.getMessage( CollectorCmdMsgID.NO_COMP_UPLOAD_REQ,
                                                               false ) );
            }
        }
        
        // Returns 0 even when some state files in case 2 failed, so the dispatcher goes on to the
        // next command.
        return 0;
    }
    
    private void clear()
    {
        // Set before the delete attempt, so a file whose deletion is deferred still counts as
        // cleared.
        actionTaken = true;
        
        if ( s_logger.isDebugEnabled() )
        {
            s_logger.debug( "Clearing state file: " + m_stateFile.getAbsolutePath() );
        }
        
        // If immediate deletion fails, deletion is retried when the JVM exits.
        if ( !m_stateFile.delete() )
        {
            m_stateFile.deleteOnExit();
        }
    }
    
    public String toString()
    {
        return COMMAND;
    }
}
