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
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.sysman.ccr.TestHome;

import org.junit.Test;

/**
 * emCCR test against the stand-in's https endpoint through a proxy that asks for Basic
 * credentials, with the proxy settings and a plain password in the user-level ccr.properties and
 * CCR_CONFIG_HOME apart from ORACLE_HOME/ccr.
 */
public class ProxyAuthorizationTest
{
   private static final String CREDENTIALS = "Basic "
      + Base64.getEncoder().encodeToString("puser:p@ss w0rd".getBytes());

   private final AtomicInteger m_tunnels = new AtomicInteger();

   @Test
   public void testRunsTwiceThroughAnAuthenticatingProxy() throws Exception
   {
      TestHome home = TestHome.start();
      home.acceptLicence();
      ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
      new Thread(() -> { try { while (true) serve(proxy.accept()); } catch (Exception e) { } }).start();
      File userProps = new File(home.ccr(), "config/ccr.properties");
      Files.write(userProps.toPath(), ("http.proxyHost=127.0.0.1\nhttp.proxyPort=" + proxy.getLocalPort()
         + "\nhttp.proxyUser=puser\nhttp.proxyPassword=p@ss w0rd\n").getBytes(), StandardOpenOption.CREATE,
         StandardOpenOption.APPEND);
      String stored = null;
      for (int run = 1; run <= 2; run++)
      {
         int tunnels = m_tunnels.get();
         String[] r = home.runScript("emCCR", new File(home.m_dir, "instance"), home.m_https, "", "test");
         assertEquals(r[1], "0", r[0]);
         assertTrue(r[1], r[1].contains("Command completed successfully."));
         assertTrue(m_tunnels.get() > tunnels);
         Properties props = new Properties();
         try (FileInputStream in = new FileInputStream(userProps))
         {
            props.load(in);
         }
         assertNotEquals("p@ss w0rd", props.getProperty("http.proxyPassword"));
         if (stored != null)
            assertEquals(stored, props.getProperty("http.proxyPassword"));
         stored = props.getProperty("http.proxyPassword");
      }
      proxy.close();
      home.stop();
   }

   /** Opens a tunnel for a CONNECT with the right credentials; answers 407 to any other request. */
   private void serve(Socket client) throws Exception
   {
      InputStream in = client.getInputStream();
      StringBuilder head = new StringBuilder();
      while (head.indexOf("\r\n\r\n") < 0)
      {
         int c = in.read();
         if (c < 0)
            break;
         head.append((char) c);
      }
      OutputStream out = client.getOutputStream();
      String[] request = head.toString().split(" ");
      if (!request[0].equals("CONNECT") || !head.toString().toLowerCase().contains("\r\nproxy-authorization: ")
          || !head.toString().contains(CREDENTIALS))
      {
         out.write(("HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"p\"\r\n"
                    + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
         client.close();
         return;
      }
      m_tunnels.incrementAndGet();
      String[] target = request[1].split(":");
      Socket server = new Socket(target[0], Integer.parseInt(target[1]));
      out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
      new Thread(() -> pipe(client, server)).start();
      new Thread(() -> pipe(server, client)).start();
   }

   private static void pipe(Socket from, Socket to)
   {
      try
      {
         from.getInputStream().transferTo(to.getOutputStream());
         to.shutdownOutput();
      }
      catch (Exception e)
      {
      }
   }
}
