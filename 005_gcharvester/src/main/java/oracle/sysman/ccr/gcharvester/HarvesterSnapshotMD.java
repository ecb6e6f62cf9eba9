package oracle.sysman.ccr.gcharvester;

import java.util.HashMap;
import java.util.Set;

/**
 * This class represents a single metadata entry for an OCM snapshot collection.
 * Mapping information between the EM database schema and the OCM
 * data structures is captured by these objects.
 */

public class HarvesterSnapshotMD {
   /** Our EM target type applying to host targets */
   static final String HOST_EM_TARGET_TYPE    = "host";

   /** Our EM snapshot type for host configuration */
   static final String HOST_EM_SNAPSHOT_TYPE  = "host_configuration";

   /** Our EM target type applying to Oracle home targets */
   static final String OH_TARGET_TYPE         = "oracle_home";

   /** Our EM snapshot type for Oracle home configuration */
   static final String OH_SNAPSHOT_TYPE       = "oracle_home_config";

   /** Our data's EM target type value */
   private String m_harvesterTargetType;

   /** Our data's EM snapshot type value */
   private String m_harvesterSnapshotType;

   /** OCM target type value */
   private String m_ocmTargetType;

   /** OCM snapshot type value */
   private String m_ocmSnapshotType;

   /** HashMap of EMMetricMD objects by name */
   private HashMap m_metrics = new HashMap();


   /**
    * Constructor used for both hosts and Oracle homes.
    *
    * @param emTargetType    Our data's EM target type value
    * @param emSnapshotType  Our data's EM snapshot type value
    * @param ocmTargetType   OCM target type value
    * @param ocmSnapshotType OCM snapshot type value
    */
   HarvesterSnapshotMD(String emTargetType, String emSnapshotType,
                                           String ocmTargetType, String ocmSnapshotType) {
      // All four type values are required; a null one is rejected before any field is set.
      if (emTargetType == null ||
          emSnapshotType == null ||
          ocmTargetType == null ||
          ocmSnapshotType == null) {
         throw new IllegalArgumentException(HarvesterException.HARVESTER_LOGGING_PREFIX + "null parameter passed" +
                                            " to HarvesterSnapshotMD constructor"
                                            );
      }
      m_harvesterTargetType  = emTargetType;
      m_harvesterSnapshotType  = emSnapshotType;
      m_ocmTargetType        = ocmTargetType;
      m_ocmSnapshotType      = ocmSnapshotType;
   }


   /**
    * Gets this snapshot's OCM target type value
    *
    * @return   this snapshot's OCM target type value
    */
   String getOCMTargetType() {
      return m_ocmTargetType;
   }


   /**
    * Gets this snapshot's OCM snapshotType value
    *
    * @return this snapshot's OCM snapshotType value
    */
   String getOCMSnapshotType() {
      return m_ocmSnapshotType;
   }


   /**
    * Gets this snapshot's EM target type value
    *
    * @return this snapshot's EM target type value
    */
   String getHarvesterTargetType() {
      return m_harvesterTargetType;
   }


   /**
    * Gets this snapshot's EM snapshot type value
    *
    * @return this snapshot's EM snapshot type value
    */
   String getHarvesterSnapshotType() {
      return m_harvesterSnapshotType;
   }


   /**
    * Adds specified HarvesterEMMetricMD to capture metadata for a metric
    *
    * @param emMMd  HarvesterEMMetricMD to add
    *
    * @return true  if a metric with the same name had already been added
    *               to this snapshot and has been replaced; false otherwise.
    */
   boolean addEMMetricMD(HarvesterEMMetricMD emMMd) {
      if (emMMd == null) {
         throw new IllegalArgumentException(HarvesterException.HARVESTER_LOGGING_PREFIX +
         "null parameter passed to HarvesterSnapshotMD.addEMMetricMD method"
         );
      }
      // HashMap.put returns the previous mapping, so a non-null result means an earlier metric of
      // that name was replaced.
      return (null != m_metrics.put(emMMd.getName(),
                                    emMMd));
   }


   /**
    * Gets specified HarvesterEMMetricMD
    *
    * @param name  Name of HarvesterEMMetricMD to get
    *
    * @return HarvesterEMMetricMD corresponding to name, or null if none found
    */
   HarvesterEMMetricMD getEMMetricMD(String name) {
      return (HarvesterEMMetricMD)m_metrics.get(name);
   }


   /**
    * Gets names of all metrics defined for this snapshot
    *
    * @return names of all metrics defined for this snapshot
    */
   Set getMetricNames() {
      // Returns the map's live key view rather than a copy. It reflects later additions, and
      // removing a name from it removes that metric.
      return m_metrics.keySet();
   }


} // HarvesterSnapshotMD
