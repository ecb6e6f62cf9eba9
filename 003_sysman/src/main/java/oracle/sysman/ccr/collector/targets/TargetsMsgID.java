/*
 * Holds the message ids of target parsing and collection as shared constants. Each one pairs the
 * Targets bundle with a key that repeats its field name, so renaming a field alone leaves the key
 * text unchanged.
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the targets and their targets.xml files, kept in the bundle
 * oracle.sysman.ccr.collector.targets.Targets.
 */
public class TargetsMsgID
{
  /**
   * The constants are kept in alphabetical order of their keys, which puts each ENDING id well
   * apart from its STARTING partner further down.
   */
  public static final ResourceID ENDING_PARSE_OF_CUSTOM_TARGETS =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "ENDING_PARSE_OF_CUSTOM_TARGETS" );
  public static final ResourceID ENDING_PARSE_OF_TARGETS =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "ENDING_PARSE_OF_TARGETS" );
  /**
   * The temporary-directory ids are two separate keys, one for deleting the directory and one for
   * listing it.
   */
  public static final ResourceID ERR_DEL_TEMP_DIR =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "ERR_DEL_TEMP_DIR" );
  public static final ResourceID ERR_EVAL_TARGET_PROPS =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "ERR_EVAL_TARGET_PROPS" );
  public static final ResourceID ERR_LISTING_TEMP_DIR =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "ERR_LISTING_TEMP_DIR" );
  public static final ResourceID ERR_METADATA_PARSE =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "ERR_METADATA_PARSE" );
  /**
   * INVALID_COLLECTION_TS and its _OVERRIDE variant are distinct keys, and the timezone id is a
   * third key of its own.
   */
  public static final ResourceID INVALID_COLLECTION_TIMEZONE =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "INVALID_COLLECTION_TIMEZONE" );
  public static final ResourceID INVALID_COLLECTION_TS =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "INVALID_COLLECTION_TS" );
  public static final ResourceID INVALID_COLLECTION_TS_OVERRIDE =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "INVALID_COLLECTION_TS_OVERRIDE" );
  public static final ResourceID NESTED_TARGET_ELEMENT_ERR =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "NESTED_TARGET_ELEMENT_ERR" );
  public static final ResourceID PROCESSING_TARGET =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "PROCESSING_TARGET" );
  public static final ResourceID PROXY_HOST_PROP_IGNORED =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "PROXY_HOST_PROP_IGNORED" );
  /**
   * The custom targets file has its own start and end ids, distinct from the pair used when
   * targets.xml is parsed.
   */
  public static final ResourceID STARTING_PARSE_OF_CUSTOM_TARGETS =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "STARTING_PARSE_OF_CUSTOM_TARGETS" );
  public static final ResourceID STARTING_PARSE_OF_TARGETS =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "STARTING_PARSE_OF_TARGETS" );
  public static final ResourceID UNSUPPORTED_TARGET_ATTR =
    new ResourceID( "oracle.sysman.ccr.collector.targets.Targets", "UNSUPPORTED_TARGET_ATTR" );
}
