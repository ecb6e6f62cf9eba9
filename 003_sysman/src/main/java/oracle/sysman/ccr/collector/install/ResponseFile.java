/*
 * Holds the license agreement, network configuration and registration principal gathered during
 * configuration, and saves them to disk as one Java-serialized object. concentrateResponseFile
 * stamps the creation time and the OS user just before writing, so getCreationDate and getCreator
 * describe the write that produced a file. reconstituteResponseFile reads such a file back and
 * turns any read, class or cast failure into CorruptResponseFileException. A file can only be read
 * back by a class whose serialVersionUID matches the one that wrote it.
 */
package oracle.sysman.ccr.collector.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

import oracle.sysman.ccr.common.MessageBundle;

/**
 * This class implements a persisted (i.e. on-disk) collection of the data used
 * to configure OCM.
 * 
 */
class ResponseFile implements Serializable
{
  private static MessageBundle s_msgBundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.install.ConfigResponse");

  /**
   * Changing this value makes files written earlier fail to deserialize with an
   * InvalidClassException, which reconstituteResponseFile reports as a corrupt response file.
   */
  static final long serialVersionUID = 9090483824440652733L;

  private static final String RESPONSE_FILE_VER = "10.3.0.0.0";

  private static final String OS_USER = "user.name";

  private static final String UNKNOWN = "UNKNOWN";

  private LicenseAgreement m_license;

  private NetworkConfiguration m_networkConfig;

  private OCMRegistrationPrincipal m_principal;

  /**
   * Serialized with the object, so after reconstitution getVersion returns the version recorded by
   * the writer, not the current constant.
   */
  private String m_strResponseVersion = RESPONSE_FILE_VER;

  /**
   * Stays null until the response is written, and getCreationDate reports UNKNOWN while it is
   * null.
   */
  private Date  m_dateCreation = null;

  /**
   * Replaced by the user.name system property at write time, so it reads UNKNOWN only on an object
   * that has never been written.
   */
  private String m_strCreator = "UNKNOWN";

  ResponseFile (LicenseAgreement license, 
                NetworkConfiguration networkConfig, 
                OCMRegistrationPrincipal principal)
  {
    m_strResponseVersion = RESPONSE_FILE_VER;
    m_license = license;
    m_networkConfig = networkConfig;
    m_principal = principal;
    return;
  }

  /**
   * Serializes this response to the given file path, stamping the creation
   * date and the creating OS user.
   */
  void concentrateResponseFile (String strFilePath) throws IOException
  {
    FileOutputStream fos = null;
    ObjectOutputStream oos;
    try
    {
      // Stamped before writeObject so the creation data becomes part of the saved object; the
      // referenced license, network and principal objects are written too, and each must itself be
      // serializable or writeObject throws.
      m_dateCreation = new Date();
      m_strCreator = System.getProperty(OS_USER);
      File fich = new File(strFilePath);
      fos = new FileOutputStream(fich);
      oos = new ObjectOutputStream(fos);
      oos.writeObject(this);
      oos.flush();
    }
    finally
    {
      try
      {
        if (fos!= null)
        {
          fos.close();
        }
      }
      catch (IOException ex) {}
    }
  }

  /**
   * Reads a previously serialized response from the given file path.
   */
  static ResponseFile reconstituteResponseFile (String strFilePath) 
      throws FileNotFoundException, CorruptResponseFileException
  {
    FileInputStream fis = null;
    ObjectInputStream ois;
    ResponseFile rf;

    File fich = new File(strFilePath);
    // A directory is rejected with a localized message naming the path; a missing or unopenable
    // file throws FileNotFoundException from the open below, outside the try, so callers can tell
    // it apart from a corrupt file.
    if (fich.isDirectory())
    {
      String strMessage = 
          s_msgBundle.getMessage(ConfigResponseMsgID.OCM_RESPONSE_ISDIR,
              false, new Object[] {strFilePath});
      throw new FileNotFoundException(strMessage);
    }
    else
    {    
      fis = new FileInputStream(fich);
    }
    
    try
    {      
      ois = new ObjectInputStream(fis);
      // The cast is inside the try so that a file holding some other object type also ends as
      // CorruptResponseFileException.
      rf = (ResponseFile) ois.readObject();
    }
    catch (ClassNotFoundException ex)
    {
      throw new CorruptResponseFileException(strFilePath);
    }
    catch (IOException ex)
    {
      throw new CorruptResponseFileException(strFilePath);
    }
    catch (RuntimeException ex)
    {
      throw new CorruptResponseFileException(strFilePath);
    }
    finally
    {
      try
      {
        if (fis!= null)
        {
          fis.close();
        }
      }
      catch (IOException ex) {}
    }      
    
    return rf;
  }
  
  String getCreationDate()
  {
    if (m_dateCreation != null)
    {
      // Formats in the default locale and time zone, so the same file can display differently on
      // different hosts.
      DateFormat formatter = DateFormat.getDateTimeInstance();
      return formatter.format(m_dateCreation);

    }
    else
    {
      return UNKNOWN;
    }
  }
  
  String getCreator()
  {
    return m_strCreator;
  }
  
  String getVersion()
  {
    return m_strResponseVersion;
  }
  
  LicenseAgreement getLicenseInstance()
  {
    return m_license;
  }
  
  NetworkConfiguration getNetworkConfig()
  {
    return m_networkConfig;
  }
  
  OCMRegistrationPrincipal getRegistrationPrincipal()
  {
    return m_principal;
  }
  
}
