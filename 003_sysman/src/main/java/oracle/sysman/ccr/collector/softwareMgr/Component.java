package oracle.sysman.ccr.collector.softwareMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * implementation takes the passed in textual description of the package and
 * populates the component from it. This class provides: - validation of package
 * contents against the Oracle Configuration Manager require (manifest) - query of the Component
 * attributes
 */
public class Component
{
  // attributes of a component
  protected JarFile m_jarFile             = null;
  /**
   * Only set through the name/version/mandatory/filename constructor; the package-file
   * constructors leave it false.
   */
  private boolean   m_bMandatory          = false;
  /**
   * True only after a package file was opened and its manifest fully validated; isMandatory
   * refuses to answer for such components.
   */
  private boolean   m_bVerifiedContent    = false;
  private String    m_strArchitecture     = null;
  private String    m_strFilename         = null;

  private String    m_strPackageBuildDate = null;
  private String    m_strPackageDescription;
  private String    m_strPackageHeader    = null;
  private String    m_strPackageName      = null;
  private String    m_strPlatform         = null;
  private ComponentVersion       m_packageVersion      = null;
  private static String          PACKAGE_ARCHITECTURE  = "package-architecture";
  private static String          PACKAGE_DATE          = "package-date";
  // Keys to extract metadata from the Manifest file
  private static String          PACKAGE_DESCR         = "package-description";
  private static String          PACKAGE_HEADER        = "package-header";
  private static String          PACKAGE_MANIFEST_VER  = "package-metadata-version";
  private static String          PACKAGE_NAME          = "package-name";
  private static String          PACKAGE_PLATFORM      = "package-platform";
  private static String          PACKAGE_VERSION       = "package-version";
  private static final String    GENERIC               = "generic";

  /**
   * If a component file is passed to the Component constructor, the Component
   * contents will be validated according to the rules specified of the package
   * in the Oracle Configuration Manager Component architecture. If an invalid/insecure file is passed
   * in, an InvalidComponentException will be thrown. If the passed component
   * file is valid, member variables will be used to store the description of
   * the package.
   * 
   * @param fComponent
   * @throws InvalidComponentException
   */
  public Component(final File fComponent) throws InvalidComponentException
  {
    // Verification is off, so the jar is closed again as soon as the manifest has been read.
    this(fComponent, false);
  }

  /**
   * If a component file is passed to the Component constructor, and
   * bVerifyPackage is set to true, the Component contents will be validated
   * according to the rules specified of the package in the Oracle Configuration Manager
   * Component architecture. If an invalid/insecure file is passed in, an
   * InvalidComponentException will be thrown. If the passed component file is
   * valid, member variables will be used to store the description of the
   * package.
   * 
   * @param fComponent
   * @param bVerifyPackage -
   *          if true, the package will be verified against signature and the
   *          jar file is kept open
   * @throws InvalidComponentException
   */
  public Component(final File fComponent, boolean bVerifyPackage) throws InvalidComponentException
  {
    // Filename and the verified flag are set only after openJar, getManifest and init all succeed.
    // With bVerifyPackage true the JarFile stays open for the caller when all steps succeed,
    // and the caller must call close(); if a step throws, it is closed here.
    try
    {
      m_jarFile = openJar(fComponent, bVerifyPackage);

      Manifest manifest = getManifest(m_jarFile);
      init(manifest);

      m_strFilename = fComponent.getAbsolutePath();

      m_bVerifiedContent = true;
    }
    finally
    {
      if (!bVerifyPackage || !m_bVerifiedContent)
      {
        close();
      }
    }
  }

  /**
   * Creates a new Component
   * 
   * @param cName -
   *          non-null name of the Component
   * @param cVersion -
   *          non-null version description of the component
   * @param cHeader -
   *          non-null message that can be displayed during Component
   *          activities (such as status)
   * @param cPlatform -
   *          platform that the Component is targeted for, or null
   * @param cArchitecture
   */
  public Component(final String cName, final String cVersion, final String cHeader, final String cPlatform, final String cArchitecture)
      throws InvalidComponentException
  {
    // Name, version and header are mandatory and validated. A null platform or architecture is
    // skipped, but a given platform must match the running OS or be generic. No filename is set,
    // so isValid() is false for these components.
    setComponentName(cName);
    setComponentVersion(cVersion);
    setComponentHeader(cHeader);
    
    if(cPlatform != null)
    {
      setComponentPlatform(cPlatform);
    }
    
    if(cArchitecture != null )
    {
      setComponentArchitecture(cArchitecture);
    }
  }

  /**
   * Releases the jar if the owner never called close(); a second close() is harmless because the
   * field is nulled.
   */
  protected void finalize() throws Throwable
  {
    close();
    super.finalize();
  }

  /**
   * Creates a new Component having name,version and filename
   * 
   * @param cName
   * @param cVersion
   * @param cMandatoryComponent
   * @param cFilename -
   *          name of the Component package file
   * @throws InvalidComponentException
   */
  public Component(final String cName, final String cVersion, final String cMandatoryComponent, final String cFilename)
      throws InvalidComponentException
  {
    // No header or platform check on this path. The mandatory flag is taken from a boolean string.
    setComponentName(cName);
    setComponentVersion(cVersion);
    setMandatoryComponent(cMandatoryComponent);
    setComponentFilename(cFilename);
  }

