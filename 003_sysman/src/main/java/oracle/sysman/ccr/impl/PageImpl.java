/*
 * Base class for settings pages. Each subclass stages its edits in applyChanges through two static
 * writers, one for the home configuration and one for the system configuration, and save persists
 * both. The static initialize must run before any page's applyChanges or save, because both
 * writers stay null until it does. getErrorStr turns a chain of exceptions into one text of
 * messages, one per line.
 */
package oracle.sysman.ccr.impl;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;

public abstract class PageImpl
{
  /**
   * These are shared by every page, so calling save on any one page persists the changes staged by
   * all pages.
   */
  protected static ConfigWriter homeConfigWriter = null;
  protected static ConfigWriter systemConfigWriter = null;

  public abstract void applyChanges()
    throws CommandException;

  public static void initialize() throws FileReadException, FileWriteException
  {
    Logger.init(UplinkHomeConfig.getInstance().getProperties());

    homeConfigWriter = UplinkHomeConfigWriter.getInstance();
    systemConfigWriter = UplinkSystemConfigWriter.getInstance();
  }

  public void save() throws FileWriteException
  {
    // The home configuration is persisted first; if that throws, the system configuration is not
    // written.
    homeConfigWriter.persistProperties();
    systemConfigWriter.persistProperties();
  }

  public static StringBuffer getErrorStr(Throwable e)
  {
    StringBuffer strBuff = new StringBuffer();

    String crlf = System.getProperty("line.separator");

    while (e != null)
    {
      String msg = e.getMessage();

      if ((msg != null) && (msg.length() != 0))
      {
        strBuff.append(msg);
        strBuff.append(crlf);
      }

      // The chain is followed only through CCRException causes. For example, a CCRException "a"
      // caused by an IOException "b" gives "a" and "b" on separate lines, and the walk stops
      // there. Null or empty messages are skipped.
      if ((e instanceof CCRException))
      {
        e = ((CCRException)e).getCause();
      }
      else
      {
        e = null;
      }
    }

    return strBuff;
  }
}
