package oracle.sysman.siebel.management.performance;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import javax.management.openmbean.CompositeData;

import oracle.sysman.siebel.management.emagent.SiebelMetric;
import oracle.sysman.siebel.management.util.cmdinvoker.CmdInvoker;

/**
 * Response and CPU times of one component from the SARM (Siebel Application Response Measurement)
 * data of a server. The SARM files are read by the server's query tool, bin/sarmquery, or
 * bin/sarmanalyzer on a 7.x server, given the log directory that holds them. The tool prints one
 * CSV row "Component,Requests,TotalRespTime,TotalCPUTime" per component and period; other lines
 * are skipped. The rows of the component are summed and the averages taken per request.
 */
public class SarmMetrics {

	private static CmdInvoker s_invoker = new CmdInvoker();
	private static DecimalFormat s_format = new DecimalFormat("0.#");

	private String[] m_cmd;
	private String m_component;

	/**
	 * @param enterprise the enterprise of the server
	 * @param server the server whose SARM data is read
	 * @param installdir the server's install directory, which holds the query tool in bin
	 * @param externaldir the agent's home
	 * @param logdir the directory of the SARM files
	 * @param component the component to report
	 * @param b7xServer whether the server is a 7.x one
	 */
	public SarmMetrics(String enterprise, String server, String installdir, String externaldir, String logdir,
			String component, boolean b7xServer) {
		String tool = installdir + File.separator + "bin" + File.separator + (b7xServer ? "sarmanalyzer" : "sarmquery");
		m_cmd = new String[] { tool, logdir };
		m_component = component;
	}

	/**
	 * Runs the query. Returns the SiebelMetric.SIEBEL_SARM_* values as Strings, or an empty map when
	 * there is no data for the component.
	 */
	public Map getCompData() throws Exception {
		Long session = s_invoker.createSession(m_cmd, null, null);
		CompositeData result;
		try {
			result = s_invoker.start(session);
		} finally {
			s_invoker.destroySession(session);
		}
		String errput = (String) result.get("errorBuffer");
		if (((Integer) result.get("exitValue")).intValue() != 0) {
			throw new Exception("SARM query failed: " + errput);
		}
		long requests = 0;
		long respTime = 0;
		long cpuTime = 0;
		String[] lines = ((String) result.get("outputBuffer")).split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] fields = lines[i].trim().split(",");
			if (fields.length == 4 && fields[0].equalsIgnoreCase(m_component) && fields[1].matches("[0-9]+")) {
				requests += Long.parseLong(fields[1]);
				respTime += Long.parseLong(fields[2]);
				cpuTime += Long.parseLong(fields[3]);
			}
		}
		Map data = new HashMap();
		if (requests > 0) {
			data.put(SiebelMetric.SIEBEL_SARM_REQUESTS, Long.toString(requests));
			data.put(SiebelMetric.SIEBEL_SARM_TOTALRESPTIME, Long.toString(respTime));
			data.put(SiebelMetric.SIEBEL_SARM_TOTALCPUTIME, Long.toString(cpuTime));
			synchronized (s_format) {
				data.put(SiebelMetric.SIEBEL_SARM_AVGRESPTIME, s_format.format((double) respTime / requests));
				data.put(SiebelMetric.SIEBEL_SARM_AVGCPUTIME, s_format.format((double) cpuTime / requests));
			}
		}
		return data;
	}
}
