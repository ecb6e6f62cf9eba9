/*
 * Reads one line from the console while a background thread keeps reprinting the prompt over
 * whatever is being typed. readResponse starts a StreamMasker, blocks on the first byte of
 * System.in, stops and joins the masker, pushes that byte back, and passes the stream to
 * readLineSecure. readLineSecure gathers characters into a buffer that checkBuffer enlarges, then
 * fills the working buffers with spaces. Every I/O or interrupt failure on the way is turned into
 * a RuntimeException.
 */
package oracle.sysman.ccr.util;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.util.Arrays;

public class SecurePrompter
{

	public final static char[] readResponse(String strPrompt)
			throws RuntimeException
	{
		try
		{
			StreamMasker masker = new StreamMasker(System.out, strPrompt);
			Thread threadMasker = new Thread(masker);

			// Check first character for input end
			int iChar = -1;
			PushbackInputStream inStream;
			
			try
			{
				threadMasker.start();
				
				inStream = new PushbackInputStream(System.in);
				// Blocks until the first byte arrives; the masker redraws only during this wait,
				// and the finally block stops it even if the read throws.
				iChar = inStream.read();
			}
			finally
			{
				masker.stopMasking(); 
			}
			
			try
			{
				// Waiting here lets the masker finish its last cursor reset and restore its
				// priority before the line is read.
				threadMasker.join();
			}
			catch(InterruptedException ie)
			{
				throw new RuntimeException("Interrupt occurred when reading information");
			}

			// A -1 means input ended before any byte was typed, for example because stdin is
			// closed.
			if(iChar == -1)
			{
				throw new RuntimeException("Console input ended unexpectedly");
			}
			if(System.out.checkError())
			{
				throw new RuntimeException(
						"Console password prompt output error");
			}
			// Put character back if ok
			inStream.unread(iChar);
			// Read password
			return readLineSecure(inStream);
		}
		catch(IOException ioe)
		{
			throw new RuntimeException(
				"I/O error occurred when reading console response.");
		}
	}
	
	private final static char[] readLineSecure(PushbackInputStream inStream) throws RuntimeException
	{
		if(inStream == null)
			throw new RuntimeException("readLineSecure inStream is null");
		
		try
		{
			char[] chLine = null;
			boolean bParsing = true;
			int offset = 0;
			
			try
			{
				chLine = new char[128];
				int chRead = -1;
				
				while(bParsing)
				{
					chRead = inStream.read();
					switch(chRead)
					{
					case -1:
					case '\n':
						bParsing = false;
						break;
					// A CR ends the line, and the byte after it is pushed back unless it is LF or
					// end of input, so "ab\rcd" yields "ab" and leaves "cd" in the stream.
					case '\r':
						chRead = inStream.read();
						if((chRead != '\n') && (chRead != -1))
						{
							inStream.unread(chRead);
						}
						bParsing = false;
						break;
					default:
						chLine = checkBuffer(chLine, offset);
						// Each byte is cast straight to a char, with no charset decoding.
						chLine[offset++] = (char) chRead;
					}
				}
				
				// The result is copied to its exact length, and the finally block then blanks the
				// larger working buffer.
				char[] szBuffer = new char[offset];
				System.arraycopy(chLine, 0, szBuffer, 0, offset);
				
				return szBuffer;
			}
			finally
			{
				if(chLine != null)
					Arrays.fill(chLine, ' ');
			}
		}
		catch(IOException ioe)
		{
			throw new RuntimeException(
				"I/O error occurred when reading password");
		}
	}

	private final static char[] checkBuffer(char[] szBuffer, int pos) throws RuntimeException
	{
		char[] tempBuffer;
		
		if(szBuffer == null)
			throw new RuntimeException("checkBuffer buffer is null");
		if(pos < 0)
			throw new RuntimeException("checkBuffer offset is negative");

		// The buffer grows to pos + 128, so a full 128-char buffer at pos 128 becomes 256 chars;
		// the old array is blanked after copying.
		if(pos >= szBuffer.length) {
			
			tempBuffer = szBuffer;
			try
			{
				// Increase internal buffer as needed
				szBuffer = new char[pos + 128];
					
				System.arraycopy(tempBuffer, 0, szBuffer, 0, tempBuffer.length);
			}
			finally
			{
				// Wipe the old buffer
				Arrays.fill(tempBuffer, ' ');
			}
		}
		
		return szBuffer;
	}
			
	private final static class StreamMasker extends Thread
	{
		private static final String BLANKS = repeatChars(' ', 10);		
		
		private String m_promptOverwrite;
		private String m_setCursorToStart;
		private PrintStream m_out;
		/**
		 * volatile so that stopMasking, called from the reading thread, is seen by the redraw
		 * loop.
		 */
		private volatile boolean m_doMasking = true;
		
		public StreamMasker(PrintStream outPrint, String strPrompt) throws RuntimeException
		{
			if(outPrint == null)
				throw new RuntimeException("StreamMasker outPrint is null");
			if(strPrompt == null)
				throw new RuntimeException("StreamMasker prompt is null");
			if(strPrompt.indexOf('\r') != -1)
				throw new RuntimeException("StreamMasker prompt contains a CR");
			if(strPrompt.indexOf('\n') != -1)
				throw new RuntimeException("StreamMasker prompt contains a NL");
			
			m_out = outPrint;
			
			// The backspace count covers the prompt plus the ten blanks, so a 5-char prompt gives
			// 15. The overwrite string moves back, reprints the prompt, blanks up to ten typed
			// characters, moves back again and reprints the prompt.
			m_setCursorToStart = repeatChars('\b', strPrompt.length() + BLANKS.length());
			
			m_promptOverwrite = new StringBuffer(m_setCursorToStart)
									.append(strPrompt)
									.append(BLANKS)
									.append(m_setCursorToStart)
									.append(strPrompt)
									.toString();			
		}

		public void run() throws RuntimeException
		{
			// Save the original thread priority and raise to maximum
			int origPriority = Thread.currentThread().getPriority();
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			
			try
			{
				// Overwrite prompt repeatedly until stopMasking() called or interrupted
				for( ; m_doMasking; )
				{
					m_out.print(m_promptOverwrite);
					m_out.flush();

					if(m_out.checkError())
					{
						throw new RuntimeException(
							"Console output error writing prompt");
					}
					
					// Don't consume processor time
					try
					{
						// Sleeps 10 ms between redraws. On interrupt it restores the flag and
						// returns without printing the cursor reset.
						Thread.currentThread().sleep(10);
					}
					catch(InterruptedException ie)
					{
						Thread.currentThread().interrupt();
						return;
					}

				} // for

				//Position cursor back to start of prompt
				m_out.print(m_setCursorToStart);
				m_out.flush();
			}
			finally
			{
				Thread.currentThread().setPriority(origPriority);					
			}
		}
		
		// Signal to stop overwriting the prompt
		public void stopMasking()
		{
			m_doMasking = false;
		}
		
		// Repeat a character a certain number of times
		private static String repeatChars(char ch, int length) throws RuntimeException
		{
			String strTemp = "";
			
			if(length < 0)
				throw new RuntimeException("repeatChars length is negative");
			else
			{
				StringBuffer buff = new StringBuffer(length);
				
				for(int i=0; i < length; i++) 
				{
					buff.append(ch);
				}
				strTemp = buff.toString();
			}
			
			return strTemp;
		}
	}
}
