/*
 * Names the messages of the configuration settings. Each constant is a ResourceID that pairs the
 * bundle oracle.sysman.ccr.impl.Impl with a key equal to the field's own name, and MessageBundle
 * finds the bundle and its text by these two strings.
 */
package oracle.sysman.ccr.impl;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the settings behind the configuration pages, kept in the bundle
 * oracle.sysman.ccr.impl.Impl.
 */
public class ImplMsgID
{
  /**
   * The keys stay in ASCII order. A renamed field must keep its key string matching an entry in
   * the bundle, or the lookup finds no text.
   */
  public static final ResourceID BIN_MISSING_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "BIN_MISSING_ERR" );
  public static final ResourceID COUNTRY_NAME_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "COUNTRY_NAME_ERR" );
  public static final ResourceID CSI_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "CSI_ERR" );
  public static final ResourceID LICENSE_FILE_MISSING_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "LICENSE_FILE_MISSING_ERR" );
  public static final ResourceID METALINK_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "METALINK_ERR" );
  public static final ResourceID PROCESS_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "PROCESS_ERR" );
  /**
   * PROXY_PORT_ERR and the next id are separate entries with separate keys, and neither stands in
   * for the other.
   */
  public static final ResourceID PROXY_PORT_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "PROXY_PORT_ERR" );
  public static final ResourceID PROXY_PORT_NGTV_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "PROXY_PORT_NGTV_ERR" );
  public static final ResourceID PROXY_PSWD_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "PROXY_PSWD_ERR" );
  public static final ResourceID PROXY_SERVER_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "PROXY_SERVER_ERR" );
  public static final ResourceID PROXY_USER_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "PROXY_USER_ERR" );
  public static final ResourceID RESOLVE_PROXY_ADDR_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "RESOLVE_PROXY_ADDR_ERR" );
  public static final ResourceID UPDATE_ERR =
    new ResourceID( "oracle.sysman.ccr.impl.Impl", "UPDATE_ERR" );
}
