package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.collector.util.UplinkHomeConfigWriter;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;

/**
 * ExportResponseCommand applies a response file to this installation
 * (-export): the settings of the network configuration and of the
 * registration replace those in ccr.properties, and collector.properties
 * records whether the collector is disconnected and, if the license
 * agreement was accepted, its signature.
 */
class ExportResponseCommand extends ConfigResponseCommand
{
  private String m_strFilename;

  ExportResponseCommand(String strFilename)
  {
    m_strFilename = strFilename;
  }

  protected void execute() throws ConfigCommandException
  {
    ResponseFile rf = readResponseFile(m_strFilename);
    NetworkConfiguration netConfig = rf.getNetworkConfig();
    OCMRegistrationPrincipal principal = rf.getRegistrationPrincipal();

    try
    {
      // ccr.properties first, collector.properties second: the parts write
      // ccr.disconnected and the agreement signer to the second writer
      ConfigWriter cfgWriter = UplinkSystemConfigWriter.getInstance();
      ConfigWriter cfgWriterHome = UplinkHomeConfigWriter.getInstance();

      // Drop the settings of the previous configuration
      NetworkConfiguration.filterConfigurationProperties(cfgWriter, cfgWriterHome, netConfig);
      OCMRegistrationPrincipal.filterConfigurationProperties(cfgWriter, cfgWriterHome, principal);

      // A file made for a disconnected collector holds no network
      // configuration and no principal
      if (netConfig == null)
      {
        cfgWriterHome.setProperty(NetworkConfiguration.DISCONNECTED, Boolean.toString(true));
      }
      else
      {
        netConfig.addConfigurationProperties(cfgWriter, cfgWriterHome);
      }

      if (principal != null)
      {
        principal.addConfigurationProperties(cfgWriter, cfgWriterHome);
      }

      rf.getLicenseInstance().addConfigurationProperties(cfgWriter, cfgWriterHome);

      cfgWriter.persistProperties();
      cfgWriterHome.persistProperties();
    }
    catch (FileReadException ex)
    {
      throw new ConfigCommandException(ex.getMessage(), CONFIG_NONWRITEABLE);
    }
    catch (FileWriteException ex)
    {
      throw new ConfigCommandException(ex.getMessage(), CONFIG_NONWRITEABLE);
    }
  }
}
