package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.NVPair;
import HTTPClient.ParseException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SoftwareMgr maintains logic for client side interaction with the Uplink Software
 * Update server. This functionallity includes conversing with the Update Server
 * via the configured Connector and retrieving required files.
 * SoftwareMgr does not perform any scheduling tasks for the update checks.
 * 
 */
public class SoftwareMgr
{
  /**
   * Created lazily by getInstance; every cache this class keeps is static, so one instance is all
   * that is needed.
   */
  private static volatile SoftwareMgr s_instance = null;
  /**
   * Filled once by inventoryComponents and never cleared, so jars added to the inventory later are
   * not seen while the class stays loaded.
   */
  private static volatile Vector s_vecComponents = null;

  private static Logger s_log = Logger.getInstance(SoftwareMgr.class);
  private static MessageBundle s_msgBundle =
    MessageBundle.getInstance("oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr");

  /**
   * List of discovered components that are eligible for downloading
   */
  private static Component[] s_componentDownloadList = null;

  // entails 1024 bytes
  private static final int K_BLOCKS = 1024;

  /**
   * Name used for packages pending deployment.
   */
  public static final String PACKAGES_PENDING_DEPLOYMENT = "pending";

  /**
   *  Filename suffix for jar files.
   */
  private static final String JAR_SUFFIX = ".jar";

  /**
  * destination location for the downloaded jar files.
  * Set from the ccr.download_dest property or defaulted to the pending
  * deployment inventory path under ORACLE_HOME.
  */
  private static String s_downloadDest = "";

  /**
   * Return the configuration setting for automatic update of Oracle Configuration Manager
   * related components.  This property is available only on a property file setting.
   * 
   * Note: Unset, the default value is 'true'
   * 
   * @return TRUE if automatic updating is supported, FALSE otherwise.
   */
  public static boolean autoUpdateEnabled()
  {
    return UplinkHomeConfig.getInstance().getProperty("ccr.autoupdate", true);
  }

  /**
   * Check whether the given list of components includes a mandatory component
   * 
   * @param componentList @see Component
   * 
   * @return TRUE if a mandatory component or set of components were found.
   */
  public boolean containsMandatoryComponent(Component[] componentList)
    throws ComponentStateException
  {
    // Stops at the first mandatory component; a null or empty list yields false. A
    // ComponentStateException from isMandatory propagates to the caller.
    boolean mand = false;

    if (componentList != null)
    {
      for (int i = 0; i < componentList.length && !mand; i++)
      {
        mand = componentList[i].isMandatory();
      }
    }
    return mand;
  }

  /**
   * Builds and returns an instance of this singleton class.
   */
  public static SoftwareMgr getInstance()
  {
    // Checked again under the class lock so threads racing on first use create only one instance.
    if (s_instance == null)
    {
      synchronized (SoftwareMgr.class)
      {
        if (s_instance == null)
          s_instance = new SoftwareMgr();
      }
    }
    return s_instance;
  }

  /**
   * getDownloadDest acquires the download destination from the home configuration or
   * else uses the default value for these files.
   */
  private void getDownloadDest()
  {
    // An empty string means not yet resolved; once set, the configured or default path is kept for
    // every later download.
    if (s_downloadDest.length() == 0)
    {
      synchronized (SoftwareMgr.class)
      {
        // Defaults to ORACLE_HOME joined with the pending-deployment inventory path.
        s_downloadDest = UplinkHomeConfig.getInstance().getProperty("ccr.download_dest",
                                                                    FileSpec.catfile(new String[] {Collector.getOracleHome(),
                                                                                     UplinkPath.INVENTORY_PENDING_DEPLOYMENT_PATH}));
      }
    }
  }

  /**
   * getDeployedComponents constructs SoftwareMgrComponent objects for each of the 
   * packages that comprise Oracle Configuration Manager.  They are constructed from the
   * components deployed in ORACLE_HOME inventory.
   */
  public Component[] getDeployedComponents()
  {
    int i;
    Component[] installedComps = null;

    // Scans the inventory only on the first call; later calls wrap the same Component objects.
    inventoryComponents();

    // create array of size of s_vecComponents
    installedComps = new Component[s_vecComponents.size()];

    // copy data into array to allow for resetting of results at one time
    for (i = 0; i < installedComps.length; i++)
    {
      installedComps[i] = (Component) s_vecComponents.get(i);
    }

    return installedComps;
  }


