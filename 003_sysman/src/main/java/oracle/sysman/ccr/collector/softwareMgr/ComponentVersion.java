package oracle.sysman.ccr.collector.softwareMgr;

import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A component/packageVersion is represented for CCR by five numbers,
 * delimited by a decimal point, for example 10.1.0.0.0. Individual numbers
 * of a version can be represented by the positional name of the number.
 */
public class ComponentVersion
{
  /**
   * Unlike the ManifestVersion pattern, this one has no ^ or $ anchors.
   */
  private static String          VERSION_PATTERN     = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)";
  private static final int       MAJOR_VERSION       = 1;
  private static final int       MINOR_VERSION       = 2;
  private static final int       RELEASE             = 3;
  private static final int       PATCHSET            = 4;
  private static final int       BUILD               = 5;
  /**
   * One matcher is shared by all callers. It keeps the groups of its last match, which is why
   * valueOf is synchronized.
   */
  private static RE              s_versionPattern    = null;

  /**
   * Extracts numbers from a Component version as specified against the following
   * pattern:
   * 
   * (\d+)\.(\d+)\.(\d+)\.(\d+)\.(\d+)
   * 
   * 
   * This should cause the Component version to be broken into an integer array
   * as follows:
   * 
   * 1) Major Specification 2) Minor Specification 3) Release 4) PatchSet
   * Release 5) Build
   */
  static
  {
    try
    {
      s_versionPattern = new RE(VERSION_PATTERN);
    }
    catch (RESyntaxException resex)
    {
      // A bad pattern fails class initialization, so every later use of the class fails too.
      throw new RuntimeException("Invalid Pattern " + VERSION_PATTERN);
    }
  }

  private int                    m_nBuildNumber;
  private int                    m_nMajorVersion;
  private int                    m_nMinorVersion;
  private int                    m_nPatchSetRelease;
  private int                    m_nRelease;

  /**
   * Set the Component Version as the following five attributes
   * 
   * @param nMajor
   * @param nMinor
   * @param nRelease
   * @param nPatchSet
   * @param nBuild
   */
  public ComponentVersion(final int nMajor, final int nMinor, final int nRelease, final int nPatchSet, final int nBuild)
  {
    init(nMajor, nMinor, nRelease, nPatchSet, nBuild);
  }

  /**
   * Set the Component Version as the following five passed String arguments
   * 
   * @param nMajor
   * @param nMinor
   * @param nRelease
   * @param nPatchSet
   * @param nBuild
   * @throws InvalidComponentVersionException
   */
  public ComponentVersion(final String nMajor, final String nMinor, final String nRelease, final String nPatchSet, final String nBuild)
      throws InvalidComponentVersionException
  {
    // The pattern accepts any number of digits, but each part must fit an int, e.g.
    // "99999999999.0.0.0.0" throws InvalidComponentVersionException. A signed value such as "-1"
    // passes here but never via valueOf.
    int nMajor_ = 0;
    int nMinor_ = 0;
    int nRelease_ = 0;
    int nPatchSet_ = 0;
    int nBuild_ = 0;

    try
    {
      nMajor_ = Integer.valueOf(nMajor).intValue();
      nMinor_ = Integer.valueOf(nMinor).intValue();
      nRelease_ = Integer.valueOf(nRelease).intValue();
      nPatchSet_ = Integer.valueOf(nPatchSet).intValue();
      nBuild_ = Integer.valueOf(nBuild).intValue();
    }
    catch (NumberFormatException nfex)
    {
      throw new InvalidComponentVersionException("Invalid version specification - ");
    }

    init(nMajor_, nMinor_, nRelease_, nPatchSet_, nBuild_);
  }

  /**
   * @return the String representation of the ComponentVersion specification
   */
  public String toString()
  {
    // Leading zeros are not kept: "10.01.0.0.0" parsed and printed gives "10.1.0.0.0".
    StringBuffer sb = new StringBuffer();

    sb.append(Integer.toString(this.m_nMajorVersion)).append(".");
    sb.append(Integer.toString(this.m_nMinorVersion)).append(".");
    sb.append(Integer.toString(this.m_nRelease)).append(".");
    sb.append(Integer.toString(this.m_nPatchSetRelease)).append(".");
    sb.append(Integer.toString(this.m_nBuildNumber));

    return sb.toString();
  }

  /**
   * Returns a Component Version object using regular expressions.
   * 
   *  
   * @param cPkgVerStr
   * @return component version
   * @throws InvalidComponentVersionException
   *           if the version is not in expected format
   */
  public static synchronized ComponentVersion valueOf(final String cPkgVerStr) throws InvalidComponentVersionException
  {
    // match and the getParen calls must run under the same lock, or another caller's match would
    // replace the groups.
    if (s_versionPattern.match(cPkgVerStr) == false)
    {
      throw new InvalidComponentVersionException("Version was: " + cPkgVerStr);
    }

    return new ComponentVersion(s_versionPattern.getParen(MAJOR_VERSION), s_versionPattern.getParen(MINOR_VERSION), s_versionPattern
        .getParen(RELEASE), s_versionPattern.getParen(PATCHSET), s_versionPattern.getParen(BUILD));
  }

  /**
   * Initializes this version number
   * 
   * @param nMajorVersion
   * @param nMinorVersion
   * @param nRelease
   * @param nPatchSetRelease
   * @param nBuildNumber
   */
  private void init(final int nMajorVersion, final int nMinorVersion, final int nRelease, final int nPatchSetRelease, final int nBuildNumber)
  {
    m_nMajorVersion = nMajorVersion;
    m_nMinorVersion = nMinorVersion;
    m_nRelease = nRelease;
    m_nPatchSetRelease = nPatchSetRelease;
    m_nBuildNumber = nBuildNumber;
  }

  /**
   * Compares two dot-delimited version strings; missing parts count as 0.
   * Returns -1 if either string is null.
   */
  public static int compare(String passedString, String toString) throws InvalidComponentVersionException
  {
    int passedInt = -1, toInt = -1;
    boolean passedHasMore = true, toHasMore = true;
    
    if (passedString == null || toString == null)
    {
      return -1;
    }

    StringTokenizer passedTokenizer = new StringTokenizer(passedString, ".");
    StringTokenizer toTokenizer = new StringTokenizer(toString, ".");

    // The non-short-circuit | makes both hasMoreTokens calls run every round. With || a stale
    // toHasMore would stay true and nextToken would throw once the second string ran out.
    while ((passedHasMore = passedTokenizer.hasMoreTokens()) | (toHasMore = toTokenizer.hasMoreTokens()))
    {
      try
      {
        passedInt = passedHasMore ? Integer.parseInt(passedTokenizer.nextToken()) : 0;
        toInt = toHasMore ? Integer.parseInt(toTokenizer.nextToken()) : 0;
      }
      catch (NumberFormatException ne)
      {
        throw new InvalidComponentVersionException("Invalid Version: " + ne.getMessage());
      }
      if (passedInt != toInt)
      {
        return passedInt > toInt ? 1 : -1;
      }
    }
    return 0;
  }
}
