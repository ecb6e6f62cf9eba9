package oracle.sysman.ccr.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * The messages of one bundle: a ResourceBundle (a .properties file at the
 * bundle's path) looked up by the keys of its ResourceIDs.
 */
public class MessageBundle
{
  private static Hashtable s_instances = new Hashtable();

  private String m_name;
  private ResourceBundle m_bundle = null;

  private MessageBundle( String name )
  {
    m_name = name;
  }

  /**
   * Returns the bundle of the given base name. The bundle's file is read on
   * the first lookup, so that this never throws, even in a static
   * initialiser.
   */
  public static synchronized MessageBundle getInstance( String name )
  {
    MessageBundle bundle = (MessageBundle) s_instances.get( name );
    if ( bundle == null )
    {
      bundle = new MessageBundle( name );
      s_instances.put( name, bundle );
    }
    return bundle;
  }

  /**
   * @param resID   the message
   * @param showId  whether the text is prefixed with the message's key
   * @return the text of the message
   * @exception java.util.MissingResourceException the bundle or key is missing
   */
  public String getMessage( ResourceID resID, boolean showId )
  {
    return getMessage( resID, showId, null );
  }

  /**
   * @param resID   the message
   * @param showId  whether the text is prefixed with the message's key
   * @param args    the values of the {n} arguments; null leaves the text as it is
   * @return the text of the message with its arguments filled in
   * @exception java.util.MissingResourceException the bundle or key is missing
   */
  public String getMessage( ResourceID resID, boolean showId, Object[] args )
  {
    if ( m_bundle == null )
    {
      m_bundle = ResourceBundle.getBundle( m_name );
    }
    String msg = m_bundle.getString( resID.getKey() );
    if ( args != null )
    {
      msg = MessageFormat.format( msg, args );
    }
    return showId ? resID.getKey() + ": " + msg : msg;
  }
}
