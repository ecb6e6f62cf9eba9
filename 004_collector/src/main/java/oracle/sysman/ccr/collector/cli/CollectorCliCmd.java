package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The base of the commands that Cli runs.
 */
public abstract class CollectorCliCmd {
  private boolean m_feedbackNeeded = true;

  /**
   * Runs the command; args[0] is the command's name.
   */
  public abstract void executeCommand(String[] args) throws CCRException;

  /**
   * @return whether Cli prints the success line after the command
   */
  public boolean feedbackNeeded() {
    return m_feedbackNeeded;
  }

  protected void setFeedbackNeeded(boolean feedbackNeeded) {
    m_feedbackNeeded = feedbackNeeded;
  }

  /**
   * Reads a line the user typed. The end of the input, or a read error, ends the command.
   */
  public static String readString(BufferedReader in) throws InterruptException {
    String line = null;
    try {
      line = in.readLine();
    } catch (IOException e) {
      line = null;
    }
    if (line == null) {
      MessageBundle bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");
      throw new InterruptException(bundle.getMessage(CliMsgID.INTERRUPTED, false));
    }
    return line;
  }
}
