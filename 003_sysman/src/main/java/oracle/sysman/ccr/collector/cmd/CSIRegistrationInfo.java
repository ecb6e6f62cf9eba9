package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.CSIAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * A CSI-based registration is in operation.
 */
public class CSIRegistrationInfo extends CipherTextRegistrationInfo
{
  /**
   * Shared by every instance; only the debug message in registerInstallation uses it.
   */
  private static final Logger s_logger = Logger.getInstance(CSIRegistrationInfo.class);

  /** CSI identifying the registered user. */
  private String m_strCSI;

  /** Optional MLID which may have been provided, or "UNKNOWN", if one was not provided. */
  private String m_strMLID;
  
  /** country code of the metalink contract of the registered user. */
  private int m_nCC;

  /**
   * Constructor - initialize with user information that has just been authenticated.
   * 
   * @param strCSI CSI identifying the registered user.
   * @param strMLID optional MLID which may have been provided, or "UNKNOWN", if one
   * was not provided.
   * @param nCC country code of the metalink contract of the registered user, or
   * -1 if the country code is not known.
   * @param strCipherText cipher text needed to perform registration operations.
   */
  CSIRegistrationInfo(String strCSI, String strMLID, int nCC, String strCipherText)
  {
    super(strCipherText);
    m_strCSI = strCSI;
    m_strMLID = strMLID;
    m_nCC = nCC;
  }

  /**
   * Constructor - initialize with CSI authentication information that has just
   * been authenticated
   * 
   * @param strCSI CSI identifying the registered user.
   * @param nCC country code of the metalink contract of the registered user, or
   * -1 if the country code is not known.
   * @param strCipherText cipher text needed to perform registration operations.
   */
  CSIRegistrationInfo(String strCSI, int nCC, String strCipherText)
  {
    super(strCipherText);
    this.m_strCSI = strCSI;
    this.m_nCC = nCC;
    // This constructor receives no MLID, so it stores "UNKNOWN", the value getMLID documents for a
    // missing MLID.
    m_strMLID = "UNKNOWN";
  }

  /**
   * Gets the customer support identifier.
   *
   * @return the CSI.
   */
  public String getCSI()
  {
    return m_strCSI;
  }

  /**
   * Gets the MetaLink ID.
   *
   * @return the MetaLink ID or "UNKNOWN" if not known.
   */
  public String getMLID()
  {
    return m_strMLID;
  }

  /**
   * Gets the country code.
   *
   * @return the country code.
   */
  public int getCountryCode()
  {
    return m_nCC;
  }


  /**
   * Gets the registration type.
   *
   * @return the CSI registration type.
   */
  public int registrationType()
  {
    // The same constant for every CSI registration, whatever the CSI, MLID or country code.
    return 2;
  }

  /**
   * Authenticate the given user information, and if successful, registered
   * information is persisted out.
   * 
   * @param strMLID optional MLID associated with the customer support identifier
   * which the user has authenticated with.
   * @param strCSI CSI of interest.
   * @param strPW country code string.
   * @return configured CSIRegistrationInfo object
   * @throws NetworkException if there is any kind of failure communicating with
   * the server.
   * @throws CommandException in the event the request failed as requested by the server.
   * @throws FileWriteException if there is an error while writing out to persistent store.
   * @throws FileReadException if there is an error while reading the persistent store.
   */
  public static CSIRegistrationInfo authenticateAndPersist(String strMLID, String strCSI,
                                                          String strPW)
                                                   throws NetworkException, CommandException, FileWriteException, FileReadException
  {

    String strCipherText;
    OCMEndPoint endPoint;

    // Do the needed authentication using the network manager.
    endPoint = new OCMEndPoint(CollectorCmd.getEndpointAddr());
    // -1 marks an unknown country code and is what gets authenticated if the lookup below throws.
    int nCC = -1;
    
    try
    {
    	// strPW carries the country code string here and is mapped to its numeric value before
    	// authentication.
    	nCC = CountryCodeMap.getInstance().getCountryCode(strPW).getValue();
    }
    catch(CountryCodeException cce)
    {
    	// an unknown country code still goes on to authentication with -1.
    }
    // Authentication runs before anything is written, so a NetworkException or CommandException
    // here leaves the stored configuration as it was.
    strCipherText = endPoint.authenticateUser(strMLID, strCSI, nCC);

    // The string strPW is persisted, not nCC, so an unrecognised code is stored as given while the
    // returned object holds -1.
    persistRegistrationInfo(strCSI, strPW, strCipherText);
    // Reloaded only after persistProperties has returned, so the reload follows the values just
    // written.
    UplinkSystemConfig.reload();

    return new CSIRegistrationInfo(strCSI, strMLID, nCC, strCipherText);
  }

