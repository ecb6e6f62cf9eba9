package oracle.sysman.ccr.collector.countryCodes;

/**
 * A country code is not in the country code data.
 */
public class NoSuchCountryCodeException extends CountryCodeException
{
  public NoSuchCountryCodeException( String message )
  {
    super( message );
  }
}
