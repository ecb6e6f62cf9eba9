package oracle.sysman.ccr.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;

public class Process
{

	static final int DEFAULT_PROCESS_TIMEOUT = 300;
	static final int DEFAULT_THREAD_JOIN_TIMEOUT = 5;
	static final Logger s_logger = Logger.getInstance(Process.class);
	static int s_nTimeoutValue = -1;

	// the maximum time in seconds to wait for a child process
	// to complete
	static
	{
		oracle.sysman.ccr.common.Config config = UplinkHomeConfig.getInstance();
		// The value is in seconds, defaulting to 300, and becomes 300000 ms below. A value of 0
		// means waiting without limit, since Object.wait(0) has no timeout.
		s_nTimeoutValue = (config.getProperty("ccr.process.timeout", DEFAULT_PROCESS_TIMEOUT));
		if (s_logger.isDebugEnabled())
			s_logger.debug("Monitoring of child processes to " + s_nTimeoutValue + "s.");
		// defined in seconds, but we need milliseconds
		s_nTimeoutValue = s_nTimeoutValue * 1000;
	}

	java.lang.Process m_process = null;

	private Process(java.lang.Process proc)
	{
		m_process = proc;
	}

	public static Process exec(String[] cmdarray, String[] envp, String[] strStdInParams) throws IOException
	{
		// Execute the requested native process
		Process process = new Process(Runtime.getRuntime().exec(cmdarray, envp));
		try
		{
			// Write the input parameters to its standard input 
			if((strStdInParams != null) && (strStdInParams.length != 0))
			{
				process.writeStdInParams(strStdInParams);
			}
			// And close the input otherwise some processes hang waiting
			// for more input - for example gunzip
			process.closeStdIn();
		}
		catch(IOException e)
		{
			process.m_process.destroy();
			try{process.m_process.getOutputStream().close();}catch(IOException ioe){}
			try{process.m_process.getInputStream().close();}catch(IOException ioe){}
			try{process.m_process.getErrorStream().close();}catch(IOException ioe){}
			throw e;
		}
		return process;
	}

	private void writeStdInParams(String[] strStdInParams) throws IOException
	{
		if(m_process != null)
		{
			BufferedWriter stdInWriter = new BufferedWriter(new OutputStreamWriter(m_process.getOutputStream()));
			for(int i = 0; i < strStdInParams.length; i++)
			{
				stdInWriter.write(strStdInParams[i]);
				stdInWriter.newLine();
			}
			stdInWriter.flush();
		}
	}

	private void closeStdIn() throws IOException
	{
		if(m_process != null)
		{
			m_process.getOutputStream().close();
		}
	}

/**
 * Waits to a process of a specified timeout value to terminate and returns
 * its exit value. The first preference is given to the InterruptedException
 * from the subprocess thread. The second preference is given to an IOException
 * that might have occurred while the parent thread was reading the child
 * process output. If no exceptions were encountered then the exit code of the
 * child process is returned. A zero exitcode is generally considered success.
 * 
 * @param buff the StringBuffer to place output from the process into
 * @return the exit code of the process
 * @throws IOException
 * @throws InterruptedException
 */
	public int waitFor(StringBuffer buff) throws IOException, InterruptedException 
	{		
                int iExitValue = -1;
                boolean interrupted = false ;
		// Child output is decoded as UTF-8.
		java.io.BufferedReader inReader = new java.io.BufferedReader(new InputStreamReader(
				m_process.getInputStream(), "UTF-8"));
		java.io.BufferedReader errReader = new java.io.BufferedReader(new InputStreamReader(
				m_process.getErrorStream(), "UTF-8"));
		StringBuffer strbInput = new StringBuffer();
		StringBuffer strbError = new StringBuffer();
		
		// Shared object between main thread and reader threads 
		final class Trouble
		{
			volatile IOException exception = null;
			
			// Just in case, provide method to set the IOException object
			void setException(IOException e)
			{
				// If there is an exception object already stored here, do not replace, otherwise
				// set the passed exception object
				if(exception == null)
					exception = e;
			}
		}
		// Only the first exception from either reader is kept.
		final Trouble trouble = new Trouble();
		
		// Setup the output and error readers
		Thread tOutputReader = new Thread ( new Runnable(){
			BufferedReader input = null;
			StringBuffer output = null;
			Trouble trouble = null;
			
			public void run()
			{
				try
				{
					String strLine = null;	
				
				while((strLine = input.readLine()) != null) 
				{
					output.append(strLine).append('\n');
				}
				
				}
				catch(IOException e)
				{
					// Let the caller know that we had errors
					trouble.setException(e);
				}				
				finally
				{
					try
					{
						if(input != null) 
							input.close();			
					}
					catch(IOException e)
					{
						trouble.setException(e);
					}
				}
			}
			
			public Runnable set(BufferedReader pinput, StringBuffer poutput, Trouble ptrouble)
			{
				input = pinput;
				output = poutput;
				trouble = ptrouble;
				return this;
			}
		}.set(inReader, strbInput, trouble));
		
		Thread tErrorReader = new Thread ( new Runnable(){
			BufferedReader input = null;
			StringBuffer output = null;
			Trouble trouble = null;
			
			public void run()
			{
				try
				{
					String strLine = null;	
				
				while((strLine = input.readLine()) != null) 
				{
					output.append(strLine).append('\n');
				}
				
				}
				catch(IOException e)
				{
					// Let the caller know that we had errors
					trouble.setException(e);
				}				
				finally
				{
					try
					{
						if(input != null) 
							input.close();			
					}
					catch(IOException e)
					{
						trouble.setException(e);
					}
				}
			}
			
			public Runnable set(BufferedReader pinput, StringBuffer poutput, Trouble ptrouble)
			{
				input = pinput;
				output = poutput;
				trouble = ptrouble;
				return this;
			}
		}.set(errReader, strbError, trouble));
		
		ProcessMonitor monitor = new ProcessMonitor(Thread.currentThread(),this);

		// Daemon readers cannot keep the JVM alive if a stream never closes.
		tOutputReader.setDaemon(true);
		tErrorReader.setDaemon(true);
		
		// Start monitoring
		waitForMonitorToStart(monitor);							
				
		// Each stream is drained on its own thread so the child cannot block on a full pipe while
		// this thread waits for it to exit.
		tOutputReader.start();
		tErrorReader.start();
		
		//Wait for the sub process to terminate or for it to thrown an interruption
		try
		{
			// An interrupt from the monitor lands here, and the child is then destroyed.
			iExitValue = m_process.waitFor();
		}
		catch(InterruptedException ie)
		{
			interrupted = true;
			m_process.destroy();
		}
		
		// The stop flag is set under the lock, and notify wakes the monitor's timed wait. The
		// monitor then sees it stopped and does not interrupt this thread.
		synchronized(monitor)
		{
			monitor.stopMonitoring();
			monitor.notify();
		}		
		// Readers get up to 5 s each. Stdout is appended before stderr, so the two are not
		// interleaved.
		try{tOutputReader.join(5000);}catch(InterruptedException ioe){}
		try{tErrorReader.join(5000);}catch(InterruptedException ioe){}
		try{tOutputReader.interrupt();}catch(SecurityException se){}
		try{tErrorReader.interrupt();}catch(SecurityException se){}
		
		buff.append(strbInput.toString());
		buff.append(strbError.toString());
		
		// A timeout takes precedence over any reader IOException.
		if(interrupted)
			throw new InterruptedException("Process terminated - exceeded timeout.");
		
		// Higher preference given to the InterruptedException in the previous step
		// If an reader thread was able to read input or error stream
		// throw IOexception
		if(trouble.exception != null)
			throw trouble.exception;			
		
		return iExitValue;
	}
	
