package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;

/**
 * Base of the writers that change a configuration and keep the changes in a
 * properties file of their own. A change goes both into the wrapped Config,
 * so that readers of the Config see it at once, and, through the subclass,
 * into the override set that persistProperties writes.
 */
public abstract class ConfigWriter
{
  private Config m_config = null;
  private boolean m_settingsChanged = false;

  protected ConfigWriter( Config config )
  {
    m_config = config;
  }

  /**
   * Wraps a newly loaded Config in place of the current one.
   */
  protected void reload( Config config )
  {
    m_config = config;
  }

  /**
   * Sets a property and records it in the override set.
   */
  public abstract void setProperty( String key, String value );

  /**
   * Removes a property from the configuration and from the override set.
   */
  public abstract void removeProperty( String key );

  /**
   * Writes the override set to its file.
   */
  public abstract void persistProperties() throws FileWriteException;

  /**
   * Sets a property in the wrapped Config and, optionally, as a system
   * property. A null value removes the property.
   *
   * @return true if the property is new or its value changed, so that the
   * caller records it in its override set
   */
  public boolean setProperty( String key, String value, boolean toSystem )
  {
    if ( value == null )
    {
      remove( key, toSystem );
      return false;
    }
    if ( value.equals( m_config.getProperty( key ) ) )
      return false;

    m_config.setProperty( key, value, toSystem );
    m_settingsChanged = true;
    return true;
  }

  /**
   * Removes a property from the wrapped Config and, optionally, from the
   * system properties.
   */
  public void remove( String key, boolean toSystem )
  {
    if ( m_config.removeProperty( key, toSystem ) != null )
      m_settingsChanged = true;
  }

  /**
   * @return the value of the property in the wrapped Config, or null
   */
  public String propertyValue( String key )
  {
    return m_config.getProperty( key );
  }

  public boolean getSettingsChanged()
  {
    return m_settingsChanged;
  }

  public void setSettingsChanged( boolean changed )
  {
    m_settingsChanged = changed;
  }

  /**
   * Reads dir/file. A missing file gives an empty set.
   *
   * @exception FileReadException the file exists but cannot be read
   */
  protected Properties loadProperties( String dir, String file ) throws FileReadException
  {
    Properties props = new Properties();
    String path = FileSpec.catfile( new String[]{ dir, file } );
    FileInputStream fis = null;

    try
    {
      fis = new FileInputStream( path );
      props.load( fis );
    }
    catch ( FileNotFoundException e )
    {
      if ( new File( path ).exists() )
        throw new FileReadException( "Cannot read Property file: " + path, e );
    }
    catch ( IOException e )
    {
      throw new FileReadException( "Cannot read Property file: " + path, e );
    }
    finally
    {
      try { if ( fis != null ) fis.close(); }
      catch ( IOException e ) { ; }
    }
    return props;
  }

  /**
   * Writes the properties to dir/file, creating dir if needed.
   *
   * @exception FileWriteException the file cannot be written
   */
  protected void persistProperties( String dir, String file, Properties props )
      throws FileWriteException
  {
    String path = FileSpec.catfile( new String[]{ dir, file } );
    FileOutputStream fos = null;

    try
    {
      new File( dir ).mkdirs();
      fos = new FileOutputStream( path );
      props.store( fos, null );
    }
    catch ( IOException e )
    {
      throw new FileWriteException( "Cannot write Property file: " + path, e );
    }
    finally
    {
      try { if ( fos != null ) fos.close(); }
      catch ( IOException e ) { ; }
    }
  }
}
