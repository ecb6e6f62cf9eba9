// Stand-in for the management agent's fetchlet manager, which the collector's
// FetchletManager loads by name when the collector runs under a management
// agent (EMSTATE set) and asks for the fetchlets its own fetchlets.reg lacks.
// The agent's fetchlets are listed in <EMSTATE>/sysman/config/fetchlets.reg as
// FETCHLET_ID=class; each class implements the collector's Fetchlet interface.
package oracle.sysman.ccr.collector.fetchlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The agent's fetchlets, by name.
 */
public class GCFetchletManager
{
  private static GCFetchletManager s_instance = null;

  private Properties m_propFetchlets = new Properties();

  /**
   * @return the agent's fetchlet manager, its registry read on the first call
   * @exception IOException if the agent's fetchlet registry cannot be read
   */
  public static synchronized GCFetchletManager getInstance() throws IOException
  {
    if (s_instance == null)
    {
      GCFetchletManager manager = new GCFetchletManager();
      FileInputStream fis = new FileInputStream(new File(System.getProperty("EMSTATE"),
          "sysman/config/fetchlets.reg"));
      try
      {
        manager.m_propFetchlets.load(fis);
      }
      finally
      {
        fis.close();
      }
      s_instance = manager;
    }
    return s_instance;
  }

  /**
   * @param fetchletName the name of the fetchlet
   * @return true if the agent has a fetchlet of this name
   */
  public boolean isValidFetchlet(String fetchletName)
  {
    return m_propFetchlets.getProperty(fetchletName, "").length() != 0;
  }

  /**
   * @param fetchletName the name of the fetchlet
   * @return a new instance of the agent's fetchlet class of this name
   * @exception Exception if its class cannot be made
   */
  public Object getFetchlet(String fetchletName) throws Exception
  {
    return Class.forName(m_propFetchlets.getProperty(fetchletName)).getDeclaredConstructor().newInstance();
  }
}
