package oracle.sysman.ccr.collector.cmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Processor for clltctl upload command
 */
public class UploadCmd extends CollectorCmd
{
   
   private static Logger 		s_log = Logger.getInstance(UploadCmd.class);
   
   /**
    * message bundle
    */
   private static MessageBundle s_bundle = MessageBundle.getInstance(CollectorCmd.class.getName());
   
   private static final String UPLOAD_URI = "/em/upload";
   
   /**
    * Command name
    */
   public static final String COMMAND = "upload";
   
   /**
    * Constructor for constructing for internally requested command.
    */
   public UploadCmd()
   {
      super();
   }
   
   public UploadCmd(boolean explicitlyRequested)
   {
   	super(explicitlyRequested);
   }
   
   /**
    * Process the upload command.
    * Uploads the xml files in the uplink upload directory, and those in
    * its external subdirectories, to the content receiver.
    */
   public int processRequest()
   	throws CommandException
   {
		// A disconnected collector's default run leaves the upload to the configuration jar.
		if (Collector.isDisconnected() && !cmdExplicitlyRequested())
			return 0;
		try
      {
         // Authentication runs before any file is listed or any connection is opened, so a failure
         // uploads nothing.
         preProcessRequest();
      }
      catch (AuthenticationFailure ex)
      {
         throw new UploadCommandException("Unable to upload the collected configuration information.", ex);
      }
      
      // if there is an xml document in the uplink upload dir
      String[] fileNames = null;
		
		fileNames = getXMLFileNames();
		
		// The endpoint is opened only if there is a top-level xml file or an "external" directory,
		// even if that directory turns out to be empty.
		if (fileNames.length > 0 || hasGCDir())
		{
			//only connect if something to upload
			OCMEndPoint ep = connect(getEndpointAddr());
			SecurityMgr secMgr = SecurityMgr.getInstance();
			String authKey =  secMgr.getAuthenticationKeyString();
			String cusOrgId = secMgr.getCustomerOrgId();
			String remoteHost = Hostname.getHostname();
			String oracleHome = Collector.getOracleHome();
			String configHome = Collector.getConfigHome();
			
			for (int i = 0; i < fileNames.length; i++)
			{      
				if (s_log.isEnabledFor(Logger.INFO))
				{
					s_log.info(CollectorCmdMsgID.UPLOADING_FILE,
								  new String[]{fileNames[i]});
				}
				
				File cfPath = null;
		   
				if ((cfPath = getCollectionFilePath(fileNames[i])) != null)
            {
               // The order matters. uploadXMLFile deletes the xml only after sendContent succeeds
               // and throws otherwise, so the matching state file moves to the previous-state
               // directory only for uploaded documents.
               uploadXMLFile(ep, cfPath, authKey, cusOrgId, remoteHost, oracleHome, configHome);
               replaceFullCollection(fileNames[i]);
            }
			}
			
			//upload gc files if gc dir exists
			if (hasGCDir())
			{
				// Checks the "external" subdirectories named "0" through "10". A missing
				// subdirectory yields an empty list.
				for (int i = 0; i < 11; i++)
				{
					String subDir = "" + i;
					fileNames = getGCXMLFileNames(subDir);
					
					for (int j = 0; j < fileNames.length; j++)
					{
						if (s_log.isEnabledFor(Logger.INFO))
						{
							s_log.info(CollectorCmdMsgID.UPLOADING_FILE,
										  new String[]{fileNames[j] + " (gc)"});
						}
						
						File cfPath = null;
		   
						if ((cfPath = getGCCollectionFilePath(fileNames[j], subDir)) != null)
						{
							// Files from "external" are uploaded and deleted, but no state file is
							// moved for them.
							uploadXMLFile(ep, cfPath, authKey, cusOrgId, remoteHost, oracleHome, configHome);
						}
					}
				}
			}
		}
		
		// Reached only when every upload succeeded, because any failure above throws first.
		TargetManager.getInstance().clearTemporaryCollectionState();
      
      return 0;
   }
	
