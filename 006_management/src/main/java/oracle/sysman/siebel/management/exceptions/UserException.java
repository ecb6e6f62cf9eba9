/*
 * Checked exception for user-level errors; its constructors pass the message and cause straight
 * through to MgmtException.
 */
package oracle.sysman.siebel.management.exceptions;

public class UserException
  extends MgmtException
{
  private static final long serialVersionUID = 3257844363991527987L;

  public UserException(String message)
  {
    super(message);
  }

  public UserException()  {}

  public UserException(String message, Throwable throwable)
  {
    super(message, throwable);
  }


  public UserException(Throwable t)
  {
    super(t);
  }
}
