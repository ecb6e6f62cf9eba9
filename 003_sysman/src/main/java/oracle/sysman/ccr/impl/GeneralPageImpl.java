/*
 * Edits the registration details (support id, country code and Metalink ID) kept in the system
 * configuration, and the auto-update flag kept in the home configuration. The loaded values are
 * copied as originals, which lets applyChanges tell whether the registration changed. If it did,
 * the stored registration mode and cipher text are removed and RegisterCmd re-registers. Countries
 * are chosen by long name but stored by short code through CountryCodeMap. PageImpl.initialize
 * must run first, because the writers are static and null until then.
 */
package oracle.sysman.ccr.impl;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;
import oracle.sysman.ccr.collector.countryCodes.CountryCode;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.collector.countryCodes.NoSuchCountryCodeException;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;

public class GeneralPageImpl extends PageImpl
{
  private static MessageBundle s_bundle =
    MessageBundle.getInstance("oracle.sysman.ccr.impl.Impl");

  private String m_csi = null;
  private String m_countryCode = null;
  private String m_metalinkID = null;
  /**
   * Defaults to true. Only an explicit "false" in any letter case turns it off at load, so a
   * missing or other value means enabled.
   */
  private boolean m_autoSoftwareUpdate = true;

  /**
   * Snapshots taken at load, used only by updateRegistrationInfo to detect a change.
   */
  private String m_origCsi = null;
  private String m_origCountryCode = null;
  private String m_origMetalinkID = null;

  private CountryCodeMap m_ccMap = null;

  public GeneralPageImpl()
    throws CountryCodeException
  {
    m_ccMap = CountryCodeMap.getInstance();

    loadCCRProperties();
    loadCollectorProperties();
  }

  private void loadCCRProperties()
  {
    Config collConfig = UplinkSystemConfig.getInstance();

    m_csi = collConfig.getProperty("ccr.support_id", "");
    m_countryCode = collConfig.getProperty("ccr.country_code", "");
    m_metalinkID = collConfig.getProperty("ccr.metalink_id", "");

    m_origCsi = m_csi;
    m_origCountryCode = m_countryCode;
    m_origMetalinkID = m_metalinkID;
  }

  private void loadCollectorProperties()
  {
    Config collConfig = UplinkHomeConfig.getInstance();

    String autoUpdate = collConfig.getProperty("ccr.autoupdate", "");

    if (autoUpdate.equalsIgnoreCase("false"))
      m_autoSoftwareUpdate = false;
  }

  public String[] getCountryNames()
  {
    CountryCode[] ccList = m_ccMap.getCountryCodesList();

    // The names follow the order returned by getCountryCodesList.
    String[] countryNames = new String[ccList.length];

    for (int i = 0; i < ccList.length; i++)
    {
      countryNames[i] = ccList[i].getLongName();
    }

    return countryNames;
  }

  public String getCSI() { return m_csi; }

  public void setCSI(String csi) throws InvalValueException
  { csi = csi.trim();

    int size = csi.length();

    if (size == 0)
    {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.CSI_ERR, false));
    }

    // Every character must be a digit, so "12345" passes and "12-345" is rejected.
    // Character.isDigit also accepts non-ASCII Unicode digits.
    for (int i = 0; i < size; i++)
    {
      if (!Character.isDigit(csi.charAt(i)))
      {
        throw new InvalValueException(s_bundle.getMessage(ImplMsgID.CSI_ERR, false));
      }
    }

    m_csi = csi;
  }

  public String getCountryName()
  {
    String countryName = "";
    try
    {
      // An empty or unknown stored code gives an empty name, because the lookup exception is
      // swallowed.
      countryName = m_ccMap.getCountryCode(m_countryCode).getLongName();
    }
    catch (NoSuchCountryCodeException ncce){}
    return countryName;
  }

  public void setCountryName(String countryName)
    throws InvalValueException
  {
    boolean found = false;

    CountryCode[] ccList = m_ccMap.getCountryCodesList();

    for (int i = 0; i < ccList.length; i++)
    {
      // The match ignores case but the input is not trimmed, so " France" matches nothing. The
      // first matching entry wins.
      if (countryName.equalsIgnoreCase(ccList[i].getLongName()))
      {
        m_countryCode = ccList[i].getShortName();
        found = true;
        break;
      }
    }

    if (!found) {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.COUNTRY_NAME_ERR, false, new String[] { countryName }));
    }
  }

  public String getMetalinkID() {
    return m_metalinkID;
  }

  public void setMetalinkID(String metalinkID) throws InvalValueException
  {
    metalinkID = metalinkID.trim();

    if (metalinkID.length() == 0) {
      throw new InvalValueException(s_bundle.getMessage(ImplMsgID.METALINK_ERR, false));
    }

    m_metalinkID = metalinkID;
  }

  public boolean getAutoSoftwareUpdate()
  {
    return m_autoSoftwareUpdate;
  }

  public void setAutoSoftwareUpdate(boolean autoSWupdate)
  {
    m_autoSoftwareUpdate = autoSWupdate;
  }

  public void applyChanges()
    throws CommandException
  {
    updateRegistrationInfo();

    updateCollectorProperties();
  }

  private void updateRegistrationInfo()
    throws CommandException
  {
    Config collConfig =
      UplinkSystemConfig.getInstance();

    // All three values are staged every time, even when none has changed.
    systemConfigWriter.setProperty("ccr.support_id", m_csi);

    systemConfigWriter.setProperty("ccr.country_code", m_countryCode);

    systemConfigWriter.setProperty("ccr.metalink_id", m_metalinkID);

    // The comparison ignores case, so changing only letter case, such as "abc" to "ABC", stores
    // the new value without re-registering.
    if ((!m_csi.equalsIgnoreCase(m_origCsi)) || (!m_countryCode.equalsIgnoreCase(m_origCountryCode)) || (!m_metalinkID.equalsIgnoreCase(m_origMetalinkID)))
    {
      // Without a mode the new values are authenticated and registered, not the old cipher text
      systemConfigWriter.removeProperty("ccr.registration_mode");
      systemConfigWriter.removeProperty("ccr.registration_ct");
      RegisterCmd regCmd = new RegisterCmd();

      // A CommandException from here propagates out of applyChanges. The writer changes above stay
      // in place, and updateCollectorProperties is skipped.
      regCmd.processRequest();
    }
  }

  private void updateCollectorProperties()
  {
    String autoSwUpdate = String.valueOf(m_autoSoftwareUpdate);

    // Stored as the text "true" or "false", which loadCollectorProperties reads back.
    homeConfigWriter.setProperty("ccr.autoupdate", autoSwUpdate);
  }
}
