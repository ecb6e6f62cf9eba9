/*
 * Runs the harvester job and GCInit against repository databases in temporary folders, inside an
 * install tree copied from ../home/ccr with a registered, scheduled collector. makeHome builds the
 * tree once and points ORACLE_HOME and CCR_CONFIG_HOME at it through system properties, which is
 * where the job looks for the collector's homes. Each test gets a new repository folder, but the
 * upload folder state/upload/external is shared, so tests clear it first and read results back
 * through files and uploads. sql runs statements directly on a repository, to change its history
 * or to inspect the job's bookkeeping tables.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;

import gcrepository.Repository;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The harvester's jobs against the stand-in repository, in an install tree
 * made from the shipped one with a registered, scheduled collector.
 */
public class GCHarvesterTest
{
  @ClassRule
  public static TemporaryFolder s_tmp = new TemporaryFolder();

  /**
   * Root of the install tree, shared by all tests and set once in makeHome.
   */
  private static File s_ccr;

  @BeforeClass
  public static void makeHome() throws Exception
  {
    File home = s_tmp.newFolder("oh");
    s_ccr = new File(home, "ccr");
    s_ccr.mkdirs();
    copy(Paths.get("../home/ccr/config"), s_ccr.toPath().resolve("config"));
    copy(Paths.get("../home/ccr/sysman"), s_ccr.toPath().resolve("sysman"));
    copy(Paths.get("../home/ccr/inventory"), s_ccr.toPath().resolve("inventory"));
    // lib holds only an empty emCCR.jar, because the harvester only checks that the jar is there.
    new File(s_ccr, "lib").mkdirs();
    new File(s_ccr, "lib/emCCR.jar").createNewFile();
    new File(s_ccr, "state/diagnostic").mkdirs();
    new File(s_ccr, "state/upload/external").mkdirs();
    new File(s_ccr, "log").mkdirs();
    // These three files give the collector its connected, registered and scheduled state.
    // harvesterJob briefly writes STOPPED to sched.state to check that a stopped schedule writes
    // nothing.
    write("config/collector.properties", "ccr.disconnected=false\n");
    write("config/default/uplinkreg.bin", "key.registration_method=ANON\nkey.version=3\n"
      + "key.value=0123456789abcdef\nkey.id=1001\nkey.registered=2008-05-01\n");
    write("state/sched.state", "sched_state=SCHEDULED\n");
    System.setProperty("ORACLE_HOME", home.getPath());
    System.setProperty("CCR_CONFIG_HOME", s_ccr.getPath());
  }

  /**
   * Job 1: the first run resynchronises and writes a file per target and
   * collection; after a change the changed data is written; a stopped
   * schedule writes nothing.
   */
  @Test
  public void harvesterJob() throws Exception
  {
    // A new empty folder yields a fresh repository, which gets the example schema and seed rows
    // when it is opened.
    File rep = s_tmp.newFolder();
    clearUploads();
    OmsJobExample.runJob(rep);
    assertTrue(uploads("ll_host_config").contains("<HOSTNAME>h1</HOSTNAME>"));
    assertTrue(uploads("oracle_home_config").contains("<ID>6079591</ID>"));
    assertTrue(uploads("oracle_dbconfig").contains("<SGANAME>Fixed Size</SGANAME>"));

    // the history shows a new hardware row and a second home's components
    clearUploads();
    // changes_ts moves back one day, so the delta snapshot dated 0.1 day ago is newer than the
    // last change time. The snapshot records an UPDATE of the hardware history and an INSERT of
    // components for the new /u01/agent container.
    sql(rep, new String[] {
      "UPDATE mgmt_ocm_upl_props SET ts_value = sysdate - 1 WHERE name = 'changes_ts'",
      "INSERT INTO mgmt_inv_container VALUES (X'C2', X'0000000000000000000000000000A001', 'agent10g', '/u01/agent', 'O', 46)",
      "INSERT INTO ECM$HIST_INV_COMPONENTS (ecm_snapshot_id, container_location, name, version) VALUES (X'0000000000000000000000000000A001', '/u01/agent', 'oracle.sysman.agent', '10.2.0.4.0')",
      "INSERT INTO mgmt_delta_snap VALUES (X'D1', 'HISTORY', 'h1.example.com', 'host', 'host_configuration', sysdate - 0.1)",
      "INSERT INTO mgmt_delta_entry VALUES (X'D1', X'E1', 'UPDATE')",
      "INSERT INTO mgmt_delta_ids VALUES (X'E1', 'ECM$HIST_HARDWARE')",
      "INSERT INTO mgmt_delta_entry VALUES (X'D1', X'E2', 'INSERT')",
      "INSERT INTO mgmt_delta_ids VALUES (X'E2', 'ECM$HIST_INV_COMPONENTS')",
      "INSERT INTO mgmt_delta_id_values VALUES (X'E2', 'CONTAINER_LOCATION', '/u01/agent')"});
    OmsJobExample.runJob(rep);
    assertTrue(uploads("ll_host_config").contains("<HOSTNAME>h1</HOSTNAME>"));
    assertTrue(uploads("oracle_home_config").contains("<NAME>oracle.sysman.agent</NAME>"));
    // Nothing in the database config changed, so this run must write no SGANAME rows for it.
    assertFalse(uploads("oracle_dbconfig").contains("<SGANAME>"));
    // Three upload metric rows now carry the new home's location as addl_target_info.
    assertEquals("3", sql(rep, new String[] {
      "SELECT COUNT(*) FROM mgmt_ocm_upl_metrics WHERE addl_target_info = '/u01/agent'"}));

    clearUploads();
    // sched.state is set back to SCHEDULED right after the run, so the other tests still find a
    // scheduled collector; uploads("") matches every XML file.
    write("state/sched.state", "sched_state=STOPPED\n");
    OmsJobExample.runJob(rep);
    write("state/sched.state", "sched_state=SCHEDULED\n");
    assertEquals("", uploads(""));
  }

