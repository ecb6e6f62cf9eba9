package oracle.sysman.ccr.collector.cmd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * A command requesting that the collector begin operation.
 */
public class CollectCmd 
  extends CollectorCmd
{
  static Logger s_log = Logger.getInstance(CollectCmd.class);
  static MessageBundle s_msgBundle =
    MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  /**
   * Jar Filename of Upload in case of Disconnected mode
   */
  public static final String DISCONNECTED_CONFIG_JAR="ocmconfig.jar";

  /**
   * Command this class handles.
   */
  public static final String COMMAND =  "collect";

  /**
   * Annotation argument.
   */
  public static final String ANNOTATION_QUALIFIER = "annotation";

	/**
	 * Constructor - the command is not explicitly requested.
	 */
	public CollectCmd()
	{
		// Defaults to a command that was not explicitly requested.
		super(false);
	}
  
  /**
   * Constructor passing superclass.
   * 
   * @param bTest whether the command was explicitly requested
   */
  public CollectCmd(boolean bTest)
  {
    super(bTest);
  }   

  /**
   * Begins collection operation.
   * <p>
   * This command should only be called after registration has been performed.
   *
   * @return 0 for success.
   *
   * @exception CommandException when any unrecoverable error is encountered.
   */
  public int processRequest()
                     throws CommandException
  {
    try
    {
      preProcessRequest();
    }
    catch (AuthenticationFailure af)
    {
      // A missing registration surfaces to callers as a CommandException with the
      // AuthenticationFailure as its cause.
      throw new CollectCommandException("Unable to perform a configuration collection.",
                                        af);
    }

    /** Get the target mgr to perform LTG/TLD processing for each of the targets */
    TargetManager tMgr = TargetManager.getInstance();

	/** Get the collection mgr to cleanup the file system as well as process collections */
	CollectionMgr cMgr = CollectionMgr.getInstance();

    // Output from a previous run is cleared before any new collection is written.
    cMgr.clearCollectionUpload();
    
    /**
     * clean up old review LTG and TLD files in the state directory unless
     * running in grid agent mode.
     */
    if(!UplinkPath.gridAgentMode()){
    // Review files are kept when running in grid agent mode.
    cMgr.clearCollectionReviewFiles();
    }
	
    if(Collector.isDisconnected()) {
        // In disconnected mode the old state and any earlier ocmconfig.jar go first, so a run that
        // fails before createConfigJar leaves no stale jar.
        cMgr.clearCollectionState();
        String stateDir =
          FileSpec.catfile(new String[]
                           {Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH});

	      File configFile = new File(stateDir,DISCONNECTED_CONFIG_JAR);
	
	      if(configFile.exists()) {
	    	  // The delete result is ignored; createConfigJar later opens the same path with
	    	  // FileOutputStream, which overwrites an existing file.
	    	  configFile.delete();
	      }
     }
    
    // Targets are processed before the metadata crawls and collections below.
    tMgr.processTargets();

    /** do the target metadata crawls like ECM files for appserver. */
    tMgr.processTargetMetadata();

    /** process collections defined by the CSM packages */
    cMgr.processCollections();
    cMgr.collectConfigMetricData();
    
    /** create the required jar file and delete the required files */
    if(Collector.isDisconnected()) {
        // The jar is built only after every collection has written into the upload directory; a
        // CommandException here skips clearing the temporary collection state.
        createConfigJar();
        tMgr.clearTemporaryCollectionState();
    }
    
    // Always 0 when reached; every failure leaves by exception.
    return CCR_SUCC;
  }

  /**
   * This method returns a string representation of this command.
   */
  public String toString()
  {
    return COMMAND;
  }

  /** 
   * Creates a ocmconfig.jar file from the collected files in the upload directory.
   * Problems to trap here:
   *  - Access denied by security manager
   *  - IO exception.
   * 
   * @throws CommandException for any of the above or any other error.
   */
  private static void createConfigJar() throws CommandException  
  {
    final FilenameFilter xmlFileExtnChecker,serFileExtnChecker;

    // create manifest
    Component[] aComponentList;

    String     strUploadDir =
      FileSpec.catfile(new String[] 
                       {Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH});

    serFileExtnChecker = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            // The suffix match is case-sensitive: "a.ser" matches, "a.SER" does not.
            return name.endsWith(".ser");
        }
    };

    xmlFileExtnChecker = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.endsWith(".xml");
        }
    };


    aComponentList=SoftwareMgr.getInstance().getDeployedComponents();
    // Every manifest line ends with "\n" because the JAR manifest format requires terminated
    // lines. A component "x" at version "1.2" adds the line "x-version: 1.2".
    StringBuffer manifestBuf=new StringBuffer("Manifest-Version: 1.0\n");

    for(int i=0;i<aComponentList.length;i++)
      manifestBuf.append(aComponentList[i].getComponentName())
         .append("-version: ")
         .append(aComponentList[i].getComponentVersion())
         .append("\n");

    /* Report every Windows flavour simply as "Windows". */

    String strOS=System.getProperty("os.name"); 
    if (strOS.startsWith("Windows")) {
      strOS = "Windows"; // for Win NT, 2000, etc we want to report only "Windows"
    }

    manifestBuf.append("OracleHome: ")
		.append(Collector.getOracleHome())
		.append("\n")
		.append("HostName: ")
                .append(Hostname.getHostname())
		.append("\n")
                .append("OracleConfigHome: ")
                .append(Collector.getConfigHome())
		.append("\n")
                .append("platform: ")
                .append(strOS)
                .append("\n")
		.append("platform-version: ")
                .append(System.getProperty("os.version"))
		.append("\n")
		.append("platform-arch: ")
                .append(System.getProperty("os.arch"))
		.append("\n");

    // getBytes uses the platform default charset.
    ByteArrayInputStream baInputStream=new ByteArrayInputStream(manifestBuf.toString().getBytes());

    try
    {
      File dirUpload = new File(strUploadDir);

      File newJarFile = new File(strUploadDir,DISCONNECTED_CONFIG_JAR);

      // listFiles returns null if the directory is missing or unreadable; the resulting
      // NullPointerException ends in the generic Exception handler below.
      File[] xmlFileNames = dirUpload.listFiles(xmlFileExtnChecker);
      File[] serFileNames = dirUpload.listFiles(serFileExtnChecker);

      ZipEntry zipentry;
      byte    arBuffer[] = new byte[512];

      int     bytesRead;

      FileInputStream fileinputstream;

      FileOutputStream fileoutputstream = new FileOutputStream(newJarFile);
      boolean jarComplete = false;
      try
      {

      JarOutputStream jaroutputstream = new JarOutputStream(fileoutputstream, new Manifest(baInputStream));

      for (int i = 0; i < xmlFileNames.length; i++)
      {

        zipentry = new JarEntry(xmlFileNames[i].getName());
        zipentry.setTime(xmlFileNames[i].lastModified());
        // Each file is stored at the top level of the jar under its bare name, keeping its
        // modification time.
        jaroutputstream.putNextEntry(zipentry);

        fileinputstream = new FileInputStream(xmlFileNames[i]);

        try
        {
        // read returns -1 at end of file, so the loop stops there.
        while ( (bytesRead = fileinputstream.read(arBuffer)) > 0)
        {
          jaroutputstream.write(arBuffer, 0, bytesRead);
        }
        }
        finally
        {
        fileinputstream.close();
        }

        // cleaning up files that are uploaded
        xmlFileNames[i].deleteOnExit();

      }
      for (int i = 0; i < serFileNames.length; i++)
        serFileNames[i].deleteOnExit();

      // Closing the jar stream writes the manifest and the zip directory and also closes
      // fileoutputstream; the second close has no further effect.
      jaroutputstream.close();
      fileoutputstream.close();
      jarComplete = true;
      }
      finally
      {
        if (!jarComplete)
        {
          try
          {
            fileoutputstream.close();
          }
          catch (IOException ignored)
          {
          }
          newJarFile.delete();
        }
      }
     }
     catch(SecurityException se)
     { 
        throw new CommandException("Access to upload dir denied by security manager: "+se.toString());
     }
     catch(FileNotFoundException fe)
     { 
        // FileNotFoundException and ZipException are IOException subclasses, so they are caught
        // ahead of the general IOException handler.
        throw new CommandException("File not found: "+fe.toString());
     }
     catch(ZipException ze)
     { 
        throw new CommandException("Error creating JAR: "+ze.toString());
     }
     catch(IOException ioe)
     { 
        throw new CommandException("IO exception in CollectCmd.createConfigJar: "+ioe.toString());
     }
     catch(Exception e)
     { 
        throw new CommandException("Error in CollectCmd.createConfigJar: "+e.toString());
     }
  }
}
