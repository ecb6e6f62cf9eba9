/*
 * Gathers an email-based registration for the response file through console prompts.
 * promptForPrincipal loops until the address is one that MetaLinkEmailPrincipal.validAddress
 * accepts, then reads a password with SecurePrompter. A non-empty password gives a
 * MetaLinkEmailPrincipal and an empty one an AnonymousMailRegistrationPrincipal. An empty address
 * is refused under -reconfig; otherwise it leads to a Y/N question.
 */
package oracle.sysman.ccr.collector.install;

import java.io.IOException;

import oracle.sysman.ccr.util.SecurePrompter;

/**
 * CreateMetaLinkEmailResponseCommand represents a metalink-email-registration
 * response file generation command
 */
class CreateMetaLinkEmailResponseCommand extends CreateResponseCommand
{
  CreateMetaLinkEmailResponseCommand(String strResponseFilename, String ocmRoot)
  {
    super(strResponseFilename, ocmRoot);
  }

  /**
   * prompt the user for input and create an OCMRegistrationPrincipal
   */
  protected OCMRegistrationPrincipal promptForPrincipal()
      throws ConfigCommandException
  {
    OCMRegistrationPrincipal reg = null;

    while (reg == null)
      try
      {
        // prompt for email address
        String strUserId = promptForInput(s_msgBundle.getMessage(
            ConfigResponseMsgID.OCM_METALINK_USERNAME_PMT, false));

        // first check if no email address was entered
        if (0 == strUserId.length())
        {
          // Under -reconfig an address is required, so the error is shown and the address is asked
          // for again.
          if (qualifierSet(ConfigResponse.RECONFIG_QUAL))
          {
            displayWrappedLines();
            displayWrappedLines(s_msgBundle.getMessage(
                ConfigResponseMsgID.OCM_NOEMAIL_RECONFIG_ERR, false));
            continue;
          }

          displayWrappedLines();
          displayWrappedLines(s_msgBundle
              .getMessage(ConfigResponseMsgID.OCM_WARN_NOEMAIL, false));
          String strYorN = promptForInput(s_msgBundle.getMessage(
              ConfigResponseMsgID.OCM_REPROMPT_USERNAME_PMT, false));
          strYorN = strYorN.toUpperCase();
          // An empty answer counts as N; only the first letter is checked, so "yes" or "y" both
          // end the loop and return null.
          if (0 == strYorN.length())
            strYorN = "N";

          if (strYorN.substring(0, 1).equals("Y"))
          {
            reg = null;
            break;
          }
          // Any answer not starting with Y goes back to the address prompt.
          continue;
        }

        // then check if we have a valid email address
        if (MetaLinkEmailPrincipal.validAddress(strUserId))
        {

          Stdout.println(s_msgBundle.getMessage(
              ConfigResponseMsgID.OCM_METALINK_PASSWORD_PREAMBLE, false));
          // Both branches below set reg, so this loop always ends after a single password read.
          while (true)
          {
            byte byteBuf[] = null;

            char strPassword[] = SecurePrompter.readResponse(s_msgBundle
                .getMessage(ConfigResponseMsgID.OCM_METALINK_PASSWORD_PMT,
                    false));

            // byte array that has the password
            if (strPassword != null && strPassword.length != 0)
            {
              byteBuf = new byte[strPassword.length];
              for (int i = 0; i < strPassword.length; i++)
              {
                // Each char keeps only its low eight bits, e.g. 'A' (65) becomes byte 65, while
                // chars above 255 lose their high bits.
                byteBuf[i] = (byte) strPassword[i];
              }

              reg = new MetaLinkEmailPrincipal(strUserId, byteBuf);
            }
            else
            {
              reg = new AnonymousMailRegistrationPrincipal(strUserId);
            }

            if (reg != null)
              break;

          }
        }
        else
        {
          Stderr.println(s_msgBundle.getMessage(
              ConfigResponseMsgID.INVALID_EMAIL_ADDR, false));
          Stderr.println();
        }
      }
      catch (IOException e)
      {
        // A read failure ends prompting with InvalidValueException instead of asking again.
        throw new InvalidValueException();
      }

    return reg;
  }

}
