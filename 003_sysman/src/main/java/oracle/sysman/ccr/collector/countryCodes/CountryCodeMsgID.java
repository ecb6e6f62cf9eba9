/*
 * Declares the message ids of the country code map as ResourceID constants. Each constant pairs
 * the bundle name with a key that repeats its field name, so callers name a message by a constant
 * rather than a bare string.
 */
package oracle.sysman.ccr.collector.countryCodes;

import oracle.sysman.ccr.common.ResourceID;

/**
 * The ids of the messages of the country code map, kept in the bundle
 * oracle.sysman.ccr.collector.countryCodes.CountryCode.
 */
public class CountryCodeMsgID
{
  public static final ResourceID COUNTRY_CODE_DATA_FNF =
    new ResourceID( "oracle.sysman.ccr.collector.countryCodes.CountryCode", "COUNTRY_CODE_DATA_FNF" );
  public static final ResourceID COUNTRY_CODE_INCOMPLETE =
    new ResourceID( "oracle.sysman.ccr.collector.countryCodes.CountryCode", "COUNTRY_CODE_INCOMPLETE" );
  public static final ResourceID COUNTRY_CODE_READERR =
    new ResourceID( "oracle.sysman.ccr.collector.countryCodes.CountryCode", "COUNTRY_CODE_READERR" );
  public static final ResourceID INV_COUNTRY_CODE =
    new ResourceID( "oracle.sysman.ccr.collector.countryCodes.CountryCode", "INV_COUNTRY_CODE" );
  /**
   * Only the two strings given here are used to find the text, so renaming a field leaves its
   * message unchanged.
   */
  public static final ResourceID NO_SUCH_CODE =
    new ResourceID( "oracle.sysman.ccr.collector.countryCodes.CountryCode", "NO_SUCH_CODE" );
}
