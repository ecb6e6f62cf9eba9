package oracle.sysman.ccr.common.logging;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

/**
 * An abstraction for logging framework. This allows the application code to
 * work independent of the logging package. This class <b> must be the only
 * point of interaction between the ccr common and the underlying logging
 * framework </b>.
 * <p>
 * This currently uses the Apache LOG4J framework for logging, but could be
 * easily switched over to any other logging framework by <i>merely</i>
 * changing the implement of this class file. If the underlying logging
 * framework needs to be configured, that too should be done within this class
 * file. Please note that configuring the logging, should be done by those who
 * choose to use this package, and not by the user of the package themselves.
 */
public class Logger
{
  /**
   * The default package for log messages, this package has Log messages
   * applicable for all packages in CCR.
   */
  private static final String DEFAULT_RESOURCE_BUNDLE =
      "oracle.sysman.ccr.common.logging.Log";

  /**
   * info priority for logging
   */
  public static final Priority INFO = Priority.INFO;

  /**
   * debug priority for logging
   */
  public static final Priority DEBUG = Priority.DEBUG;

  /**
   * warn priority for logging
   */
  public static final Priority WARN = Priority.WARN;

  /**
   * error priority for logging
   */
  public static final Priority ERROR = Priority.ERROR;

  /**
   * fatal priority for logging
   */
  public static final Priority FATAL = Priority.FATAL;

  /**
   * This property can be set to a certain log level to indicate that stack
   * traces should be appended to logs at that level and above. For example, on
   * the command line, "-Dlogging.append.stacktrace=ERROR" means that all log
   * entries that are FATAL or ERROR level should have the exception tracebacks
   * printed out along with it. That will be useful for debugging.
   */
  private static final String STACKTRACE_PROPERTY = "logging.append.stacktrace";

  /**
   * The local logger of the Logger class itself.
   */
  private static Category s_localLogger = Category.getInstance( Logger.class );

  /**
   * The underlying Log4J logger that is being used.
   */
  private Category m_logger;

  /**
   * The level at which to append exception stack traces. If null, then never
   * append stack traces.
   */
  private static Priority s_stackTraceLevel = null;


  /**
   * Default constructor. This is private constructor as applications are
   * expected to use the getter to create the logger .
   *
   * @param logger logger
   */
  private Logger( Category logger )
  {
    m_logger = logger;
    // The property is read again each time a wrapper is built, and the level is static. So every
    // getLogger call resets the stack-trace level for all loggers. An unset or empty property
    // leaves the earlier level as it was.
    String st = System.getProperty( STACKTRACE_PROPERTY );
    if ( (st != null) && !st.equals( "" ) )
    {
      // An unrecognised name falls back to DEBUG, the lowest priority. Every level then gets the
      // created Throwable in log().
      s_stackTraceLevel = Priority.toPriority( st, Priority.DEBUG );
    }
  } //...private Logger(Category logger) {

  /**
   * Get a logger instance for the particular class. This should be the primary
   * method of getting a logger to be used by any instance. Right now this uses
   * the log4j framework to get the instance.
   *
   * @param logClass Class instance to be used by logger
   *
   * @return Logger The logger to be used for a particular class, a non-null
   * value will be returned.
   */
  public static Logger getLogger( Class logClass )
  {
    return getLogger( logClass.getName() );
  } // public static Logger getLogger(Class)


  /**
   * Get a logger instance for the particular class name. This is more generic
   * call that involves using the string directly. Use this only if the first
   * call is inapplicable
   *
   * @param className String name to be used by logger
   *
   * @return Logger The logger to be used for this name, a non-null value will be
   * returned.
   */
  public static Logger getLogger( String className )
  {
    // A new wrapper is made on each call. log4j returns the same Category for the same name, so a
    // level set through one wrapper applies to all wrappers of that name.
    return new Logger( Category.getInstance( className ) );
  } //...public static Logger getLogger(String) {


  /**
   * Get a logger instance for the particular class. an exception backdoor for
   * those who haven't seen getLogger()
   *
   * @param logClass Class instance to be used by logger
   *
   * @return Logger The logger to be used for a particular class, a non-null
   * value will be returned.
   */
  public static Logger getInstance( Class logClass )
  {
    return getLogger( logClass.getName() );
  } //...public static Logger getInstance(Class) {


  /**
   * Get a logger instance for the particular class. an exception backdoor for
   * those who haven't seen getLogger()
   *
   * @param className String name to be used by logger
   *
   * @return Logger The logger to be used for a particular class, a non-null
   * value will be returned.
   */
  public static Logger getInstance( String className )
  {
    return getLogger( className );
  } //...public static Logger getInstance(String) {


