package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the fetchlets, kept in the bundle
 * oracle.sysman.ccr.collector.fetchlets.Fetchlet.
 */
public class FetchletMsgID
{
  public static final ResourceID MISSING_ARGS =
    new ResourceID( "oracle.sysman.ccr.collector.fetchlets.Fetchlet", "MISSING_ARGS" );
}
