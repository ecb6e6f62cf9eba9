// Stand-in for the PL/SQL engine of the Grid Control repository: H2 has
// none, so the anonymous blocks the harvester sends are carried out here,
// statement by statement, their SQL statements by H2. Enough PL/SQL for
// those blocks: DECLARE (variables, constants, cursors), nested BEGIN ...
// EXCEPTION WHEN ... END, :=, IF/ELSIF/ELSE, LOOP, WHILE, cursor FOR
// loops, EXIT [WHEN], RAISE, raise_application_error, NULL, COMMIT,
// EXECUTE IMMEDIATE, SELECT ... INTO, DML, procedure calls, SQL%ROWCOUNT,
// SQLCODE and SQLERRM.
package gcrepository;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One PL/SQL call: collects the binds of its "?" placeholders and carries
 * the block out on execute.
 */
class Plsql implements Repository.Handler
{
  /** SQLSTATE of NO_DATA_FOUND */
  private static final String NO_DATA = "02000";

  private Connection m_conn;
  private String m_text;
  /** the words, literals and symbols of the block */
  private List m_tokens = new ArrayList();
  /** bind number of each "?" token, by token index */
  private Map m_bindNumbers = new HashMap();
  private Map m_binds = new HashMap();
  /** the values of the "?" of the SQL made by sql(), bound on its run */
  private List m_params = new ArrayList();
  private int m_pos;
  private Map m_vars = new HashMap();
  private Map m_cursors = new HashMap();
  private Map m_records = new HashMap();
  private int m_rowCount;
  /** the exception being handled */
  private SQLException m_error;

  /** EXIT leaving the innermost loop */
  private static class Exit extends RuntimeException
  {
  }

  /** A loop's next iteration: false ends the loop */
  private interface Step
  {
    boolean next() throws SQLException;
  }

  Plsql(Connection conn, String text)
  {
    m_conn = conn;
    m_text = text;
  }

  public Object invoke(Method m, Object[] args) throws Exception
  {
    String name = m.getName();
    if (name.startsWith("set") && args.length == 2)
      m_binds.put(args[0], args[1]);
    else if (name.equals("execute"))
    {
      tokenize();
      m_pos = 0;
      block(true);
      return Boolean.FALSE;
    }
    else if (!name.equals("close"))
      throw new UnsupportedOperationException(name);
    return null;
  }

  private void tokenize()
  {
    String s = m_text;
    int i = 0;
    while (i < s.length())
    {
      char c = s.charAt(i);
      int j = i + 1;
      if (Character.isWhitespace(c))
      {
        i = j;
        continue;
      }
      if (s.startsWith("--", i) || s.startsWith("/*", i))
      {
        j = s.startsWith("--", i) ? s.indexOf('\n', i) : s.indexOf("*/", i) + 2;
        i = (j <= 0) ? s.length() : j;
        continue;
      }
      if (c == '\'')
      {
        while (j < s.length() && (s.charAt(j) != '\'' || s.startsWith("''", j)))
          j += s.startsWith("''", j) ? 2 : 1;
        j++;
      }
      else if (isWordChar(c))
      {
        while (j < s.length() && isWordChar(s.charAt(j)))
          j++;
      }
      else if (j < s.length() && s.substring(i, j + 1).matches(":=|=>|<=|>=|!=|<>|\\|\\|"))
        j++;
      else if (c == '?')
        m_bindNumbers.put(new Integer(m_tokens.size()), new Integer(m_bindNumbers.size() + 1));
      m_tokens.add(s.substring(i, j));
      i = j;
    }
  }

  private static boolean isWordChar(char c)
  {
    return Character.isLetterOrDigit(c) || "_$#.%".indexOf(c) >= 0;
  }

  private String peek(int at)
  {
    return (at < m_tokens.size()) ? ((String)m_tokens.get(at)).toUpperCase() : "";
  }

  private boolean at(String word)
  {
    return peek(m_pos).equals(word);
  }

  private boolean accept(String word)
  {
    if (!at(word))
      return false;
    m_pos++;
    return true;
  }

  private void expect(String word) throws SQLException
  {
    if (!accept(word))
      throw new SQLException("PLS-00103: found " + peek(m_pos) + " where " + word
        + " was expected, token " + m_pos);
  }

  /**
   * @return the index of the next token 'word' outside parentheses
   */
  private int find(String word)
  {
    int depth = 0;
    int i = m_pos;
    for (; i < m_tokens.size() && !(depth == 0 && peek(i).equals(word)); i++)
    {
      if (peek(i).equals("("))
        depth++;
      else if (peek(i).equals(")"))
        depth--;
    }
    return i;
  }