  /**
   * Configures the underlying logging framework to read the specified
   * configuration file. For log4j, the file has to be properties file.
   *
   * @param logConfig url for the log configuration.
   */
  public static void init( String logConfig )
  {
    // log4j reads this string as the name of a properties file.
    PropertyConfigurator.configure( logConfig );
  } //...public static void init(String) {


  /**
   * Configures the underlying logging framework to read the settings from the
   * specified configuration instance.
   *
   * @param logConfig Properties containing the log configuration
   */
  public static void init( Properties logConfig )
  {
    PropertyConfigurator.configure( logConfig );
  } //...public static void init(Properties) {


  /**
   * Set the trace level of the root logger. The implementation uses
   * Priority.toPriority() to map the loglevel to its corresponding
   * org.apache.log4j.Priority.
   *
   * @param loglevel String to represent the loglevel at which the messages
   * coming in this logger should be logged.
   */
  public static void setRootTraceLevel( String loglevel )
  {
    // Priority.toPriority maps an unknown or null name to DEBUG, so a mistyped level turns on the
    // most verbose output instead of failing.
    Priority priority = Priority.toPriority( loglevel );
    Category.getRoot().setPriority( priority );
  } //...public static void setRootTraceLevel(String) {


  /**
   * Set the trace level for this logger. The implementation uses
   * Priority.toPriority() to map the loglevel to its corresponding
   * org.apache.log4j.Priority.
   *
   * @param loglevel String to represent the loglevel at which the messages
   * coming in this logger should be logged.
   */
  public void setTraceLevel( String loglevel )
  {
    // A console appender is added to the root category only when no logging is configured yet.
    // Output from this logger then also reaches the console.
    if ( !isLoggingConfigured() )
    {
      BasicConfigurator.configure();
    }
    Priority priority = Priority.toPriority( loglevel );
    m_logger.setPriority( priority );
  } //...public void setTraceLevel(String) {


  /**
   * Debug level logging of the text message.
   *
   * @param msg Text message
   */
  public void debug( Object msg )
  {
    m_logger.debug( msg );
  } //...public void debug(Object) {


  /**
   * Debug level logging of the text message with the exception.
   *
   * @param msg Text message
   * @param t Throwable
   */
  public void debug( Object msg, Throwable t )
  {
    m_logger.debug( msg, t );
  } //...public void debug(Object, Throwable) {


  /**
   * Fatal level logging of the text message. A fatal message is something so
   * severe that logging is not possible after that.
   *
   * @param resID Resource Id of the string
   */
  public void fatal( ResourceID resID )
  {
    log( FATAL, resID, null, null );
  } //...public void fatal(ResourceID) {


  /**
   * Fatal level logging of the text message. A fatal message is something so
   * severe that logging is not possible after that.
   *
   * @param resID Resource Id of the string
   * @param resArgs Parameters for resource strings
   */
  public void fatal( ResourceID resID, Object[] resArgs )
  {
    log( FATAL, resID, resArgs, null );
  } //...public void fatal(ResourceID, Object[]) {


  /**
   * Fatal level logging with the exception message.
   *
   * @param t exception
   */
  public void fatal( Throwable t )
  {
    // t must not be null. The two arguments fill the EXCEPTION_LOG placeholders: the message
    // first, then toString, which by default also names the exception class.
    log( FATAL, LogMsgID.EXCEPTION_LOG, new Object[]{t.getMessage(), t.toString()}, t );
  } //...public void fatal(Throwable) {


  /**
   * Fatal level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param t exception
   */
  public void fatal( ResourceID resID, Throwable t )
  {
    // An empty array, unlike null, still sends the text through MessageFormat in log(). Quotes and
    // braces in the resource text are then read as format syntax.
    log( FATAL, resID, new Object[0], t );
  } //...public void fatal(ResourceID, Throwable) {


  /**
   * Fatal level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Arguments to go into the resource string
   * @param t exception chain to be logged
   */
  public void fatal( ResourceID resID, Object[] resArgs, Throwable t )
  {
    log( FATAL, resID, resArgs, t );
  } //...public void fatal(ResourceID, Object[], Throwable) {


  /**
   * Error level logging of the text message.
   *
   * @param resID Resource Id of the string
   */
  public void error( ResourceID resID )
  {
    log( ERROR, resID, null, null );
  } //...public void error(ResourceID) {


