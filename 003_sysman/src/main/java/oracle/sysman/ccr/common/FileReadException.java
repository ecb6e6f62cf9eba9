package oracle.sysman.ccr.common;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A file exists but could not be read.
 */
public class FileReadException extends CCRException
{
  public FileReadException( String message )
  {
    super( message );
  }

  public FileReadException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
