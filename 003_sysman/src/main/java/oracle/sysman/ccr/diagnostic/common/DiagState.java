package oracle.sysman.ccr.diagnostic.common;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Walks the state files of the diagnostic uploads:
 * &lt;config home&gt;/&lt;STATE_DIAGNOSTIC_PATH&gt;/&lt;SR&gt;/&lt;package&gt;.xml,
 * for one SR or for all of them, in name order. The caller may delete each
 * file it is given before asking for the next one.
 */
public class DiagState
{
  private static final String STATE_FILE_SUFFIX = ".xml";

  private File[] m_SRDirs = null;
  private int m_nextDir = 0;
  private File[] m_stateFiles = new File[0];
  private int m_nextFile = 0;
  /** Whether an SR folder that is empty once its files are walked is deleted. */
  private boolean m_removeEmptyDirs = false;

  /**
   * Walks the state files of one SR.
   *
   * @param ccrConfigHome   the collector's config home
   * @param SRNumber        the service request
   * @param removeEmptyDirs delete the SR folder when it is empty once walked
   *                        (after the caller cleared its files)
   */
  public DiagState( String ccrConfigHome, String SRNumber, boolean removeEmptyDirs )
  {
    m_SRDirs = new File[]{ new File( FileSpec.catfile( new String[]{
        ccrConfigHome, UplinkPath.STATE_DIAGNOSTIC_PATH, SRNumber } ) ) };
    m_removeEmptyDirs = removeEmptyDirs;
  }

  /**
   * Walks the state files of every SR.
   *
   * @param ccrConfigHome   the collector's config home
   * @param removeEmptyDirs delete each SR folder that is empty once walked
   */
  public DiagState( String ccrConfigHome, boolean removeEmptyDirs )
  {
    File diagDir = new File( FileSpec.catfile( new String[]{
        ccrConfigHome, UplinkPath.STATE_DIAGNOSTIC_PATH } ) );

    m_SRDirs = sortedList( diagDir, new FileFilter()
      {
        public boolean accept( File f )
        {
          return f.isDirectory();
        }
      } );
    m_removeEmptyDirs = removeEmptyDirs;
  }

  /**
   * @return the next state file, or null when there are no more
   */
  public File getNextStateFile()
  {
    while ( m_nextFile == m_stateFiles.length )
    {
      if ( m_removeEmptyDirs && m_nextDir > 0 )
        m_SRDirs[m_nextDir - 1].delete();   // only an empty folder is deleted
      if ( m_nextDir == m_SRDirs.length )
        return null;

      m_stateFiles = sortedList( m_SRDirs[m_nextDir++], new FileFilter()
        {
          public boolean accept( File f )
          {
            return f.isFile() && f.getName().endsWith( STATE_FILE_SUFFIX );
          }
        } );
      m_nextFile = 0;
    }
    return m_stateFiles[m_nextFile++];
  }

  /**
   * @return the entries of dir that the filter accepts, sorted by name; none
   * when dir does not exist
   */
  private static File[] sortedList( File dir, FileFilter filter )
  {
    File[] files = dir.listFiles( filter );

    if ( files == null )
      return new File[0];
    Arrays.sort( files );
    return files;
  }
}
