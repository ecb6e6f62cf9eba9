package oracle.sysman.ccr.collector.fetchlets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/************************************************************************/
/*                                                                      */
/**
 * Fetchlet that runs an OS command or script and returns its output.
 */
/*                                                                      */
/************************************************************************/
public class OSFetchlet implements Fetchlet 
{
    // Set up logging and resource bundle information for this Fetchlet
    private static Logger s_log = Logger.getInstance(OSFetchlet.class);
    private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.fetchlets.Fetchlet");

    /**
     * The property key that specifies the command to execute.
     * If "script" is specified then "command" may be omitted.
     */
    static final String COMMAND_NAME = "command";
 
    /**
     * The property key that specifies the pathname of the script to execute.
     * 
     */
    static final String SCRIPT_NAME = "script";
 
    /**
     * The property key that specifies the arguments to be passed to the script.
     * Arguments are simply strings added to the script.
     */
    static final String ARGS_NAME = "args";

    /**
     * The property key that specifies the prefix of the error output lines to keep
     * when the command fails.
     */
    static final String ERRSTARTSWITH_NAME = "errStartsWith";

    /**
     * The property key for the number of rows.
     */
    static final String NUMROWS_NAME = "numrows";

    /**
     * The property key that, for a table metric result, specifies the column by which rows are sorted.
     */
    static final String SORTBY_NAME = "sortByColumn";

    /**
     * The property key that, for a table metric result, specifies how a column should be sorted.
     */
    static final String SORTAS_NAME = "sortAs";

    /**
     * The fetchlet method for the OS Fetchlet.
     *
     * @param argPropertyBag parameters used to get the desired metrics
     * @return the information as passed back in the MetricResult structure.
     * @exception FetchletException if the command could not be executed
     */
    public MetricResult getMetric(Properties argPropertyBag) throws FetchletException 
    {
        String command = argPropertyBag.getProperty(COMMAND_NAME);
        String script = argPropertyBag.getProperty(SCRIPT_NAME);
        String errStartsWith = argPropertyBag.getProperty(ERRSTARTSWITH_NAME);

        // At least one of "command" or "script" properties must have a value.
        if (script == null && command == null)
            throw new FetchletException(
                s_bundle.getMessage(
                    FetchletMsgID.MISSING_ARGS,
                    false,
                    new String[] {COMMAND_NAME, SCRIPT_NAME}));

        // With only one of command and script, the other becomes "" so the concatenation below
        // needs no null checks. With both, a space separates them: command "sh", script "/x.sh",
        // args "-a" gives "sh /x.sh -a".
        if (script == null)
            script = "";
        else if (command == null)
            command = "";
        else // Both !=null
            script = " " + script;

        String argsValue = argPropertyBag.getProperty(ARGS_NAME);
        String args;
        if (argsValue == null)
            args = "";
        else
            args = " " + argsValue;

        // The joined string is later split on whitespace with quote handling, so quoting inside
        // command, script or args carries through.
        String cmdToRun = command + script + args;

        String[] environ   = buildEnvironment(argPropertyBag);
        String[] argsToStdIn = buildStdInParams(argPropertyBag);

        String metricString;
        MetricResult metrics = null;

        if (s_log.isEnabledFor(Logger.DEBUG))
            s_log.debug("OSFetchlet: getMetric() executing: " + cmdToRun);

        // Run the command
        try {
            metricString = executeCommand(cmdToRun, environ, argsToStdIn, errStartsWith);

            // Parse the results that we get from the command
            metrics = getFromString(metricString,argPropertyBag);

        } catch (Exception e) {
            // Any failure, including a nonzero exit, is rethrown as a FetchletException naming the
            // command. The environment is logged because it often explains the failure.
            if (s_log.isDebugEnabled()) {
              s_log.debug("Failure in executing command - \n"
                                + cmdToRun + "\n"
                                + "Failure reason: " + e.toString() + "\n"
                                + "\tEnvironment was initialized as:\n");

                for (int i = 0; i < environ.length; i++)
			s_log.debug("\t\t"  + environ[i] + "\n");

            }

            throw new FetchletException("Failed to execute command - " + cmdToRun, e);
        }

        return metrics;
    }

   /**
    * Returns inputstream from the specified host, port and urlpath.
    * Can be overridden to get the inputstream in some different way.
    *
    * @param - hostname
    * @param - port
    * @param - urlpath
    * @param - username
    * @param - password
    * @param - extraParam
    *
    * @return InputStream
    * @exception MalformedURLException
    * @exception IOException
    */
    protected InputStream getInputStream(String hostname, String port,
        String urlpath, String username, String password, String extraParam) 
        throws MalformedURLException, IOException 
    {
        URL url;

        // HTTP only
        url = new URL("http://" + hostname + ":" + port + "/" + urlpath);

        return url.openStream();				
    }

        // -----------------------------------------------------------------------
        // UTILITY methods
        // -----------------------------------------------------------------------

