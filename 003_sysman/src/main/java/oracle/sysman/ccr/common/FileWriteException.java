package oracle.sysman.ccr.common;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A file could not be written.
 */
public class FileWriteException extends CCRException
{
  public FileWriteException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
