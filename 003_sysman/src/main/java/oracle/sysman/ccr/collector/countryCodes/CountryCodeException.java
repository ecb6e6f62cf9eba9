package oracle.sysman.ccr.collector.countryCodes;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The country code data could not be read or is not valid.
 */
public class CountryCodeException extends CCRException
{
  public CountryCodeException( String message )
  {
    super( message );
  }

  public CountryCodeException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