  /**
  * getComponentDownloadList determines if any Oracle Configuration Manager packages
  * have been updated and returns an array of packages that
  * can be downloaded.
  *
  * @return array of Component objects
  * @throws NetworkException if an error occurs during the transport of the
  *         update check to the server or the construction of ClientActions
  *         directives.
  *  @throws SoftwareUpdateException if the results can not be decomposed for use in
  *          Oracle Configuration Manager
  */
  public Component[] getComponentDownloadList()
    throws NetworkException, SoftwareUpdateException
  {
    // The server is asked only once; later calls return the same array, even an empty one. If the
    // query throws, nothing is cached and the next call asks again.
    if (s_componentDownloadList == null)
    {
      synchronized (this)
      {
        if (s_componentDownloadList == null)
          s_componentDownloadList = getComponentDownloadList(getDeployedComponents(), null);
      }
    }
    return s_componentDownloadList;
  }

  /**
  * getComponentDownloadList determines if any Oracle Configuration Manager packages
  * have been updated and returns an array of packages that
  * can be downloaded.
  *
  * @param components
  * @param inventoryOverrides
  * @return array of Component objects
  * @throws NetworkException if an error occurs during the transport of the
  *         update check to the server or the construction of ClientActions
  *         directives.
  *  @throws SoftwareUpdateException if the results can not be decomposed for use in
  *          Oracle Configuration Manager
  */
  public Component[] getComponentDownloadList(Component[] components,
                                              NVPair[] inventoryOverrides)
    throws NetworkException, SoftwareUpdateException
  {

    // obtain XML structure that define the files to download, potential client
    // actions, or a message directing that no action occur at the client for
    Vector inventory = constructInventoryURIParams(components);

    // Overrides are appended after the inventory pairs rather than replacing them, so a header
    // present in both is sent twice.
    if (inventoryOverrides != null)
    {
      for (int i = 0; i < inventoryOverrides.length; i++)
      {
        inventory.add(inventoryOverrides[i]);
      }
    }

    // send external message with payload information
    String updatesXML = sendComponentInventory(inventory);

    // convert xml to Component object list
    Component[] updateComponents = extractUpdateList(updatesXML);

    return updateComponents;
  }

  /**
  * downloadUpdates channels a payload of names passed to the content
  * server and handles the request to write return data to a known location.
  *  
  * @param  components array of SoftwareMgrComponent objects
  * @return True if any components were downloaded as a result of channeling this inventory
  * @throws NetworkException if an error occurs during the transport of the download,
  *                          or is a result of a response that consumed by the connector.
  * @throws SoftwareUpdateException  if the files are not without error
  */
  public boolean downloadUpdates(Component[] components)
    throws NetworkException, SoftwareUpdateException
  {

    // read data from content server & write to jars
    EndPointAddr addr = null;

    try
    {
      // A missing or malformed endpoint aborts before any file is fetched, even when the component
      // list is null.
      addr = getContentServerAddr();
    }
    catch (MalformedURLException mue)
    {
      throw new SoftwareUpdateException(
                                        "Error constructing URI for update check - "
                      + mue.getMessage());
    }

    // One endpoint serves every component in the list.
    OCMEndPoint ocmEP = new OCMEndPoint(addr);
    boolean retVal = false;
    
    if (components != null)
    {
      for (int i = 0; i < components.length; i++)
      {
        InputStream in = null;

        // A file the server does not have is only logged, and the loop moves on. Any other
        // exception ends the loop and the method, leaving later components undownloaded.
        try
        {
          in = ocmEP.getFile(components[i].getComponentFilename());
          
          if (persistComponent(components[i], in))
          {
            // True if at least one component was written and verified.
            retVal = true;
          }
        }
        catch (FileNotFoundException fnfe)
        {
          if (s_log.isEnabledFor(Logger.WARN))
            s_log.warn(SoftwareMgrMsgId.DOWNLOAD_UNAVAILABLE, new String[] { components[i].getComponentFilename() });
        }
        finally
        {
          // cleanup in case we encountered some problem
          try
          {
            // Covers the case where persistComponent throws before its own try block, e.g. when
            // the staged jar or marker cannot be reset.
            if (in != null)
              in.close();
          }
          catch (java.io.IOException ioe)
          {
          }
          in = null;
        }
      }
    }
    return retVal;
  }

