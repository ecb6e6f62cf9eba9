package oracle.sysman.siebel.management.emagent;

/**
 * Shared names for request properties and metric columns. SIEBEL_COLUMNS, SIEBEL_MAXTASKS,
 * SIEBEL_TASKS and SIEBEL_STARTTIME are property keys equal to their own names. The rest are
 * column names whose string values differ from the constant names, so matching must use the
 * values. SIEBEL_COLUMNS holds a semicolon-separated list.
 */
public interface SiebelMetric extends SiebelNames {


  /** The list of columns in an array of properties command.  Optional */
  public static final String SIEBEL_COLUMNS  = "SIEBEL_COLUMNS";

  /** Max number of tasks for a component */ 
  public static final String SIEBEL_MAXTASKS = "SIEBEL_MAXTASKS";


  /** 
   * The number of tasks for a component that can be tuned back to
   * SIEBEL_MAXTASKS 
   */
  public static final String SIEBEL_TASKS = "SIEBEL_TASKS";

  /** When the component to be started */
  public static final String SIEBEL_STARTTIME = "SIEBEL_STARTTIME";


  /** Average Response Time */
  public static final String SIEBEL_RESPTIME = "RespTime";

  /** Number of times that a component crashed */
  public static final String SIEBEL_COMPCRASHES = "NumCompCrashes";

  /** The total number of SQL parses for that component */
  public static final String SIEBEL_SQLPARSES = "SQLParses";

  /** The total Siebel server transaction request size in bytes */
  public static final String SIEBEL_REQSIZE = "ReqSize";

  /** The total number of transaction requests */
  public static final String SIEBEL_REQUESTS = "ReqMsgs";
  
  /** The total number of transaction responses */
  public static final String SIEBEL_RESPONSES = "RepMsgs";
  
  /** The total Siebel server transaction response size in bytes */
  public static final String SIEBEL_RESPSIZE = "RepSize";

  /** SQL Execution Time */
  public static final String SIEBEL_SQLEXECTIME = "SQLExecTime";

  /** Average Response Time */
  public static final String SIEBEL_SARM_AVGRESPTIME ="AvgRespTime";

  /** Average CPU Time */
  public static final String SIEBEL_SARM_AVGCPUTIME = "AvgCPUTime";

  /** Total Requests */
  public static final String SIEBEL_SARM_REQUESTS = "Requests";

  /** Total Response Time */
  public static final String SIEBEL_SARM_TOTALRESPTIME = "TotalRespTime";
  
  /** Total CPU Time */
  public static final String SIEBEL_SARM_TOTALCPUTIME = "TotalCPUTime";


}
