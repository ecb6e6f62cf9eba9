/*
 * Holds nine resource ids for the texts of the agreement and help dialogs, each pairing the bundle
 * name with a key string equal to the field name. The class has no state or methods, and lookup
 * depends only on those two strings.
 */
package oracle.sysman.ccr.ui.dialog;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the agreement and help dialogs, kept in the bundle
 * oracle.sysman.ccr.ui.dialog.Dialog.
 */
public class DialogMsgID
{
  /**
   * The constants are sorted by key, and every one repeats the bundle name, so moving the bundle
   * means changing all nine.
   */
  public static final ResourceID ACCEPT =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "ACCEPT" );
  public static final ResourceID AGREEMENT_TITLE =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "AGREEMENT_TITLE" );
  public static final ResourceID CANCEL =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "CANCEL" );
  public static final ResourceID DECLINE =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "DECLINE" );
  public static final ResourceID DESC_TEXT =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "DESC_TEXT" );
  public static final ResourceID HELP_TITLE =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "HELP_TITLE" );
  public static final ResourceID LICENSE_FILE_MISSING_ERR =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "LICENSE_FILE_MISSING_ERR" );
  public static final ResourceID OK =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "OK" );
  public static final ResourceID URL_NOT_FOUND_ERR =
    new ResourceID( "oracle.sysman.ccr.ui.dialog.Dialog", "URL_NOT_FOUND_ERR" );
}
