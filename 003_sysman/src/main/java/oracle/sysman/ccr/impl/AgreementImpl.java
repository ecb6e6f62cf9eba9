/*
 * Tracks whether the license agreement has been accepted and opens the license text for display.
 * The flag is read from the home configuration's signer property when the page is built, and
 * applyChanges stages it through the shared home config writer. PageImpl.initialize must have run
 * before applyChanges, and PageImpl.save must be called afterwards for the change to reach disk.
 */
package oracle.sysman.ccr.impl;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class AgreementImpl extends PageImpl {
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.impl.Impl");
  private Config m_homeConfig;
  private boolean m_bAccepted;
  private static final String LICENSE_FILE = "license.txt";

  public AgreementImpl() {
    m_homeConfig = UplinkHomeConfig.getInstance();

    String signer = m_homeConfig.getProperty("ccr.agreement_signer");
    // A signer made only of whitespace counts as not accepted, because "  " trims to length 0.
    if ((signer != null) && (signer.trim().length() > 0))
      m_bAccepted = true;
    else
      m_bAccepted = false;
  }

  public boolean isAccepted()
  {
    return this.m_bAccepted;
  }

  public void setAccepted(boolean bAccepted)
  {
    this.m_bAccepted = bAccepted;
  }

  public void applyChanges()
  {
    // Only acceptance is written. Clearing the flag removes nothing, so a signer that is already
    // stored stays in the configuration.
    if (m_bAccepted)
      homeConfigWriter.setProperty("ccr.agreement_signer", Boolean.toString(true));
  }

  public static Reader getLicenseText() throws FileReadException
  {
    StringBuffer strBuff = new StringBuffer();
    char[] buff = null;

    String orahome = System.getProperty("ORACLE_HOME");
    // The path is ORACLE_HOME, then DOC_PATH, then license.txt. The ORACLE_HOME system property
    // must be set, or the trim call throws NullPointerException.
    String licfile = FileSpec.catfile(new String[] { orahome.trim(), UplinkPath.DOC_PATH, "license.txt" });
    FileReader fr = null;
    try {
      fr = new FileReader(licfile);
    } catch (FileNotFoundException fnfe) {
      throw new FileReadException(s_bundle.getMessage(ImplMsgID.LICENSE_FILE_MISSING_ERR, false));
    }

    // The caller owns the returned reader and must close it.
    return fr;
  }
}
