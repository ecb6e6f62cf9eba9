/*
 * Holds the ResourceID constants for messages of the collection manager and the upload writer, all
 * in the bundle oracle.sysman.ccr.collector.collectionMgr.CollectionMgr, each keyed by its own
 * field name.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the collection manager and the upload writer, kept in the bundle
 * oracle.sysman.ccr.collector.collectionMgr.CollectionMgr.
 */
public class CollectionMgrMsgID
{
  /**
   * The bundle string is repeated in every constant, and CommandException(ResourceID, Throwable)
   * opens whichever bundle getBundle() returns, so each copy must match exactly. The constants are
   * kept in ASCII key order.
   */
  public static final ResourceID COLLECTION_INFLATION_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr", "COLLECTION_INFLATION_ERR" );
  public static final ResourceID COLLECTION_METADATA_MISMATCH =
    new ResourceID( "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr", "COLLECTION_METADATA_MISMATCH" );
  public static final ResourceID ERROR_PARSING_CMDB_INSTANCE_DATA =
    new ResourceID( "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr", "ERROR_PARSING_CMDB_INSTANCE_DATA" );
  public static final ResourceID INVALID_CHARS =
    new ResourceID( "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr", "INVALID_CHARS" );
  public static final ResourceID PROCESSING_METRIC =
    new ResourceID( "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr", "PROCESSING_METRIC" );
}