  /**
   * Idempotent: a null field means already closed, and a failing close is ignored.
   */
  public void close()
  {
    if (m_jarFile != null)
    {
      try
      {
        m_jarFile.close();
      }
      catch (IOException ioex)
      {}

      m_jarFile = null;
    }
  }

  /**
   * @return package property Build Date
   */
  public String getComponentBuildDate()
  {
    return m_strPackageBuildDate;
  }

  /**
   * @return package property Descr
   */
  public String getComponentDescription()
  {
    return m_strPackageDescription;
  }

  /**
   * @return the name of the Component package file (e.g. xxx.jar)
   */
  public String getComponentFilename()
  {
    return m_strFilename;
  }

  /**
   * @return package property Header
   */
  public String getComponentHeader()
  {
    return m_strPackageHeader;
  }

  /**
   * @return package property Name
   */
  public String getComponentName()
  {
    return m_strPackageName;
  }

  /**
   * @return package property Version
   */
  public ComponentVersion getComponentVersion()
  {
    return m_packageVersion;
  }

  public String getComponentArchitecture()
  {
    return m_strArchitecture;
  }

  public boolean isValid()
  {
    // Requires a filename, so only package-file components or ones built with a filename can be
    // valid.
    return (m_strPackageName != null) && (m_strPackageName.trim().length() > 0) && (m_packageVersion != null) && (m_strFilename != null);
  }

  /**
   * @return boolean indicating whether the package is a mandatory or an
   *         optional package. Only available for components not created from
   *         a package file.
   * @throws ComponentStateException
   */
  public boolean isMandatory() throws ComponentStateException
  {
    // Components read from a package carry no mandatory flag in their manifest, so asking for it
    // is treated as an internal error.
    if (m_bVerifiedContent)
    {
      throw new ComponentStateException("INTERNAL - Detected incorrectly request for a mandatory state for " + this.getComponentFilename());
    }

    return m_bMandatory;
  }

  /**
   * @param jarFile
   * @return Manifest object for inspection
   * @throws InvalidComponentException
   */
  private Manifest getManifest(JarFile jarFile) throws InvalidComponentException
  {
    Manifest manifest = null;

    try
    {
      manifest = jarFile.getManifest();
    }
    catch (IOException e)
    {
      throw new InvalidComponentException("Error extracting Manifest from the package", e);
    }

    if (manifest == null)
    {
      // JarFile.getManifest returns null when the archive has no manifest entry.
      throw new InvalidComponentException("Invalid/incomplete package for {0}");
    }

    return manifest;
  }

  /**
   * @param manifest
   */
  private void init(Manifest manifest) throws InvalidComponentException
  {
    // Load attributes
    Attributes manifestAttribs = manifest.getMainAttributes();
    if (manifestAttribs == null)
    {
      throw new InvalidComponentException("Package is missing Manifest");
    }

    // Get metadata version property from Manifest
    String cValue = manifestAttribs.getValue(PACKAGE_MANIFEST_VER);
    // The metadata version is required because it decides which optional attributes are read
    // below.
    if (cValue == null)
    {
      throw new InvalidComponentException("Invalid component package. Missing Manifest version.");
    }

    // Store mandatory attributes for a package
    setComponentName(manifestAttribs.getValue(PACKAGE_NAME));
    setComponentDescr(manifestAttribs.getValue(PACKAGE_DESCR));
    setComponentVersion(manifestAttribs.getValue(PACKAGE_VERSION));
    setComponentHeader(manifestAttribs.getValue(PACKAGE_HEADER));
    setComponentBuildDate(manifestAttribs.getValue(PACKAGE_DATE));

    // Beyond version 1.0 of the package, Architecture and/or Platform will be
    // included
    // Set the remaining attributes according to version of Manifest
    ManifestVersion version = new ManifestVersion(cValue);
    // For example, "1.0" reads neither platform nor architecture, "1.1" reads platform only, and
    // "1.2" or "2.0" reads both. Once read, the platform is mandatory and must match the running
    // OS.
    if (version.compare(ManifestVersion.CCR_MANIFEST_VER_1_0) == ManifestVersion.GREATER_THAN)
    {
      setComponentPlatform(manifestAttribs.getValue(PACKAGE_PLATFORM));
    }

    if (version.compare(ManifestVersion.CCR_MANIFEST_VER_1_1) == ManifestVersion.GREATER_THAN)
    {
      setComponentArchitecture(manifestAttribs.getValue(PACKAGE_ARCHITECTURE));
    }
  }

