package oracle.sysman.ccr.collector.countryCodes;

/**
 * This class represents the country codes for a country.
 */
public class CountryCode
{
    // constants
    public static final int UNKNOWN_COUNTRY_CODE = -1;

    // member variables
    private String m_strCCShortName = "";
    private String m_strCCLongName  = "";
    private String m_strCCRegion    = "";
    /**
     * The constructor always overwrites this value or throws, so a constructed object never keeps
     * UNKNOWN_COUNTRY_CODE.
     */
    private int    m_nCCValue       = CountryCode.UNKNOWN_COUNTRY_CODE;

    /**
     * Constructor.
     */
    public CountryCode(String strCCShortName, String strCCValue, String strCCLongName, String strCCRegion)
        throws NumberFormatException
    {
        m_strCCShortName = strCCShortName;
        m_strCCLongName  = strCCLongName;
        m_strCCRegion    = strCCRegion;

        // Throws NumberFormatException for null, non-numeric or out-of-int-range text. Leading
        // zeros are accepted, so "042" becomes 42.
        m_nCCValue = Integer.parseInt(strCCValue);
    }

    // accessors for member variables
    /**
     * Returns the 3166-1 numeric value for the country
     */
    public int getValue()
    {
        return m_nCCValue;
    }
    /**
     * Returns the long ISO 3166-1 name of the country
     */
    public String getLongName()
    {
        return m_strCCLongName;
    }
    /**
     * Returns the region corresponding to this country
     */
    public String getRegion()
    {
        return m_strCCRegion;
    }
    /**
     * Returns the ISO 3166-1 2 character abbreviation corresponding to this country.
     * This is the same string that is used as the key
     */
    public String getShortName()
    {
        return m_strCCShortName;
    }
}
