package oracle.sysman.ccr.diagnostic.uploader;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.SecurePrompter;
import oracle.sysman.ccr.util.Utils;

/**
    Type used to construct the validation request XML buffer
    The CCR metalink user name and password needs to be validated for CCR.
  */
public class ValidationRequest extends Request{

/**
 * Debug output in this class includes only the encrypted user name, never the decrypted values.
 */
private static Logger s_logger = Logger.getInstance(ValidationRequest.class);
private static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.diagnostic.uploader.Uploader");

/**
 * Auto-flushing stream, so each println reaches the console before input is read.
 */
private PrintStream Stdout = new PrintStream(System.out, true);

/**
         * Constructs ValidationRequest.
         */
public ValidationRequest()
{
	// Initial capacity of 1024 chars; the buffer grows if the request is longer.
	m_xmlRequestBuffer = new StringBuffer(1024);
}

/**
 * Obtains the username and password information.
 * If -nointeractive is specified then these values
 * are picked up from the crd file.
 * If -nointeractive is NOT specified then the user is
 * prompted to supply the metalink username and password.
 *
 * <br>
 * Once this information is acquired the validation
 * request xml is prepared.
 *
 * @param crdFilePath The crd file path.
 * @exception CredentialsNotFoundException This exception is thrown
 *                                         in case the credentials information couldn't be obtained.
 * @exception InvalidCredentialsException  This exception is thrown in the case where the
 *                                         credentials information obtained is invalid.
 * @exception NotSupportedException This exception is propagated while locating the crd file.
 */
public void prepareValidationRequest(String crdFilePath) throws CredentialsNotFoundException, InvalidCredentialsException, NotSupportedException
{
	String encUsername=null,encPasswd=null,cryptSeed=null, crdVersion=DEFAULT_VERSION;
	String username = null;
	char passwd[] = null;

	// Empties the buffer so that each call builds exactly one request instead of adding to a
	// previous one.
	m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());

	// If -nointeractive option is specified, then assume that the crd file
	// exists and that it contains the username and password information.
	// So, the user is not prompted to get the info from stdin.
	if (!Collector.qualifierSpecified("nointeractive"))
	{
		try
		{
			// Prints a blank line so the prompts start on a fresh line.
			Stdout.println(""); // for formatting purpose
			username = promptForInput(s_msgBundle.getMessage(UploaderMsgID.ML_USERNAME_PROMPT, false));
			// The password is read as a char array through SecurePrompter rather than through
			// promptForInput.
			passwd =SecurePrompter.readResponse(s_msgBundle.getMessage(UploaderMsgID.ML_PASSWORD_PROMPT, false));
		}
		catch (IOException e)
		{
			throw new CredentialsNotFoundException("Could not obtain credentials information.", e);
		}
	}
	else
	{
		if(s_logger.isDebugEnabled())
		{
			s_logger.debug("nointeractive qualifier specified. Loading CRD file.");
		}

		Properties props = Utils.getCredInfo(DiagnosticCmd.getCRDFilePath(crdFilePath));
		crdVersion = props.getProperty("CRD_VERSION");
		// A CRD file without CRD_VERSION is treated as version "1.0".
		crdVersion = (crdVersion == null) ? DEFAULT_VERSION : crdVersion;
		encUsername = props.getProperty("METALINK_USER");
		encPasswd = props.getProperty("METALINK_PSWD");
		cryptSeed = props.getProperty("CRYPT_SEED");

		if(s_logger.isDebugEnabled())
		{
			s_logger.debug("Credentials information loaded.");
			s_logger.debug("user name: " + encUsername + ", version: " + crdVersion);
		}

		// All three entries must be present, so a missing entry fails before any decryption is
		// attempted.
		if(encUsername == null || encPasswd == null || cryptSeed == null)
		{
			throw new InvalidCredentialsException("Invalid credentials information.");
		}

		try
		{
			// De-obfuscate the username & passwd.
			username = new String(Utils.decryptValue(encUsername, cryptSeed));
			passwd = Utils.decryptValue(encPasswd, cryptSeed);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new InvalidCredentialsException("Error occurred while de-obfuscating credentials information. Please make sure the obfuscated information is correctly provided.");
		}
	}

	if(s_logger.isDebugEnabled())
	{
		s_logger.debug("Credentials information obtained and validated. " +
					   "Preparing validation request XML.");
	}

	// Obtained username and password.
	// Prepare the XML request to be sent to the Uploader.

	// Request XML tags: ML_CRD version, username, password
	m_xmlRequestBuffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>");
	m_xmlRequestBuffer.append("<ML_CRD VERSION=\"" + crdVersion +"\">");

	m_xmlRequestBuffer.append("<METALINK_USER>");
	m_xmlRequestBuffer.append(cdata(username));
	m_xmlRequestBuffer.append("</METALINK_USER>");

	m_xmlRequestBuffer.append("<METALINK_PSWD>");
	m_xmlRequestBuffer.append(cdata(new String(passwd)));
	m_xmlRequestBuffer.append("</METALINK_PSWD>");

	m_xmlRequestBuffer.append("</ML_CRD>");

}

/**
 * Prints the prompt without a newline and flushes it so it shows before the read blocks. Returns
 * the entered line without leading and trailing whitespace.
 */
String promptForInput(String message)
		throws IOException
{
	StringBuffer line = new StringBuffer();
	int c;

	Stdout.print(message);
	Stdout.flush();

	// Read up to the newline only, so the password after it stays in System.in for
	// SecurePrompter, piped input included.
	while ((c = System.in.read()) != -1 && c != '\n')
		line.append((char) c);
	return line.toString().trim();
}

/**
 * Wraps the value in a CDATA section, splitting any "]]>" it contains across two sections.
 */
private static String cdata(String value)
{
	return "<![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]>";
}

public String toString()
{
	return m_xmlRequestBuffer.toString();
}

/**
 * After close the buffer is null, so toString or another prepareValidationRequest call throws
 * NullPointerException.
 */
public void close()
{
	m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());
	m_xmlRequestBuffer = null;
}

private StringBuffer m_xmlRequestBuffer = null;

/**
 The default version for the <ML_CRD> tag.
 */
private static final String DEFAULT_VERSION = "1.0";



}
