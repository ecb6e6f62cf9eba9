package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.sql.Connection;
import java.util.HashMap;

import gcrepository.Repository;

import oracle.jdbc.OracleConnection;
import oracle.sysman.emSDK.job.CommandManager;

import org.apache.log4j.BasicConfigurator;

/**
 * Plays Grid Control's job system for the harvester job: opens the
 * stand-in repository and runs the job with a command manager that hands
 * out that connection. The collector's homes come from the system
 * properties ORACLE_HOME and CCR_CONFIG_HOME, as under the job system.
 * <pre>
 * java -DORACLE_HOME=&lt;home&gt; -DCCR_CONFIG_HOME=&lt;ccr home&gt; \
 *   oracle.sysman.ccr.gcharvester.OmsJobExample &lt;repository folder&gt;
 * </pre>
 * A new repository folder gets the example's schema and seed rows.
 */
public class OmsJobExample
{
  public static void main(String[] args) throws Exception
  {
    BasicConfigurator.configure();
    runJob(new File(args[0]));
  }

  /**
   * Runs the harvester job once against the repository kept in a folder.
   *
   * @param repository the folder of the repository database
   * @exception Exception if the job fails
   */
  static void runJob(File repository) throws Exception
  {
    final OracleConnection conn = Repository.open(repository);
    new GCHarvesterImpl().harvesterMain(new HashMap(), new CommandManager()
      {
        public Connection getConnection()
        {
          return conn;
        }
      });
  }
}
