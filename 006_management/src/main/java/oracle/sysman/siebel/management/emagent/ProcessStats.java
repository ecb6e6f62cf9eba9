/*
 * Produces CPU and memory figures for the processes of one server by running a perl script through
 * a command invoker and combining its per-process output. Instances are cached per
 * enterprise/server key in a static map. retrieveData takes the process list from ServerSnapshot,
 * runs the script with their task process ids, and prefixes each output line with its component
 * name. getResourceStats matches those lines, sums and takes maxima for the selected component,
 * and scales the results by total real memory and CPU count. Both of those are fetched once by the
 * same script, with -m or -c, and kept in static fields.
 */
package oracle.sysman.siebel.management.emagent;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.openmbean.CompositeData;

import oracle.sysman.siebel.management.serveraccess.objinterfaces.Process;
import oracle.sysman.siebel.management.util.cmdinvoker.CmdInvoker;

public class ProcessStats extends CacheBase implements SiebelNames, SiebelMetric {
  
  /**
   * Maps "enterprise/server" keys to instances. It is read and written only inside the
   * synchronized getProcessStats.
   */
  private static Map statsMap = new HashMap();
  
  private static CmdInvoker cmdInvoker = new CmdInvoker();
  
  /**
   * A value of -1 means not fetched yet. getRealMemory and getCPUs fill these once, and later
   * calls reuse them.
   */
  private static double realMemory = -1;
  private static float  CPUs = -1;
  
  /**
   * percentFormat keeps at most one decimal (12.345 becomes "12.3"). numberFormat keeps none (3.6
   * becomes "4").
   */
  private static DecimalFormat percentFormat = 
    new DecimalFormat("##############.#");
  private static DecimalFormat numberFormat = 
    new DecimalFormat("############");


  private String agentDir = "";

  private Properties props;
  
  private ProcessStats(Properties request, String dir) {
    props = request;
    agentDir = dir;
  }

  
  /**
   * The first request for a key stores an instance built from that request's properties and
   * directory. Later requests with the same key get that stored instance, and their own properties
   * and directory are ignored.
   */
  private synchronized static ProcessStats getProcessStats(Properties request, String agentDir) {
    
    String key = getKey(request);
    ProcessStats stats = (ProcessStats) statsMap.get(key);
    
    if (stats == null) {
      stats = new ProcessStats(request,agentDir);
      statsMap.put(key,stats);
    } 
    
    return stats;
    
  }

  /**
   * Gives "ENT/SRV". A missing property appears as the text "null", for example "null/SRV".
   */
  private static String getKey(Properties request) {
    
    return new StringBuffer().append(request.getProperty("SIEBEL_ENTERPRISE"))
                             .append("/") 
                             .append(request.getProperty("SIEBEL_SERVER")).toString();
    
  }


