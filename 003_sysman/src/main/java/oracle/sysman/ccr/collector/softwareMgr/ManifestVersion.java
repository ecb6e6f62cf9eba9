package oracle.sysman.ccr.collector.softwareMgr;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * ManifestVersion allows you to describe a version identifier for the Component package
 * Manifest itself. The manifest version is represented as follows:
 * 
 * - MajorVer(String) -> is parsed to extract the major Component package Manifest version
 * identifier (e.g. for v 1.1 this would be "1") - MinorVer(String) -> is
 * parsed to extract the minor Component package Manifest version identifier (e.g. for v 1.1
 * this would "1")
 */
class ManifestVersion
{

  /**
   * These three values are exactly what compare() returns.
   */
  public static final int        EQUAL            = 0;

  public static final int        GREATER_THAN     = 1;

  public static final int        LESS_THAN        = -1;
  // Valid version identifiers for the Collector package architecture

  public static ManifestVersion  CCR_MANIFEST_VER_1_0 = null;
  public static ManifestVersion  CCR_MANIFEST_VER_1_1 = null;

  // Extract the major and ver identifiers using reg expressions
  private static RE              s_versionPattern = null;
  static
  {
    try
    {
      // Anchored to exactly two numeric parts, so "1", "1.0.0" and "v1.0" are rejected.
      ManifestVersion.s_versionPattern = new RE("^(\\d+)\\.(\\d+)$");

      ManifestVersion.CCR_MANIFEST_VER_1_0 = new ManifestVersion("1.0");
      ManifestVersion.CCR_MANIFEST_VER_1_1 = new ManifestVersion("1.1");
    }
    catch (RESyntaxException resex)
    {}
    catch (InvalidComponentException invComp)
    {}
  }

  private int                    m_nMajorVer      = -1;

  private int                    m_nMinorVer      = -1;

  /**
   * Instantiates a new ManifestVersion based on a passed version string. The
   * class will extract the major and minor parts of the passed string. The
   * format of the passed string is:
   * 
   * MajorVersion.MinorVersion
   * 
   * @param cMetadataVersion
   *          String representing the passed version.
   * @throws InvalidComponentException
   *           if the cMetadataVersion parameter does not conform to the
   *           desired format of the Manifest version.
   */
  ManifestVersion(String cMetadataVersion) throws InvalidComponentException
  {
    // The ManifestVersion Class object serves as the lock. Concurrent first calls may both look it
    // up, but each gets the same Class object and so the same monitor.
    Class invokingClass;

    if (ManifestVersion.manifestVersionClass == null)
    {
      invokingClass = ManifestVersion.loadClass("oracle.sysman.ccr.collector.softwareMgr.ManifestVersion");
      ManifestVersion.manifestVersionClass = invokingClass;
    }
    else
    {
      invokingClass = ManifestVersion.manifestVersionClass;
    }

    // the shared pattern is not thread safe
    synchronized (invokingClass)
    {

      /*
       * extract major/minor version numbers from the version passed in
       */
      if (ManifestVersion.s_versionPattern.match(cMetadataVersion) == false)
      {
        throw new InvalidComponentException("Oracle Configuration Manager Component package" + " manifest version" + " (" + cMetadataVersion + ")"
            + " is invalid.");
      }

      String cMajorVer = ManifestVersion.s_versionPattern.getParen(1);
      String cMinorVer = ManifestVersion.s_versionPattern.getParen(2);

      // Parts too large for an int, e.g. "1.99999999999", throw an unchecked
      // NumberFormatException.
      m_nMajorVer = Integer.parseInt(cMajorVer);
      m_nMinorVer = Integer.parseInt(cMinorVer);
    }
  }

  /**
   * This method compares one ManifestVersion to another. For instance for v 1.0
   * vs. v 2.0 the method will return ManifestVersion.LESS_THAN
   * 
   * @param otherVersion
   */
  public int compare(ManifestVersion otherVersion)
  {
    // The major part decides; the minor part counts only when the majors are equal. For example,
    // 2.0 vs 1.5 is GREATER_THAN and 1.2 vs 1.10 is LESS_THAN.
    int nMajors = compare(this.getMajorVersion(), otherVersion.getMajorVersion());
    int nMinors = compare(this.getMinorVersion(), otherVersion.getMinorVersion());

    // For the versions to be equal, the major/minor versions
    // must be the same
    if ((nMajors == ManifestVersion.EQUAL) && (nMinors == ManifestVersion.EQUAL))
    {
      return ManifestVersion.EQUAL;
    }
    else if (nMajors == ManifestVersion.GREATER_THAN)
    {
      return ManifestVersion.GREATER_THAN;
    }
    else if (nMajors == ManifestVersion.LESS_THAN)
    {
      return ManifestVersion.LESS_THAN;
    }
    else
    {
      // the major versions are equal under this condition
      return nMinors;
    }
  }

  /**
   * generic compare method
   * 
   * @param OperandA
   * @param OperandB
   * @return int representation of this relationship between A and B. For
   *         example, ManifestVersion.LESS_THAN if A is less than B
   */
  private int compare(int OperandA, int OperandB)
  {
    if (OperandA < OperandB)
    {
      return ManifestVersion.LESS_THAN;
    }
    else if (OperandA == OperandB)
    {
      return ManifestVersion.EQUAL;
    }
    else
    {
      return ManifestVersion.GREATER_THAN;
    }
  }

  /**
   * @return the Major representation of the version as extracted from the passed
   *         version identifier
   */
  private int getMajorVersion()
  {
    return m_nMajorVer;
  }

  /**
   * @return the Minor representation of the version as extracted from the passed
   *         version identifier
   */
  private int getMinorVersion()
  {
    return m_nMinorVer;
  }

  /**
   * Lazily filled by the constructor and reused as the lock for the shared pattern.
   */
  static Class manifestVersionClass = null;

  static Class loadClass(String className)
  {
    try
    {
      Class retVal = Class.forName(className);
      return retVal;
    }
    catch (ClassNotFoundException cnfe)
    {
      // A missing class is turned into an Error, not a checked exception.
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
