package oracle.sysman.ccr.collector.install;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Vector;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.util.SecureRandomUtil;

/**
 * One part of a response file: the license agreement, the network
 * configuration or the registration principal. Each part can describe
 * itself and write its settings into the configuration.
 */
public abstract class ConfigurationResponseInfo implements Serializable
{
  static final long serialVersionUID = -2754188209350137461L;

  static MessageBundle s_msgBundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.install.ConfigResponse");

  /** Makes the seeds with which passwords are obfuscated. */
  static SecureRandom s_secureRandom = SecureRandomUtil.getSecureRandomInstance();

  /**
   * @return the lines that describe this part, for -verbose
   */
  abstract Vector verboseDisplay();

  /**
   * Writes the settings of this part.
   *
   * @param cfgWriter the writer of ccr.properties
   * @param cfgWriterHome the writer of collector.properties
   */
  abstract void addConfigurationProperties(ConfigWriter cfgWriter, ConfigWriter cfgWriterHome);
}
