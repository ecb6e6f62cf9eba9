package oracle.sysman.ccr.diagnostic.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the diagnostic upload states, kept in the bundle
 * oracle.sysman.ccr.diagnostic.common.Diagnostic.
 */
public class DiagnosticMsgID
{
  public static final ResourceID STATE_ACCESS_ERROR =
    new ResourceID( "oracle.sysman.ccr.diagnostic.common.Diagnostic", "STATE_ACCESS_ERROR" );
}
