package oracle.sysman.ccr.collector.cmd;

/**
 * A qualifier given on the collector command line, in the form
 * <code>-name</code> or <code>-name=value</code> (one or more leading dashes).
 * Every argument that is not a qualifier is a command word.
 */
public class CommandQualifier
{
  /** Name of the qualifier, without its leading dashes. */
  private String m_strName;

  /** Text after the first '=', or null when the qualifier has no value. */
  private String m_strValue = null;

  /**
   * Tells a qualifier from a command word.
   *
   * @param strArg command line argument
   * @return true if the argument starts with a dash
   */
  public static boolean isQualifier(String strArg)
  {
    return strArg != null && strArg.startsWith("-");
  }

  /**
   * Splits a qualifier argument into its name and value.
   *
   * @param strArg command line argument for which isQualifier is true
   */
  public CommandQualifier(String strArg)
  {
    int start = 0;
    while (start < strArg.length() && strArg.charAt(start) == '-')
    {
      start++;
    }

    int eq = strArg.indexOf('=', start);
    if (eq < 0)
    {
      m_strName = strArg.substring(start);
    }
    else
    {
      m_strName = strArg.substring(start, eq);
      m_strValue = strArg.substring(eq + 1);
    }
  }

  /**
   * @return the name of the qualifier, without its leading dashes
   */
  public String getQualifierName()
  {
    return m_strName;
  }

  /**
   * @return the text after the first '=', or null when none was given
   */
  public String getQualifierValue()
  {
    return m_strValue;
  }
}