    /**
     * Creates a new metricReturn object,
     * and parses the inputString and instantiates the
     * results in metricReturn.
     *
     * @param data string to parse
     * @param bag the fetchlet properties
     * @return a new metricReturn object
     * @exception Exception e
     */
    protected MetricResult getFromString(String data, Properties bag) throws Exception 
    {
        MetricResult result = new MetricResult();

        // The whole command output becomes the single value in column 0 of one row.
        result.addValueRow().setValue(0, data);
        return result;
    }

    /**
     * build environment
     *
     * @param  Properties of parameters
     * @return environment
     */
    protected String[] buildEnvironment(Properties argPropertyBag) 
    {
        return getParams(argPropertyBag, "ENV");

    }

    /**
     * build the stdIn parameters
     *
     * @param  Properties of parameters
     * @return list of stdin parameters
     */
    protected String[] buildStdInParams(Properties argPropertyBag) 
    {
        return getParams(argPropertyBag, "STDIN");
    }

    /**
     * Each property whose name starts with the prefix (case-sensitive) becomes "rest=value".
     * ENVPATH=/bin gives "PATH=/bin", and a key that is exactly "ENV" gives "=value".
     */
    private String[] getParams(Properties argPropertyBag, String prefix)
    {
        Hashtable params = new Hashtable();
                                                                                
        // find all properties with the specified prefix, i.e. ENV or STDIN
        for (Enumeration e =  argPropertyBag.propertyNames() ; e.hasMoreElements() ;)
        {
            String key = (String) e.nextElement();
	    if (!key.startsWith(prefix))
		continue;
                                                                                
            // find the actually property value
       	    String value = null;
            if ((value = argPropertyBag.getProperty(key)) == null)
		continue;

            String envKey;
	    if (key.length() <= prefix.length())
		envKey = "";
            else
            // keep the extra part of the key after the prefix, if any
            	envKey = key.substring(prefix.length());
            	                                                             
            // create parameter
	    params.put(envKey, value);
        }
                                                                                
        // Hashtable order is unspecified, so the array order need not follow property order.
        int size = params.size();
                                                                                
        // build a list of parameters
        String[] paramArray = new String[size];
        Enumeration eKeys = params.keys();
                                                                                
        for (int i = 0; i < size; i++)
        {
            String key = (String) eKeys.nextElement();
            String value = (String) params.get(key);
            paramArray[i] = new StringBuffer(key).append("=").append(value).toString();
        }
                                                                                
        return paramArray;
    }

    /**
     * execute command and return its output
     *
     * @param the command to run
     * @param the environment
     * @return the output of the command in a string
     * @exception throws IOException, InterruptedException, IllegalArgumentException
     * @exception throws CommandFailedException, and IllegalArgumentException
     */
    protected String executeCommand(String cmdString, String[] environ, String[] argsToStdIn, String errStartsWith)
        throws IOException, InterruptedException, IllegalArgumentException,CommandFailedException
    {
	StringBuffer errStream;

	// A blank command is rejected here because splitting it would give no program to run.
	if (cmdString.trim().equals("")) {
            throw new IllegalArgumentException("command is empty");
	}

        oracle.sysman.ccr.util.Process process = oracle.sysman.ccr.util.Process.exec(splitStrIntoStrArray(cmdString),
				       environ,
				       argsToStdIn);
        errStream  = new StringBuffer();
        // The buffer filled by waitFor is returned as the output on success and becomes the
        // failure text on a nonzero exit.
        int rc   = process.waitFor(errStream);

	// A nonzero exit code raises CommandFailedException carrying the filtered text and the code.
	if (rc != 0)
		throw new CommandFailedException(filterErrStream(errStream.toString(), errStartsWith), rc);
	
	return errStream.toString();
    }

    /**
     * filter the errStream if an errStartsWith string is provided
     *
     * @param the errStream line to parse
     * @param errStartsWith the starting string
     * @return string with the starting substring removed
     */
    protected String filterErrStream(String str, String errStartsWith) 
    {
	StringBuffer	retStr;

	// With no prefix the text is returned unchanged.
	if (errStartsWith == null || errStartsWith.length() == 0) 
		return (str);

	retStr = new StringBuffer();
	BufferedReader	scanner = new BufferedReader(new StringReader(str));

	String line = null;
	try {
		// Only lines starting with the prefix are kept, with the prefix stripped and each ending
		// in "\n". If no line matches the result is "".
		while ((line = scanner.readLine()) != null) {
			if (line.startsWith(errStartsWith)) 
			{
				retStr.append(line.substring(errStartsWith.length()));
				retStr.append("\n");
			}
		}
	} catch (IOException e) {
	}

	return retStr.toString();
    }

