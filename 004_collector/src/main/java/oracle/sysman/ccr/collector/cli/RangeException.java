package oracle.sysman.ccr.collector.cli;

/**
 * A number the user typed lies outside the numbers offered; the message is the number.
 */
public class RangeException extends Exception {
  public RangeException(String message) {
    super(message);
  }
}
