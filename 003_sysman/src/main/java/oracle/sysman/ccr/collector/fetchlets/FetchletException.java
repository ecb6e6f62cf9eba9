package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Fetchlet failure that can also carry the MetricResult involved; every constructor delegates to
 * the three-argument one, so the result is assigned in one place.
 */
public class FetchletException extends CCRException
{
  protected MetricResult result = null;

  /**
   * This is the main constructor that other constructors use; the result is
   * only set here
   */
  public FetchletException(String message, Throwable cause, MetricResult result)
  {
    super(message, cause);
    this.result = result;
  }

  // Constructors mirroring the super class, plus ones that carry a result
  public FetchletException()
  {
    this(null, null, null);
  }

  public FetchletException(String message)
  {
    this(message, null, null);
  }

  public FetchletException(String message, Throwable cause)
  {
    this(message, cause, null);
  }

  public FetchletException(String message, MetricResult result)
  {
    this(message, null, result);
  }

  public FetchletException(Throwable cause)
  {
    this(null, cause, null);
  }

  public FetchletException(Throwable cause, MetricResult result)
  {
    this(null, cause, result);
  }

  public FetchletException(MetricResult result)
  {
    this(null, null, result);
  }

  /**
   * Returns null when the exception was built without a result.
   */
  public MetricResult getMetricResult()
  {
    return result;
  }

  /**
   * compare two FetchletException objects
   * @param o object to compare against this one
   * @return true if they are the same, false otherwise
   */
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof FetchletException))
      return false;
    FetchletException o1 = (FetchletException)o;
    // Only fields set on this exception are checked: a null message or result here matches
    // whatever o holds, and the cause is never compared.
    String s1 = getMessage();
    if (s1 != null)
    {
      String s2 = o1.getMessage();
      if (!s1.equals(s2))
        return false;
    }
    MetricResult r1 = getMetricResult();
    if (r1 != null)
    {
      MetricResult r2 = o1.getMetricResult();
      if (!r1.equals(r2))
        return false;
    }
    return true;
  }
}