  /**
   * @param fComponent
   * @param bVerifyPackage
   * @return a JarFile object representing the component package
   * @throws InvalidComponentException
   */
  private JarFile openJar(final File fComponent, final boolean bVerifyPackage) throws InvalidComponentException
  {
    JarFile jarFile = null;
    try
    {
      // Open jar to verify it is a valid package
      jarFile = new JarFile(fComponent, bVerifyPackage);
      return jarFile;
    }
    catch (FileNotFoundException fex)
    {
      throw new InvalidComponentException("Oracle Configuration Manager Software package not found", fex);
    }
    catch (IOException e)
    {
      throw new InvalidComponentException("Error reading the JAR file", e);
    }
  }

  /**
   * @param cBuildDate
   */
  private void setComponentBuildDate(final String cBuildDate)
  {
    m_strPackageBuildDate = cBuildDate;
  }

  /**
   * @param cDescr
   */
  private void setComponentDescr(final String cDescr)
  {
    m_strPackageDescription = cDescr;
  }

  /**
   * Make sure the platform matches before accepting the Component Package. A
   * generic Component can be used in any platform.
   * 
   * @param cPlatform
   * @throws InvalidComponentException
   */
  private void setComponentPlatform(final String cPlatform) throws InvalidComponentException
  {
    String cCurrentPlatform = System.getProperty("os.name");

    if (cPlatform == null)
    {
      throw new InvalidComponentException("Component definition is lacking a platform specification!");
    }

    // keep only the part before the first blank
    int blankIndex = cCurrentPlatform.indexOf(" ");
    // Only the first word is compared, e.g. os.name "Windows XP" becomes "Windows". A blank at
    // index 0 leaves the string unchanged.
    if( blankIndex > 0)
    {
      cCurrentPlatform = cCurrentPlatform.substring(0, blankIndex);
    }
    String cPlatformName = cPlatform;
    
    blankIndex = cPlatformName.indexOf(" ");
    if( blankIndex > 0)
    {
      cPlatformName  = cPlatformName.substring(0, blankIndex);
    }
    
    // The first words must match exactly, case included: manifest "Linux x86" is accepted on
    // "Linux" but "linux" is not. "generic" matches in any case on any OS. The truncated name is
    // what gets stored.
    if(cPlatformName.equals(cCurrentPlatform) || cPlatformName.equalsIgnoreCase(GENERIC))
    {
      m_strPlatform = cPlatformName;
      return;
    }

    throw new InvalidComponentException("Component detected for " + cPlatformName + " on " + cCurrentPlatform);
  }

  /**
   * @param strArchitecture
   */
  private void setComponentArchitecture(String strArchitecture)
  {
    m_strArchitecture = strArchitecture;
  }

  /**
   * The Component Header is mandatory and cannot be null or length zero
   * 
   * @param cCompHeader
   * @throws InvalidComponentException
   */
  private void setComponentHeader(final String cCompHeader) throws InvalidComponentException
  {
    m_strPackageHeader = cCompHeader;
    if (m_strPackageHeader == null)
    {
      throw new InvalidComponentException("Missing Component Header");
    }

    // The stored header is trimmed, so a blank-only header counts as missing.
    m_strPackageHeader = m_strPackageHeader.trim();
    if (m_strPackageHeader.length() == 0)
    {
      throw new InvalidComponentException("Missing Component Header");
    }
  }

  /**
   * The Component Name is mandatory and cannot be null or length zero
   * 
   * @param cCompName
   * @throws InvalidComponentException
   */
  private void setComponentName(final String cCompName) throws InvalidComponentException
  {
    m_strPackageName = cCompName;
    if (m_strPackageName == null)
    {
      throw new InvalidComponentException("Missing Component Name");
    }

    /*
     * remove emptyspaces and verify package name
     */
    m_strPackageName = m_strPackageName.trim();
    if (m_strPackageName.length() == 0)
    {
      throw new InvalidComponentException("Missing Component Name");
    }
    else if (m_strPackageName.equals("pending"))
    {
      throw new InvalidComponentException("Invalid package - package name pending" + "is reserved");
    }
  }

  /**
   * The Component Version is mandatory and must be a valid version
   * 
   * @param cCompVersion
   * @throws InvalidComponentException
   */
  private void setComponentVersion(final String cCompVersion) throws InvalidComponentException
  {
    try
    {
      // Requires five dot-separated numbers, e.g. "10.1.0.0.0".
      m_packageVersion = ComponentVersion.valueOf(cCompVersion);
    }
    catch (InvalidComponentVersionException icversion)
    {
      throw new InvalidComponentException("Bad Manifest property", icversion);
    }
  }

  /**
   * Identifies whether this component is a mandatory component or optional
   * component.
   * 
   * @param cMandatoryComponent -
   *          a boolean string representing whether the component is mandatory
   */
  private void setMandatoryComponent(final String cMandatoryComponent)
  {
    // Only "true" in any case yields true; null or any other text yields false.
    m_bMandatory = Boolean.valueOf(cMandatoryComponent).booleanValue();
  }

  /**
   * Filename of the component from which the package was originally defined.
   * The filename should be a jar file.
   * 
   * @param cFilename
   */
  private void setComponentFilename(final String cFilename)
  {
    m_strFilename = cFilename;
  }
}
