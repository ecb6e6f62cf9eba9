package oracle.sysman.ccr.gcharvester;

/**
 * This class represents a single metadata entry for an EM metric (an EM
 * table tracked for upload).  It maps the EM table to the collector metrics
 * whose data comes from it.
 */

class HarvesterEMMetricMD {
   /** Name of the EM table */
   private String m_name;

   /** Kind of tracking: 1 history-tracked, 2 periodic full */
   private int m_kind;

   /** Period in days between full collections of a periodic metric */
   private float m_collectionFrequency;

   /** collector metrics whose data comes from this EM table */
   private HarvesterOCMMetricMD[] m_ocmMetrics;


   /**
    * Constructor.
    *
    * @param emTableName             Name of the EM table
    * @param kind                    1 if history-tracked, 2 if periodic full
    * @param collectionFrequencyDays Period in days of a periodic full metric
    * @param ocmMetrics              collector metrics whose data comes from the table
    */
   HarvesterEMMetricMD(String emTableName, int kind,
                       float collectionFrequencyDays,
                       HarvesterOCMMetricMD[] ocmMetrics) {
      if (emTableName == null) {
         throw new IllegalArgumentException(HarvesterException.HARVESTER_LOGGING_PREFIX +
                                            "null parameter passed to HarvesterEMMetricMD constructor"
                                            );
      }
      m_name                = emTableName;
      m_kind                = kind;
      m_collectionFrequency = collectionFrequencyDays;
      m_ocmMetrics          = ocmMetrics;
   }


   /**
    * Gets the name of the EM table
    *
    * @return name of the EM table
    */
   String getName() {
      return m_name;
   }


   /**
    * Gets the kind of tracking
    *
    * @return 1 if history-tracked, 2 if periodic full
    */
   int getKind() {
      return m_kind;
   }


   /**
    * Gets the period of a periodic full metric
    *
    * @return period in days
    */
   float getCollectionFrequency() {
      return m_collectionFrequency;
   }


   /**
    * Gets the collector metrics whose data comes from this EM table
    *
    * @return the collector metrics, or null if none
    */
   HarvesterOCMMetricMD[] getOCMMetrics() {
      return m_ocmMetrics;
   }

} // HarvesterEMMetricMD
