/*
 * Builds a CSI registration principal for the response file from command-line values, -reconfig
 * defaults and console prompts. The constructor takes each given value, or the default when it is
 * absent, and turns the country code into its number right away. promptForPrincipal then asks,
 * through safePrompt, only for what is still missing on the first pass. It loops until it has a
 * MetaLinkCSIPrincipal or, when the CSI is empty, an anonymous principal.
 */
package oracle.sysman.ccr.collector.install;

import java.io.IOException;

import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.collector.countryCodes.NoSuchCountryCodeException;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.logging.Logger;

class CreateCSIResponseCommand extends CreateResponseCommand
{
  private final static Logger s_logger = Logger.getInstance(CreateCSIResponseCommand.class);
  /**
   * Shared by all instances and cleared after the first pass of promptForPrincipal, so preset
   * values are used without asking only once; every later pass, including retries after a bad
   * entry, prompts for each value.
   */
  private static boolean      s_bFirstPromptRequest = true;

  private String m_strCSI                  = null;
  private String m_strMetaLinkId           = null;
  /**
   * Numeric value that setCountryCode looks up for m_strCountryCode; it stays -1 until a code has
   * been resolved.
   */
  private int    m_nCountryCode            = -1;
  private String m_strCountryCode          = null;
  private String m_strDefaultCSI           = null;
  private String m_strDefaultMetalink      = null;
  private String m_strDefaultCC            = null;

  CreateCSIResponseCommand(String strFilename, String ocmRoot, String strCSI,
      String strMetaLinkId, String strCountryCode, String defaultCSI, String defaultMetalink, String defaultCC)
      throws InvalidValueException, UnexpectedException
  {
    super(strFilename, ocmRoot);
    init();

    // Under -reconfig a value not given is taken from the current configuration
    m_strCSI = (strCSI != null) ? strCSI : defaultCSI;
    m_strMetaLinkId = (strMetaLinkId != null) ? strMetaLinkId : defaultMetalink;
    if (strCountryCode == null)
      strCountryCode = defaultCC;

    // An unknown code makes the constructor fail with InvalidValueException before any prompting.
    if (strCountryCode != null)
      setCountryCode(strCountryCode);

    this.m_strDefaultCSI = defaultCSI;
    this.m_strDefaultMetalink = defaultMetalink;
    this.m_strDefaultCC = defaultCC;

    if (s_logger.isDebugEnabled())
      s_logger.debug("Constructing CSIResponse Command with: "
          + this.m_strCSI
          + ", "
          + this.m_strMetaLinkId
          + ", "
          + this.m_strCountryCode
          + ", "
          + this.m_strDefaultCSI
          + ", "
          + this.m_strDefaultMetalink
          + ", "
          + this.m_strDefaultCC);
  }

  private void init()
  {
    m_strCSI = null;
    m_strMetaLinkId = null;
    m_nCountryCode = -1;
    m_strCountryCode = null;
  }

  /**
   * prompt the user for input and create a MetaLink CSI Principal, or an
   * anonymous one if no CSI is entered
   */
  protected OCMRegistrationPrincipal promptForPrincipal()
      throws ConfigCommandException
  {
    OCMRegistrationPrincipal reg = null;

    while (reg == null)
    {
      try
      {
        if (s_bFirstPromptRequest)
        {
          // The introduction is shown only when at least one of the three values still has to be
          // asked for.
          if (m_strCSI == null
              || m_strMetaLinkId == null
              || m_strCountryCode == null)
            displayWrappedLines(s_msgBundle.getMessage(
                ConfigResponseMsgID.CSI_PROMPT_INTRO, false));
        }

        m_strCSI = safePrompt(ConfigResponseMsgID.CSI_PROMPT, m_strCSI, null,
            s_bFirstPromptRequest);

        // The CSI prompt passes no missing-value message, so a blank answer is not an error here;
        // it selects an anonymous registration and skips the other two prompts.
        if (m_strCSI == null || m_strCSI.length() == 0)
        {
          reg = new AnonymousRegistrationPrincipal();
        }

        else
        {

          m_strMetaLinkId = safePrompt(ConfigResponseMsgID.CSI_MLID_PROMPT, m_strMetaLinkId,
              ConfigResponseMsgID.ERR_MISSING_MLID, s_bFirstPromptRequest);

          m_strCountryCode = safePrompt(ConfigResponseMsgID.CSI_CC_PROMPT, m_strCountryCode,
              ConfigResponseMsgID.ERR_MISSING_CC, s_bFirstPromptRequest);
          // An unknown code throws InvalidValueException, which is reported below and restarts the
          // loop with all three prompts asked again.
          setCountryCode(m_strCountryCode);
          reg = new MetaLinkCSIPrincipal(m_strMetaLinkId, m_strCSI, m_nCountryCode);
        }
      }
      catch (InsufficientArgumentsException e)
      {
        Stderr.println(e.getMessage());
        Stderr.println();
      }
      catch (InvalidValueException e)
      {
        Stderr.println(e.getMessage());
        Stderr.println();
      }
      s_bFirstPromptRequest = false;
    }

    return reg;
  }

  String safePrompt(ResourceID strPrompt,
      String strDefault,
      ResourceID strMissingCode,
      boolean bFirstPrompt) throws InsufficientArgumentsException
  {
    String strResult = null;
    try
    {
      // On the first pass a non-empty default is returned as is, e.g. default "12345" gives
      // "12345" with no prompt; otherwise the user is asked.
      if (!bFirstPrompt || strDefault == null || strDefault.length() == 0)
        strResult = promptForInput(s_msgBundle.getMessage(strPrompt, false));
      else
        strResult = strDefault;

      // Because && binds tighter than ||, a blank answer throws only when a missing-value message
      // is given, while a null answer always throws.
      if (strResult == null
          || strResult.trim().length() == 0 && strMissingCode != null)
      {
        throw new InsufficientArgumentsException(strMissingCode);
      }
    }
    catch (IOException e)
    {
      // If reading fails and there is no missing-value message, the method returns null.
      if (strMissingCode != null)
        throw new InsufficientArgumentsException(strMissingCode);
    }
    // Surrounding blanks are dropped, so "  ABC " returns "ABC"; input that ended gives null.
    return (strResult == null) ? null : strResult.trim();
  }

  /**
   * Look up the numeric value of the given country code and store both
   * 
   * @param strCountryCode the country code to look up
   * @throws InvalidValueException if the country code is unknown
   */
  private void setCountryCode(String strCountryCode)
      throws InvalidValueException, UnexpectedException
  {
    try
    {
      // An unknown code throws NoSuchCountryCodeException, so m_strCountryCode is replaced only
      // after a successful lookup.
      m_nCountryCode = CountryCodeMap.getInstance()
      .getCountryCode(strCountryCode).getValue();
      m_strCountryCode = strCountryCode;
    }
    catch (NoSuchCountryCodeException nsce)
    {
      throw new InvalidValueException(
          ConfigResponseMsgID.INVALID_COUNTRY_CODE);
    }
    catch (CountryCodeException cce)
    {
      throw new UnexpectedException(cce.getMessage());
    }
  }



}