  /**
   * A block: [DECLARE ...] BEGIN ... [EXCEPTION WHEN ... THEN ...] END;
   */
  private void block(boolean run) throws SQLException
  {
    if (accept("DECLARE"))
      declarations(run);
    expect("BEGIN");
    SQLException err = null;
    try
    {
      statements(run);
    }
    catch (SQLException e)
    {
      err = e;
    }
    if (accept("EXCEPTION"))
    {
      while (accept("WHEN"))
      {
        String name = peek(m_pos++);
        expect("THEN");
        boolean match = err != null
          && (name.equals("OTHERS") || name.equals("NO_DATA_FOUND") && NO_DATA.equals(err.getSQLState()));
        if (match)
        {
          SQLException outer = m_error;
          m_error = err;
          err = null;
          try
          {
            statements(run);
          }
          finally
          {
            m_error = outer;
          }
        }
        else
          statements(false);
      }
    }
    expect("END");
    if (!at(";"))
      m_pos++;
    expect(";");
    if (err != null)
      throw err;
  }

  private void declarations(boolean run) throws SQLException
  {
    while (!at("BEGIN"))
    {
      String name = peek(m_pos++);
      int end = find(";");
      if (name.equals("CURSOR"))
      {
        name = peek(m_pos++);
        expect("IS");
        m_cursors.put(name, new int[] {m_pos, end});
      }
      else if (run)
      {
        int init = m_pos;
        while (init < end && !peek(init).equals(":=") && !peek(init).equals("DEFAULT"))
          init++;
        m_vars.put(name, (init < end) ? eval(init + 1, end) : null);
      }
      m_pos = end + 1;
    }
  }

  /**
   * Statements up to the END, EXCEPTION, ELSIF, ELSE or WHEN that closes
   * them. After an error or an EXIT the rest is only read, then the error
   * or the EXIT is passed on.
   */
  private void statements(boolean run) throws SQLException
  {
    RuntimeException exit = null;
    SQLException err = null;
    while (!at("END") && !at("EXCEPTION") && !at("ELSIF") && !at("ELSE") && !at("WHEN"))
    {
      int start = m_pos;
      try
      {
        statement(run && exit == null && err == null);
        continue;
      }
      catch (Exit e)
      {
        exit = e;
      }
      catch (SQLException e)
      {
        err = e;
      }
      // read the statement again to its end
      m_pos = start;
      statement(false);
    }
    if (err != null)
      throw err;
    if (exit != null)
      throw exit;
  }

  private void statement(final boolean run) throws SQLException
  {
    String word = peek(m_pos);
    if (word.equals("BEGIN") || word.equals("DECLARE"))
    {
      block(run);
      return;
    }
    if (word.equals("IF"))
    {
      boolean done = false;
      do
      {
        m_pos++;
        int then = find("THEN");
        boolean taken = run && !done && truth(m_pos, then);
        m_pos = then + 1;
        statements(taken);
        done |= taken;
      }
      while (at("ELSIF"));
      if (accept("ELSE"))
        statements(run && !done);
      expect("END");
      expect("IF");
      expect(";");
      return;
    }
    if (accept("LOOP"))
    {
      loop(run, new Step()
        {
          public boolean next()
          {
            return true;
          }
        });
      return;
    }
    if (accept("WHILE"))
    {
      final int from = m_pos;
      final int to = find("LOOP");
      m_pos = to + 1;
      loop(run, new Step()
        {
          public boolean next() throws SQLException
          {
            return truth(from, to);
          }
        });
      return;
    }
    if (accept("FOR"))
    {
      final String record = peek(m_pos++);
      expect("IN");
      int[] range;
      if (accept("("))
      {
        m_pos--;
        int close = m_pos + 1;
        for (int depth = 1; depth > 0; close++)
          depth += peek(close).equals("(") ? 1 : peek(close).equals(")") ? -1 : 0;
        range = new int[] {m_pos + 1, close - 1};
        m_pos = close;
      }
      else
        range = (int[])m_cursors.get(peek(m_pos++));
      expect("LOOP");
      final Iterator rows = run ? query(sql(range[0], range[1])).iterator() : null;
      loop(run, new Step()
        {
          public boolean next()
          {
            if (!rows.hasNext())
            {
              m_records.remove(record);
              return false;
            }
            m_records.put(record, rows.next());
            return true;
          }
        });
      return;
    }

    int end = find(";");
    int from = m_pos;
    m_pos = end + 1;
    if (!run)
      return;
    if (word.equals("EXIT"))
    {
      if (from + 1 == end || truth(from + 2, end))
        throw new Exit();
    }
    else if (word.equals("RAISE"))
      throw m_error;
    else if (word.equals("COMMIT"))
      m_conn.commit();
    else if (word.equals("EXECUTE"))
      execute((String)eval(from + 2, end));
    else if (peek(from + 1).equals(":="))
      m_vars.put(word, eval(from + 2, end));
    else if (word.equals("RAISE_APPLICATION_ERROR"))
    {
      Map args = (Map)query("SELECT " + sql(from + 2, end - 1) + " FROM dual").get(0);
      Iterator it = args.values().iterator();
      Object code = it.next();
      throw new SQLException("ORA" + code + ": " + it.next(), "72000",
        -((Number)code).intValue());
    }
    else if (word.equals("SELECT"))
      selectInto(from, end);
    else if (word.equals("INSERT") || word.equals("UPDATE") || word.equals("DELETE")
             || word.equals("MERGE"))
      m_rowCount = execute(sql(from, end));
    else if (!word.equals("NULL"))
      execute("CALL " + sql(from, end));
  }

