package oracle.sysman.ccr.common;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the configuration files, kept in the bundle
 * oracle.sysman.ccr.common.Common.
 */
public class CommonMsgID
{
  public static final ResourceID INVALID_PATTERN =
    new ResourceID( "oracle.sysman.ccr.common.Common", "INVALID_PATTERN" );
  public static final ResourceID SUBSTRING_SUBST_ERR =
    new ResourceID( "oracle.sysman.ccr.common.Common", "SUBSTRING_SUBST_ERR" );
}
