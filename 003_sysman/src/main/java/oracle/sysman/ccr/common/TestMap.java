package oracle.sysman.ccr.common;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Tracks which test modes are enabled for a class.
 */
public class TestMap
{
  public static int TEST_UNDEFINED = -1;

  public static final String TEST_ROOT = "ocm.test.";

  private final Logger s_logger =
    Logger.getInstance(TestMap.class);

  private HashMap m_testMap = null;

  /**
   * Constructor.
   * @param cl Class used to fill the local resources for
   */
  public TestMap(Class cl)
  {
    // Reads "ocm.test." plus the full class name. Its value lists mode ids separated by spaces and
    // commas, so "a, b" gives modes a and b. The map stays null when the value is absent or blank,
    // or when the test configuration fails to load.
    String className = cl.getName();

    m_testMap = null;

    try {
      Config testProps = TestConfig.getInstance();

      String test = testProps.getProperty(TEST_ROOT + className);

      if( (test != null )) test = test.trim();

      if (test != null && test.length() > 0) {

          m_testMap = new HashMap();

          if (s_logger.isDebugEnabled())
            s_logger.debug("Loading test resources for " + className);

          StringTokenizer tokens = new StringTokenizer(test, " ,");

          while (tokens.hasMoreElements() ) {
            String id = (String)tokens.nextElement();
            // Only the keys matter; the values are always null.
            m_testMap.put(id, null);

            if (s_logger.isDebugEnabled())
              s_logger.debug("Loaded testMode -> " + id);
          }

          if (s_logger.isDebugEnabled())
            s_logger.debug("Loading of test resources for " + className + " complete.");
      }
    }
    catch (IOException ioe) {
      // no test configuration available
    }
  }

  /**
   * Determine whether this tester is associated with the test identified
   * by the incoming value.
   * 
   * @param val TestMap tests
   * @return boolean true if this object has been marked for test.
   */
  public boolean isUnderTest(String val)
  {
    // A null map means no mode is enabled for this class.
    if (m_testMap == null)
      return false;

    if (m_testMap.containsKey(val))
      return true;

    return false;
  }
}
