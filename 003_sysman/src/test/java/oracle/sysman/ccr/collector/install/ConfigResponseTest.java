/*
 * Runs the response-file tool's create commands in the test's own process. create() points the
 * static ConfigResponseCommand.Stdout at a buffer, feeds standard input from a string, sets the
 * qualifiers, executes the command and returns what it printed. Each test reads the written file
 * back with readResponseFile and checks its licence, principal or network configuration. The
 * server knows an email account in ORG1 and a CSI tied to mluser, and the answers are validated
 * against these. ConfigResponse.init() runs once in setup, after which the ocm.countrymap_resource
 * property is cleared.
 */
package oracle.sysman.ccr.collector.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import oracle.sysman.ccr.TestHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The response-file tool's create command on answers given at its prompts, against the server
 * stand-in, and the display of the file it writes.
 */
public class ConfigResponseTest
{
   private static TestHome s_home;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      s_home.serverFile("accounts.properties", "me@example.com=secret ORG1\nmluser=pw ORG2\nCSI.1234567=mluser 840\n");
      // the tool reads the country codes from the class path, which here lacks the tree's ccr/
      ConfigResponse.init();
      System.clearProperty("ocm.countrymap_resource");
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   /** Runs a create command on the given input; returns what it printed. */
   private static String create(CreateResponseCommand cmd, String input, HashMap qualifiers)
      throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Stdout is static, so each call replaces the stream from the call before.
      ConfigResponseCommand.Stdout = new PrintStream(out, true);
      // All input is queued before execution; any prompt after its end sees end of input.
      System.setIn(new ByteArrayInputStream(input.getBytes()));
      // Tests that set LICENSE_QUAL start their input with the email, while the one without it
      // answers a licence prompt first.
      cmd.setQualifiers(qualifiers);
      cmd.execute();
      return out.toString();
   }

   private static String rsp(String name)
   {
      return new File(s_home.m_dir, name).getPath();
   }

   @Test
   public void emailPrincipalIsValidatedAfterLicenceOffer() throws Exception
   {
      // The first answer, y, goes to the licence offer, followed by the email and the password.
      String out = create(new CreateMetaLinkEmailResponseCommand(rsp("a.rsp"), s_home.ccr().getPath()),
         "y\nme@example.com\nsecret\n", new HashMap());
      assertTrue(out, out.contains("view the license agreement") && out.contains("LICENCE AGREEMENT"));

      ResponseFile rf = ConfigResponseCommand.readResponseFile(rsp("a.rsp"));
      assertTrue(rf.getLicenseInstance().isAccepted());
      assertTrue(rf.getRegistrationPrincipal() instanceof MetaLinkEmailPrincipal);
      // The stored principal carries ciphertext, which must not be empty.
      assertTrue(rf.getRegistrationPrincipal().getCipherText().length() > 0);

      // Stdout is pointed at a new buffer so that only the display's output is checked.
      ByteArrayOutputStream shown = new ByteArrayOutputStream();
      ConfigResponseCommand.Stdout = new PrintStream(shown, true);
      new DisplayResponseCommand(rsp("a.rsp")).execute();
      assertTrue(shown.toString(), shown.toString().contains("Email address: me@example.com"));
   }

   @Test
   public void threeRefusedPasswordsGiveAnonymousEmail() throws Exception
   {
      HashMap q = new HashMap();
      q.put(ConfigResponse.LICENSE_QUAL, Boolean.TRUE);
      // Three email and password pairs, with passwords x, y and z that the server refuses; after
      // the third refusal the principal is anonymous email.
      create(new CreateMetaLinkEmailResponseCommand(rsp("b.rsp"), null),
         "me@example.com\nx\nme@example.com\ny\nme@example.com\nz\n", q);
      assertTrue(ConfigResponseCommand.readResponseFile(rsp("b.rsp")).getRegistrationPrincipal()
         instanceof AnonymousMailRegistrationPrincipal);
   }

   @Test(timeout = 60000)
   public void proxyPromptEndsWithTheInput() throws Exception
   {
      HashMap q = new HashMap();
      q.put(ConfigResponse.LICENSE_QUAL, Boolean.TRUE);
      // Loopback port 1 is given as the repeater; the timeout bounds the test, and once the input
      // runs out the file must hold a disconnected network configuration.
      q.put(ConfigResponse.REPEATER_QUAL, "http://127.0.0.1:1");
      create(new CreateMetaLinkEmailResponseCommand(rsp("c.rsp"), null), "me@example.com\nsecret\n", q);
      assertTrue(ConfigResponseCommand.readResponseFile(rsp("c.rsp")).getNetworkConfig()
         .isDisconnectedNetConfig());
   }

   @Test
   public void noEmailConfirmedIsDisconnectedWithoutLicence() throws Exception
   {
      // These are the same answers as the script test's disconnected case; the file must have no
      // accepted licence, network configuration or principal.
      create(new CreateMetaLinkEmailResponseCommand(rsp("d.rsp"), null), "n\n\ny\n", new HashMap());
      ResponseFile rf = ConfigResponseCommand.readResponseFile(rsp("d.rsp"));
      assertTrue(!rf.getLicenseInstance().isAccepted());
      assertNull(rf.getNetworkConfig());
      assertNull(rf.getRegistrationPrincipal());
   }

   @Test
   public void csiTakesReconfigDefaultsAndEndOfInputGivesAnonymous() throws Exception
   {
      HashMap q = new HashMap();
      q.put(ConfigResponse.LICENSE_QUAL, Boolean.TRUE);
      // CSI, user and country are passed as arguments with empty input and give exactly
      // MetaLinkCSIPrincipal; with all arguments null, the same empty input gives an anonymous
      // principal.
      create(new CreateCSIResponseCommand(rsp("e.rsp"), null, null, null, null, "1234567", "mluser", "US"),
         "", q);
      Object principal = ConfigResponseCommand.readResponseFile(rsp("e.rsp")).getRegistrationPrincipal();
      assertEquals(MetaLinkCSIPrincipal.class, principal.getClass());

      create(new CreateCSIResponseCommand(rsp("f.rsp"), null, null, null, null, null, null, null), "", q);
      assertEquals(AnonymousRegistrationPrincipal.class,
         ConfigResponseCommand.readResponseFile(rsp("f.rsp")).getRegistrationPrincipal().getClass());
   }
}
