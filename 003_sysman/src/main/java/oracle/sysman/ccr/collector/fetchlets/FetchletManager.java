package oracle.sysman.ccr.collector.fetchlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Class which finds the fetchlets available in the system and manages and
 * invokes these fetchlets.
 */

public class FetchletManager
{
  /**
   * Registry file read from UplinkPath.DEFAULT_CONFIG_PATH under the CCR root config directory;
   * keys are fetchlet names, values are class names.
   */
  static final String FETCHLETS_REG = "fetchlets.reg";

  Properties m_propFetchlets = null;

  private static Logger s_log = Logger.getInstance(FetchletManager.class);

  /**
   * Lazily created singleton, only assigned inside the synchronized getInstance.
   */
  static FetchletManager m_managerFetchlets = null;

  static final String GCFETCHLETMANAGER_CLASS = "oracle.sysman.ccr.collector.fetchlets.GCFetchletManager";

  /**
   * Shared by all callers and filled on the first reflective call, so the GC fetchlet manager
   * class is looked up once.
   */
  private static Class m_gcFetchletManager = null;

  private static Object m_gcFetchletManagerObj = null;

  /**
   * Returns an instance of FetchletManager. Creates one if necessary. Loads
   * the fetchlets.reg file listing the available fetchlets
   * @return the fetchlet manager
   */

  public static synchronized FetchletManager getInstance() throws FileNotFoundException, IOException, FetchletException
  {
    // If the constructor throws, the field stays null and the next call tries to load the registry
    // again.
    if (m_managerFetchlets == null)
    {
      m_managerFetchlets = new FetchletManager();
    }
    return m_managerFetchlets;

  }

  private FetchletManager() throws FileNotFoundException, IOException, FetchletException
  {
    // Load up the fetchlets.reg file
    File f = new File(FileSpec.catfile(new String[] { AgentConfig.getCCRRootConfigDir(),
        UplinkPath.DEFAULT_CONFIG_PATH, FETCHLETS_REG }));
    FileInputStream fis = new FileInputStream(f);
    m_propFetchlets = new Properties();
    try
    {
      m_propFetchlets.load(fis);
    }
    finally
    {
      fis.close();
    }

    // if running in grid agent mode, initialize the GC fetchlet manager
    // through reflection
    if (UplinkPath.gridAgentMode())
    {
      // A null method name only loads and caches the GC manager instance, so a missing GC class
      // fails construction in grid agent mode.
      invokeGCFetchletManager(null, null, null);
    }
  }

  // does this fetchlet exist
  /**
   * Finds out if the supplied fetchletName is defined in the fetchlet.reg
   * file, or, in grid agent mode, known to the GC fetchlet manager.
   * @param fetchletName the name of the fetchlet of interest
   * @return true, if it is a known fetchlet
   */
  public boolean isValidFetchlet(String fetchletName) throws FetchletException
  {
    boolean valid = false;
    String fetchName = m_propFetchlets.getProperty(fetchletName);

    // An empty registry value counts as absent and falls through to the GC lookup.
    if (fetchName != null && !(fetchName.equals("")))
    {
      valid = true;
    }
    else
    {
      if (UplinkPath.gridAgentMode() && isGCFetchlet(fetchletName))
      {
        valid = true;
      }
    }

    return valid;
  }

  // retrieves the fetchlet
  /**
   * Returns a Fetchlet object for the supplied fetchletName.
   * @param fetchletName the name of the fetchlet
   * @return an instance of the Fetchlet
   */

  public Fetchlet getFetchlet(String fetchletName) throws FetchletException
  {
    String fetchName = m_propFetchlets.getProperty(fetchletName);
    Object fetchlet = null;
    if (fetchName == null || fetchName.equals(""))
    {
      // Names missing from the registry, or with an empty value, reach the GC manager only in grid
      // agent mode; otherwise they are reported as not found.
      if (UplinkPath.gridAgentMode() && isGCFetchlet(fetchletName))
      {
        fetchlet = getGCFetchlet(fetchletName);
      }
      else
      {
        throw new FetchletException("Fetchlet " + fetchletName + " not found");
      }
    }
    else
    {
      try
      {
        // Builds a new instance on every call, which needs an accessible no-argument constructor.
        fetchlet = (Class.forName(fetchName)).newInstance();
      }
      catch (ClassNotFoundException cnfe)
      {
        String sMessage = "Class " + fetchName + " unable to be loaded, class not found";

        throw new FetchletException(sMessage);
      }
      catch (InstantiationException ie)
      {
        throw new FetchletException("Unable to instantiate the fetchlet class", ie);
      }
      catch (IllegalAccessException iae)
      {
        FetchletException fe = new FetchletException(iae);

        throw fe;
      }
    }

    // Covers both paths; a null from the GC manager also ends up in the error branch.
    if (fetchlet instanceof Fetchlet)
    {
      return (Fetchlet)fetchlet;
    }
    else
    {
      String sMessage = "Fetchlet " + fetchletName + " does not implement the Fetchlet interface.";

      throw new FetchletException(sMessage);
    }
  }// end of getFetchlet()

  /**
   * invoke GCFetchletManager.isValidFetchlet - called from isValidFetchlet.
   * @param fetchletName the name of the fetchlet
   * @return true if the GC fetchlet manager knows the fetchlet
   */
  private boolean isGCFetchlet(String fetchletName) throws FetchletException
  {
    return ((Boolean)invokeGCFetchletManager("isValidFetchlet", new Class[] { String.class },
        new Object[] { fetchletName })).booleanValue();
  }

  /**
   * invoke GCFetchletManager.getFetchlet - called from getFetchlet
   * @param fetchletName the name of the fetchlet
   * @return the fetchlet
   */
  private Fetchlet getGCFetchlet(String fetchletName) throws FetchletException
  {
    return (Fetchlet)invokeGCFetchletManager("getFetchlet", new Class[] { String.class },
        new Object[] { fetchletName });
  }

  /**
   * Turns every reflective failure into a FetchletException; for InvocationTargetException the
   * message names the exception thrown by the target method.
   */
  private Object invokeGCFetchletManager(String method, Class parms[], Object vals[]) throws FetchletException
  {
    Object value = null;
    Method m = null;

    try
    {
      if (m_gcFetchletManagerObj == null)
      {
        m_gcFetchletManager = Class.forName(GCFETCHLETMANAGER_CLASS);
        // A null parameter list selects the no-argument static getInstance.
        m = m_gcFetchletManager.getMethod("getInstance", null);
        m_gcFetchletManagerObj = m.invoke(null, null);
      }

      if (method != null)
      {
        m = m_gcFetchletManager.getMethod(method, parms);
        value = m.invoke(m_gcFetchletManagerObj, vals);
      }
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new FetchletException("Class " + GCFETCHLETMANAGER_CLASS + " unable to be loaded, class not found");
    }
    catch (SecurityException se)
    {
      throw new FetchletException(se);
    }
    catch (NoSuchMethodException ne)
    {
      throw new FetchletException(ne.toString());
    }
    catch (IllegalArgumentException ex)
    {
      throw new FetchletException(ex.toString());
    }
    catch (IllegalAccessException ej)
    {
      throw new FetchletException(ej.toString());
    }
    catch (InvocationTargetException et)
    {
      throw new FetchletException("InvocationTargetException: " + et.getTargetException().toString());
    }

    return value;
  }
}
