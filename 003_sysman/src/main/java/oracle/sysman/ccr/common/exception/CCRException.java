package oracle.sysman.ccr.common.exception;

import java.util.Vector;

/**
 * The root exception in CCR. All other exceptions in CCR are derived from this
 * exception.
 */
public class CCRException extends Exception
{
  /**
   * Kept apart from Throwable's own cause field. getCause below returns only this field, so a
   * cause set through initCause is not seen by it.
   */
  private Throwable m_root;

  /**
   * Initialize the exception with the details of the exception.
   */
  public CCRException( String message )
  {
    super( message );
    m_root = null;
  } //...public CCRException(String) {


  /**
   * Initialize the exception with the details of the exception and a wrapped
   * exception.
   */
  public CCRException( String message, Throwable rootCause )
  {
    super( message );
    m_root = rootCause;
  } //...public CCRException(String, Throwable) {


  /**
   * Return the exception that caused this exception to be thrown. Returns null
   * if no exception was responsible for this exception being thrown
   *
   * @return Throwable The root exception that caused this exception to be
   * thrown, or null if not applicable
   */
  public Throwable getCause()
  {
    return m_root;
  } //...public Throwable getCause() {


  /**
   * Return the exception hierarchy that caused this exception to be thrown.
   *
   * @return A vector of strings with the exception message from each one in the
   * exception chain if the entire chain of exceptions are derived from CCR
   * exceptions, otherwise the exception message from the first non-CCR exception
   * in the chain is included.
   */
  public Vector formatExceptionChain()
  {
    // The first entry is this exception's own message, and null messages are added as null
    // entries. The walk follows causes only through CCRException, so the first other throwable is
    // always the last entry.
    Vector msgs = new Vector();
    Throwable t = this;
    while ( t != null )
    {
      msgs.add( t.getMessage() );
      if ( t instanceof CCRException )
        t = ((CCRException) t).getCause();
      else
        t = null;
    } //...while (t != null) {
    return msgs;
  } //...public Vector formatExceptionChain() {

} //...public class CCRException extends Exception {
