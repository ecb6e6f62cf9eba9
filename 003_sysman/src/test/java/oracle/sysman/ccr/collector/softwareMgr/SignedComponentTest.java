/*
 * Builds a small component jar, signs a copy with the JDK's jarsigner using a key from the test
 * home's PKCS#12 store, and checks SignedComponent.verify against three jars. The signed jar must
 * pass, while the unsigned original and an altered copy must each throw
 * ComponentVerificationException with a matching message. The altered copy reuses the signed jar's
 * manifest and signature files but holds different text. setUp starts the shared TestHome once,
 * component writes jars into its directory, reported checks the exception, and tearDown stops the
 * home after all tests.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import oracle.sysman.ccr.TestHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A component jar signed with the kit-signing key, whose certificate is in the trusted keystore,
 * passes; the same jar unsigned, or altered after signing, is reported.
 */
public class SignedComponentTest
{
   /**
    * Shared by every test in the class; set in setUp and stopped in tearDown, and every jar
    * written here lives under its m_dir.
    */
   private static TestHome s_home;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   /** Writes a component jar with a folder entry and one file holding the text. */
   private static File component(String name, String text, JarInputStream signed) throws Exception
   {
      File jar = new File(s_home.m_dir, name);
      // When a signed jar is given, its manifest, including the per-entry digest sections the
      // signer added, is reused for the copy; otherwise a fresh manifest is started.
      Manifest mf = signed != null ? signed.getManifest() : new Manifest();
      Attributes main = mf.getMainAttributes();
      // The same header keys are set on every jar, so the unsigned, signed and altered jars differ
      // only in their signature files and in the text of x/a.txt.
      main.putValue("Manifest-Version", "1.0");
      main.putValue("package-metadata-version", "1.2");
      main.putValue("package-name", "asset");
      main.putValue("package-version", "10.3.0.0.1");
      main.putValue("package-header", "X-ORCL-ASSET");
      main.putValue("package-platform", "generic");
      // The constructor writes the manifest as the jar's first entry, ahead of the signature files
      // copied below.
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf);
      JarEntry e;
      // an altered copy keeps the signature files of the signed jar
      while (signed != null && (e = signed.getNextJarEntry()) != null)
      {
         // JarInputStream has already consumed META-INF/MANIFEST.MF when it was opened, so only
         // the other META-INF entries, the signature files, are copied here.
         if (e.getName().startsWith("META-INF/"))
         {
            out.putNextEntry(new JarEntry(e.getName()));
            // readAllBytes stops at the end of the current entry, because JarInputStream reports
            // end of stream at each entry boundary.
            out.write(signed.readAllBytes());
         }
      }
      out.putNextEntry(new JarEntry("x/"));
      // The text differs from the text that was signed, so in an altered copy the digest recorded
      // for x/a.txt no longer matches.
      out.putNextEntry(new JarEntry("x/a.txt"));
      out.write(text.getBytes());
      // Closing writes the zip central directory; without it the jar could not be read.
      out.close();
      return jar;
   }

   /**
    * Passes only if verify throws ComponentVerificationException whose message contains why; a
    * normal return fails the test with the jar's path, and any other exception propagates out of
    * the test.
    */
   private static void reported(File jar, String why) throws Exception
   {
      try
      {
         SignedComponent.verify(jar.getPath());
         fail(jar + " passed");
      }
      catch (ComponentVerificationException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains(why));
      }
   }

   @Test
   public void signedJarPassesAndAlteredJarsAreReported() throws Exception
   {
      // This jar is both the input to jarsigner and the first jar that is expected to be reported.
      File unsigned = component("unsigned.jar", "hello", null);
      File signed = new File(s_home.m_dir, "signed.jar");
      // Signs with alias kitsigner from keys.p12 in the server state directory and writes
      // signed.jar; exec must finish before verify reads the output.
      TestHome.exec(new String[] {System.getProperty("java.home") + "/bin/jarsigner",
         "-keystore", new File(s_home.m_serverState, "keys.p12").getPath(), "-storepass", "supportserver",
         "-signedjar", signed.getPath(), unsigned.getPath(), "kitsigner"});

      // No exception may be thrown here; a throw fails the test.
      SignedComponent.verify(signed.getPath());
      reported(unsigned, "x/a.txt was not signed");
      // The altered copy is read from signed.jar, and its check depends on the signature files
      // carried over by component.
      reported(component("tampered.jar", "evil", new JarInputStream(new FileInputStream(signed))),
         "x/a.txt in signed JAR file has been tampered with");
   }
}
