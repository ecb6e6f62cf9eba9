package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.collector.cmd.CollectorCmd;
import oracle.sysman.ccr.collector.cmd.DiagClearCmd;
import oracle.sysman.ccr.collector.cmd.DiagStatusCmd;
import oracle.sysman.ccr.collector.cmd.DiagUploadCmd;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.cmd.RegisterCmd;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.util.crypt.Crypt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The diagnostic package jobs (upload -diagnostic, status, clear) as Collector runs them, in a
 * home whose licence agreement was accepted, against the support server stand-in; a refusal ends
 * with the exit code Collector gives it.
 */
public class DiagnosticJobsTest
{
   private static TestHome s_home;
   /** the server started again on the same state, once the first one is stopped */
   private static Process s_server;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      s_home.acceptLicence();
      s_home.serverFile("accounts.properties", "ml=secret ORG1\nCSI.12345=ml 840\n");
      s_home.serverFile("srs.properties", "1234.5=ORG1 OPEN\n1234.6=ORG1 OPEN\n99.1=ORG1 CLOSED\n");
      Files.write(new File(s_home.ccr(), "config/ccr.properties").toPath(),
         "ccr.support_id=12345\nccr.metalink_id=ml\nccr.country_code=US\n".getBytes());
      assertEquals(0, new RegisterCmd().processRequest());
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
      if (s_server != null)
         s_server.destroy();
   }

   /** Runs cmd as Collector.main does; returns its exit code. */
   private static int run(CollectorCmd cmd, String... quals) throws Exception
   {
      try
      {
         return CollectorJobsTest.run(cmd, quals);
      }
      catch (CCRException e)
      {
         return DiagnosticCmd.getDiagExitCode(e);
      }
   }

   /** Writes the credentials file of SR sr, as -nointeractive reads it. */
   private static void credentials(String sr, String user, String password) throws Exception
   {
      File dir = new File(s_home.ccr(), "state/diagnostic/" + sr);
      dir.mkdirs();
      Crypt crypt = new Crypt();
      Files.write(new File(dir, sr + ".crd").toPath(), ("METALINK_USER=" + crypt.encrypt(user, "s1")
         + "\nMETALINK_PSWD=" + crypt.encrypt(password, "s1") + "\nCRYPT_SEED=s1\n").getBytes());
   }

   private static File pkg(String name, int size) throws Exception
   {
      File f = new File(s_home.m_dir, name);
      RandomAccessFile raf = new RandomAccessFile(f, "rw");
      raf.setLength(size);
      raf.close();
      return f;
   }

   /** Upload with the credentials prompted for; status shows it; clear -completed removes it. */
   @Test
   public void uploadStatusClear() throws Exception
   {
      File pkg = pkg("a.zip", 1200000);
      String diag = "-diagnostic=SR=1234.5,FILE=" + pkg;
      System.setIn(new ByteArrayInputStream("ml\nsecret\n".getBytes()));
      assertEquals(0, run(new DiagUploadCmd(), diag));
      assertTrue(Files.readAllBytes(new File(s_home.m_serverState, "diag/ORG1/1234.5/a.zip").toPath())
         .length == 1200000);
      credentials("1234.5", "ml", "secret");
      assertEquals(54, run(new DiagUploadCmd(), diag, "-nointeractive"));

      PrintStream out = System.out;
      ByteArrayOutputStream status = new ByteArrayOutputStream();
      System.setOut(new PrintStream(status, true));
      try
      {
         assertEquals(0, run(new DiagStatusCmd(), diag));
      }
      finally
      {
         System.setOut(out);
      }
      assertTrue(status.toString(), status.toString().matches("(?s).*SR number +: 1234\\.5.*Status +: COMPLETED.*"));

      File state = new File(s_home.ccr(), "state/diagnostic/1234.5/a.zip.xml");
      assertTrue(state.isFile());
      assertEquals(0, run(new DiagClearCmd(), "-diagnostic", "-completed"));
      assertFalse(state.exists());
   }

   /** An upload stopped by the loss of the server is kept by clear -completed and resumed by -restart. */
   @Test
   public void restartResumesStoppedUpload() throws Exception
   {
      File pkg = pkg("b.zip", 40000000);
      final String diag = "-diagnostic=SR=1234.6,FILE=" + pkg;
      credentials("1234.6", "ml", "secret");
      FutureTask<Integer> upload = new FutureTask<Integer>(() -> run(new DiagUploadCmd(), diag, "-nointeractive"));
      new Thread(upload).start();
      File received = new File(s_home.m_serverState, "diag/ORG1/1234.6/b.zip");
      while (received.length() == 0)
         Thread.sleep(5);
      s_home.stop();
      int exit = upload.get();
      assertTrue("exit " + exit, exit == 61 || exit == 62);    // server access, network
      // clear -completed keeps the stopped request
      assertEquals(0, run(new DiagClearCmd(), diag, "-completed"));
      assertTrue(new File(s_home.ccr(), "state/diagnostic/1234.6/b.zip.xml").isFile());

      s_server = new ProcessBuilder(TestHome.java(), "-cp", System.getProperty("java.class.path"),
         "supportserver.SupportServer", s_home.m_serverState.getPath(), "0").start();
      String http = new BufferedReader(new InputStreamReader(s_server.getInputStream())).readLine();
      System.setProperty("ocm.endpoint", http.substring("http=".length()));
      UplinkSystemConfig.reload();
      assertEquals(0, run(new DiagUploadCmd(), diag, "-restart"));
      assertEquals(40000000, received.length());
   }

   /** A malformed SR number, and the server's refusals, each with its own exit code. */
   @Test
   public void refusals() throws Exception
   {
      File pkg = pkg("c.zip", 1000);
      assertEquals(51, run(new DiagUploadCmd(), "-diagnostic=SR=1234,FILE=" + pkg, "-nointeractive"));
      credentials("99.1", "ml", "secret");
      assertEquals(75, run(new DiagUploadCmd(), "-diagnostic=SR=99.1,FILE=" + pkg, "-nointeractive"));
      credentials("77.1", "ml", "secret");
      assertEquals(60, run(new DiagUploadCmd(), "-diagnostic=SR=77.1,FILE=" + pkg, "-nointeractive"));
      credentials("1234.5", "ml", "wrong");
      assertEquals(73, run(new DiagUploadCmd(), "-diagnostic=SR=1234.5,FILE=" + pkg, "-nointeractive"));
   }
}
