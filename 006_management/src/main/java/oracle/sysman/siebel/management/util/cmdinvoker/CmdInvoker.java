package oracle.sysman.siebel.management.util.cmdinvoker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/**
 * Runs external commands. A caller creates a session for a command line, starts it, which runs
 * the command to its end, and destroys the session. One instance may be shared by threads.
 */
public class CmdInvoker {

	private static final String[] ITEMS = { "outputBuffer", "errorBuffer", "exitValue" };

	private Map m_sessions = new HashMap();
	private long m_lastId = 0;

	/**
	 * @param cmdarray the command and its arguments
	 * @param envp the environment as "name=value", or null for this process's environment
	 * @param dir the working directory, or null for this process's
	 * @return the session id
	 */
	public synchronized Long createSession(String[] cmdarray, String[] envp, File dir) {
		Long id = new Long(++m_lastId);
		m_sessions.put(id, new Object[] { cmdarray, envp, dir });
		return id;
	}

	/**
	 * Runs the session's command and waits for it. The result holds the standard output and the
	 * standard error as the Strings outputBuffer and errorBuffer, and the exit code as the Integer
	 * exitValue.
	 */
	public CompositeData start(Long sessionId) throws IOException, InterruptedException, OpenDataException {
		Object[] session;
		synchronized (this) {
			session = (Object[]) m_sessions.get(sessionId);
		}
		Process p = Runtime.getRuntime().exec((String[]) session[0], (String[]) session[1], (File) session[2]);
		p.getOutputStream().close();
		final InputStream err = p.getErrorStream();
		final ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
		// Standard error is drained on its own thread, so a full pipe cannot stall the command.
		Thread errReader = new Thread() {
			public void run() {
				try {
					copy(err, errBuffer);
				} catch (IOException e) {
					// the command ended; what was read is kept
				}
			}
		};
		errReader.start();
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
		copy(p.getInputStream(), outBuffer);
		int exitValue = p.waitFor();
		errReader.join();
		OpenType[] types = { SimpleType.STRING, SimpleType.STRING, SimpleType.INTEGER };
		CompositeType type = new CompositeType("CmdResult", "Result of a command", ITEMS, ITEMS, types);
		return new CompositeDataSupport(type, ITEMS,
				new Object[] { outBuffer.toString(), errBuffer.toString(), new Integer(exitValue) });
	}

	public synchronized void destroySession(Long sessionId) {
		m_sessions.remove(sessionId);
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		in.close();
	}
}