  /**
   * Error level logging of the text message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Parameters for resource strings
   */
  public void error( ResourceID resID, Object[] resArgs )
  {
    log( ERROR, resID, resArgs, null );
  } //...public void error(ResourceID, Object[]) {


  /**
   * Error level logging with the exception message.
   *
   * @param t exception
   */
  public void error( Throwable t )
  {
    log( ERROR, LogMsgID.EXCEPTION_LOG, new Object[]{t.getMessage(), t.toString()}, t );
  } //...public void error(Throwable) {


  /**
   * Error level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param t exception
   */
  public void error( ResourceID resID, Throwable t )
  {
    log( ERROR, resID, new Object[0], t );
  } //...public void error(ResourceID, Throwable) {


  /**
   * Error level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Arguments to go into the resource string
   * @param t exception chain to be logged
   */
  public void error( ResourceID resID, Object[] resArgs, Throwable t )
  {
    log( ERROR, resID, resArgs, t );
  } //...public void error(ResourceID, Object[], Throwable) {


  /**
   * Warning level logging of the text message.
   *
   * @param resID Resource Id of the string
   */
  public void warn( ResourceID resID )
  {
    log( WARN, resID, null, null );
  } //...public void warn(ResourceID) {


  /**
   * Warning level logging of the text message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Parameters for resource strings
   */
  public void warn( ResourceID resID, Object[] resArgs )
  {
    log( WARN, resID, resArgs, null );
  } //...public void warn(ResourceID, Object[]) {


  /**
   * Warning level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param t exception
   */
  public void warn( ResourceID resID, Throwable t )
  {
    log( WARN, resID, new Object[0], t );
  } //...public void warn(ResourceID, Throwable) {


  /**
   * Warning level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Arguments to go into the resource string
   * @param t exception chain to be logged
   */
  public void warn( ResourceID resID, Object[] resArgs, Throwable t )
  {
    log( WARN, resID, resArgs, t );
  } //...public void warn(ResourceID, Object[], Throwable) {


  /**
   * Info level logging of the text message.
   *
   * @param resID Resource Id of the string
   */
  public void info( ResourceID resID )
  {
    log( INFO, resID, null, null );
  } //...public void info(ResourceID) {


  /**
   * Info level logging of the text message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Parameters for resource strings
   */
  public void info( ResourceID resID, Object[] resArgs )
  {
    log( INFO, resID, resArgs, null );
  } //...public void info(ResourceID, Object[]) {


  /**
   * Info level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param t exception
   */
  public void info( ResourceID resID, Throwable t )
  {
    log( INFO, resID, new Object[0], t );
  } //...public void info(ResourceID, Throwable) {


  /**
   * Info level logging with the exception message.
   *
   * @param resID Resource Id of the string
   * @param resArgs Arguments to go into the resource string
   * @param t exception chain to be logged
   */
  public void info( ResourceID resID, Object[] resArgs, Throwable t )
  {
    log( INFO, resID, resArgs, t );
  } //...public void info(ResourceID, Object[], Throwable) {