  /**
   * persistComponent conducts the file I/O backing a component download & verification.
   * 
   * @param component  SoftwareMgrComponent describing the jar
   * @param in InputStream containing the jar
   * @return true if the jar was written and verified, false otherwise
   * 
   * @throws SoftwareUpdateException unable to write to the output stream, initialize the 
   *          download state, or the failure of the verification of the jar signature.
   */
  private boolean persistComponent(Component component, InputStream in)
    throws SoftwareUpdateException
  {

    // Must run first, because both paths below are joined onto s_downloadDest.
    getDownloadDest();

    BufferedOutputStream buffStr = null;
    // The local name comes from the component name, not the server filename. For component "asset"
    // this gives <dest>/asset.jar and the marker <dest>/asset.lk.
    File jar = new File(FileSpec.catfile(new String[] {s_downloadDest,
                                                       component.getComponentName()
                       + JAR_SUFFIX}));
    File inprogressFile = new File(FileSpec.catfile(new String[] {s_downloadDest,
                                                                 component.getComponentName()
                                   + ".lk"}));

    // clean up the download state
    initDownloadState(jar, inprogressFile);

    boolean failed = false;

    try
    {
      // stream data from contentserver (or connector) to
      // jar in filesystem
      buffStr = new BufferedOutputStream(new FileOutputStream(jar));
      // Copies in 1024-byte chunks. The loop ends when read returns -1, or 0.
      byte[] b = new byte[K_BLOCKS];
      int c = 0;

      while ((c = in.read(b)) > 0)
      {
        buffStr.write(b, 0, c);
      }

      // clean up the streams
      in.close();
      in = null;
      // Flushed and closed before verification so the verifier reads the complete file; nulling
      // the reference keeps finally from closing it again.
      buffStr.flush();
      buffStr.close();
      buffStr = null;
      
      // verify the jar file - downloaded must be a signed file.
      SignedComponent.verify(jar.toString());

    }
    catch (FileNotFoundException e)
    {
      // Opening the jar for writing failed; reported against the destination directory.
      throw new SoftwareUpdateException(s_downloadDest + " is not accessible",
                                        e);
    }
    catch (IOException e)
    {
      // A streaming error deletes the partial jar in finally and surfaces as an exception to the
      // caller.
      failed = true;
      throw new SoftwareUpdateException("Error in streaming data from contentServer",
                                        e);
    }
    catch (ComponentVerificationException e)
    {
      // A verification failure is logged, not thrown. The jar is deleted and false is returned, so
      // downloadUpdates continues with the next component.
      failed = true;
      if (s_log.isEnabledFor(Logger.ERROR))
        s_log.error(SoftwareMgrMsgId.DOWNLOAD_VERIFICATION_FAILURE,
                    new String[] {component.getComponentName(), 
                    e.getMessage()});
    }
    catch (InvalidComponentException e)
    {
      // Handled the same way as a verification failure.
      failed = true;
      if (s_log.isEnabledFor(Logger.ERROR))
        s_log.error(SoftwareMgrMsgId.DOWNLOAD_VERIFICATION_FAILURE,
                    new String[] {component.getComponentName(), 
                    e.getMessage()});
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        in = null;
      }
      catch (IOException ioe)
      {
      }
      try
      {
        if (buffStr != null)
          buffStr.close();
        buffStr = null;
      }
      catch (IOException ioe)
      {
      }

      // delete the jar in the event of an error -- ok if we do this for
      // non errors, but possibly unneeded
      if (failed && jar.exists())
        jar.delete();

      // The marker is removed on every exit. If that removal throws, its exception replaces any
      // exception already in flight.
      clearDownloadState(inprogressFile);
    }
    return !failed;
  }

  
  /**
   * Resets the target before a download: a leftover jar that cannot be deleted aborts before
   * anything is written, and a fresh marker is created.
   */
  private void initDownloadState(File jar, File inprogress)
    throws SoftwareUpdateException
  {
    // remove a previously staged jar
    if (jar.exists())
    {
      if (!jar.delete())
        throw new SoftwareUpdateException(
                                          "Unable to remove package staged for installation ("
                          + jar.getName()
                        + ")");
    }
    // A stale marker is removed first, so the marker created below starts from no file.
    clearDownloadState(inprogress);

    // create "in-progress" file to indicate we're downloading
    try
    {
      // The marker exists only while the download is in progress. The pending folder is made on
      // the first download.
      inprogress.getParentFile().mkdirs();
      inprogress.createNewFile();
    }
    catch (IOException ioe)
    {
      throw new SoftwareUpdateException(
                                        "Unable to create package marker file",
                                        ioe);
    }

  }

  /**
   * @param inprogress The 'in-progress' marker file that would be cleared.
   */
  private void clearDownloadState(File inprogress)
    throws SoftwareUpdateException
  {
    // delete inprogress file on completion of the download
    if (inprogress.exists())
    {
      // A marker that cannot be deleted is reported as an error rather than ignored.
      if (!inprogress.delete())
      {
        throw new SoftwareUpdateException(
                                          "Unable to remove inprogress package marker "
                + inprogress.getName());
      }
    }
  }

  /**
   * Default constructor
   */
  private SoftwareMgr()
  {

    // nothing to do
  }


  /**
   * Obtain component identifiers and versions from the previously discovered
   * components list.  These values form the basis of the payload used to query
   * Oracle Configuration Manager for potential updates.
   *  
   * @return Vector of NVPair objects containing fundamental component data,
   *         empty if no inventory was given.
   */
  private Vector constructInventoryURIParams(Component[] inventory)
  {
    // Never returns null. A null inventory gives an empty Vector, which the caller may still
    // extend with overrides.
    Vector params = new Vector();

    if (inventory == null)
      return params;

    String header = null;
    NVPair uriComponent = null;
    for (int i = 0; i < inventory.length; i++)
    {
      header = inventory[i].getComponentHeader();
      String componentVersion = inventory[i].getComponentVersion().toString();
      // One pair per component maps header to version. For example, header H at version 1.1.2
      // gives (H, "1.1.2").
      uriComponent = new NVPair(header, componentVersion);
      params.add(uriComponent);

      String arch = inventory[i].getComponentArchitecture();
      if (arch != null)
      {
        // Architecture is sent only when the component has one, as a second pair keyed by the
        // header plus "-ARCH".
        params.add(new NVPair( inventory[i].getComponentHeader()+"-ARCH", arch ) );
      }
    }

    return params;
  }

  /**
   * Extract update list from the server response.  The response describes the
   * list of updates as well as providing operations for the client to perform.
   * 
   * @param xmlFiles
   * @throws SoftwareUpdateException
   */ 
  private Component[] extractUpdateList(String xmlFiles)
    throws SoftwareUpdateException
  {

    XMLReader parser = null;
    SoftwareUpdatesXMLParser handler = new SoftwareUpdatesXMLParser();

    try
    {
      // The JDK's default parser. If it cannot be created, the SAXException is reported below
      // like a bad response.
      parser = XMLReaderFactory.createXMLReader();
      // the server response needs no external entities
      disableFeature(parser, "http://xml.org/sax/features/external-general-entities");
      disableFeature(parser, "http://xml.org/sax/features/external-parameter-entities");
      parser.setContentHandler(handler);
      StringReader sr = new StringReader(xmlFiles);
      parser.parse(new InputSource(sr));
    }
    catch (SAXException sax)
    {
      // The full response text is logged alongside the parser message.
      if (s_log.isEnabledFor(Logger.ERROR))
        s_log.error(SoftwareMgrMsgId.CS_RESPONSE_ERR,
                    new String[] {sax.getMessage(), 
                          xmlFiles});
      
      throw new SoftwareUpdateException(s_msgBundle.getMessage(SoftwareMgrMsgId.CS_RESPONSE_ERR,
                                                      false,                                                      
                                                      new String[] {sax.getMessage(), 
                                                            xmlFiles}));
    }
    catch (IOException ioe)
    {
      // ignored
    }

    // get connector directives to proceed
    Vector actions = handler.getClientActions();

    // protect against exceptions for both client actions and general
    // processing
    Enumeration e = actions.elements();

    // Actions run in document order. Because dispatchActionException always throws, the first
    // failing action stops the rest, and no download list is returned.
    while (e.hasMoreElements())
    {
      try
      {
        ClientAction ca = (ClientAction) e.nextElement();
        ca.executeAction();
      }
      catch (NetworkException nexc)
      {
        dispatchActionException(nexc);
      }
      catch (CommandException uexc)
      {
        dispatchActionException(uexc);
      }
    }

    // return the list from the parser
    return handler.getFilesForDownload();
  }

  /**
   * Turns off a parser feature, ignoring parsers that do not support it.
   */
  private static void disableFeature(XMLReader parser, String feature)
  {
    try
    {
      // SAXNotRecognizedException and SAXNotSupportedException both extend SAXException, so an
      // unsupported feature leaves the parser's default in place.
      parser.setFeature(feature, false);
    }
    catch (SAXException unsupported)
    {
      // feature not available in this parser
    }
  }

  /**
   * dispatchActionException takes in a generic CCRException and throws a 
   * SoftwareUpdateException on behalf of an ClientAction exception.
   */
  void dispatchActionException(CCRException exc)
    throws SoftwareUpdateException
  {
    // Each message in the cause chain is logged as its own entry, but only when ERROR is enabled.
    if (s_log.isEnabledFor(Logger.ERROR))
    {
      s_log.error(SoftwareMgrMsgId.CLIENT_ACTION_ERR);
      Vector msgs = exc.formatExceptionChain();
      Enumeration nestedMsgs = msgs.elements();
      while (nestedMsgs.hasMoreElements())
      {
        String msg = (String) nestedMsgs.nextElement();
        s_log.error(SoftwareMgrMsgId.CLIENT_ACTION_CHAINED_ERR, new String[] {msg});
      }
    }

    // Always throws, so callers never continue past a failed client action.
    throw new SoftwareUpdateException(s_msgBundle.getMessage(SoftwareMgrMsgId.CLIENT_ACTION_ERR,
                                                      false),
                                      exc);
  }

  /**
   * formatComponentList converts the component list passed in to a string
   * representing a comma delimited list of components in a single line.  The
   * components are listed by their names and versions.
   * 
   * asset (1.1.2), jdbc (2.1.4)
   * 
   * @param components Component[].
   * @return String the list of components as string representations of the
   *         components
   */ 
  public static String formatComponentList(Component[] components)
  {
    // A null or empty list gives "". Two components give "asset (1.1.2), jdbc (2.1.4)".
    StringBuffer sb = new StringBuffer();

    if (components != null)
    {
      for (int i = 0; i < components.length; i++)
      {
        if (i > 0)
          sb.append(", ");

        sb.append(components[i].getComponentName());
        sb.append(" (");
        sb.append(components[i].getComponentVersion().toString());
        sb.append(")");
      }
    }

    return sb.toString();
  }


  /**
   * get the address of the Content Server from UplinkSystemConfig.
   * <p>
   * Failure to establish a address for the content server is interpreted as a malformed URL.
   * 
   * @return address of the content server to configure in the connector
   * @throws MalformedURLException if the address can not be assembled
   * or is a result of a response that is consumed by the various Connectors.
   */
  private EndPointAddr getContentServerAddr() throws MalformedURLException
  {
    try 
    {
      // A null endpoint is reported as a malformed URL, so callers handle a single exception type.
      EndPointAddr addr = UplinkSystemConfig.getOCMServiceEndPoint();
      if (addr == null)
        throw new MalformedURLException("Oracle Configuration Manager endpoint unknown");

      return addr;
    } 
    catch (ParseException pe)
    {
      // A parse failure of the configured endpoint is converted to the same exception type.
      throw new MalformedURLException(
                                      "Unable to construct URI for Oracle Configuration Manager connection - "
                  + pe.getMessage());
    }
  }

  /**
   * inventoryComponents is a helper routine for acquiring
   * ORACLE_HOME and type dependent components for instantiation as
   * SoftwareMgrComponents.
   */
  private void inventoryComponents()
  {
    // The inventory is scanned only once per class load.
    if (s_vecComponents != null)
      return;

    synchronized (SoftwareMgr.class)
    {
      if (s_vecComponents != null)
        return;

      Vector found = new Vector();

      // ../inventory folder for ORACLE_HOME
      String fullInvPath = FileSpec.catfile(new String[] {Collector.getOracleHome(), 
                                                          UplinkPath.INVENTORY_PATH});
      // Entries that are not regular .jar files are filtered out by _packageFilenameFilter.
      String[] comps = packages(fullInvPath);
      if (comps == null)
        comps = new String[0];

      // bolt on elements until all are accounted for
      for (int idx = 0; idx < comps.length; idx++)
      {
        try
        {
          // Each jar becomes a Component. A jar that fails to load is logged and skipped rather
          // than aborting the scan.
          File jar = new File(FileSpec.catfile(new String[] {fullInvPath, comps[idx]}));
          Component comp = new Component(jar);
          found.add(comp);

          if (s_log.isEnabledFor(Logger.DEBUG))
            s_log.debug(
                                    "Discovered Component "
                      + comp.getComponentName()
                      + ", version: "
                      + comp.getComponentVersion().toString()
                      + ", buildDate: "
                      + comp.getComponentBuildDate()
                      + ", header: " + comp.getComponentHeader());
        }
        catch (InvalidComponentException ice)
        {
          // bad jar - you'll hear about this
          if (s_log.isEnabledFor(Logger.WARN))
            s_log.warn(SoftwareMgrMsgId.INV_COMPONENT, 
                       new String[] {comps[idx]}, 
                       ice);
        }
      }
      s_vecComponents = found;
    }
  }

  /**
   * Ship off the serialized inventory of the jars to the content
   * server, or whoever is listening.
   * 
   * @param m_componentList
   *            component inventory as the message's payload
   * @throws NetworkException
   *             if an error during send causing log exception will come from
   *             any connector module
   * @throws SoftwareUpdateException
   *             falls through to UI and logging if data is invalid
   */
  private String sendComponentInventory(Vector m_componentList)
    throws NetworkException, SoftwareUpdateException
  {

    // set up addr of the EndPoint server
    EndPointAddr addr = null;

    try
    {
      addr = getContentServerAddr();
    }
    catch (MalformedURLException mue)
    {
      throw new SoftwareUpdateException(
                                        "Error constructing URI for update check - "
                      + mue.getMessage());
    }

    // add necessary headers to the list of headers to pass to content
    // server for this request
    SecurityMgr sm = SecurityMgr.getInstance();
    // Customer id, host, both homes and the authentication key go with the inventory, so the
    // server can identify the caller.
    String csid = sm.getCustomerOrgId();
    String homename = Hostname.getHostname();

    String serverHome = Collector.getOracleHome();
    String wrapperHome = Collector.getConfigHome();
    String authkey = sm.getAuthenticationKeyString();

    // delegate protocol
    OCMEndPoint rd = new OCMEndPoint(addr);
    return rd.getUpdates(m_componentList, homename, serverHome, csid, authkey, wrapperHome);

  }

  /**
   * packages obtains a jar list for the jars in the inventory folder
   * from ORACLE_HOME to construct the component list from. A call to
   * packages constructs a collection of SoftwareMgrComponent objects from
   * ORACLE_HOME inventory.
   * 
   * @param inventoryPath  path to inventory directory
   * @return String[] List of jars in inventory
   */

  private String[] packages(String inventoryPath)
  {

    // The .jar match is case-sensitive, and File.list gives no guaranteed order, so component
    // order may differ between runs.
    return (new File(inventoryPath)).list(new _packageFilenameFilter());

  }


  /**
   * Helper function for packages for filename filtering
   * 
   */
  private class _packageFilenameFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      // Excludes directories whose names end in .jar.
      if ((new File(dir, name)).isFile())
        return name.endsWith(JAR_SUFFIX);
      else
        return false;
    }
  }

}
