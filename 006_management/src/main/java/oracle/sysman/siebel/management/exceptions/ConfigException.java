/*
 * Checked exception for configuration errors; its constructors pass the message and cause straight
 * through to MgmtException.
 */
package oracle.sysman.siebel.management.exceptions;

public class ConfigException
  extends MgmtException
{
  private static final long serialVersionUID = 3256718485626631479L;

  public ConfigException() {}

  public ConfigException(String message)
  {
    super(message);
  }


  public ConfigException(String expectedString, Throwable t)
  {
    super(expectedString, t);
  }

  public ConfigException(Throwable t)
  {
    super(t);
  }
}
