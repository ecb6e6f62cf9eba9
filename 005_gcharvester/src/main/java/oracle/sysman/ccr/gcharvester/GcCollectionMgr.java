/*
 * Runs one harvest of a target that has been prepared as a GcCollectionInfo; the constructor first
 * initializes the OCM services. collectAndPersistGcMetrics checks that the previous file for the
 * target and snapshot type has been uploaded. It then collects every metric through GcMetric and
 * checks that the source snapshot did not change and that the target still exists. Finally it
 * stamps the OCM Target with the snapshot start time and persists the results for upload. A
 * changed snapshot triggers another attempt, up to three in all, and the outcome is returned as a
 * CollectionStatuses code; failures are logged and surface as HarvesterException.
 */
package oracle.sysman.ccr.gcharvester;

import java.sql.Timestamp;

import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.Metric;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;

import org.apache.log4j.Category;

class GcCollectionMgr
{
  /**
   * Return codes of collectAndPersistGcMetrics: collected and persisted, an earlier file still
   * awaiting upload, a snapshot that changed on every attempt, or a target or snapshot that no
   * longer exists.
   */
  interface CollectionStatuses
  {
    public static final int SUCCESS = 0;
    public static final int PREVIOUS_PENDING = 1;
    public static final int SNAPSHOT_CHANGING = 2;
    public static final int NO_SUCH_TARGET_OR_SNAPSHOT = 3;
  }

  private static final String GCH_LOG_PRIFIX = "GC OCM Harvester: ";

  private final static Category s_log = Category.getInstance(GcCollectionMgr.class.getName());

  /**
   * Default constructor.
   * Initializes the OCM services.
   */
  GcCollectionMgr() throws HarvesterException
  {
    // Each new manager runs the initialization, and a failure makes construction throw after it
    // has been logged.
    initOcm();
  }

  /**
   * Try to collect the relevant metric data from the target information represented by the
   * passed parameter.
   *
   * @param targetInfo
   * @return status
   */
  int collectAndPersistGcMetrics(GcCollectionInfo targetInfo) throws HarvesterException
  {
    int status = CollectionStatuses.SUCCESS;
    // Counts only attempts discarded because the snapshot changed; every other exit leaves the
    // count below the limit.
    int tryCount = 0;

    final int MAX_TRY_COUNT = 3;

    while (tryCount < MAX_TRY_COUNT)
    {
      // make sure previously-created file was uploaded
      if (!shouldCollectConfigMetricData(targetInfo))
      {
        // In this case nothing is collected or persisted.
        status = CollectionStatuses.PREVIOUS_PENDING;

        if (s_log.isInfoEnabled())
        {
          final String infoMessage = "Previously created file was not uploaded yet; " +
            "so will wait until next time to upload information for target / collection = " +
            targetInfo.getTargetName() + " / " + targetInfo.getOcmSnapshotType();
          s_log.info(GCH_LOG_PRIFIX + infoMessage);
        }
        break;
      }

      // collect, then check whether the source snapshot changed meanwhile
      // -- only if metrics are collected
      GcSnapshot gcSnap = new GcSnapshot(targetInfo);
      // The GcSnapshot is created before collection and queried after it, so a change during
      // collection is detected; with a null or empty metric list the change check is skipped.
      CollectionResultList collectResList = collectConfigMetricData(targetInfo);
      if (null != targetInfo.getOcmMetricInfos() &&
          0 < targetInfo.getOcmMetricInfos().size() &&
          gcSnap.snapshotChanged())
      {
        // After a change, a missing target ends the run; otherwise the collected results are
        // thrown away and the loop starts over, including the upload check.
        if (!gcSnap.targetExists(targetInfo.getLastOhMetricIsEmpty()))
        {
          status = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
          break;
        }
        else
        {
          ++tryCount;
          continue;
        }
      }

      // Reached when nothing changed or when no metrics are configured; targetExists receives the
      // flag that collectConfigMetricData has just set for oracle_home targets.
      if (!gcSnap.targetExists(targetInfo.getLastOhMetricIsEmpty()))
      {
        status = CollectionStatuses.NO_SUCH_TARGET_OR_SNAPSHOT;
        break;
      }

      // stamp the collection with the source snapshot start time
      Timestamp startTstamp = gcSnap.getStartTimestamp(); 

      // collectResList was built with this same Target object, so setting the override before
      // persisting gives the persisted collection the snapshot start time.
      targetInfo.getOcmTarget().setCollectionTimestampOverride(startTstamp);
      // persist collected data for target / collection
      persistConfigMetricDataForUpload(collectResList);
      break;
    }

    // The count reaches the limit only after three snapshot changes in a row. For example, changes
    // on tries 1 and 2 followed by a stable third try exit with tryCount 2 and SUCCESS.
    if (MAX_TRY_COUNT == tryCount)
    {
      if (s_log.isInfoEnabled())
      {
        final String message = "Source snapshot changed during " + tryCount +
          " collection attempts for target / collection = " +
          targetInfo.getTargetName() + " / " + targetInfo.getOcmSnapshotType();
        s_log.info(GCH_LOG_PRIFIX + message);
      }
      status = CollectionStatuses.SNAPSHOT_CHANGING;
    }

    return status;
  }