  /**
   * Logs using the underlying logging mechanism. Please do not use this class to
   * log arbitrary messages from within other classes as this cannot support the
   * internationalization aspects.
   *
   * @param level logging level
   * @param resID ResourceID
   * @param resArgs Arguments (@see MessageBundle.getMessage())
   * @param t Throwable
   */
  private void log( Priority level, ResourceID resID, Object[] resArgs,
                    Throwable t )
  {
    // The order matters. The level check comes first, so nothing is looked up or formatted for a
    // disabled level. The main message is logged before any chain messages, and all entries use
    // the same level.
    Object x = null;
    String msg = null;

    // Bail out if logging isn't needed.
    if ( !m_logger.isEnabledFor( level ) )
    {
      return;
    }

    // Get the message for this resource id.
    try
    {
      // A MissingResourceException and a null result both lead to the placeholder text below.
      MessageBundle bundle = MessageBundle.getInstance( resID.getBundle() );
      msg = bundle.getMessage( resID, false );
    }

    // If there is a MissingResourceException, msg will be null and will be
    // handled below.
    catch ( MissingResourceException e )
    {
      msg = null;
    }

    // If we couldn't find the resource, then assemble an error message
    if ( msg == null )
    {
      // msg = Resource id not found
      StringBuffer sb = new StringBuffer().append( "[Unknown Log Message] " ).append( resID );
      // The placeholder still goes through MessageFormat when arguments are given, so an unknown
      // id still yields a non-empty entry.
      msg = sb.toString();
    } //...if (msg == null) {

    // There may have been resource arguments that have arguments like "{0}" and
    // "{1}" that needs to be replaced with argument values. This can be done by
    // MessageFormat.format()
    if ( resArgs != null )
    {
      // This runs whenever resArgs is non-null, even when it is empty. MessageFormat treats single
      // quotes as quoting and throws IllegalArgumentException on a malformed brace pattern.
      msg = MessageFormat.format( msg, resArgs );
    }

    // If an exception was not provided, and
    // if the logging level is high enough, then
    // if stack traces are requested to be appended then
    // put the stack trace of this thread in the log message.
    if ( (t == null) && (s_stackTraceLevel != null) &&
         (level.toInt() >= s_stackTraceLevel.toInt()) )
    {
      // Example: with -Dlogging.append.stacktrace=ERROR, ERROR and FATAL calls without an
      // exception get a Throwable created here, while INFO and WARN calls do not. An exception
      // passed by the caller is never replaced.
      t = new Throwable();
    }


    // Log the message through the log category
    m_logger.log( level, msg, t );

    // If we have an exception, then enumerate through the exception messages
    // if available. This is a feature in our CCRException base class, so casting
    // to a CCRException will allow use of this
    if ( t != null )
    {
      // Each throwable in the chain adds one more entry holding only its message, not its stack
      // trace. getCause is followed only through CCRException, so a cause of any other type ends
      // the walk after its own message.
      Throwable next = t;
      while ( next != null )
      {
        m_logger.log( level, next.getMessage() );
        if ( next instanceof CCRException )
        {
          next = ((CCRException) next).getCause();
        }
        else
        {
          next = null;
        }
      } //...while (next != null) {
    } //...if (t != null) {
  } //...private void log(Priority level, ResourceID resID, Object resArgs,
  // Throwable t)

  /**
   * Callback to tell if the logger is setup to log debug messsages Returns
   * whether the debug is enabled for this logger
   *
   * @return boolean Indicates whether the debug is enabled for this logger
   */
  public boolean isDebugEnabled()
  {
    return m_logger.isDebugEnabled();
  } //...public boolean isDebugEnabled() {

  /**
   * Tells whether this logger is enabled for the given level.
   *
   * @return boolean Indicates whether the given level is enabled for this logger
   */
  public boolean isEnabledFor( Priority level )
  {
    return m_logger.isEnabledFor( level );
  } //...public boolean isEnabledFor(Priority level) {

  /**
   * Get a logger instance for the root logger.
   *
   * @return Logger The instance of the root logger
   */
  public static Logger getRootLogger()
  {
    // A new wrapper over the shared root category. Like every constructor call, it also re-reads
    // the stack-trace property.
    return new Logger( Category.getRoot() );
  } //...public static Logger getRootLogger() {

  /**
   * See if any logging is configured yet. There is not really a way to just look
   * at the "isDebugEnabled," property without asking for a logger and then
   * querying it. However, if no appenders were ever configured in any of the
   * loggers, after getting a logger, it won't really matter. So, that is how
   * this test works - looks to see if there are any Loggers with appenders and
   * if there are none, then it assumes that nothing is configured.
   *
   * @return <code>true</code> If logging is setup
   */
  public static boolean isLoggingConfigured()
  {
    // The walk stops at the first category that has an appender. Root is checked last because
    // getCurrentCategories does not include it.
    boolean bLoggingConfig = false;
    Enumeration e = null;
    Category cat;

    // Walk through all the (non-root) categories
    for ( e = Category.getCurrentCategories(); e.hasMoreElements() &&
                                               !bLoggingConfig; )
    {
      cat = (Category) e.nextElement();
      bLoggingConfig = isCategoryWithAppenders( cat );
    } //...for(e = Category.getCurrentCategories(); e.hasMoreElements(); ) {

    // Check the root class if all categories have not configuration
    if ( !bLoggingConfig )
    {
      cat = Category.getRoot();
      bLoggingConfig = isCategoryWithAppenders( cat );
    } //...if(!bLoggingConfig) {

    return bLoggingConfig;
  } //...public static boolean isLoggingConfigured() {


  /**
   * Method isCategoryWithAppenders.
   *
   * @param cat The category to look for appenders in.
   *
   * @return <code>true</code> If appenders are defined for this category.
   */
  private static boolean isCategoryWithAppenders( Category cat )
  {
    // Only appenders attached directly to this category count. Appenders inherited from a parent
    // category are not seen here.
    return cat.getAllAppenders().hasMoreElements();
  } //...private static boolean isCategoryWithAppenders(Category cat) {

}