  /**
   * The body of a loop: read once more after the last iteration, or once
   * only when not run.
   */
  private void loop(boolean run, Step step) throws SQLException
  {
    int body = m_pos;
    boolean going = run;
    while (true)
    {
      m_pos = body;
      going = going && step.next();
      boolean exited = false;
      try
      {
        statements(going);
      }
      catch (Exit e)
      {
        exited = true;
      }
      expect("END");
      expect("LOOP");
      expect(";");
      if (!going || exited)
        return;
    }
  }

  private void selectInto(int from, int end) throws SQLException
  {
    int save = m_pos;
    m_pos = from;
    int into = find("INTO");
    int fromKw = find("FROM");
    m_pos = save;
    List rows = query(sql(from, into) + " " + sql(fromKw, end));
    if (rows.isEmpty())
      throw new SQLException("ORA-01403: no data found", NO_DATA, 1403);
    Iterator values = ((Map)rows.get(0)).values().iterator();
    for (int i = into + 1; i < fromKw; i++)
    {
      if (!peek(i).equals(","))
        m_vars.put(peek(i), values.next());
    }
  }

  /**
   * The text of tokens from..to-1 as SQL: variables, record fields, binds,
   * SQL%ROWCOUNT, SQLCODE and SQLERRM become "?" with their values added to
   * m_params, and the names of named arguments are dropped.
   */
  private String sql(int from, int to)
  {
    StringBuffer buf = new StringBuffer();
    for (int i = from; i < to; i++)
    {
      if (peek(i + 1).equals("=>"))
      {
        i++;
        continue;
      }
      String word = peek(i);
      String text = (String)m_tokens.get(i);
      int dot = word.indexOf('.');
      Integer bind = (Integer)m_bindNumbers.get(new Integer(i));
      int params = m_params.size();
      if (bind != null)
        m_params.add(m_binds.get(bind));
      else if (m_vars.containsKey(word))
        m_params.add(m_vars.get(word));
      else if (word.equals("SQL%ROWCOUNT"))
        m_params.add(new Integer(m_rowCount));
      else if (word.equals("SQLCODE"))
        m_params.add(new Integer(-Math.abs(m_error.getErrorCode())));
      else if (word.equals("SQLERRM"))
        m_params.add(m_error.getMessage());
      else if (dot > 0 && m_records.containsKey(word.substring(0, dot)))
        m_params.add(((Map)m_records.get(word.substring(0, dot))).get(word.substring(dot + 1)));
      buf.append((m_params.size() > params) ? "?" : text).append(' ');
    }
    return buf.toString();
  }

  private Object eval(int from, int to) throws SQLException
  {
    return ((Map)query("SELECT " + sql(from, to) + " FROM dual").get(0)).values().iterator().next();
  }

  private boolean truth(int from, int to) throws SQLException
  {
    return Boolean.TRUE.equals(eval(from, to));
  }

  /**
   * @return the rows of a query, each a map of upper-case column labels to
   *         values in column order
   */
  private List query(String sql) throws SQLException
  {
    PreparedStatement stmt = prepare(sql);
    try
    {
      ResultSet rs = stmt.executeQuery();
      ResultSetMetaData md = rs.getMetaData();
      List rows = new ArrayList();
      while (rs.next())
      {
        Map row = new java.util.LinkedHashMap();
        for (int c = 1; c <= md.getColumnCount(); c++)
          row.put(md.getColumnLabel(c).toUpperCase() + (row.containsKey(md.getColumnLabel(c).toUpperCase()) ? "#" + c : ""), rs.getObject(c));
        rows.add(row);
      }
      return rows;
    }
    finally
    {
      stmt.close();
    }
  }

  /**
   * @return a statement of SQL made by sql(), its values taken from m_params
   */
  private PreparedStatement prepare(String sql) throws SQLException
  {
    List params = m_params;
    m_params = new ArrayList();
    PreparedStatement stmt = m_conn.prepareStatement(Repository.translate(sql));
    for (int i = 0; i < params.size(); i++)
      stmt.setObject(i + 1, params.get(i));
    return stmt;
  }

  /**
   * @return the update count of a statement
   */
  private int execute(String sql) throws SQLException
  {
    PreparedStatement stmt = prepare(sql);
    try
    {
      stmt.execute();
      return stmt.getUpdateCount();
    }
    finally
    {
      stmt.close();
    }
  }
}