  public static void main(String[] args) {
    
    // Command-line driver that prints the real memory and then the five standard columns for the
    // server described by the options.
    Options opts = new Options(args);
    
    if (opts.isError()) {
      System.err.println(new StringBuffer().append("Invalid arguments: ").append(opts.getError()).toString());
      return;
    }

    Properties base = opts.getProperties();

    try {
      System.out.println("real mem = " + getRealMemory(opts.getOracleHome()));
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    
    String columns = "CPU;Memory;MaxCPU;MaxMemory;RealMemory";
    base.put(SIEBEL_COLUMNS, columns);
    
    try {
      
      String[][] results = getResourceStats(base);
      String[] keys = columns.split(";");
      for (int i = 0; i < results.length; i++) {
        for (int j = 0; j < results[i].length; j++) {
          System.out.println(new StringBuffer().append(keys[j]).append(" = ").append(results[i][j]).toString());
          
        }
        
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  
  
  }

  // component|em_result=pid|cpu|memory
  private static Pattern resourcePattern = 
    Pattern.compile("^([a-zA-Z0-9_]*)\\|em_result=([0-9]*)\\|([0-9.]*)\\|([0-9.]*)($)");



  /**
   * Group numbers in resourcePattern. For "Comp_1|em_result=4711|2.5|10240" they give component
   * Comp_1, pid 4711, cpu 2.5 and memory 10240. Component names containing other characters, such
   * as spaces, do not match, and their lines are skipped.
   */
  private static int CMP_FIELD = 1;
  private static int PID_FIELD = 2;
  private static int CPU_FIELD = 3;
  private static int MEM_FIELD = 4;

  private static Matcher getMatcher(String line) {
    
    
    return resourcePattern.matcher(line);
  }


  
  private static String getField(Matcher m, int field) {
    return m.group(field);
  }



  /**
   * SIEBEL_COLUMNS holds a semicolon-separated list whose names match case-insensitively. Any
   * other name throws before data is fetched. The result is one row in the requested order, and
   * each cell starts as "0".
   */
  public static String[][] getResourceStats(Properties request) throws Exception {

    String compName = request.getProperty("SIEBEL_COMPNAME");
    String agentDir = request.getProperty("ORACLE_HOME");
    String columnString = request.getProperty(SIEBEL_COLUMNS);

    String[] keys = columnString.trim().split(";");
    ProcessStats stats = getProcessStats(request,agentDir);

    String[][] results = new String[1][keys.length];
    
    float memory = 0;
    float cpu = 0;
    float maxMemory = 0;
    float maxCpu = 0;
    
    int mem_idx = -1;
    int cpu_idx = -1;
    int max_mem_idx = -1;
    int max_cpu_idx = -1;
    int real_mem_idx = -1;
    int abs_mem_idx = -1;
    int abs_max_mem_idx = -1;

    for (int i = 0; i < keys.length; i++) {
      results[0][i] = "0";
      if (keys[i].equalsIgnoreCase("CPU")) {
        cpu_idx = i;
      } else if (keys[i].equalsIgnoreCase("MaxCPU")) {
        max_cpu_idx = i;
      } else if (keys[i].equalsIgnoreCase("Memory")) {
        mem_idx = i;
      } else if (keys[i].equalsIgnoreCase("AbsoluteMemory")) {
        abs_mem_idx = i;
      } else if (keys[i].equalsIgnoreCase("MaxMemory")) {
        max_mem_idx = i;
      } else if (keys[i].equalsIgnoreCase("AbsoluteMaxMemory")) {
        abs_max_mem_idx = i;
      } else if (keys[i].equalsIgnoreCase("RealMemory")) {
        real_mem_idx = i;
      } else {
        throw new Exception(new StringBuffer("Unknown metric requested: >").append(keys[i]).append("<").toString());
      }
    }
    
    // A parse failure is printed and the partial sums are kept, so a row is still returned.
    try {
      String[] procData = (String[]) stats.getData();

      for (int i = 0; i < procData.length; i++) {
        Matcher m = getMatcher(procData[i]);
        if (m.find()) {
          String comp = getField(m, CMP_FIELD);
          getField(m, PID_FIELD);
          String memstr = getField(m, MEM_FIELD);
          String cpustr = getField(m, CPU_FIELD);

          // With no component name, every matching line is counted.
          if (compName == null || compName.equalsIgnoreCase(comp)) {
            float processMemory = Float.parseFloat(memstr);
            memory += processMemory;

            float processCPU = Float.parseFloat(cpustr);
            cpu += processCPU;
            
            if (processCPU > maxCpu)
              maxCpu = processCPU;
            
            if (processMemory > maxMemory) 
              maxMemory = processMemory;

          }  
        }     }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // A failed real-memory lookup makes the whole call throw. A failed CPU lookup also throws, but
    // it sets the count to 1 first.
    double realMem = getRealMemory(agentDir);
    float realCPUs = getCPUs(agentDir);
  
    
    if (mem_idx >= 0)
      results[0][mem_idx] = percentFormat.format((memory / realMem) * 100);
    if (abs_mem_idx >= 0) 
      results[0][abs_mem_idx] = numberFormat.format(memory);
    if (max_mem_idx >= 0)
      results[0][max_mem_idx] = percentFormat.format((maxMemory / realMem ) * 100);
    if (abs_max_mem_idx >= 0) 
      results[0][abs_max_mem_idx] = numberFormat.format(maxMemory);

    // The CPU sum is divided by the CPU count: 150 over 4 CPUs gives 37.5, printed as "38". MaxCPU
    // is not divided.
    if (cpu_idx >= 0)
      results[0][cpu_idx] = numberFormat.format(cpu / realCPUs );
    if (max_cpu_idx >= 0)
      results[0][max_cpu_idx] = numberFormat.format(maxCpu);
    if (real_mem_idx >= 0)
      results[0][real_mem_idx] = numberFormat.format(realMem);
  
      
    
    return results;

  }

  /**
   * Runs the script with -m. From the first output line it takes the text after the first '=',
   * then the first '|' field, and multiplies it by 1024: "mem=2048|x" gives 2097152. After a
   * success the oracleHome of later calls is ignored. Failures throw with the field still at -1,
   * so the next call retries.
   */
  private synchronized static double getRealMemory(String oracleHome) throws Exception {
    
    if (realMemory < 0) {
      ArrayList al = getPerlCmd(oracleHome);
      al.add("-m");

      String[] args = (String[])al.toArray(new String[0]);
      Long cmdSessionId = cmdInvoker.createSession(args, null, null);
      
      CompositeData rtval = cmdInvoker.start(cmdSessionId);
      String output = (String) rtval.get("outputBuffer");
      String errput = (String) rtval.get("errorBuffer");
      
      // The session is destroyed before the output is checked, so a failed run does not leave it
      // open.
      cmdInvoker.destroySession(cmdSessionId);
      
      if (errput.length() > 0 || output.length() == 0) {
        throw new Exception(new StringBuffer()
                                    .append("Retrieval of real memory stats failed: ")
                                    .append(errput).toString());      
      }
      
      String[] results = output.split("\n");
      String line = results[0];

      String[] tmp = line.split("=");
      String[] values = tmp[1].split("\\|");
      realMemory = Float.parseFloat(values[0])*1024;
    } 

    return realMemory;

  }


  /**
   * Runs the script with -c and parses the text after '=' on the first line: "cpus=4" gives 4. On
   * failure the count is set to 1 before throwing, so later calls return 1 without rerunning the
   * script.
   */
  private synchronized static float getCPUs(String oracleHome) throws Exception {
    if (CPUs < 0) {
      ArrayList al = getPerlCmd(oracleHome);
      al.add("-c");

      String[] args = (String[])al.toArray(new String[0]);
      Long cmdSessionId = cmdInvoker.createSession(args, null, null);
      
      CompositeData rtval = cmdInvoker.start(cmdSessionId);
      String output = (String) rtval.get("outputBuffer");
      String errput = (String) rtval.get("errorBuffer");
      
      cmdInvoker.destroySession(cmdSessionId);      
      
      if (errput.length() > 0 || output.length() == 0) {
        CPUs = 1f;
        throw new Exception(new StringBuffer()
                                    .append("Retrieval of # of cpus failed: ")
                                    .append(errput).toString());      
      }
      
      String[] results = output.split("\n");
      String line = results[0];

      String[] tmp = line.split("=");
      CPUs = Float.parseFloat(tmp[1].trim());
    }
    
    return CPUs;
    
  }

  /**
   * Appends the task process ids in array order. retrieveData relies on the script answering in
   * that same order.
   */
  private String[] getArgs(Process[] procs) {
    
    ArrayList al = getPerlCmd(agentDir);
    for (int i = 0; i < procs.length; i++) {
      al.add(procs[i].getTaskProcessId());      
    }

    return (String[])al.toArray(new String[0]);
    
  }

  /**
   * Returns a new list each time, so callers can append arguments without affecting each other.
   */
  private static ArrayList getPerlCmd(String agentDir) {
    ArrayList al = new ArrayList();
    String sep = File.separator;
    al.add("perl");
    al.add(new StringBuffer().append(agentDir).append(sep)
                                     .append("sysman").append(sep)
                                     .append("admin").append(sep)
                                     .append("scripts").append(sep)
                                     .append("siebelresource.pl")
                                     .toString());
    
    return al;
    
  }

  
  /**
   * When the server is unavailable, its snapshot is removed from the shared cache so the next
   * request builds a fresh one. No script runs when there are no processes.
   */
  protected Object retrieveData() throws Exception {
    
    ServerSnapshot snap =  ServerSnapshot.getServerSnapshot(props);
    if (!snap.isAvailable()) {
      ServerSnapshot.removeServerSnapshot(snap);
      return new String[0];
    }
    
    Process[] procs = snap.getProcesses();
    
    if (procs == null || procs.length == 0) {
      return new String[0];
    } 
    
    String[] args = getArgs(procs);
    
    Long cmdSessionId = cmdInvoker.createSession(args, null, null);
    
    CompositeData rtval = cmdInvoker.start(cmdSessionId);
    String output = (String) rtval.get("outputBuffer");
    String errput = (String) rtval.get("errorBuffer");
    
    cmdInvoker.destroySession(cmdSessionId);

    if (errput.length() > 0 || output.length() == 0) {
      throw new Exception(new StringBuffer()
                                  .append("Retrieval of process stats failed: ")
                                  .append(errput).toString());      
    }
    
    // Line i is paired by position with procs[i]. The component prefix produces the form that
    // resourcePattern expects.
    String[] results = output.split("\n");
    for (int i = 0; i < results.length; i++) {
      results[i] = new StringBuffer().append(procs[i].getComponentName()).append("|").append(results[i].trim()).toString();
    }
    
    return results;

  }

  /**
   * Prints every property. Values whose names contain "PASSW" after the first character, such as
   * SIEBEL_PASSWORD, are shown as asterisks.
   */
  private static void logProperties(String classname, Properties props) {
    
    System.out.println(new StringBuffer().append("method ").append(classname).toString());
    
    Enumeration keys = props.propertyNames();
    while (keys.hasMoreElements()) {
      String pname = (String) keys.nextElement();
      String value;
      if (pname.indexOf("PASSW") > 0) {
        value = "********";
        
      } else {
        value = props.getProperty(pname);
      }
      
      System.out.println(new StringBuffer().append(pname).append(" = ").append(value).toString());
    }
    
  }

}
