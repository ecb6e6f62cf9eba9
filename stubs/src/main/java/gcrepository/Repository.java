// Stand-in for the Grid Control repository (an Oracle database) and its
// JDBC driver: an H2 database in Oracle mode, reached through the
// oracle.jdbc interfaces. What H2 lacks is supplied here: the named
// placeholders and (+) outer joins of the SQL are rewritten, the PL/SQL
// blocks are carried out by Plsql, MGMT_LOG.LOG_ERROR and FROM_TZ are Java
// functions (see schema.sql).
package gcrepository;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;

/**
 * Opens the repository database and hands out OracleConnections to it.
 */
public class Repository
{
  /** "AND x = alias.col (+)": an Oracle outer join condition */
  private static final Pattern s_outerJoin = Pattern.compile(
    "(?i)\\s+AND\\s+((?:'[^']*'|[\\w.$]+)\\s*=\\s*(\\w+)\\.[\\w$]+)\\s*\\(\\s*\\+\\s*\\)");

  /**
   * Opens the repository kept in a folder; a new one gets the schema and
   * the seed rows of the example (schema.sql, seed.sql beside this class).
   *
   * @param dir the folder of the database files
   * @return a connection to the repository
   * @exception Exception if the database can't be opened or set up
   */
  public static OracleConnection open(File dir) throws Exception
  {
    boolean isNew = !new File(dir, "rep.mv.db").exists();
    Connection conn = DriverManager.getConnection("jdbc:h2:file:"
      + new File(dir, "rep").getAbsolutePath()
      + ";MODE=Oracle;NON_KEYWORDS=VALUE;DEFAULT_NULL_ORDERING=HIGH", "sa", "");
    if (isNew)
    {
      runScript(conn, "schema.sql");
      runScript(conn, "seed.sql");
    }
    return wrap(conn);
  }

  /**
   * Runs the ';'-separated statements of a script beside this class.
   */
  private static void runScript(Connection conn, String name) throws Exception
  {
    InputStream in = Repository.class.getResourceAsStream(name);
    String text = new String(in.readAllBytes(), "UTF-8").replaceAll("(?m)^--.*$", "");
    in.close();
    Statement stmt = conn.createStatement();
    String[] sqls = text.split(";\\s*\n");
    for (int i = 0; i < sqls.length; i++)
    {
      if (sqls[i].trim().length() > 0)
        stmt.execute(sqls[i]);
    }
    stmt.close();
  }

  /**
   * @param conn an H2 connection to the repository
   * @return the connection as an OracleConnection
   */
  public static OracleConnection wrap(final Connection conn)
  {
    return (OracleConnection)proxy(OracleConnection.class, conn, new Handler()
      {
        public Object invoke(Method m, Object[] args) throws Exception
        {
          if (m.getName().equals("prepareCall"))
            return proxy(OracleCallableStatement.class, null, new Plsql(conn, (String)args[0]));
          if (m.getName().equals("prepareStatement"))
            return wrap(conn.prepareStatement(translate((String)args[0])));
          return m.invoke(conn, args);
        }
      });
  }

  private static OraclePreparedStatement wrap(final PreparedStatement stmt)
  {
    return (OraclePreparedStatement)proxy(OraclePreparedStatement.class, stmt, new Handler()
      {
        public Object invoke(Method m, Object[] args) throws Exception
        {
          if (m.getName().equals("setRowPrefetch"))
          {
            stmt.setFetchSize(((Integer)args[0]).intValue());
            return null;
          }
          if (m.getName().equals("executeQuery"))
            return proxy(OracleResultSet.class, stmt.executeQuery(), null);
          return m.invoke(stmt, args);
        }
      });
  }

  /**
   * A call on one of the oracle.jdbc interfaces; the handler of a proxy
   * gets the calls it does not take over passed to the H2 object.
   */
  interface Handler
  {
    Object invoke(Method m, Object[] args) throws Exception;
  }

