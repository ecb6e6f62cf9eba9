package oracle.sysman.ccr.common.logging;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the logger, kept in the bundle
 * oracle.sysman.ccr.common.logging.Log.
 */
public class LogMsgID
{
  public static final ResourceID EXCEPTION_LOG =
    new ResourceID( "oracle.sysman.ccr.common.logging.Log", "EXCEPTION_LOG" );
}
