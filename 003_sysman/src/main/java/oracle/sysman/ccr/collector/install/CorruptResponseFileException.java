package oracle.sysman.ccr.collector.install;

/**
 * A file given as a response file could not be read back as one.
 */
public class CorruptResponseFileException extends ConfigCommandException
{
  /**
   * @param strFilePath the path of the file
   */
  public CorruptResponseFileException( String strFilePath )
  {
    super( ConfigResponseMsgID.ERR_CORRUPT_RESPONSE_FILE, new Object[] { strFilePath },
        ConfigResponseExitConsts.RESPONSE_FILE_UNREADABLE );
  }
}
