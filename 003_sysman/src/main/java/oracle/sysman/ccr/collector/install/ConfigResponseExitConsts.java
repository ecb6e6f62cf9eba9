package oracle.sysman.ccr.collector.install;

/**
 * The exit codes of the response file tool. It exits with 0 when the
 * command ran without an exception, else with the code of the
 * ConfigCommandException that stopped it.
 */
interface ConfigResponseExitConsts
{
  /** The command line is not valid; the usage is shown. */
  static final int SYNTAX_ERROR               = 1;

  /** A value given on the command line or at a prompt is not valid. */
  static final int INVALID_VALUE              = 2;

  /** An error that the user cannot correct. */
  static final int UNEXPECTED_ERROR           = 3;

  /** The response file cannot be written. */
  static final int RESPONSE_FILE_NONWRITEABLE = 11;

  /** The response file cannot be read, or it is not a response file. */
  static final int RESPONSE_FILE_UNREADABLE   = 12;

  /** The configuration files cannot be read or written. */
  static final int CONFIG_NONWRITEABLE        = 13;
}
