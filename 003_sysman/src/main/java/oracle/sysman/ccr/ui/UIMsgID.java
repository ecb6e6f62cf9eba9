/*
 * Holds the resource ids for the configuration window's texts as constants, each pairing the
 * bundle name with a key string. The class has no methods or state, and the constants are built
 * once when it is loaded and then shared by every caller. Lookup goes by the two strings inside
 * each ResourceID, not by the Java field name, so a field can be renamed freely while its key must
 * keep matching the bundle entry.
 */
package oracle.sysman.ccr.ui;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the configuration window, kept in the bundle
 * oracle.sysman.ccr.ui.UI.
 */
public class UIMsgID
{
  /**
   * All 42 constants repeat the bundle name literally, so moving or renaming the bundle means
   * changing every one of them; each key here equals its field name.
   */
  public static final ResourceID AM =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "AM" );
  public static final ResourceID AT =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "AT" );
  public static final ResourceID AUTHENTICATION =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "AUTHENTICATION" );
  public static final ResourceID CANCEL_BUTTON =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "CANCEL_BUTTON" );
  public static final ResourceID CCODE =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "CCODE" );
  public static final ResourceID CONNECTION =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "CONNECTION" );
  public static final ResourceID CSI =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "CSI" );
  public static final ResourceID CUSTOMER_DETAILS =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "CUSTOMER_DETAILS" );
  /**
   * DAILY, WEEKLY and MONTHLY are three separate keys, one per choice, so a new frequency needs a
   * new constant and a bundle entry of its own.
   */
  public static final ResourceID DAILY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "DAILY" );
  public static final ResourceID ENABLE_AUTOUPDATE =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "ENABLE_AUTOUPDATE" );
  public static final ResourceID ENABLE_AUTOUPLOAD =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "ENABLE_AUTOUPLOAD" );
  /**
   * ERROR and ERROR_STR are distinct keys that resolve to different bundle entries, so swapping
   * one for the other changes the text shown.
   */
  public static final ResourceID ERROR =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "ERROR" );
  public static final ResourceID ERROR_STR =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "ERROR_STR" );
  public static final ResourceID FREQUENCY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "FREQUENCY" );
  /**
   * The seven day names, FRIDAY through WEDNESDAY, are spread out by the sorted order rather than
   * kept in week order.
   */
  public static final ResourceID FRIDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "FRIDAY" );
  public static final ResourceID GENERAL =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "GENERAL" );
  public static final ResourceID HELP_BUTTON =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "HELP_BUTTON" );
  public static final ResourceID HOME_HEADER =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "HOME_HEADER" );
  public static final ResourceID HR =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "HR" );
  public static final ResourceID METALINK =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "METALINK" );
  public static final ResourceID MN =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "MN" );
  public static final ResourceID MONDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "MONDAY" );
  public static final ResourceID MONTHDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "MONTHDAY" );
  public static final ResourceID MONTHLY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "MONTHLY" );
  public static final ResourceID OK_BUTTON =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "OK_BUTTON" );
  public static final ResourceID ORACLE_HOME_ERR =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "ORACLE_HOME_ERR" );
  public static final ResourceID PASSWORD =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "PASSWORD" );
  public static final ResourceID PM =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "PM" );
  public static final ResourceID SATURDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "SATURDAY" );
  public static final ResourceID SERVERNAME =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "SERVERNAME" );
  public static final ResourceID SERVERPORT =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "SERVERPORT" );
  public static final ResourceID SUNDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "SUNDAY" );
  public static final ResourceID TEST_CONNECTION =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "TEST_CONNECTION" );
  public static final ResourceID THURSDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "THURSDAY" );
  public static final ResourceID TITLE =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "TITLE" );
  public static final ResourceID TUESDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "TUESDAY" );
  public static final ResourceID USERNAME =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "USERNAME" );
  /**
   * Fields are sorted by character code, which is why USE_PROXY follows USERNAME: after the shared
   * USE, the letter R sorts before the underscore.
   */
  public static final ResourceID USE_PROXY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "USE_PROXY" );
  public static final ResourceID WEDNESDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "WEDNESDAY" );
  public static final ResourceID WEEKDAY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "WEEKDAY" );
  public static final ResourceID WEEKLY =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "WEEKLY" );
  /**
   * A new id goes in its sorted place, with the field name repeated as the key, as for every
   * constant above.
   */
  public static final ResourceID WHEN =
    new ResourceID( "oracle.sysman.ccr.ui.UI", "WHEN" );
}
