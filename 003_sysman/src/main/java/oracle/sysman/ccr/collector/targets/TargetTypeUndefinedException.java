package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A target type has no metadata file, so its targets cannot be collected.
 */
public class TargetTypeUndefinedException extends CCRException
{
   public TargetTypeUndefinedException(String message, Throwable rootCause)
   {
      super(message, rootCause);
   }
}
