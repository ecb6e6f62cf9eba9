/*
 * Builds a registration action from the attributes of a parsed XML element. Executing it
 * authenticates and stores the CSI registration, registers this host and its home directories with
 * the configuration endpoint, and then clears the recorded collection upload. The constructor
 * needs the CSI, the cipher text and the country code, each non-empty. Failures during execution
 * surface as CommandException or NetworkException.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.ParseException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A RegistrationAction holds a CSI, its country code and a registration cipher
 * text. Executing the action authenticates and persists the registration and
 * registers this installation with the Oracle Configuration Manager endpoint.
 */
public class CSIRegistrationAction extends ClientAction
{
  /**
   * Stays -1 only until the constructor runs; the constructor either parses a value into it or
   * throws.
   */
  private int     m_nCountryCode  = -1;
  private String  m_strCSI        = null;
  private String  m_strCipherText = null;

  CSIRegistrationAction(final Attributes attrs) throws SAXException
  {
    m_strCSI = attrs.getValue("CSI");

    if ((m_strCSI == null) || (m_strCSI.length() == 0))
    {
      throw new SAXException("Missing CSI from CSIRegistrationAction");
    }

    m_strCipherText = attrs.getValue("REGISTRATION_CIPHER");
    if ((m_strCipherText == null) || (m_strCipherText.length() == 0))
    {
      throw new SAXException("Missing CipherText in the CSIRegistrationAction");
    }

    final String cCode = attrs.getValue("COUNTRY_CODE");
    if ((cCode == null) || (cCode.length() == 0))
    {
      throw new SAXException("Missing CountryCode in the CSIRegistrationAction");
    }

    // A non-numeric value such as "US" throws an unchecked NumberFormatException here, not a
    // SAXException.
    m_nCountryCode = Integer.parseInt(cCode);
  }

  public void executeAction() throws NetworkException, CommandException
  {
    // Declared outside the try so that the ParseException handler can name the endpoint in its
    // message.
    EndPointAddr ocmEndPoint = null;

    try
    {
      ocmEndPoint = UplinkSystemConfig.getOCMServiceEndPoint();

      if (ocmEndPoint == null)
      {
        // NetworkException is not among the caught types, so it passes straight to the caller.
        throw new NetworkException("Oracle Configuration Manager endpoint unknown");
      }

      // Runs before registerInstallation because that call is made on the returned registration
      // info; an authentication failure stops the whole sequence.
      CSIRegistrationInfo regInfo = CSIRegistrationInfo.authenticateAndPersist(m_strCSI, m_nCountryCode, m_strCipherText);

      final String hostname = Hostname.getHostname();

      final String oracleHome = Collector.getOracleHome();

      final String ccrHome = Collector.getConfigHome();

      // The endpoint's ParseException is rethrown as a NetworkException with no cause attached.
      regInfo.registerInstallation(new OCMEndPoint(ocmEndPoint), hostname, oracleHome, ccrHome);

      // force an upload
      CollectionMgr.getInstance().clearGCCollectionUpload();
    }
    catch (AuthenticationFailure auth)
    {
      throw new CommandException("Failed to re-register with CSI returned with getUpdates.", auth);
    }
    catch (ParseException pex)
    {
      throw new NetworkException("OCM Endpoint (" + ocmEndPoint.getEndPointString() + ") is invalid.");
    }
    catch (FileWriteException fwex)
    {
      // Read and write failures of the stored configuration are wrapped with the same message,
      // keeping the original exception as the cause.
      throw new CommandException("Error encountered in updating configuration with Registration data.", fwex);
    }
    catch (FileReadException frex)
    {
      throw new CommandException("Error encountered in updating configuration with Registration data.", frex);
    }
  }

}
