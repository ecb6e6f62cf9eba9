/*
 * Runs configuration-metric collection for known targets and writes each collection's results to
 * disk as XML review and upload files. processCollections must run first: it fills a map from
 * target type to its non-empty CollectionList. collectConfigMetricData then walks target types,
 * their enabled instances, each collection and each metric, building one CollectionResultList per
 * collection. Outside grid agent mode each list also gets a review file and an entry in
 * targetMap.xml, which is opened before the walk and closed in a finally block; in grid agent mode
 * upload files are numbered from the -uploadfile qualifier. Before an upload file is written,
 * results are compared with the serialized previous collection so unchanged metrics are dropped
 * and incremental ones diffed.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectCommandException;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.xml.sax.SAXException;

/**
 * Primary logic for the collection of data from targets.
 */
public class CollectionMgr
{
  /**
   * Lazily created single instance; volatile so the double-checked locking in getInstance hands
   * other threads a fully constructed object.
   */
  private static volatile CollectionMgr s_instance = null;

  /* stash targets collection list, populated by processCollections() */
  private HashMap m_hashConfigCollectionList = null;

  private Logger         m_log        = Logger.getInstance(CollectionMgr.class);
  private MessageBundle m_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.collectionMgr.CollectionMgr");

  /* Generate XSL Header with Oracle_Home as variable */
  private final String REVIEW_TARGETS_XSL_FORMAT = "<?xml-stylesheet type=\"text/xsl\" href=\"{0}/ccr/admin/xsl/preview_targets.xsl\"?>";

  /**
   * Base directory for upload files, chosen once in the static initializer: the agent state root
   * in grid agent mode, otherwise the CCR config home. GC upload paths and isGCUploaded build
   * under its external subdirectory.
   */
  private static String s_strUploadPath = null;
  /**
   * Timestamp pattern for the collection_time attribute written by openTargetMap; the value is
   * shaped like yyyy-MM-dd HH:mm:ss in local time.
   */
  private static SimpleDateFormat m_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * Accepts only names whose last extension is .ser; clearCollectionState uses it so only
   * serialized files are removed.
   */
  class CollectionStateFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      boolean bNameMatch = true;     /* By default accept all */
      // lastIndexOf picks the final dot, so a.xml.ser counts as .ser, while a name with no dot is
      // rejected despite the initial true.
      int  nExt = name.lastIndexOf(".");
      if (nExt != -1 )
        bNameMatch = name.substring(nExt).equals(".ser");
      else
        bNameMatch = false;

