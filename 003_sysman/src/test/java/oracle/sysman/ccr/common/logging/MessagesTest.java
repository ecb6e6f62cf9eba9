/*
 * Checks that a message id's pattern is found in its bundle, and that placeholders are filled
 * without treating an apostrophe or brace inside an argument as format syntax. The logger test
 * adds a log4j WriterAppender to the root category so the logged text can be read back from a
 * StringWriter. Through the Logger, the same text appears, and an unknown key is logged with its
 * bundle and key.
 */
package oracle.sysman.ccr.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgrMsgId;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

import org.apache.log4j.Category;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/**
 * Message lookup and formatting, by MessageBundle and through the Logger.
 */
public class MessagesTest
{
   @Test
   public void bundleLooksUpAndFormats()
   {
      MessageBundle b = MessageBundle.getInstance(SoftwareMgrMsgId.CS_RESPONSE_ERR.getBundle());
      // With false and no arguments, the raw pattern comes back with {0} and {1} left unfilled.
      assertEquals("Unable to parse the update list sent by the server: {0}\nResponse: {1}",
         b.getMessage(SoftwareMgrMsgId.CS_RESPONSE_ERR, false));
      // With true, the id's key and a colon are put in front of the text, and both arguments
      // appear exactly as given.
      assertEquals("CS_RESPONSE_ERR: Unable to parse the update list sent by the server: it's\n"
         + "Response: <a>{b}</a>",
         b.getMessage(SoftwareMgrMsgId.CS_RESPONSE_ERR, true, new Object[] {"it's", "<a>{b}</a>"}));
   }

   /** An argument holding an apostrophe or a brace is logged as it is; an unknown id is named. */
   @Test
   public void loggerFormatsOnce()
   {
      StringWriter out = new StringWriter();
      // An appender on the root category receives the output of every logger, including the one
      // obtained below.
      Category.getRoot().addAppender(new WriterAppender(new SimpleLayout(), out));
      Logger log = Logger.getLogger(MessagesTest.class);
      log.error(SoftwareMgrMsgId.CS_RESPONSE_ERR, new Object[] {"it's", "<a>{b}</a>"});
      // NO_SUCH_KEY is not in the bundle; the check below expects it logged as the unknown-message
      // marker followed by the bundle name and key.
      log.error(new ResourceID(SoftwareMgrMsgId.CS_RESPONSE_ERR.getBundle(), "NO_SUCH_KEY"));
      assertTrue(out.toString(), out.toString().contains("server: it's\nResponse: <a>{b}</a>"));
      assertTrue(out.toString(), out.toString().contains(
         "[Unknown Log Message] oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr:NO_SUCH_KEY"));
   }
}
