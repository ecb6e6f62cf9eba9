/*
 * Holds the message ids of the software update code as shared constants. Every ResourceID names
 * the same bundle and uses a key that repeats its field name, so renaming a field alone leaves the
 * key text unchanged.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the software updates, kept in the bundle
 * oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr.
 */
public class SoftwareMgrMsgId
{
  /**
   * The constants are kept in alphabetical order of their keys, and a new id belongs at its place
   * in that order.
   */
  public static final ResourceID CLIENT_ACTION_CHAINED_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr", "CLIENT_ACTION_CHAINED_ERR" );
  public static final ResourceID CLIENT_ACTION_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr", "CLIENT_ACTION_ERR" );
  public static final ResourceID CS_RESPONSE_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr", "CS_RESPONSE_ERR" );
  public static final ResourceID DOWNLOAD_UNAVAILABLE =
    new ResourceID( "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr", "DOWNLOAD_UNAVAILABLE" );
  public static final ResourceID DOWNLOAD_VERIFICATION_FAILURE =
    new ResourceID( "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr", "DOWNLOAD_VERIFICATION_FAILURE" );
  public static final ResourceID INV_COMPONENT =
    new ResourceID( "oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr", "INV_COMPONENT" );
}