      return bNameMatch;
    }
  }

  /**
   * Accepts names whose last extension is .ser or .xml: x.xml passes, while x.txt or a dotless
   * name fails. The review, upload and GC clearing methods share it.
   */
  class CollectionFileFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      boolean bNameMatch = true;      /* By default accepts all */

      int  nExt = name.lastIndexOf(".");
      if (nExt != -1 ) {
        String strExt = name.substring(nExt);
        bNameMatch = strExt.equals(".ser") || strExt.equals(".xml");
      }
      else
        bNameMatch = false;

      return bNameMatch;
    }
  }

  /**
   * Deletes .ser and .xml files directly inside the review directory under the state root;
   * subdirectories and other files stay, and a failed delete is ignored.
   */
  public void clearCollectionReviewFiles()
  {
    String strReviewPath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_REVIEW_PATH});
    /* delete all the previous metrics data file from the mentioned directory */
    File fileReviewFolder = new File(strReviewPath);
    String[] strFileList = fileReviewFolder.list(new CollectionFileFilter());
    // File.list returns null when the directory is missing or unreadable, and in that case there
    // is nothing to delete.
    if (strFileList == null)
      return;
    for (int i=0; i < strFileList.length; i++)
    {
      File metricsDataFile = new File(FileSpec.catfile(new String[] {strReviewPath, strFileList[i]}));
      metricsDataFile.delete();
    }
  }

  /**
   * Removes only .ser files from the previous-state directory, the same directory filterCollection
   * inflates earlier collections from; .xml and other files there are kept.
   */
  public void clearCollectionState()
  {
    String strStatePath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH});
    /* delete all the previous metrics data file from the mentioned directory */
    File fileStateFolder = new File(strStatePath);
    String[] strFileList = fileStateFolder.list(new CollectionStateFilter());
    if (strFileList == null)
      return;

    for (int i=0; i < strFileList.length; i++)
    {
      File metricsDataFile = new File(FileSpec.catfile(new String[] {strStatePath, strFileList[i]}));
      metricsDataFile.delete();
    }
  }

  /**
   * Clears .ser and .xml files from the upload directory under AgentConfig's state root, which
   * matches s_strUploadPath only in grid agent mode.
   */
  public void clearCollectionUpload()
  {
    String strUploadPath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH});
    /* delete all the previous metrics data file from the mentioned directory */
    File fileUploadFolder = new File(strUploadPath);
    String[] strFileList = fileUploadFolder.list(new CollectionFileFilter());
    if (strFileList == null)
      return;

    for (int i=0; i < strFileList.length; i++)
    {
      File metricsDataFile = new File(FileSpec.catfile(new String[] {strUploadPath, strFileList[i]}));
      metricsDataFile.delete();
    }
  }

  /**
   * Creates or truncates targetMap.xml in the review directory and writes the stylesheet
   * instruction and the opening Targets element. The caller owns the returned writer and must pass
   * it to closeTargetMap so the root element gets closed.
   */
  private PrintWriter openTargetMap()
                               throws CollectCommandException
  {
    File          fileTargetMap = new File(FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_REVIEW_PATH, "targetMap.xml"}));

    PrintWriter   fsoutTargets = null;

    try
    {
      FileOutputStream   fsout = new FileOutputStream(fileTargetMap);
      fsoutTargets = new PrintWriter(fsout);

      // MessageFormat fills {0} with the Oracle home, so a home of /u01/app gives
      // href="/u01/app/ccr/admin/xsl/preview_targets.xsl".
      fsoutTargets.println (MessageFormat.format(REVIEW_TARGETS_XSL_FORMAT, new String[] {Collector.getOracleHome()} ));

      // The root element stays open; persistReviewFile appends one Target entry per collection
      // before closeTargetMap ends it.
      fsoutTargets.println ("<Targets collection_time=\"" + m_dateFormat.format(new Date())  + "\" host_name=\"" + Hostname.getHostname() + "\">");


    }
    catch (FileNotFoundException fe)
    {
      // FileNotFoundException is caught before IOException because it is a subclass; a missing
      // review directory ends up here.
      throw new CollectCommandException("Unable to open target Map", fe);
    }
    catch (IOException ie)
    {
      throw new CollectCommandException("Unable to write to targetMap file", ie);
    }

    return fsoutTargets;
  }

  /**
   * Writes the closing Targets tag and closes the writer in finally, so the file handle is
   * released even if println fails. A null writer, as in grid agent mode, makes this do nothing.
   */
  private void closeTargetMap(PrintWriter fsTargetMap)
  {
    try
    {
      if (fsTargetMap != null)
        fsTargetMap.println ("</Targets>");
    }
    finally
    {
      /* ensure the file is closed */
      if (fsTargetMap != null)
        fsTargetMap.close();
    }
  }

  /**
   * Entry point for a collection run. It relies on processCollections having filled the collection
   * map, because a type with no map entry is skipped.
   */
  public void collectConfigMetricData()
                               throws CommandException

  {
    TargetManager configMgr = TargetManager.getInstance();
    PrintWriter pw = null;
    /* Check if we need to process only one target type */
    String strCollectionTargetType = getCollectionTargetType();
    String [] strTargetType;
    // A -collection qualifier restricts the walk to its target type; otherwise every type
    // TargetManager knows is visited.
    if(strCollectionTargetType != null)
    {
      strTargetType = new String [] {strCollectionTargetType};
    }
    else
    {
      strTargetType   = (String[]) configMgr.getTargetTypes();
    }

    // The target map is written only in CCR mode; in grid agent mode pw stays null and no review
    // files are produced.
    if(!UplinkPath.gridAgentMode())
    {
    /* Open Target Map */
       pw = openTargetMap();
    }
    try
    {

      // Grid agent mode requires -uploadfile. Its value is the prefix for numbered upload files,
      // and the counter restarts at 1 on each run, giving prefix0.1, prefix0.2 and so on.
      if(UplinkPath.gridAgentMode())
      {
        CommandQualifier cmdQual = Collector.getQualifier("uploadfile");
        if (cmdQual == null)
          throw new CommandException("Mandatory qualifier -uploadfile missing for Grid Agent installation");

        m_uploadFile = cmdQual.getQualifierValue();
        m_uploadFileCounter = 1;
      }

      /* Process through collection list */
      for (int i=0; i < strTargetType.length; i++)
      {
        String strTarget = strTargetType[i];
        TargetMetadata metaData = configMgr.getTargetMetadata(strTarget);

        /* Verify that there is some metadata and that we have collections for this target */
        CollectionList col = (CollectionList) m_hashConfigCollectionList.get(strTarget);
        // A type is collected only if it has a stored collection list, its metadata exists and
        // that metadata declares config metrics.
        if (col != null && metaData != null && metaData.supportsConfigMetrics())
          collectConfigMetricData(strTarget, pw);
      }
    }
    finally
    {
      // Closing in finally keeps targetMap.xml ending with its closing tag even when a collection
      // throws.
      closeTargetMap(pw);
    }
  }

  /**
   * Loads the collection definitions for one type. A missing definition file and an empty list
   * both yield null, so processCollections stores nothing; a parse error propagates as
   * SAXException.
   */
  private CollectionList getConfigCollections(String strTargetType)
         throws SAXException
  {
    CollectionList colList = null;
    try
    {
      colList = new CollectionList(strTargetType);
      if (colList.size() == 0)
        colList = null;
    }
    catch (FileNotFoundException fe)
    {
      colList = null;
    }
    return colList;
  }

  /**
   * Returns null for any type processCollections did not store.
   */
  private CollectionList getCollectionList(String strTargetType)
  {
    return (CollectionList) m_hashConfigCollectionList.get(strTargetType);
  }

  /**
   * The unsynchronized read avoids locking once the instance exists, and the second check inside
   * the lock stops two threads from both constructing one.
   */
  public static CollectionMgr getInstance()
  {
    if (s_instance == null)
    {
      synchronized (CollectionMgr.class)
      {
        if (s_instance == null)
          s_instance = new CollectionMgr();
      }
    }

    return s_instance;
  }

  /* Loads the collection list of every known target type. */
  public void processCollections()
                           throws CommandException
  {
    TargetManager configMgr = TargetManager.getInstance();

    // All types are loaded whatever -collection says. A list is stored only when non-null, and
    // calling this again replaces existing entries with freshly read lists.
    String[]      strTargetType   = (String[]) configMgr.getTargetTypes();

    /* Process through collection list */
    for (int i=0; i < strTargetType.length; i++)
    {
      String strTarget = strTargetType[i];

      /* Verify that there are collections for this target */
      CollectionList col = null;
      try
      {
        col = getConfigCollections(strTarget);
      }
      catch (SAXException se)
      {
        // A malformed definition for any type aborts the load, leaving the types handled before it
        // in the map.
        throw new CommandException("Unable to process the default collection for " + strTarget, se);
      }

      if (col != null)
        m_hashConfigCollectionList.put(strTarget, col);
    }
  }

  /* Private constructor */
  private CollectionMgr()
  {
    m_hashConfigCollectionList = new HashMap();
  }

  /**
   * Collects every collection defined for this instance's type. Each collection becomes its own
   * CollectionResultList keyed by metric name, written as a review file in CCR mode and always as
   * an upload file.
   */
  private void collectConfigMetricData(Target targetInstance, PrintWriter pw)
                                throws CollectCommandException,
                                       SAXException
  {
    Collection      col    = null;

    String          strTargetType       = targetInstance.getTargetType();
    TargetManager configMgr        = TargetManager.getInstance();
    TargetMetadata  targetMetadata = configMgr.getTargetMetadata(strTargetType);

    // Callers reach this only for types whose list processCollections stored, so the lookup finds
    // one.
    CollectionList  collections    = getCollectionList(targetInstance.getTargetType());

    /* Are there any collections associated with this target type */
    Iterator       itCollection = collections.iterator();

    /* Loop through each of the collections for a particular target type */
    while (itCollection.hasNext())
    {
      CollectionResultList colResultList = null;
      col = (Collection) itCollection.next();

      // The metadata version is recorded so filterCollection can later refuse to compare against a
      // previous collection taken under different metadata.
      colResultList = new CollectionResultList(targetInstance, col.getCollectionName(), targetMetadata.getMetadataVersion());

      /* For each metric defined under this target type */
      Iterator itMetrics = col.getMetrics().iterator();

      while (itMetrics.hasNext())
      {
        String strMetrics = (String) itMetrics.next();
        // The lookup also takes the instance, so the same metric name can resolve differently per
        // target; null means no metric of that name applies.
        Metric mMetric = targetMetadata.getMetric(strMetrics, targetInstance);

        if (mMetric != null)
        {
          if (m_log.isEnabledFor(Logger.INFO))
            m_log.info(CollectionMgrMsgID.PROCESSING_METRIC, new String[] {strMetrics, targetInstance.getTargetName(), targetInstance.getTargetType()});
          MetricResult mrResult = null;
          try
          {
            // Each collected metric is wrapped with its incremental and CMDB flags and its table
            // description, which filterCollection and the writers read later.
            mrResult               = mMetric.collect(targetInstance);
            CollectionResult colResult   = new CollectionResult(strMetrics,
                                                                mMetric.isIncremental(),
                                                                mMetric.isCmdbFormat(),
                                                                mMetric.getTblDesc(),
                                                                mrResult);
            colResultList.put(strMetrics, colResult);
          }
          catch (FetchletException fe)
          {
            CollectCommandException ce = new CollectCommandException("Error in processing " + mMetric.getMetricId() + " metric collection for " + targetInstance.getTargetName(), fe);
            // With fail-on-error set, one failing metric aborts the whole run; otherwise the error
            // chain goes to stderr and the metric is simply absent from this collection's results.
            if (Collector.failOnError())
              throw ce;
            else
              Collector.logExceptionChainToStderr(ce);
          }
        }
        else
        {
          /* Metric not found in the metadata: log the mismatch at debug level */
           if ( !col.getCollectionName().equals(strMetrics) ) 
           {
             // Entries named after the collection itself are skipped silently; any other unknown
             // name is logged at debug level as a metadata mismatch.
             m_log.debug(m_bundle.getMessage(CollectionMgrMsgID.COLLECTION_METADATA_MISMATCH, false, new String[] {col.getCollectionName(), strTargetType, strMetrics}));
           } 
        }
      }

      /* Process the Review File in CCR Mode */
      if(!UplinkPath.gridAgentMode())
      {
        // pw is non-null here because collectConfigMetricData opens it whenever grid agent mode is
        // off.
        persistReviewFile(colResultList, pw);
      }
      // Runs after the review file is written because upload filtering removes unchanged metrics
      // from colResultList and diffs incremental ones. Swapping the order would make the review
      // file show the trimmed data.
      persistCollectionForUpload(colResultList);
    }
  }

  /**
   * Collects every enabled instance of one type, or only the -collection target when one was
   * given. Disabled targets are skipped, and a SAXException from any instance ends the loop as a
   * CommandException.
   */
  private void collectConfigMetricData(String strTargetType, PrintWriter pw)
                                throws CommandException
  {
    TargetManager configMgr = TargetManager.getInstance();
          /* Check if we need to process only one target instance */
    Target targetSingle = getCollectionTarget();
    Target[]        targets;

    if(targetSingle != null)
    {
      targets = new Target[] {targetSingle};
    }
    else
    {
      targets = (Target[]) configMgr.getTargetInstances(strTargetType);
    }

    try
    {
      /* Process each target instance one at a time */
      for (int i=0; i < targets.length; i++)
      {
        Target target = (Target)targets[i];
        if(target.isDisabled())
           continue;
        collectConfigMetricData(target, pw);
      }
    }
    catch (SAXException se)
    {
      throw new CommandException("Unable to collect metric data", se);
    }
  }

  /**
   * Writes the collection's review XML, then appends a Target element naming that file to the open
   * target map. For target web1 and collection c, the entry is <Target name="web1" ...> holding
   * <Collection name="c" file="<base>.xml" .../>.
   */
  private void persistReviewFile(CollectionResultList colResultList, PrintWriter pw)
                          throws CollectCommandException
  {
    TargetManager configMgr = TargetManager.getInstance();
    Target targetInstance = colResultList.getTargetInstance();
    String strTargetType = targetInstance.getTargetType();
    TargetMetadata metadata = configMgr.getTargetMetadata(strTargetType);
    String strFileName = persistReviewFile(colResultList);
    // The type attribute uses the metadata's display string rather than the raw type name.
    String strTargetEntry =
     MessageFormat.format("  <Target name=\"{0}\" type=\"{1}\">\n" +
                          "    <Collection name=\"{2}\" file=\"{3}\" collection_timestamp=\"{4}\"/>\n" +
                          "  </Target>",
                          new String[] {
                            targetInstance.getTargetName(),
                            metadata.getTypeDisplayString(),
                            colResultList.getCollectionName(),
                            strFileName,
                            colResultList.getCollectionTSwTZ() });
    pw.println(strTargetEntry);

  }

  /**
   * Names the review file from the result list's base filename plus .xml and writes it into the
   * review directory. Only the bare name is returned, so the target map records it relative to
   * that directory.
   */
  private String persistReviewFile(CollectionResultList colResultList)
                            throws CollectCommandException
  {
    /* Write out the review file */
    String strFileName =  colResultList.getObjectBaseFilename() + ".xml";
    persistReviewFile(colResultList, FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_REVIEW_PATH, strFileName}), false, false);

    return strFileName;
  }

  /**
   * Turns any open, I/O or SAX failure from XMLReviewWriter into a CollectCommandException; the
   * review path passes false for both the CMDB and raw-data flags.
   */
  private void persistReviewFile(CollectionResultList colResultList, String strFileName, boolean bCmdbFlag, boolean bRawData)
                          throws CollectCommandException
  {
    XMLReviewWriter xmlWriter = null;

    try
    {
      xmlWriter = new XMLReviewWriter(strFileName, colResultList, bCmdbFlag, bRawData);

      xmlWriter.write();
    }
    catch (FileNotFoundException fe)
    {
      throw new CollectCommandException("Unable to open state directory for writing", fe);
    }
    catch (IOException ie)
    {
      throw new CollectCommandException("Error writting review file " + strFileName, ie);
    }
    catch (SAXException se)
    {
      throw new CollectCommandException("Error writting review file " + strFileName, se);
    }
  }

  /**
   * Picks the upload file name. In grid agent mode it is a numbered name from the -uploadfile
   * prefix, with the counter advanced per collection; otherwise it is the base filename plus .xml
   * under s_strUploadPath.
   */
  private void persistCollectionForUpload(CollectionResultList colResultList)
                            throws CollectCommandException
  {
    String       strFileName = null;
    String       strUploadFile = null;

    if(UplinkPath.gridAgentMode())
    {
      // Post-increment uses the current counter and then bumps it: with prefix up and counter 1
      // this writes up0.1 and leaves 2 for the next collection.
      strUploadFile = m_uploadFile + "0." + Integer.toString(m_uploadFileCounter++);
    }
    else
    {
      strFileName = colResultList.getObjectBaseFilename() + ".xml";
      strUploadFile =FileSpec.catfile(new String[] {s_strUploadPath, strFileName});
    }
    // Passes true as the CMDB flag and false for backup, so the list is deflated and filtered
    // before writing.
    persistCollectionForUpload(colResultList, strUploadFile, true, false);

  }

  /**
   * When bBackup is false, the list is deflated and filtered against the previous state, and the
   * filter's result replaces the CMDB flag. When it is true, the list is written as given with the
   * caller's flag.
   */
  private void persistCollectionForUpload(CollectionResultList colResultList, String strFileName, boolean bCmdbFlag, boolean bBackup)
                            throws CollectCommandException
  {
    /* Write out the file for upload. If the resultlist is
       upload capable, filter to include only new items. 
       bCmdbFlag itself is left untouched; bCmdbFlag_copy holds the value used */
    boolean bCmdbFlag_copy = bCmdbFlag;

    if (m_log.isDebugEnabled())
       m_log.debug("*** Writing out the file (" + strFileName + ") for upload ***");

    try
    {
      // deflate runs before filterCollection, so it sees the full list before unchanged metrics
      // are removed.
      if (bBackup== false)
      {
         colResultList.deflate(s_strUploadPath);
         /* This method will delta only if the metrix is designated to be incremental */
         bCmdbFlag_copy = filterCollection(colResultList);
      }
      XMLUploadWriter xmlWriter = new XMLUploadWriter(strFileName, colResultList, bCmdbFlag_copy, bBackup);
      xmlWriter.write();

      if (m_log.isDebugEnabled())
         m_log.debug("*** Completed writing out upload file ***");
    }
    catch (FileNotFoundException fe)
    {
      throw new CollectCommandException("Unable to open state directory for writing", fe);
    }
    catch (IOException ie)
    {
      throw new CollectCommandException("Error writting upload file " + strFileName, ie);
    }
    catch (SAXException se)
    {
      throw new CollectCommandException("Error writing CMDB Instance Data to upload file " + strFileName, se);
    }
  }

  /** 
   * Checks if the GC file, for given target instance and collection, 
   * is already sent or not.
   */ 
  public static boolean isGCUploaded(Target instance, String strCollectionName)
  {
    /* Check whether file is already present or not */
    String strFileName = CollectionResultList.getObjectBaseFilename(instance, strCollectionName) + ".xml";
    // Builds a path of the form upload/external/<subdir>/<base>.xml, where the subdirectory comes
    // from the target's GUID.
    String strSubDir = CollectionResultList.getObjectBaseSubDir(instance.getGUID());
    String strUploadFileName = FileSpec.catfile(new String[] {s_strUploadPath, "external", strSubDir, strFileName });

    File uploadFile = new File(strUploadFileName);

    /* If the file is not present, this returns true, implying that the upload file is sent already */
    if (!uploadFile.exists())
      return true;
    else
      return false;
  } 

  /**
   * The negated isResubmit reaches persistCollectionForUpload as its CMDB flag, and the backup
   * flag is fixed to true there, so nothing is deflated or filtered. A resubmit writes with the
   * flag false; a first submission writes with it true.
   */
  public void persistCollectionForGCUpload(CollectionResultList colResultList, boolean isResubmit) throws CollectCommandException
  {
    persistGCUploadFile(colResultList, !isResubmit);
  }

  /**
    * Persist GC Collections for upload. If the GC file is already present,
    * it wont override it.
    */
  private void persistGCUploadFile(CollectionResultList colResultList, boolean backup) throws CollectCommandException
  {
    /* Check whether file is already present or not */
    String strFileName = colResultList.getObjectBaseFilename() + ".xml";
    String strUploadFileName = FileSpec.catfile(new String[] {s_strUploadPath, "external", colResultList.getObjectBaseSubDir(), strFileName });

    File uploadFile = new File(strUploadFileName);
    // Stays false both when the .xml file already exists and when renameTo fails; either case is
    // reported below as already present.
    boolean renamed = false;

    /* Write the persistant file into <HEX_NUMBER>.inprocess first and
       rename it into <HEX_NUMBER>.xml after successful completion */
    String strInprocessFileName = colResultList.getObjectBaseFilename() + ".inprocess";
    String strInprocessFullFileName = FileSpec.catfile(new String[] {s_strUploadPath, "external",
                                      colResultList.getObjectBaseSubDir(), strInprocessFileName });

    // bBackup is true for this write, so the list is written exactly as given.
    persistCollectionForUpload(colResultList, strInprocessFullFileName, backup, true);
    File inprocessFile = new File(strInprocessFullFileName);

    /* Do a rename only if the file is not present */
    if (!uploadFile.exists())
      renamed = inprocessFile.renameTo(uploadFile);

   /* If the rename failed, delete the inprocess file and report it */
    if (!renamed)
    {
      // A delete can fail while the file is still held open. System.gc may let lingering streams
      // be finalized; if the second delete also fails, the file is queued for removal at JVM exit.
      if (!inprocessFile.delete()) /* If File delete doesn't work,  garbage collect and try again */
      {
        System.gc();
        if (!inprocessFile.delete()) /* Still locked, so mark in deleteOnExit */
          inprocessFile.deleteOnExit();
      }
      throw new CollectCommandException("Upload file( "+ strUploadFileName + " ) not generated as it is already present.");
    }

    return;
  }

  /**
   * Clears .ser and .xml files from the external subdirectories named 0 through 10 under the
   * state-root upload directory and skips any that do not exist. Undeletable files get the same gc
   * retry and deleteOnExit fallback as persistGCUploadFile.
   */
  public void clearGCCollectionUpload()
  {
    for(int i=0;i<11; i++)
    {
      String dir = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH , "external", i+""});
      File fileUploadFolder = new File(dir);
      if (!fileUploadFolder.exists())
        continue;
      String[] strFileList = fileUploadFolder.list(new CollectionFileFilter());
      if(strFileList != null)
      {
        for (int j=0; j < strFileList.length; j++)
        {
          File gcFile = new File(FileSpec.catfile(new String[] {dir, strFileList[j]}));
          if(gcFile.exists())
          {
            if(!gcFile.delete()) /* If File delete doesn't work,  garbage collect and try again */
            {
              System.gc();
              if (!gcFile.delete())
                gcFile.deleteOnExit();
            }
          }
        }
      }
    }
  }

  /**
   * Compares the current collection with the serialized previous one and trims it in place.
   * Returns true only when a previous state was inflated with the same metadata version. A missing
   * or unreadable file, an unknown class or a version change returns false and leaves the list
   * unchanged.
   */
  private boolean filterCollection(CollectionResultList colResultList)
  {
    CollectionResult colResult = null;
    CollectionResult colOldResult = null;
    CollectionResultList colOldResultList = null;

    /* Inflate the last collection to determine if some or all of the data can be filtered */
    String strFileName = CollectionResultList.getSerializedObjectFilename(colResultList.getTargetInstance(), colResultList.getCollectionName());
    String strFullFileName = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH, strFileName});

    try
    {
      Vector      vDeleteMetrics = new Vector();
      colOldResultList = CollectionResultList.inflate(strFullFileName);

      // Results taken under different metadata versions are not compared, so the full list is
      // kept.
      if ( !colOldResultList.getMetadataVersion().equals( colResultList.getMetadataVersion() ) )
      {
        return false;
      }

      Set         setMetrics     = colResultList.keySet();

      /* For each of the metrics from the collection delta for incremental determine
         which metrics have to be passed for upload. The intent is for metrics
         that havent' changed, they are removed from the collection result list though
         any incremental metrics are diffed (line-by-line) and only the changes are propagated. */
      for (Iterator itMetrics = setMetrics.iterator(); itMetrics.hasNext();)
      {
        String           strMetricKey = (String) itMetrics.next();

        colResult = (CollectionResult) colResultList.getResult(strMetricKey);
        colOldResult = (CollectionResult) colOldResultList.getResult(strMetricKey);
        // Metrics absent from the previous collection are new and always kept in full.
        if (colOldResult != null)
        {
          /* For identical CollectionResults, remove from upload vector */
          if (colResult.equals(colOldResult))
          {
            // Keys are collected here and removed after the loop, so the key set is not modified
            // while it is being iterated.
            vDeleteMetrics.add(strMetricKey);
          }
          /* For incremental metrics the difference is needed */
          else
          {
             // A changed metric that is not incremental stays in the list untouched.
             if ( colResult.isIncrementalMetric())
             {
               colResult.diffRows(colOldResult);
             }
          }
        }
      }
      /* Remove any unchanged metrics from this collection */
      for (int i = 0; i < vDeleteMetrics.size(); i++)
        colResultList.remove((String) vDeleteMetrics.get(i));
      // Example: with metrics a, b and c, where a matches the previous run, b is incremental and
      // changed, and c is new, a is removed, b keeps only its diffed rows and c is sent whole.
      return(true);
    }
    /* If the CollectionResult doesn't exist then all data should go */
    catch (FileNotFoundException fe)
    {
       if (m_log.isEnabledFor(Logger.DEBUG))
       {
          Target targetInstance = colResultList.getTargetInstance();
          m_log.debug("Previous state file (" + strFullFileName + ") does not exist for target (" + targetInstance.getTargetName() + "," + targetInstance.getTargetType() + ") and collection (" + colResultList.getCollectionName() + ")");
       }
       return false;
    }
    catch (IOException ie)
    {
      // An unreadable state file is logged as a warning and the collection is uploaded unfiltered.
      if (m_log.isEnabledFor(Logger.WARN))
      {
        Target targetInstance = colResultList.getTargetInstance();
        m_log.warn(CollectionMgrMsgID.COLLECTION_INFLATION_ERR, new String [] { targetInstance.getTargetName(), targetInstance.getTargetType(), colResultList.getCollectionName()});
      }
      return false;
    }
    catch (ClassNotFoundException ce)
    {
      if (m_log.isEnabledFor(Logger.DEBUG))
      {
        Target targetInstance = colResultList.getTargetInstance();
        m_log.debug("unable to re-instantiate the previous state file (" + strFullFileName + ") for target (" + targetInstance.getTargetName() + "," + targetInstance.getTargetType() + ") and collection (" + colResultList.getCollectionName() + ")");
      }
      return false;
    }
  }

  private static final String UPLOADFILE_QUALIFIER = "uploadfile";

  /**
   * Set from -uploadfile on each grid-agent run and used only to build numbered upload file names;
   * the counter holds the next suffix.
   */
  private String m_uploadFile = null;
  private int m_uploadFileCounter = 1;

  /* Parse the collection qualifier */
  private static final String TARGET_COLLECTION_QUALIFIER = "collection";
  private static final String TARGET_COLLECTION_QUALIFIER_USAGE = "\nUsage: -collection=<target_name>,<target_type>[,<collection>]";
  /**
   * The qualifier value must split into two or three comma-separated parts, read at the indices
   * below: name, type and an optional collection.
   */
  private static final int TARGET_COLLECTION_MIN_ARGS = 2;
  private static final int TARGET_COLLECTION_MAX_ARGS = 3;
  private static final int TARGET_COLLECTION_TARGET_NAME = 0;
  private static final int TARGET_COLLECTION_TARGET_TYPE = 1;
  private static final int TARGET_COLLECTION_COLLECTION_ITEM = 2;
  /**
   * Set as soon as parsing starts, so later getters reuse the cached fields. Because it is set
   * before validation, a call after a thrown parse error returns nulls instead of throwing again.
   */
  private boolean m_bCollectionQualifierParsed = false;
  private Target m_collectionTarget = null;
  private String m_collectionTargetName = null;
  private String m_collectionTargetType = null;
  private String m_collectionItem = null;

  private static String XMLPATTERN = ",";
  /**
   * Compiled in the static initializer from the single comma in XMLPATTERN.
   */
  private static RE m_collectionSplitPattern;

  /**
   * Parses -collection once per instance and caches the target, its name and type, and the
   * optional collection item; the named target must be known to TargetManager.
   */
  private void parseCollectionQualifier() throws CommandException
  {
    if(m_bCollectionQualifierParsed)
    {
      return;
    }
    m_bCollectionQualifierParsed = true;


    if(Collector.qualifierSpecified(TARGET_COLLECTION_QUALIFIER))
    {
      CommandQualifier cmdQual = Collector.getQualifier(TARGET_COLLECTION_QUALIFIER);
      if (cmdQual != null)
      {
        String strCollectionQualifierValue = cmdQual.getQualifierValue();
        if(strCollectionQualifierValue != null)
        {
          // For example, web1,host,inventory splits into three parts: name web1, type host, item
          // inventory. web1 alone gives one part and is rejected.
          String [] strNameTypeCol = m_collectionSplitPattern.split(strCollectionQualifierValue);
          if ((strNameTypeCol.length < TARGET_COLLECTION_MIN_ARGS) ||
              (strNameTypeCol.length > TARGET_COLLECTION_MAX_ARGS) ||
              (strNameTypeCol[TARGET_COLLECTION_TARGET_NAME] == null) ||
              (strNameTypeCol[TARGET_COLLECTION_TARGET_TYPE] == null))
          {
            throw new CommandException("Error parsing -" + TARGET_COLLECTION_QUALIFIER + "=" + strCollectionQualifierValue + TARGET_COLLECTION_QUALIFIER_USAGE);
          }
          // Parts are trimmed, so spaces after commas, as in web1, host, still match.
          m_collectionTargetName = strNameTypeCol[TARGET_COLLECTION_TARGET_NAME].trim();
          m_collectionTargetType = strNameTypeCol[TARGET_COLLECTION_TARGET_TYPE].trim();
          if (strNameTypeCol.length == TARGET_COLLECTION_MAX_ARGS)
          {
            if (strNameTypeCol[TARGET_COLLECTION_COLLECTION_ITEM] != null)
            {
              m_collectionItem = strNameTypeCol[TARGET_COLLECTION_COLLECTION_ITEM].trim();
            }
          }
          TargetManager tmanager = TargetManager.getInstance();
          // An unknown name and type pair raises an error rather than giving an empty collection.
          m_collectionTarget = tmanager.getTargetByNameType(m_collectionTargetName, m_collectionTargetType);
          if(m_collectionTarget == null)
          {
            throw new CommandException("Unknown target specified in -" + TARGET_COLLECTION_QUALIFIER + "=" + strCollectionQualifierValue + TARGET_COLLECTION_QUALIFIER_USAGE);
          }
        }
      }
    }
  }

  /**
   * Each getter parses first, so the getters can be called in any order and the first one does the
   * parsing.
   */
  private Target getCollectionTarget() throws CommandException
  {
    parseCollectionQualifier();
    return m_collectionTarget;
  }

  public String getCollectionTargetType() throws CommandException
  {
    parseCollectionQualifier();
    return m_collectionTargetType;
  }

  private String getCollectionTargetName() throws CommandException
  {
    parseCollectionQualifier();
    return m_collectionTargetName;
  }

  public String getCollectionItem() throws CommandException
  {
    parseCollectionQualifier();
    return m_collectionItem;
  }

  /**
   * Runs at class load, before any instance exists. The upload base follows the grid agent mode at
   * that moment, and a pattern compile failure becomes a RuntimeException that stops the class
   * from initializing.
   */
  static
  {
    if(UplinkPath.gridAgentMode())
    {
      s_strUploadPath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH});
    }
    else
    {
      s_strUploadPath = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH});
    }

    /* set up some constants to break the target qualifier into target type elements */
    try
    {
      m_collectionSplitPattern = new RE(XMLPATTERN);
    }
    catch (RESyntaxException se)
    {
      throw new RuntimeException("Invalid regular expression, " + XMLPATTERN);
    }
  }// end of static
}