   /**
    * Constructs and returns a File object for the XML document
    * in the uplink upload directory.
    *
    * @param xmlDocFileName	name of xml document file
    * 	
    * @return A File object for the XML document in the uplink upload directory.
    */
	private File getCollectionFilePath(String xmlDocFileName)
	{
		return new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
		  															 UplinkPath.STATE_UPLOAD_PATH,
		  															 xmlDocFileName}));
	}
	
	private File getGCCollectionFilePath(String xmlDocFileName, String subdir)
	{
		return new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
		  															 UplinkPath.STATE_UPLOAD_PATH,
		  															 "external", subdir, xmlDocFileName}));
	}
   
   private void replaceFullCollection(String xmlDocFileName)
   {
      // The filter guarantees the name ends in ".xml", so the index is never -1. For example,
      // "host.xml" gives "host", and the state file is "host.ser".
      String baseName = xmlDocFileName.substring(0, xmlDocFileName.lastIndexOf(".xml"));
      File prevPath   = new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
		  															     UplinkPath.STATE_PREVIOUS_PATH,
		  															     baseName + ".ser"}));
      File uploadPath = new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),
      															      UplinkPath.STATE_UPLOAD_PATH,
		  															     baseName + ".ser"}));
		         
      if (uploadPath.exists())
      {
         //delete replaced previous elements	
         if (prevPath.exists())
         {	
            // A failed delete is retried once after System.gc(). The retry's result is not
            // checked, and the copy below opens prevPath for writing regardless.
            if (!(prevPath.delete()))
            {	
               System.gc();
               prevPath.delete();						
            }
         }				
         
         //move upload state file to previous state dir
			moveState(uploadPath, prevPath);
      }	
   }
   
   /**
    * Copies the file and then deletes the source. The source is deleted only after the whole copy
    * loop finishes, so an I/O error leaves it in place.
    */
   private void moveState(File srcFile, File destFile)
   {		
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		
		try
		{
			FileInputStream fis = new
		 	FileInputStream(srcFile); //get filestream
		   is = new BufferedInputStream(fis); //create buffered stream wrapper
		
		 	FileOutputStream dos = new FileOutputStream(destFile);
		 	os = new BufferedOutputStream(dos); //create buffered stream wrapper
		
		 	int count = 0;
			byte[] buf = new byte[8192]; //block size
			       
			// read returns -1 at end of stream, which ends the loop.
			while ((count = is.read(buf)) > 0) //read from source file
			{
			  os.write(buf, 0, count); //write to destination
			}
		 	
		   //destination file written, close the input stream
		 	is.close();
		 	is = null;
		 	os.close();
		 	os = null;
		
			//retry the delete, then fall back to deleting on exit
			if (!(srcFile.delete()))
			{
				System.gc();
				if (!(srcFile.delete()))
				{
					// If the file still cannot be deleted, it is removed when the JVM exits.
					srcFile.deleteOnExit();
				}
			}		
		}
		catch (FileNotFoundException fnf)
		{
			if (!Collector.silentMode())
      	{
      		System.err.println("Unable to save collection uploaded collection state");
				System.err.println(fnf.getMessage());
      	}
		}
		catch (IOException io)
		{
			
			if (s_log.isEnabledFor(Logger.DEBUG))
			{
				s_log.error(CollectorCmdMsgID.STATE_COPY_ERR, io);
			}
			
			if (!Collector.silentMode())
			{
				System.err.println("Unable to save collection upload collection state.");
				System.err.println(io.getMessage());
			}
		}
		finally
		{
			//be sure to close the streams
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (IOException e){}
			}
			
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ioe){}
			}
		}	
   }

   
   /**
    * Searches the uplink upload directory for xml files.
    * All file names ending with ".xml" are returned.
    *  
    * @return The names of the xml files found in the Oracle
    * Configuration Manager uplink upload directory, none if the directory cannot be listed.
    */
    private String[] getXMLFileNames()
    {
		String uploadDir = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH});
		
		File dir = new File(uploadDir);
		
		String[] fileNames = dir.list(new XMLFileFilter());
		
		return fileNames == null ? new String[0] : fileNames;
    }
	 
	 private String[] getGCXMLFileNames(String subdir)
	 {
		 String[] files = new String[0];
		 
		 String m = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, "external", subdir});
		 
		 File f = new File(m);
		 
		 // Returns an empty array when the subdirectory does not exist, so callers can loop
		 // without a check.
		 if (f.exists())
			 files = f.list(new XMLFileFilter());
			 
		 return files; 
	 }
	 
	 private boolean hasGCDir()
	 {
		 String m = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, "external"});
		 File f = new File(m);
		 return f.exists();
	 }
    
   private OCMEndPoint connect(EndPointAddr epa)
    	throws UploadCommandException
   {
   	OCMEndPoint ep = null;
      
      try
      {
      	ep = new OCMEndPoint(epa);
      	return ep;
      }
      catch (NetworkException ex)
      {
         throw new UploadCommandException("Unable to connect to Oracle Configuration Manager content receiver", ex);
      }
   }
	 
	 private void uploadXMLFile(OCMEndPoint ep, File file, String authKey, String cusOrgId, String remoteHost, String oracleHome, String configHome)
		throws UploadCommandException
	 {
		 try
		 {
			 ep.sendContent(file, authKey, cusOrgId, remoteHost, oracleHome, configHome);
					 
				 //delete xml doc to signal upload success
			   if (!(file.delete()))
			   {
				  System.gc();
				  if (!(file.delete()))
				  			file.deleteOnExit();
			   }			 
		 }
		 catch (NetworkException ex)
		 {
			 throw new UploadCommandException("Error encountered attempting to upload to Oracle Configuration Manager content receiver", ex);
		 }
	 }	 
   
   public String toString()
   {
      return COMMAND;
   }
	 
   class XMLFileFilter implements FilenameFilter
   {
		  public boolean accept (File dir, String name)
		  {
			  // Only the text after the last dot is compared, and case matters. "a.xml" and ".xml"
			  // match; "a.XML" and "a.xml.bak" do not.
			  int extIdx = name.lastIndexOf(".");
			  boolean isExtensionXml = false;
			  
			  if (extIdx != -1)
			  {
  	   		  String extension = name.substring(extIdx);
  	   		  isExtensionXml = extension.equals(".xml");
			  }
			  
		     return (isExtensionXml);
		  }
   }
	 
	 
	 
    
        
}
