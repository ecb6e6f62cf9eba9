/*
 * Holds the message ids of the target type metadata code as shared constants. Each one pairs the
 * TargetsMetadata bundle with a key that repeats its field name, and the ids are kept in
 * alphabetical order.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the target type metadata, kept in the bundle
 * oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata.
 */
public class TargetsMetadataMsgID
{
  public static final ResourceID DUPLICATE_QUERY_DESCRIPTOR =
    new ResourceID( "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata", "DUPLICATE_QUERY_DESCRIPTOR" );
  /**
   * The metric-child ids are four distinct keys: ignored, supported, unexpected and unsupported.
   * Alphabetical order splits them, with META_VER_MISSING between the first two.
   */
  public static final ResourceID IGNORED_METRIC_CHILD =
    new ResourceID( "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata", "IGNORED_METRIC_CHILD" );
  public static final ResourceID META_VER_MISSING =
    new ResourceID( "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata", "META_VER_MISSING" );
  public static final ResourceID SUPPORTED_METRIC_CHILD =
    new ResourceID( "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata", "SUPPORTED_METRIC_CHILD" );
  public static final ResourceID UNEXPECTED_METRIC_CHILD =
    new ResourceID( "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata", "UNEXPECTED_METRIC_CHILD" );
  public static final ResourceID UNSUPPORTED_METRIC_CHILD =
    new ResourceID( "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata", "UNSUPPORTED_METRIC_CHILD" );
}