	private void waitForMonitorToStart(ProcessMonitor monitor) throws InterruptedException
	{
		synchronized (monitor)
		{
			long startTime = System.currentTimeMillis();
			long waitTime = s_nTimeoutValue;
			// The monitor is started while this thread holds its lock. Its run() blocks on the
			// lock until wait() below releases it, so its notify cannot be missed.
			monitor.start();
			while(!monitor.isMonitoring())
			{
				try
				{
					// Wait to be notified for activation.
					monitor.wait(waitTime);
				}
				catch(InterruptedException ie)
				{
					// Activation monitoring was interrupted.
					if(!monitor.isMonitoring())
					{
						// Activation monitoring was not active.
						long curTime = System.currentTimeMillis();
						// The remaining wait is recomputed: with a 300000 ms limit and 120000 ms
						// elapsed, it waits 180000 ms more.
						waitTime = s_nTimeoutValue - (curTime - startTime);
					}
					// Terminate the activation and throw InterruptedException if specified limit has expired.
					if(waitTime <= 0)
						throw new InterruptedException("SubProcess Monitor thread failed to initialize");
				}
			}
		}	
	}
	
	static class ProcessMonitor extends Thread
	{
		Thread m_parentThread = null;
		Process m_parentInstance = null;
		boolean m_bStopped = true;
		
		ProcessMonitor(Thread parent, Process parentinstance)
		{
			stopMonitoring();
			setParent(parent, parentinstance);
		}
		
		public void run()
		{
			synchronized(this)
			{
				startMonitoring();
				notify();
				long startTime = System.currentTimeMillis();
				long waitTime = s_nTimeoutValue;
				while(isMonitoring())
				{
					try
					{
						// Returning from the wait while still monitoring is taken as the timeout,
						// and the waiting thread is interrupted.
						wait(waitTime);
						if(isMonitoring())
						{
							stopMonitoring();
							m_parentThread.interrupt();
						}
					}
					catch(InterruptedException ie)
					{
						long curTime = System.currentTimeMillis();
						waitTime = s_nTimeoutValue - (curTime - startTime);
					}
				}
			}
		}

		private void setParent(Thread parent, Process parentinstance)
		{
			m_parentThread = parent;
			m_parentInstance = parentinstance;
		}
		
		public void startMonitoring()
		{
			m_bStopped = false;
		}
		
		public void stopMonitoring()
		{
			m_bStopped = true;
		}
		
		public boolean isMonitoring()
		{
			return !m_bStopped;
		}
	}
}
