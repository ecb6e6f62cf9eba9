package oracle.sysman.ccr.ui;

import java.awt.Container;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A page of the configuration assistant failed to validate or apply its
 * changes. The page is kept, so that it can be brought forward while the
 * error is shown.
 */
public class PageException extends CCRException
{
  private Container m_source;

  public PageException( String message, Container source )
  {
    super( message );
    m_source = source;
  }

  public PageException( String message, Throwable rootCause, Container source )
  {
    super( message, rootCause );
    m_source = source;
  }

  /**
   * @return the page that raised the error
   */
  public Container getSource()
  {
    return m_source;
  }
}