  // Initialize OCM services
  private static void initOcm() throws HarvesterException
  {
    try
    {
      GCInit.init();
    }
    catch (HarvesterException he)
    {
      final String message = "Caught GC Harvester exception from GCInit.init(): " +
        he.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message);
      throw he;
    }
  }

  // Return true if collection needed / false otherwise
  private boolean shouldCollectConfigMetricData(GcCollectionInfo targetInfo) throws HarvesterException
  {
    try
    {
      // The result is returned as is: true lets the caller collect, and false makes it report
      // PREVIOUS_PENDING.
      return CollectionMgr.isGCUploaded(targetInfo.getOcmTarget(), targetInfo.getOcmSnapshotType());
    }
    catch (Throwable t)
    {
      final String message = "CollectionMgr.isGCUploaded() failed for " +
        " target / collection = " + targetInfo.getTargetName() +
        " / " + targetInfo.getOcmSnapshotType() + " : " + t.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message, t);
      throw new HarvesterException(message, t);
    }
  }

  // Collect configuration metric data for given target and collection
  private CollectionResultList collectConfigMetricData(GcCollectionInfo targetInfo) throws HarvesterException
  {
    // Builds one CollectionResultList for the OCM target, snapshot type and metadata version, with
    // one CollectionResult per metric description in list order. The first metric that fails
    // aborts the whole collection with an exception, so no partial list is returned.
    TargetMetadata tmd = null;
    CollectionResultList crList = null;

    try
    {
      tmd = TargetMetadataManager.getTargetMetadata(targetInfo.getOcmTargetType());
      crList =
        new CollectionResultList(targetInfo.getOcmTarget(), targetInfo.getOcmSnapshotType(), tmd.getMetadataVersion());

      for (int metIdx = 0; metIdx < targetInfo.getOcmMetricInfos().size(); metIdx++)
      {
        HarvesterOCMMetricMD hRet = (HarvesterOCMMetricMD) (targetInfo.getOcmMetricInfos().get(metIdx));
        String metricName = hRet.getName();

        // Looked up by the description's name in the metadata for the OCM target type; it supplies
        // the incremental flag and the table description of the result.
        Metric met = tmd.getMetric(metricName, targetInfo.getOcmTarget());

        // GcMetric receives the EM-side target name, type and snapshot type, plus the OCM snapshot
        // type and the home path.
        GcMetric gcm = new GcMetric(hRet,
                                    targetInfo.getTargetName(),
                                    targetInfo.getTargetType(),
                                    targetInfo.getSnapshotType(),
                                    targetInfo.getOcmSnapshotType(),
                                    targetInfo.getHomePath());

        MetricResult metRes = null;

        try
        {
          metRes = gcm.collect(targetInfo.getConnection());

          // record if last OHM metric was empty
          if ("oracle_home".equals(targetInfo.getTargetType()) &&
              ((targetInfo.getOcmMetricInfos().size() - 1) == metIdx))
          {
            if (null == metRes.getValueRows())
            {
              targetInfo.setLastOhMetricIsEmpty(true);
            }
            else
            {
              targetInfo.setLastOhMetricIsEmpty(false);
            }
          }

          crList.put(metricName,
                     new CollectionResult(metricName, met.isIncremental(), false,
                                          met.getTblDesc(), metRes));
        }
        catch (Throwable t)
        {
          final String message = "Failed collecting metric for " +
            " target / collection / metric = " + targetInfo.getTargetName() + " / " + targetInfo.getOcmSnapshotType() +
            " / " + metricName + " :" + t.getMessage();
          // HarvesterExceptions are logged without a stack trace and other failures with one; both
          // are wrapped with the metric name added.
          if (t instanceof HarvesterException)
          {
            s_log.error(GCH_LOG_PRIFIX + message);
          }
          else
          {
            s_log.error(GCH_LOG_PRIFIX + message, t);
          }
          throw new HarvesterException(message, t);
        }
      }
    }
    catch (Throwable t)
    {
      // Per-metric HarvesterExceptions pass through unchanged, so they are not wrapped or logged
      // twice; only failures outside the metric loop, such as a metadata lookup, are wrapped here.
      if (t instanceof HarvesterException)
      {
        throw (HarvesterException) t;
      }
      else
      {
        final String message = "Failed collecting metrics for " +
          " target / collection = " + targetInfo.getTargetName() + " / " + targetInfo.getOcmSnapshotType() + 
          " :" + t.getMessage();
        s_log.error(GCH_LOG_PRIFIX + message, t);
        throw new HarvesterException(message, t);
      }
    }

    return crList;
  }

  // Persist configuration metric data for given target and collection
  private void persistConfigMetricDataForUpload(CollectionResultList collectResList) throws HarvesterException
  {
    try
    {
      // On failure, the target and collection names are taken from the result list for the logged
      // and thrown message.
      CollectionMgr.getInstance().persistCollectionForGCUpload(collectResList, true);
    }
    catch (Throwable t)
    {
      final String message = "Failed persisting metrics for " +
        " target / collection = " + collectResList.getTargetInstance().getTargetName() +
        " / " + collectResList.getCollectionName() + " :" + t.getMessage();
      s_log.error(GCH_LOG_PRIFIX + message, t);
      throw new HarvesterException(message, t);
    }
  }
}