  /**
   * Job 1 failing: with a table missing the job fails with the table's
   * error, and the block's handler (-201, with SQLERRM) and the job (-200)
   * log it to mgmt_log_errors.
   */
  @Test
  public void harvesterJobError() throws Exception
  {
    File rep = s_tmp.newFolder();
    // Dropping a table that the job reads makes it fail; 42102 is the error code that the logged
    // message below shows for the missing table.
    sql(rep, new String[] {"DROP TABLE mgmt_inv_container"});
    try
    {
      OmsJobExample.runJob(rep);
      fail();
    }
    catch (HarvesterException e)
    {
      assertEquals(42102, ((SQLException)e.getCause()).getErrorCode());
    }
    // sql returns the first row only, so each check looks at a single logged message per code.
    assertTrue(sql(rep, new String[] {"SELECT msg FROM mgmt_log_errors WHERE code = -201"})
      .contains("-42102: Table \"MGMT_INV_CONTAINER\" not found"));
    assertTrue(sql(rep, new String[] {"SELECT msg FROM mgmt_log_errors WHERE code = -200"})
      .contains("MGMT_INV_CONTAINER"));
  }

  /**
   * Job 2: GCInit subdir prints the folder a GUID's files go to; GCInit
   * upload sends the files to the support server stand-in and removes them.
   */
  @Test
  public void gcInitSubdir() throws Exception
  {
    clearUploads();
    OmsJobExample.runJob(s_tmp.newFolder());
    File file = files("oracle_dbconfig").next().toFile();
    // Upload file names start with the target GUID followed by a dash, so the text before the
    // first dash is the GUID that subdir is asked about.
    String guid = file.getName().substring(0, file.getName().indexOf('-'));

    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is swapped for a buffer so the printed line can be compared, and the finally
    // block restores it even if main throws.
    System.setOut(new PrintStream(buf, true));
    try
    {
      GCInit.main(new String[] {"subdir", guid});
    }
    finally
    {
      System.setOut(out);
    }
    // subdir must print the name of the folder that holds the GUID's files.
    assertEquals("subdir: " + file.getParentFile().getName(), buf.toString().trim());

    // the server knows the collector's registration (uplinkreg.bin)
    File state = s_tmp.newFolder();
    // Seeds the server with the key value and id from uplinkreg.bin, so it knows the collector
    // that uploads.
    Files.write(new File(state, "registrations.properties").toPath(),
      "0123456789abcdef.org=1001\n".getBytes("UTF-8"));
    // The support server runs in its own JVM on the test class path. Its first output line, after
    // the http= prefix, becomes ocm.endpoint for the upload.
    Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
      "supportserver.SupportServer", state.getPath(), "0").start();
    try
    {
      String url = new java.io.BufferedReader(new java.io.InputStreamReader(
        server.getInputStream())).readLine().substring("http=".length());
      System.setProperty("ocm.endpoint", url);
      GCInit.main(new String[] {"upload"});
    }
    finally
    {
      // The server process is destroyed even when the upload fails, so it does not outlive the
      // test.
      server.destroy();
    }
    // After the upload the local folder holds no XML files, and the server's uploads folder holds
    // three.
    assertEquals("", uploads(""));
    assertEquals(3, Files.walk(new File(state, "uploads").toPath())
      .filter(p -> p.toString().endsWith(".xml")).count());
  }

  /**
   * Runs statements on the repository.
   *
   * @return the first column of the last statement's first row, if a query
   */
  private static String sql(File rep, String[] sqls) throws Exception
  {
    // Each call opens its own connection. Only statements that return a result set update result,
    // so in a mixed batch the value comes from the last query.
    Connection conn = Repository.open(rep);
    Statement stmt = conn.createStatement();
    String result = null;
    for (int i = 0; i < sqls.length; i++)
    {
      if (stmt.execute(sqls[i]))
      {
        ResultSet rs = stmt.getResultSet();
        rs.next();
        result = rs.getString(1);
      }
    }
    conn.close();
    return result;
  }

  private static Iterator<Path> files(String collection) throws Exception
  {
    // Walks the whole upload tree, including per-GUID subfolders, and keeps paths that end in the
    // collection name plus .xml; an empty name keeps every XML file.
    return Files.walk(new File(s_ccr, "state/upload/external").toPath())
      .filter(p -> p.toString().endsWith(collection + ".xml")).iterator();
  }

  /**
   * @return the texts of the upload files of a collection
   */
  private static String uploads(String collection) throws Exception
  {
    StringBuffer buf = new StringBuffer();
    for (Iterator<Path> it = files(collection); it.hasNext(); )
      buf.append(new String(Files.readAllBytes(it.next()), "UTF-8"));
    return buf.toString();
  }

  private static void clearUploads() throws Exception
  {
    // Deletes every XML upload file but leaves the subfolders in place.
    for (Iterator<Path> it = files(""); it.hasNext(); )
      Files.delete(it.next());
  }

  private static void write(String path, String text) throws Exception
  {
    Files.write(new File(s_ccr, path).toPath(), text.getBytes("UTF-8"));
  }

  private static void copy(final Path from, final Path to) throws Exception
  {
    // Files.walk yields each directory before its contents, so Files.copy creates each target
    // directory before the files inside it are copied.
    for (Iterator<Path> it = Files.walk(from).iterator(); it.hasNext(); )
    {
      Path p = it.next();
      Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
