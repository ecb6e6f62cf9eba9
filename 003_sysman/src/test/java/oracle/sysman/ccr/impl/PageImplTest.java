/*
 * Drives the config assistant's page classes without a UI against a test home and checks the files
 * and state they write. setUp gives the server an account with two CSIs and writes a
 * ccr.properties with CSI registration, a STALE cipher, a proxy and an old password with seed 123.
 * It then calls PageImpl.initialize before any page is built. Each test sets values and calls
 * applyChanges, and where the page writes settings files it also calls save. The tests then read
 * the result back through saved or from state files.
 */
package oracle.sysman.ccr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

import oracle.sysman.ccr.TestHome;
import oracle.sysman.util.crypt.Crypt;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the config assistant's pages do on OK, without a window: the licence agreement, the
 * customer details (registration) and the schedule of the General page, and the proxy of the
 * Connection page, saved into the settings files.
 */
public class PageImplTest
{
   /**
    * Every test shares this home and its ccr.properties.
    */
   private static TestHome s_home;

   @BeforeClass
   public static void setUp() throws Exception
   {
      s_home = TestHome.start();
      // Both CSIs belong to one account, so the General page test can switch from the first to the
      // second.
      s_home.serverFile("accounts.properties",
         "mluser=pw ORG2\nCSI.1234567=mluser 840\nCSI.7654321=mluser 276\n");
      // http.proxyPort is taken from the port of the home's http URL, and ccr.registration_ct
      // starts as STALE so that a new registration shows up as a changed value.
      Files.write(new File(s_home.ccr(), "config/ccr.properties").toPath(), ("ccr.registration_mode=csi\n"
         + "ccr.registration_ct=STALE\nccr.support_id=1234567\nccr.country_code=US\n"
         + "http.proxyHost=127.0.0.1\nhttp.proxyPort=" + new URL(s_home.m_http).getPort() + "\n"
         + "http.proxyUser=pu\nhttp.proxyPassword=OLD\nccr.proxypswd.seed=123\n").getBytes());
      PageImpl.initialize();
   }

   @AfterClass
   public static void tearDown()
   {
      s_home.stop();
   }

   /**
    * Loads one file from the home's ccr/config directory into a fresh Properties.
    */
   private static Properties saved(String name) throws Exception
   {
      Properties p = new Properties();
      FileInputStream in = new FileInputStream(new File(s_home.ccr(), "config/" + name));
      p.load(in);
      in.close();
      return p;
   }

   @Test
   public void acceptedAgreementIsSaved() throws Exception
   {
      AgreementImpl agreement = new AgreementImpl();
      // A freshly started home has not accepted the agreement yet.
      assertFalse(agreement.isAccepted());
      agreement.setAccepted(true);
      agreement.applyChanges();
      agreement.save();
      // The accepted flag is only in collector.properties after both applyChanges and save.
      assertEquals("true", saved("collector.properties").getProperty("ccr.agreement_signer"));
   }

   @Test
   public void changedCustomerDetailsRegisterAgain() throws Exception
   {
      GeneralPageImpl general = new GeneralPageImpl();
      // 7654321 differs from the 1234567 in ccr.properties, so the customer details have changed.
      general.setCSI("7654321");
      general.setCountryName("Germany");
      general.setMetalinkID("mluser");
      general.applyChanges();
      general.save();

      Properties ccr = saved("ccr.properties");
      // The country name Germany is stored as the code DE.
      assertEquals("DE", ccr.getProperty("ccr.country_code"));
      // The new cipher must be one that the server recorded for this account in
      // ciphers.properties, so it has replaced STALE.
      String cipher = ccr.getProperty("ccr.registration_ct");
      assertTrue(cipher, new String(Files.readAllBytes(new File(s_home.m_serverState,
         "ciphers.properties").toPath())).contains(cipher + "=mluser"));
      assertTrue(new File(s_home.ccr(), "config/default/uplinkreg.bin").exists());
   }

   @Test
   public void scheduleGoesThroughEmCCR() throws Exception
   {
      SchedImpl sched = new SchedImpl();
      assertFalse(sched.getAutoUpload());
      sched.setAutoUpload(true);
      sched.setFrequency(2);
      sched.setMonthDay("15");
      sched.setHour(13);
      sched.setMinute(30);
      // Only applyChanges is called, with no save; the checks below go through a new instance and
      // sched.state.
      sched.applyChanges();

      // A fresh instance reads the schedule back instead of reusing the fields set above.
      sched = new SchedImpl();
      assertTrue(sched.getAutoUpload());
      assertEquals(2, sched.getFrequency());
      assertEquals("15", sched.getMonthDay());
      assertEquals(13, sched.getHour());
      assertEquals(30, sched.getMinute());
      assertTrue(new String(Files.readAllBytes(new File(s_home.ccr(), "state/sched.state").toPath()))
         .contains("sched_state=SCHEDULED"));
   }

   @Test
   public void newProxyPasswordIsSavedEncrypted() throws Exception
   {
      // Only the password changes; the proxy host, port and user stay as they are in
      // ccr.properties.
      ConnectionPageImpl connection = new ConnectionPageImpl();
      connection.setProxyPasswd("newpw");
      connection.applyChanges();
      connection.save();

      Properties ccr = saved("ccr.properties");
      // Saving a new password also writes a new seed in place of 123, and the stored password must
      // decrypt to newpw with that seed.
      assertFalse("123".equals(ccr.getProperty("ccr.proxypswd.seed")));
      assertEquals("newpw", new Crypt().decrypt(ccr.getProperty("http.proxyPassword"),
         ccr.getProperty("ccr.proxypswd.seed")));
   }
}
