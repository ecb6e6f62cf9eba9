/*
 * Runs the collector through a local proxy that demands Basic credentials, with proxy host, port,
 * user and a plain password written into ccr.properties. startProxy accepts connections on a
 * background thread, and serve handles each one. Requests without the expected Proxy-Authorization
 * get a 407; the rest are counted in m_passed, connected to their target and piped both ways on
 * two threads. One test runs emCCR test twice and checks that the stored password is replaced and
 * then stays the same. The other runs this class's main so the assistant's pages work through the
 * proxy.
 */
package oracle.sysman.ccr.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.ccr.impl.ConnectionPageImpl;
import oracle.sysman.ccr.impl.GeneralPageImpl;
import oracle.sysman.ccr.impl.PageImpl;

import org.junit.Test;

/**
 * The collector through a proxy that asks for Basic credentials, with the proxy settings and a
 * plain password written by hand into ccr.properties.
 */
public class ProxyAuthorizationTest
{
   /**
    * The exact header value serve requires: "Basic " followed by the Base64 of user:password from
    * proxySettings. Any other value is answered with 407.
    */
   private static final String CREDENTIALS = "Basic "
      + Base64.getEncoder().encodeToString("puser:p@ss w0rd".getBytes());

   /** Requests passed on with the right credentials. */
   private final AtomicInteger m_passed = new AtomicInteger();

   /**
    * emCCR test against the stand-in's https endpoint, with the settings in the user-level
    * ccr.properties and CCR_CONFIG_HOME apart from ORACLE_HOME/ccr.
    */
   @Test
   public void testRunsTwiceThroughAnAuthenticatingProxy() throws Exception
   {
      // Each test starts its own home and its own proxy.
      TestHome home = TestHome.start();
      home.acceptLicence();
      ServerSocket proxy = startProxy();
      File userProps = new File(home.ccr(), "config/ccr.properties");
      // The proxy lines are appended after whatever ccr.properties already holds; CREATE covers
      // the case where the file is missing.
      Files.write(userProps.toPath(), proxySettings(proxy).getBytes(), StandardOpenOption.CREATE,
         StandardOpenOption.APPEND);
      String stored = null;
      for (int run = 1; run <= 2; run++)
      {
         // The count is taken before each run, so each run must pass at least one request of its
         // own.
         int tunnels = m_passed.get();
         // The result holds the exit code in r[0] and the output in r[1], as the checks below use
         // them.
         String[] r = home.runScript("emCCR", new File(home.m_dir, "instance"), home.m_https, "", "test");
         assertEquals(r[1], "0", r[0]);
         assertTrue(r[1], r[1].contains("Command completed successfully."));
         assertTrue(m_passed.get() > tunnels);
         Properties props = new Properties();
         try (FileInputStream in = new FileInputStream(userProps))
         {
            props.load(in);
         }
         // After a run the file no longer holds the plain password. The second run must leave the
         // same value as the first.
         assertNotEquals("p@ss w0rd", props.getProperty("http.proxyPassword"));
         if (stored != null)
            assertEquals(stored, props.getProperty("http.proxyPassword"));
         stored = props.getProperty("http.proxyPassword");
      }
      proxy.close();
      home.stop();
   }

   /** OK in the config assistant as the first command after the password was written. */
   @Test
   public void testAssistantRegistersThroughTheProxy() throws Exception
   {
      TestHome home = TestHome.start();
      home.acceptLicence();
      home.serverFile("accounts.properties", "mluser=pw ORG2\nCSI.1234567=mluser 840\n");
      ServerSocket proxy = startProxy();
      // Unlike the first test, this overwrites ccr.properties with the registration and proxy
      // settings instead of appending to it.
      Files.write(new File(home.ccr(), "config/ccr.properties").toPath(), ("ccr.registration_mode=csi\n"
         + "ccr.support_id=1234567\nccr.country_code=US\n" + proxySettings(proxy)).getBytes());
      home.runMain(getClass());
      // At least one request must have passed the proxy with the right credentials.
      assertTrue(m_passed.get() > 0);
      proxy.close();
      home.stop();
   }

   /** The Connection and General pages applied and saved as the assistant does on OK. */
   public static void main(String[] args) throws Exception
   {
      // initialize runs before any page is created. The Connection page's changes are applied
      // before the General page applies and saves, and only the support login is set.
      PageImpl.initialize();
      GeneralPageImpl general = new GeneralPageImpl();
      ConnectionPageImpl connection = new ConnectionPageImpl();
      general.setMetalinkID("mluser");
      connection.applyChanges();
      general.applyChanges();
      general.save();
   }

   private ServerSocket startProxy() throws Exception
   {
      ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
      // serve runs on the accept thread, so connections are handled one at a time until their pipe
      // threads start. Any exception, such as the one accept throws after proxy.close, ends the
      // loop and the thread without a trace.
      new Thread(() -> { try { while (true) serve(proxy.accept()); } catch (Exception e) { } }).start();
      return proxy;
   }

   private static String proxySettings(ServerSocket proxy)
   {
      // No ccr.proxypswd.seed line is written, so the password stands in the clear.
      return "http.proxyHost=127.0.0.1\nhttp.proxyPort=" + proxy.getLocalPort()
         + "\nhttp.proxyUser=puser\nhttp.proxyPassword=p@ss w0rd\n";
   }

   /**
    * Opens a tunnel for a CONNECT, or passes on any other request, with the right credentials;
    * answers 407 to a request without them.
    */
   private void serve(Socket client) throws Exception
   {
      InputStream in = client.getInputStream();
      StringBuilder head = new StringBuilder();
      // Reads one byte at a time until the blank line that ends the head, so no body byte is
      // consumed; end of stream stops the loop early.
      while (head.indexOf("\r\n\r\n") < 0)
      {
         int c = in.read();
         if (c < 0)
            break;
         head.append((char) c);
      }
      OutputStream out = client.getOutputStream();
      // Splitting on spaces puts the method in [0] and the target in [1].
      String[] request = head.toString().split(" ");
      // The header name is matched ignoring case, but the credentials must match exactly.
      if (!head.toString().toLowerCase().contains("\r\nproxy-authorization: ")
          || !head.toString().contains(CREDENTIALS))
      {
         // The reply ends with Connection: close and the socket is closed, so a client must retry
         // on a new connection.
         out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"\r\n"
                    + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
         client.close();
         return;
      }
      m_passed.incrementAndGet();
      boolean connect = request[0].equals("CONNECT");
      // A CONNECT target is already host:port. For any other request the target is an absolute
      // URL, and its authority gives host and port.
      String[] target = (connect ? request[1] : new URL(request[1]).getAuthority()).split(":");
      Socket server = new Socket(target[0], Integer.parseInt(target[1]));
      if (connect)
         out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
      else
         server.getOutputStream().write(head.toString().getBytes());
      // One thread per direction, so both sides can send at the same time.
      new Thread(() -> pipe(client, server)).start();
      new Thread(() -> pipe(server, client)).start();
   }

   private static void pipe(Socket from, Socket to)
   {
      try
      {
         // Copies until end of stream. shutdownOutput then signals the end to the other side while
         // the reverse direction stays open, and any exception, such as a closed socket, is
         // ignored.
         from.getInputStream().transferTo(to.getOutputStream());
         to.shutdownOutput();
      }
      catch (Exception e)
      {
      }
   }
}
