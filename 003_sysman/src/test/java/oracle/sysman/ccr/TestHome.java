package oracle.sysman.ccr;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.stream.Stream;

import oracle.sysman.ccr.impl.AgreementImpl;
import oracle.sysman.ccr.impl.PageImpl;

/**
 * A temporary install tree made from the project's home/, with the keys of
 * the support-server stand-in, which it starts on 127.0.0.1 on a free port.
 * The collector's system properties point at both.
 */
public class TestHome
{
   /** The project's root folder (tests run in their module's folder). */
   public static final File ROOT = new File(System.getProperty("user.dir")).getParentFile();

   public File m_dir;
   public File m_oracleHome;
   public File m_serverState;
   public String m_http;
   public String m_https;
   private Process m_server;

   /**
    * Makes the tree and the keys and starts the server.
    */
   public static TestHome start() throws Exception
   {
      TestHome th = new TestHome();
      th.m_dir = Files.createTempDirectory("ccrtest").toFile();
      th.m_oracleHome = new File(th.m_dir, "home");
      th.m_serverState = new File(th.m_dir, "server");
      copyTree(new File(ROOT, "home").toPath(), th.m_oracleHome.toPath());
      exec(new String[] {"sh", new File(ROOT, "stubs/make-keys.sh").getPath(),
         th.m_serverState.getPath(), th.m_oracleHome.getPath()});
      th.m_server = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
         "supportserver.SupportServer", th.m_serverState.getPath(), "0", "0")
         .redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(th.m_server::destroy));
      BufferedReader out = new BufferedReader(new InputStreamReader(th.m_server.getInputStream()));
      while (th.m_http == null || th.m_https == null)
      {
         String line = out.readLine();
         if (line == null)
            throw new IOException("the support server stand-in did not start");
         if (line.startsWith("http="))
            th.m_http = line.substring(5);
         else if (line.startsWith("https="))
            th.m_https = line.substring(6);
      }
      System.setProperty("ORACLE_HOME", th.m_oracleHome.getPath());
      System.setProperty("CCR_CONFIG_HOME", th.ccr().getPath());
      System.setProperty("PERL5LIB", th.ccr().getPath());
      System.setProperty("ocm.endpoint", th.m_http);
      for (String d : new String[] {"config", "state/upload", "state/review", "state/previous",
                                    "state/temp", "state/diagnostic", "log"})
         new File(th.ccr(), d).mkdirs();
      return th;
   }

   /**
    * Accepts the licence agreement as the config assistant's agreement dialog does (main below), in
    * a JVM of its own so that this one reads the settings afresh.
    */
   public void acceptLicence() throws Exception
   {
      runMain(TestHome.class);
   }

   /** Runs main's main in a JVM of its own, on this tree and against the server's http endpoint. */
   public void runMain(Class main) throws Exception
   {
      exec(new String[] {java(), "-cp", System.getProperty("java.class.path"), "-DORACLE_HOME=" + m_oracleHome,
         "-DCCR_CONFIG_HOME=" + ccr(), "-Docm.endpoint=" + m_http, main.getName()});
   }

   /** The agreement page applied and saved with the licence accepted. */
   public static void main(String[] args) throws Exception
   {
      PageImpl.initialize();
      AgreementImpl agreement = new AgreementImpl();
      agreement.setAccepted(true);
      agreement.applyChanges();
      agreement.save();
   }

   /**
    * Runs the start script bin/script in configHome, which is its CCR_CONFIG_HOME (made if
    * missing), with the collector pointed at endpoint and the input on its standard input.
    *
    * @return its exit code and output
    */
   public String[] runScript(String script, File configHome, String endpoint, String input, String... args)
      throws Exception
   {
      String[] cmd = new String[args.length + 1];
      cmd[0] = new File(ccr(), "bin/" + script).getPath();
      System.arraycopy(args, 0, cmd, 1, args.length);
      configHome.mkdirs();
      ProcessBuilder pb = new ProcessBuilder(cmd).directory(configHome).redirectErrorStream(true);
      Map env = pb.environment();
      env.put("ORACLE_HOME", m_oracleHome.getPath());
      env.put("CCR_CONFIG_HOME", configHome.getPath());
      env.put("PERL5LIB", ccr().getPath());
      env.put("CLASSPATH", System.getProperty("java.class.path"));
      env.put("JAVA_OPTS", "-Docm.endpoint=" + endpoint);
      Process p = pb.start();
      p.getOutputStream().write(input.getBytes());
      p.getOutputStream().close();
      String out = new String(p.getInputStream().readAllBytes());
      return new String[] {String.valueOf(p.waitFor()), out};
   }

   /** @return ORACLE_HOME/ccr, also the CCR_CONFIG_HOME */
   public File ccr()
   {
      return new File(m_oracleHome, "ccr");
   }

   /** Writes a file of the server's state folder (accounts.properties, srs.properties, …). */
   public void serverFile(String name, String text) throws IOException
   {
      File f = new File(m_serverState, name);
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), text.getBytes("UTF-8"));
   }

   public void stop()
   {
      m_server.destroy();
   }

   public static String java()
   {
      return System.getProperty("java.home") + "/bin/java";
   }

   /** Runs a command; fails unless it ends 0. */
   public static void exec(String[] cmd) throws Exception
   {
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes());
      if (p.waitFor() != 0)
         throw new IOException(String.join(" ", cmd) + " failed: " + out);
   }

   private static void copyTree(Path from, Path to) throws IOException
   {
      try (Stream<Path> s = Files.walk(from))
      {
         for (Path p : (Iterable<Path>) s::iterator)
         {
            String rel = from.relativize(p).toString();
            // what a build or a run wrote into the project's own tree stays behind
            if (rel.matches("ccr/(lib|state|log|hosts|inventory/pending)(/.*)?|ccr/config/[^/]*\\.properties"
                            + "|ccr/config/default/(uplinkreg\\.bin|trusted\\.jks)"))
               continue;
            Path t = to.resolve(rel);
            if (Files.isDirectory(p))
               Files.createDirectories(t);
            else
               Files.copy(p, t, StandardCopyOption.COPY_ATTRIBUTES);
         }
      }
   }
}