    /**
     * Implement shell sort
     *
     * @param  result        result set to sort
     * @param  columnName    index of the column to sort on
     * @param  isnumerically whether to compare the values as numbers
     */
    public static void sortString(MetricResult result, int columnName,
	boolean isnumerically)
    {
        // Shell sort in ascending order on column index columnName. The gap halves each pass, so
        // 10 rows use gaps 5, 2 and 1.
        Vector valueRows = result.getValueRows();

        int size = valueRows.size();
        int i, j, jstep,  // a variety of indices
            hstep;        // the h-sorting step size
 
        for (hstep = size/2; hstep >= 1; hstep /= 2)
        {
            // for each possible step size
            for (i = hstep; i < size; i++)
            {
                ValueRow vi = (ValueRow)valueRows.elementAt(i);
                String ovj = vi.getValue(columnName);

		// A row with an empty or null value is never taken as the row being inserted. It is only
		// moved when shifted past by another row.
		if (ovj == null || ovj.length() == 0)
			continue;

		double vj = 0;
		// With isnumerically set, every non-empty value must parse as a double or
		// NumberFormatException propagates.
		if (isnumerically)
			vj = Double.parseDouble(ovj);

                for (j = i, jstep = j - hstep; jstep >= 0;
                     j = jstep, jstep = j - hstep)
                {
                    ValueRow vjstep = (ValueRow)valueRows.elementAt(jstep);

                    String ojstep = vjstep.getValue(columnName);
		    // rows with an empty value are always moved
		    if (ojstep != null && ojstep.length() != 0)
		    {
		        double jstep_value = 0;
		        if (isnumerically)
			    jstep_value = Double.parseDouble(ojstep);

		        if (isnumerically)
		        {
                            // Shifting stops once the earlier value is not greater, so equal
                            // values are not moved past each other.
                            if (vj >= jstep_value)
                                break;
		        }
		        else {
		        if (ovj.compareTo(ojstep) >= 0)
			        break;
		        }
		    }

                    // Rows with an empty value are always shifted up past the row being inserted,
                    // so they collect toward the end.
                    valueRows.setElementAt(vjstep, j);
                }
                valueRows.setElementAt(vi, j);
            }
        }
    }

    /**
     * split a string where delimiters are whitespace and return string array
     *
     * @param the command to run
     * @return array of results as literal string
     * @exception throws IllegalArgumentException if the string contains unmatched quotes
     */
    public static String [] splitStrIntoStrArray(String str)
        throws IllegalArgumentException
    {
	// Whitespace separates arguments. Outside quotes, a backslash makes the next whitespace, quote
	// or backslash literal, and before any other character it is dropped. Inside ' or " everything
	// is literal up to the same quote character. For example, sh -c "echo hi" gives ["sh", "-c",
	// "echo hi"].
	int quoteIndex = 0;
	StringBuffer arg = null;
	boolean endOfArg = true;
	boolean escape = false;
	char quoteChar = ' ';
	Vector v = null;

	// An empty string gives null. A string of only whitespace gives an empty array.
	if (str.length() > 0) 
	{
        	v = new Vector();
		arg = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
		    if (quoteIndex == 0)
		    {
			if (Character.isWhitespace(str.charAt(i)))
		    	{
	                    // White space
		            if (!endOfArg)
		            {
		            	if (escape == true)
			      	{
                              	    arg.append(str.charAt(i));
                              	    escape = false;
			        }
			        else  // escape == false
			    	{
		                    endOfArg = true;
			      	    v.add(arg.toString());
		            	    arg = new StringBuffer();
			        }
		            }
		        }
			else if (str.charAt(i) == '"' || str.charAt(i) == '\'')
			{
			    if (escape == false)
			    {
	        	        quoteIndex = 1;
				quoteChar = str.charAt(i);
		            }
		            else // escape == true
		            {
		                arg.append(str.charAt(i));
				endOfArg = false;
				escape = false;
		            }
		        }
			else if (str.charAt(i) == '\\')
			{
			    if (escape == true)
			    {
		                arg.append(str.charAt(i));				
				endOfArg = false;
				escape = false;
			    }
		            else // escape == false
			    {
			        escape = true;
			    }
		        }
		        else   // Normal Character
		        {
		            arg.append(str.charAt(i));
		            endOfArg = false;
			    escape = false;
		        }
		    }
		    else // quoteIndex != 0
		    {
		        // unset the quoteIndex
		        if (quoteChar == str.charAt(i))
		        {
		            quoteIndex = 0;
			    quoteChar = ' ';
	        	    // Setting endOfArg here makes "" produce an empty argument and joins adjacent
	        	    // parts, so a"b c" becomes the single argument "ab c".
	        	    endOfArg = false; // quotes may be at the end
			}
		        else // (quoteChar != str.charAt(i))
		        {
		            arg.append(str.charAt(i));
			    endOfArg = false; // quotes may be at the end
			}
		    }
		}

		// Ending inside a quote is an error rather than a silently closed argument.
		if (quoteIndex != 0)
		    throw new IllegalArgumentException("Command '" + str + "' contains" + " unmatched quotes");

		// Last Word
		if (!endOfArg)
		    v.add(arg.toString());

		return ((String [])(v.toArray(new String[v.size()])));
	}

        return null;
    }

}
