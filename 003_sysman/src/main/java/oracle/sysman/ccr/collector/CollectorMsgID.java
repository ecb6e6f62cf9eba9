package oracle.sysman.ccr.collector;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the collector command line, kept in the bundle
 * oracle.sysman.ccr.collector.Collector.
 */
public class CollectorMsgID
{
  public static final ResourceID BANNER =
    new ResourceID( "oracle.sysman.ccr.collector.Collector", "BANNER" );
  public static final ResourceID EXIT_ERROR_WRAPPER =
    new ResourceID( "oracle.sysman.ccr.collector.Collector", "EXIT_ERROR_WRAPPER" );
  public static final ResourceID ORACLE_HOME_UNDEF =
    new ResourceID( "oracle.sysman.ccr.collector.Collector", "ORACLE_HOME_UNDEF" );
  public static final ResourceID PERL5LIB_UNDEF =
    new ResourceID( "oracle.sysman.ccr.collector.Collector", "PERL5LIB_UNDEF" );
}
