package oracle.sysman.ccr.collector.install;

/**
 * More than one of the qualifiers -output, -export and -verbose was given.
 */
public class ConflictingQualifierException extends SyntaxException
{
  public ConflictingQualifierException()
  {
    super( ConfigResponseMsgID.ERR_CONFLICTING_QUALIFIERS );
  }
}