  private static Object proxy(Class iface, final Object target, final Handler handler)
  {
    return java.lang.reflect.Proxy.newProxyInstance(Repository.class.getClassLoader(),
      new Class[] {iface}, new InvocationHandler()
      {
        public Object invoke(Object p, Method m, Object[] args) throws Throwable
        {
          try
          {
            return (handler != null) ? handler.invoke(m, args) : m.invoke(target, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getCause();
          }
        }
      });
  }

  /**
   * Rewrites Oracle SQL to H2's: named placeholders (":tn") become "?",
   * integers divided become decimals,
   * "(+)" outer joins become LEFT JOINs, and the 64-bit limit of H2's
   * sequences replaces Oracle's larger MAXVALUE; H2 has no NOORDER.
   *
   * @param sql Oracle SQL
   * @return the same statement in H2's SQL
   */
  static String translate(String sql)
  {
    StringBuffer buf = new StringBuffer();
    boolean quoted = false;
    for (int i = 0; i < sql.length(); i++)
    {
      char c = sql.charAt(i);
      if (c == '\'')
        quoted = !quoted;
      if (!quoted && c == ':' && i + 1 < sql.length()
          && Character.isLetter(sql.charAt(i + 1)))
      {
        buf.append('?');
        while (i + 1 < sql.length() && Character.isJavaIdentifierPart(sql.charAt(i + 1)))
          i++;
      }
      else if (!quoted && Character.isDigit(c) && (i == 0
               || !Character.isJavaIdentifierPart(sql.charAt(i - 1)) && sql.charAt(i - 1) != '.'))
      {
        // an integer divided: Oracle's division is decimal, H2's of integers is not
        int end = i;
        while (end < sql.length() && Character.isDigit(sql.charAt(end)))
          end++;
        buf.append(sql.substring(i, end));
        if (sql.substring(end).matches("(?s)\\s*/[^*].*"))
          buf.append(".0");
        i = end - 1;
      }
      else
        buf.append(c);
    }
    sql = buf.toString();

    // the conditions of each outer-joined table
    Map joins = new LinkedHashMap();
    Matcher m = s_outerJoin.matcher(sql);
    while (m.find())
    {
      String prev = (String)joins.get(m.group(2));
      joins.put(m.group(2), (prev == null ? "" : prev + " AND ") + m.group(1));
    }
    sql = m.replaceAll("");
    for (Iterator it = joins.keySet().iterator(); it.hasNext(); )
    {
      String alias = (String)it.next();
      sql = sql.replaceFirst("(?i),\\s*([\\w$]+)\\s+" + alias + "\\b",
        Matcher.quoteReplacement(" LEFT JOIN ") + "$1 " + alias
        + Matcher.quoteReplacement(" ON " + joins.get(alias)));
    }
    return sql.replaceAll("(?i)MAXVALUE\\s+[0-9.]+E[0-9]+", "MAXVALUE 9223372036854775807")
      .replaceAll("(?i)\\bNOORDER\\b", "");
  }

  /**
   * MGMT_LOG.LOG_ERROR: records an error in mgmt_log_errors, committed on
   * its own like an autonomous transaction.
   */
  public static void logError(Connection conn, String module, int code, String msg, int level)
    throws SQLException
  {
    // inside a function conn's URL is jdbc:default:connection: open its files
    ResultSet rs = conn.createStatement().executeQuery("CALL DATABASE_PATH()");
    rs.next();
    Connection own = DriverManager.getConnection("jdbc:h2:file:" + rs.getString(1), "sa", "");
    try
    {
      PreparedStatement stmt = own.prepareStatement(
        "INSERT INTO mgmt_log_errors (module, code, msg, log_level, logged) VALUES (?, ?, ?, ?, sysdate)");
      stmt.setString(1, module);
      stmt.setInt(2, code);
      stmt.setString(3, msg);
      stmt.setInt(4, level);
      stmt.executeUpdate();
    }
    finally
    {
      own.close();
    }
  }

  /**
   * FROM_TZ: a timestamp read in a time zone.
   */
  public static OffsetDateTime fromTz(Timestamp ts, String zone)
  {
    return (ts == null) ? null : ts.toLocalDateTime().atZone(ZoneId.of(zone)).toOffsetDateTime();
  }
}