  /**
   * Persist the given registration information.
   * 
   * @param strCSI CSI of interest.
   * @param nCC is the country code attribute of the Metalink contract
   * @param strCipherText that persists in the file for this customer
   * @return configured CSIRegistrationInfo object
   * @throws NetworkException if there is any kind of failure communicating with
   * the server.
   * @throws CommandException in the event the request failed as requested by the server.
   * @throws FileWriteException if there is an error while writing out to persistent store.
   * @throws FileReadException if there is an error while reading the persistent store.
   */
  public static CSIRegistrationInfo authenticateAndPersist(String strCSI,
                                                          int nCC, String strCipherText)
                                                   throws NetworkException, CommandException, FileWriteException, FileReadException
  {

    /* convert nCC to country code string. */
    String strCC = new Integer(nCC).toString();
    // Starts as the decimal form, e.g. 5 becomes "5" and -1 becomes "-1", and is kept when the map
    // has no entry for nCC.
    try
    {
    	strCC = CountryCodeMap.getInstance().getCountryCode(nCC);
    } 
    catch(CountryCodeException e)
    {
    	/* an unknown country code is persisted as its numeric value. */
    }
    
    // This overload makes no network call and does not reload UplinkSystemConfig; it only stores
    // the cipher text it is given.
    persistRegistrationInfo(strCSI, strCC, strCipherText);
    
    // The three-argument constructor sets the MLID to "UNKNOWN".
    return new CSIRegistrationInfo(strCSI, nCC, strCipherText);
  }

  /**
   * Write the registration information out to our config file.
   *
   * @param strCSI CSI of interest.
   * @param strPW the country code string to be put into the file
   * @param strCipherText that persists in the file for this customer
   * @exception FileReadException when an error occurs while initially reading our properties
   *            from the config file.
   * @exception FileWriteException when an error occurs while updating the in memory
   *            properties.
   */
  static void persistRegistrationInfo(String strCSI, String strPW, String strCipherText) 
    throws FileReadException, FileWriteException
  {
    ConfigWriter config;
    
    config = UplinkSystemConfigWriter.getInstance();

    // ccr.metalink_id is removed and never set again here, so an MLID from an earlier registration
    // does not outlive a CSI registration.
    config.removeProperty("ccr.metalink_id");
    config.removeProperty("ccr.support_id");
    config.removeProperty("ccr.country_code");

    config.setProperty("ccr.registration_mode",
                       "csi");
    config.setProperty("ccr.support_id", strCSI);
    config.setProperty("ccr.country_code", strPW);
    config.setProperty("ccr.registration_ct", strCipherText);

    // All removals and settings above are written out in this one call.
    config.persistProperties();
  }

  /**
   * Install from a customer support identifier which has been authenticated.
   * <p>
   * The security manager will be initialized, and an authorization key will be
   * fetched from the server and initialized.
   *
   * @param endPoint end point.
   * @param strSR Support requests service request identifier.
   * @param strContactEmail e-mail address at which to receive progress mails.
   * @param strLocalization localisation to use.
   *
   * @exception AuthenticationFailure when the user could not be authenticated
   *            by the server.
   * @exception NetworkException when a network error occurs.
   */
  public void registerInstallation(OCMEndPoint endPoint,
                                   String strSR, String strContactEmail,
                                   String strLocalization)
          throws AuthenticationFailure, NetworkException
  {
    SecurityMgr securityMgr = SecurityMgr.getInstance();

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug("Registering in CSI mode");
    }

    // This method call will result in an exception for authentication failure.
    // Therefore if we fall through the following line we will assume
    // success.
    RegistrationKeyDoc keyDoc = endPoint.registerUser(getCipherText(), strSR, strContactEmail, strLocalization);

    // Reached only when registerUser returned normally; the key combines the server's key document
    // with this registration.
    securityMgr.setAuthenticationKey(new CSIAuthenticationKey(keyDoc, this));
  }

}
