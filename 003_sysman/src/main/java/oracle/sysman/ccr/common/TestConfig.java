package oracle.sysman.ccr.common;

import java.io.IOException;

import oracle.sysman.ccr.collector.util.OCMConfig;

/**
 * Config mechanism to accept a test configuration.
 * 
 */
public class TestConfig extends OCMConfig
{
  //test.properties
  private static final String FILENAME = "test.properties";
  
  private   static volatile Config m_instance = null;
  
  /**
   * Return the test configuration instance, loading test.properties
   * once.
   * 
   * @return Config An instance of the configuration
   */
  public static Config getInstance() throws IOException
  {
	// Lazy singleton that loads test.properties once. Unlike AgentConfig, an IOException reaches
	// the caller, and TestMap treats it as having no test configuration.
	if (m_instance == null) {
	  synchronized(TestConfig.class) {
	    if (m_instance == null) {
	    	m_instance = new TestConfig();
	    }
	  }
	}
    return (m_instance);
  }

  private TestConfig() throws IOException
  {
    super(FILENAME, null);
  }
}
