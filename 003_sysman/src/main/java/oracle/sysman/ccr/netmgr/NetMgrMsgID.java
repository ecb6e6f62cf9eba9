/*
 * Names the messages of the network manager as shared constants, each built once when the class
 * loads: a ResourceID holding the bundle name oracle.sysman.ccr.netmgr.NetMgr and a key equal to
 * the field name. HTTPServerException shows the use: it passes a ResourceID's bundle name to
 * MessageBundle.getInstance and calls getMessage, which fills placeholders such as {0} from the
 * argument array.
 */
package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the network manager, kept in the bundle
 * oracle.sysman.ccr.netmgr.NetMgr.
 */
public class NetMgrMsgID
{
  /**
   * The fields are kept in ASCII order of their keys, so INVENTORY_SEND_FAILURE sorts before
   * INV_REGISTRATION_CREDS because 'E' comes before '_'. A new id goes in its sorted place.
   */
  public static final ResourceID BAD_REGISTRATION_PARAMS =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "BAD_REGISTRATION_PARAMS" );
  /**
   * CCR_ENDPOINT_CONFIG and CCR_PROXY_CONFIG are keys of their own, distinct from PROXY_CONFIG
   * further down, and each needs its own entry in the bundle.
   */
  public static final ResourceID CCR_ENDPOINT_CONFIG =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CCR_ENDPOINT_CONFIG" );
  public static final ResourceID CCR_PROXY_CONFIG =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CCR_PROXY_CONFIG" );
  /**
   * The four CERT_ ids share only a prefix; each has its own key and text.
   */
  public static final ResourceID CERT_CNAME_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CERT_CNAME_ERR" );
  public static final ResourceID CERT_MISMATCH =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CERT_MISMATCH" );
  public static final ResourceID CERT_PEER_MISSING =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CERT_PEER_MISSING" );
  public static final ResourceID CERT_PRINCIPAL_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CERT_PRINCIPAL_ERR" );
  public static final ResourceID CONNECT_ERROR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "CONNECT_ERROR" );
  public static final ResourceID DUP_REG_ID =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "DUP_REG_ID" );
  public static final ResourceID ERROR_SENDING =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "ERROR_SENDING" );
  public static final ResourceID HANDSHAKE_FAILED =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "HANDSHAKE_FAILED" );
  public static final ResourceID HTTP_FAILURE =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "HTTP_FAILURE" );
  public static final ResourceID ILLEGAL_CONNECT_INFO =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "ILLEGAL_CONNECT_INFO" );
  public static final ResourceID INVALID_CNAME_CHARS =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "INVALID_CNAME_CHARS" );
  public static final ResourceID INVALID_PORT =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "INVALID_PORT" );
  public static final ResourceID INVALID_RESPONSE =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "INVALID_RESPONSE" );
  public static final ResourceID INVENTORY_SEND_FAILURE =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "INVENTORY_SEND_FAILURE" );
  public static final ResourceID INV_REGISTRATION_CREDS =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "INV_REGISTRATION_CREDS" );
  /**
   * KIT_DOWNLOAD_ERR and KIT_DOWNLOAD_IERR differ by one letter in both field and key, so a typo
   * in either string still compiles and fails only at lookup.
   */
  public static final ResourceID KIT_DOWNLOAD_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "KIT_DOWNLOAD_ERR" );
  public static final ResourceID KIT_DOWNLOAD_IERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "KIT_DOWNLOAD_IERR" );
  public static final ResourceID KIT_NOTFOUND =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "KIT_NOTFOUND" );
  public static final ResourceID LINK_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "LINK_ERR" );
  public static final ResourceID NOSSL_SESSION =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "NOSSL_SESSION" );
  public static final ResourceID PROTOCOL_TYPE_UNK =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "PROTOCOL_TYPE_UNK" );
  public static final ResourceID PROXY_CONFIG =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "PROXY_CONFIG" );
  public static final ResourceID REGISTRATION_AUTH_ATTACK =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REGISTRATION_AUTH_ATTACK" );
  /**
   * REGISTRATION_COMMS and REGISTRATION_COMMS_ERR are two separate keys, and the suffix does not
   * make one a variant of the other at lookup.
   */
  public static final ResourceID REGISTRATION_COMMS =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REGISTRATION_COMMS" );
  public static final ResourceID REGISTRATION_COMMS_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REGISTRATION_COMMS_ERR" );
  public static final ResourceID REGISTRATION_PROXYAUTH_FAILURE =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REGISTRATION_PROXYAUTH_FAILURE" );
  public static final ResourceID REGISTRATION_RESPONSE_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REGISTRATION_RESPONSE_ERR" );
  public static final ResourceID REGISTRATION_SQLERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REGISTRATION_SQLERR" );
  public static final ResourceID REPEATER_UNAVAILABLE_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "REPEATER_UNAVAILABLE_ERR" );
  /**
   * The three SSL_ ids are plain keys like the rest. Each field carries its own copy of the bundle
   * string, so that string must stay identical in every field of this class.
   */
  public static final ResourceID SSL_TRUSTEDKEYSTORE_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "SSL_TRUSTEDKEYSTORE_ERR" );
  public static final ResourceID SSL_TRUSTFACTORY_INIT =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "SSL_TRUSTFACTORY_INIT" );
  public static final ResourceID SSL_TRUSTMGR_INIT =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "SSL_TRUSTMGR_INIT" );
  public static final ResourceID UNKNOWN_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "UNKNOWN_ERR" );
  /**
   * UNKNOWN_HOST and UNKNOWN_HOST_UNCATEGORIZED are distinct keys, each needing its own bundle
   * entry.
   */
  public static final ResourceID UNKNOWN_HOST =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "UNKNOWN_HOST" );
  public static final ResourceID UNKNOWN_HOST_UNCATEGORIZED =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "UNKNOWN_HOST_UNCATEGORIZED" );
  /**
   * URL_FORMAT_ERR ends the sorted list; like every id here, its key is the field name spelled
   * exactly.
   */
  public static final ResourceID URL_FORMAT_ERR =
    new ResourceID( "oracle.sysman.ccr.netmgr.NetMgr", "URL_FORMAT_ERR" );
}
