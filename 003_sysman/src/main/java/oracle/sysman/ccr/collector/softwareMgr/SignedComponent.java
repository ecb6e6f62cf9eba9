package oracle.sysman.ccr.collector.softwareMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;

import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.util.TrustedKeystore;
import oracle.sysman.ccr.util.TrustedKeystoreException;

public class SignedComponent extends Component
{

  /**
   * Constructor for SignedComponent.
   * 
   * @param fComponent
   * @throws InvalidComponentException
   */
  public SignedComponent(File fComponent) throws InvalidComponentException
  {
    // Verification is on and the jar stays open so verifySignatures can read every entry.
    super(fComponent, true);
  }

  /**
   * Verifies each named jar in turn; the first failure ends the run with exit code 1. The cause
   * chain is printed while the causes are CCRExceptions, stopping after the first cause of another
   * type.
   */
  public static void main(String[] args)
  {
    if (args.length == 0)
    {
      System.out.println("No Jar files identified to verify");
    }
    else
    {
      try
      {
        for (int index = 0; index < args.length; index++)
        {
          verify(args[index]);
        }
      }
      catch (CCRException e)
      {
        Throwable t = e;
        while (t != null)
        {
          System.err.println(t.getMessage());
          if (t instanceof CCRException)
          {
            t = ((CCRException) t).getCause();
          }
          else
          {
            t = null;
          }
        }
        System.exit(1);
      }
      
      catch (FileNotFoundException e)
      {
        System.err.println(e.getMessage());
        System.exit(1);
      }
    }
  }

  /**
   * Signatures are checked before certificates. The finally closes the jar when construction
   * succeeded but a later step failed; close() is idempotent.
   */
  static public void verify(String fileName) throws ComponentVerificationException, InvalidComponentException, FileNotFoundException
  {
    SignedComponent sc = null;
    try
    {
      sc = new SignedComponent(new File(fileName));
      // JarEntry.getCertificates only returns certificates after the entry's content has been read
      // to the end, so verifySignatures must run first.
      sc.verifyCertificates(sc.verifySignatures());
    }
    finally
    {
      if (sc != null)
      {
        sc.close();
      }
    }
  }

  /**
   * Ensures that the component is not corrupt and has not been tampered with by
   * confirming a digest match of the entire contents.
   * 
   * @return the entries of the component package
   * @throws ComponentVerificationException
   */
  private Vector verifySignatures() throws FileNotFoundException, ComponentVerificationException
  {
    JarEntry entry = null;
    Vector jarEntries = new Vector();
    byte[] buffer = new byte[8192];
    try
    {
      Enumeration entries = m_jarFile.entries();
      while (entries.hasMoreElements())
      {
        // entry keeps the entry currently being read so a SecurityException can name it.
        final JarEntry jarEntry = (JarEntry) entries.nextElement();
        entry = jarEntry;
        jarEntries.add(entry);
        
        //read all the bytes in the content
        InputStream jis = m_jarFile.getInputStream(entry);
        //We read the content just so the SecureJarVerifier will check the signature based on digest value
        while (jis.read(buffer, 0, buffer.length) != -1)
        {
        }
        jis.close();
      }
    }
    catch (IOException e)
    {
      throw new ComponentVerificationException("An error was encountered reading the component package " + m_jarFile.getName(), e);
    }
    catch (SecurityException e)
    {
      // The verifying stream throws SecurityException when an entry's digest does not match its
      // signature.
      throw new ComponentVerificationException(entry.getName() + " in signed JAR file has been tampered with", e);
    }
    finally
    {
      // The jar is closed on every path, including success; the collected entries are returned for
      // the certificate check.
      this.close();
    }
    return jarEntries;
  }

  private void verifyCertificates(Vector jarEntries) throws ComponentVerificationException
  {
    // parse out the zip entries themselves
    KeyStore keyStore = null;
    try
    {
      keyStore = TrustedKeystore.getInstance();
    }
    catch (TrustedKeystoreException e)
    {
      throw new ComponentVerificationException("Unable to verify certificates for signed jar", e);
    }
    int numContentEntries = 0;
    for (Enumeration en = jarEntries.elements(); en.hasMoreElements();)
    {
      JarEntry je = (JarEntry) en.nextElement();
      String entryName = je.getName();
      // If it's a meta-info entry or a directory, then it's not signed, so ignore it
      if (entryName.toUpperCase().startsWith("META-INF/") || je.isDirectory())
        continue;

      // Not a meta-info entry. It should be signed, and its signature
      // should be verified because we passed in true to JarFile.
      numContentEntries++;

      // Just in case ...
      Certificate[] certs = je.getCertificates();
      // A null result means the entry was not signed at all, and the whole component is rejected.
      if (certs == null)
      {
        throw new ComponentVerificationException("Component Element " + entryName + " was not signed");
      }
      else if (certs.length > 0)
      {
        // just check the first certificate as it is always the signing
        // certificate
        try
        {
          // KeyStore.getCertificateAlias returns null when the certificate is not in the trusted
          // keystore.
          String alias = keyStore.getCertificateAlias(certs[0]);
          if (alias == null)
          {
            Throwable e = new ComponentVerificationException("Component signed by an unknown certificate");
            throw new ComponentVerificationException("Certificate validation problem encountered for " + entryName, e);
          }
        }
        catch (KeyStoreException e)
        {
          throw new ComponentVerificationException("Certificate validation problem encountered for " + entryName, e);
        }
      }

    }

    // A jar that holds only META-INF entries has nothing signed to check and is rejected.
    if (numContentEntries <= 0)
    {
      throw new ComponentVerificationException("Component contains no elements");
    }
  }

}
