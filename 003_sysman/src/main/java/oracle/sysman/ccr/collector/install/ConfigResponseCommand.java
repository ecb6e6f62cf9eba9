package oracle.sysman.ccr.collector.install;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import oracle.sysman.ccr.common.MessageBundle;

/**
 * The base of the commands of the response file tool: the qualifiers of the
 * command line, and the console input and output of the commands.
 */
abstract class ConfigResponseCommand implements ConfigResponseExitConsts
{
  static MessageBundle s_msgBundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.install.ConfigResponse");

  static PrintStream Stdout = System.out;
  static PrintStream Stderr = System.err;

  /** Text is wrapped to lines no longer than this, where the words allow. */
  private static final int LINE_WIDTH = 79;

  /**
   * Flag qualifiers map to Boolean true, value qualifiers to their value.
   */
  private HashMap m_qualifiers = new HashMap();

  void setQualifiers(HashMap qualifiers)
  {
    m_qualifiers = qualifiers;
  }

  boolean qualifierSet(String strQualifier)
  {
    return m_qualifiers.containsKey(strQualifier);
  }

  /**
   * @return the value of a value qualifier, or null if it was not given
   */
  String qualifierValue(String strQualifier)
  {
    return (String) m_qualifiers.get(strQualifier);
  }

  boolean displayBanner()
  {
    return !qualifierSet(ConfigResponse.SILENT_QUAL);
  }

  protected abstract void execute() throws ConfigCommandException;

  void displayLine(String strLine)
  {
    Stdout.println(strLine);
  }

  /**
   * Displays an empty line.
   */
  void displayWrappedLines()
  {
    Stdout.println();
  }

  /**
   * Displays the text, breaking each of its lines between words so that it
   * fits the width of a console.
   */
  void displayWrappedLines(String strText)
  {
    String[] lines = strText.split("\n", -1);

    for (int i = 0; i < lines.length; i++)
    {
      StringTokenizer words = new StringTokenizer(lines[i], " ");
      StringBuffer sbLine = new StringBuffer();

      while (words.hasMoreTokens())
      {
        String strWord = words.nextToken();

        if (sbLine.length() > 0)
        {
          if (sbLine.length() + 1 + strWord.length() > LINE_WIDTH)
          {
            Stdout.println(sbLine.toString());
            sbLine.setLength(0);
          }
          else
          {
            sbLine.append(' ');
          }
        }
        sbLine.append(strWord);
      }
      Stdout.println(sbLine.toString());
    }
  }

  /**
   * Shows the prompt and reads one line of input, without its line end.
   * System.in is read byte by byte, with no buffer, so that no input meant
   * for a later prompt (which may read System.in itself, as SecurePrompter
   * does) is taken.
   *
   * @exception EOFException the input ended before a line was read
   */
  String promptForInput(String strPrompt) throws IOException
  {
    ByteArrayOutputStream baosLine = new ByteArrayOutputStream();
    int nByte;

    Stdout.print(strPrompt);
    Stdout.flush();

    while ((nByte = System.in.read()) != -1 && nByte != '\n')
    {
      if (nByte != '\r')
      {
        baosLine.write(nByte);
      }
    }

    if (nByte == -1 && baosLine.size() == 0)
    {
      throw new EOFException();
    }

    return baosLine.toString();
  }

  /**
   * Reads a response file for the commands that use one.
   *
   * @exception ConfigCommandException the file is missing, is a directory, or
   *            is not a response file
   */
  static ResponseFile readResponseFile(String strFilename) throws ConfigCommandException
  {
    try
    {
      return ResponseFile.reconstituteResponseFile(strFilename);
    }
    catch (FileNotFoundException ex)
    {
      throw new ConfigCommandException(ex.getMessage(), RESPONSE_FILE_UNREADABLE);
    }
  }
}
