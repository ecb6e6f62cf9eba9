/*
 * Runs the getupdates command by asking the software manager for components that are waiting to be
 * downloaded. Those components are downloaded when auto-update is enabled or the command was
 * explicitly requested. Otherwise, a pending mandatory component raises an error and optional ones
 * only log a warning. A disconnected collector returns 0 at once unless the command was explicitly
 * requested. Network, update-request and component-state failures are wrapped into command
 * exceptions.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.ComponentStateException;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
* Processor for clltctl getupdates command
*/
public class UpdateCmd extends CollectorCmd
{
	/**
	 * logger
	 */
	 static Logger s_log = Logger.getInstance(UpdateCmd.class);

    /**
     * Messages come from the bundle named after CollectorCmd, not after this class.
     */
    static MessageBundle s_msgBundle = MessageBundle.getInstance(CollectorCmd.class.getName());
	 
	/**
	 * Command name
	 */
	public static final String COMMAND = "getupdates";
	
	public UpdateCmd() 
	{
		super();
	}

   /**
    * cmdRequested marks an explicit request, which lets the command run on a disconnected
    * collector and forces a download even when auto-update is off.
    */
   public UpdateCmd (boolean cmdRequested)
   {
   	super(cmdRequested);
   }

	public int processRequest()
		throws CommandException
	{
	   int exitCode = 0;
	   
	   // A disconnected collector's default run does not ask the server for updates.
	   if (Collector.isDisconnected() && !cmdExplicitlyRequested())
	      return exitCode;

	   try
	   {	   
	      SoftwareMgr softwareMgr = SoftwareMgr.getInstance();
	      
         Component[] componentList = softwareMgr.getComponentDownloadList();
	      
	      //check if there are any components to download
	      if (componentList.length > 0)
	      {
            //check if auto updates enabled in config or this is an explicit request
		      if (SoftwareMgr.autoUpdateEnabled() || cmdExplicitlyRequested())
		      {  
		   	   if (softwareMgr.downloadUpdates(componentList))
			      { 
			         // Exit code 5 is set only when downloadUpdates returns true; an empty list, a
			         // false return or the warning path all leave 0.
			         exitCode = 5;
			      }
		      }
		      else	     
		      {   
		   	   //automatic updates are not enabled. Display message to user
		   	   String componentNames = SoftwareMgr.formatComponentList(componentList);
		   
		   	   //if a mandatory update exists, we will error
		   	   if (softwareMgr.containsMandatoryComponent(componentList))
		   	   {
	               if (s_log.isEnabledFor(Logger.ERROR))
	   	         {
	   	            s_log.error(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD, new String[]{componentNames});
	   	         }
	   		   
	   		   	// The text is built apart from the log call so the exception carries it even when
	   		   	// ERROR logging is off.
	   		   	String errMsg = s_msgBundle.getMessage(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD, false, new String[]{componentNames});
	   		   
	   	         throw new UpdateCommandException(errMsg);		   		   
		   	   }
		   	   else if (s_log.isEnabledFor(Logger.WARN))
	         {
	               s_log.warn(CollectorCmdMsgID.DISABLED_PENDING_DOWNLOAD, new String[]{componentNames});
	         }
		      }
	      }
	      
	      return exitCode;
	   }
	   catch (NetworkException ex)
	   {
	   	throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_COMM_FAILURE, false), ex);
	   }
	   catch (SoftwareUpdateException ex)
	   {
	   	throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_REQUEST_ERR, false), ex);
	   }
      catch (ComponentStateException ex)
      {	   	
         // Component-state failures become a plain CommandException rather than an
         // UpdateCommandException.
         throw new CommandException("Internal error encountered during component update", ex);
      }
      catch (UpdateCommandException ex)
      {
         // An UpdateCommandException raised inside the try block, such as the mandatory-pending
         // one, is re-wrapped here under a generic message, with the specific one kept as its
         // cause.
         throw new UpdateCommandException("Unable to get product updates.", ex);
      }
	}
   
   public String toString()
   {
      return COMMAND;
   }	
}
