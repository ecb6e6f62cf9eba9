package oracle.sysman.ccr.collector.timezone;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the time zone map, kept in the bundle
 * oracle.sysman.ccr.collector.timezone.Timezone.
 */
public class TimezoneMsgID
{
  public static final ResourceID TIMEZONE_DATA_FNF =
    new ResourceID( "oracle.sysman.ccr.collector.timezone.Timezone", "TIMEZONE_DATA_FNF" );
  public static final ResourceID TIMEZONE_READERR =
    new ResourceID( "oracle.sysman.ccr.collector.timezone.Timezone", "TIMEZONE_READERR" );
}
