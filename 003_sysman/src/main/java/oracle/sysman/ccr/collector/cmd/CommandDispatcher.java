/*
 * Builds an ordered list of collector commands from command-line names and runs them in sequence
 * through one shared instance. Callers get the instance with getInstance and add commands by name,
 * or take the default set when no names are given, and then call processRequests. The public
 * addCommand overload matches each name without regard to case and builds a command object. It
 * passes that object to the private overload, which logs it and appends it to the list. Processing
 * walks the list in insertion order and stops at the first non-zero result, which it returns.
 */
package oracle.sysman.ccr.collector.cmd;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;

/**
* This class encapsulates details of a CollectorRequest.  It knows about
* all classes that implement a CollectorRequest: It abstracts the details
* of how to instantiate these objects from the Collector.
*/

public class CommandDispatcher
{
  //NLS processing
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
  
  // Create instance of log now
  private static Logger s_log =
                        Logger.getInstance(CommandDispatcher.class);
  /**
   * Lazily created by getInstance; it stays null until the first call, after which every call
   * returns the same dispatcher.
   */
  private static CommandDispatcher m_instance = null;
  /**
   * Commands in the order they were added, and processRequests runs them in that order, so the
   * order of names on the command line is the execution order. A repeated name produces a repeated
   * entry.
   */
  private ArrayList m_listCmds = new ArrayList();

  /**
   * Synchronized so that two threads making the first call at the same time cannot each construct
   * a separate dispatcher.
   */
  public static synchronized CommandDispatcher getInstance()
  {
    if (m_instance == null)
    {
      m_instance = new CommandDispatcher();
    }
    return m_instance;
  }

  /**
  * Adds the ArrayList of commands to the dispatcher.
  *
  * @param  commandsArray  the commands to add
  * @exception  CommandException  if problem processing the command
  */
  public void addCommand(String[] commandsArray) throws CommandException
  {
    // if there are no commands then add the default
    if (commandsArray.length == 0)
    {
      // With an empty array the default sequence is update, discover, collect, upload. Each is
      // built with its no-argument constructor rather than with the onError flag that named
      // commands receive.
      addCommand(new UpdateCmd());
      addCommand(new DiscoverCmd());
      addCommand(new CollectCmd());
      addCommand(new UploadCmd());
    }
    else
    {

      for (int i = 0; i < commandsArray.length; i++)
      {
        // Every named command is built with onError true. If a later name is invalid, the
        // exception leaves the commands for the earlier names already in the list.
        addCommand(commandsArray[i], true);
      }
    }
  }

/**
  * Adds the named command to the dispatcher.
  *
  * @param  command  the command to add
  * @param  onError  the error action to occur
  * @exception  CommandException  if problem processing the command
  */
  public void addCommand(String command, boolean onError) throws CommandException
  {
    // Logged before matching, so an unrecognised name still appears in the log.
    s_log.info(CollectorCmdMsgID.RECVD_COMMAND,
                              new String[]{command});


    // Matching ignores case, so "Collect" and "COLLECT" both select CollectCmd.
    if (command.equalsIgnoreCase("collect"))
    {
      addCommand(new CollectCmd(onError));
    }
    else if (command.equalsIgnoreCase("getupdates"))
    {
      addCommand(new UpdateCmd(onError));
    }
    else if (command.equalsIgnoreCase("upload"))
    {
      // With the diagnostic qualifier, upload switches to the diagnostic upload command, which is
      // built without the onError flag.
      if (Collector.qualifierSpecified("diagnostic"))
      {
        addCommand(new DiagUploadCmd());
      }
      else
      {
        addCommand(new UploadCmd(onError));
      }
    }
    else if (command.equalsIgnoreCase("discover"))
    {
      addCommand(new DiscoverCmd(onError));
    }
    else if (command.equalsIgnoreCase("register"))
    {
      addCommand(new RegisterCmd(onError));
    }
    else if (command.equalsIgnoreCase("test"))
    {
      addCommand(new TestCmd(onError));
    }
    else if (command.equalsIgnoreCase("clear"))
    {
      // clear and status map only to diagnostic commands and take no onError flag. DiagClearCmd
      // rejects a run without the diagnostic qualifier unless both an SR and a package are given.
      addCommand(new DiagClearCmd());
    }
    else if (command.equalsIgnoreCase("status"))
    {
      addCommand(new DiagStatusCmd());
    }
    else
    {
      // Any other name ends the whole call with this exception, and later names in the array are
      // not examined.
      throw new CommandException("Invalid collector command specified. Commands must be in the set: register, discover, collect, getupdates, upload, test, clear, status");
    }
  }

  /**
  * Adds the command object to the dispatcher.
  *
  * @param  cmd  the command to add

  */
  private void addCommand(CollectorCmd cmd)
  {
    // The command's toString supplies the name shown in the log; DiagClearCmd, for example,
    // returns "clear".
    s_log.info(CollectorCmdMsgID.ADDING_COMMAND,
                                        new String[]{cmd.toString()});
    m_listCmds.add(cmd);
  }






  /**
  * will process all of the request object's requests
  *
  * @exception  CommandException  report any problems processing the request
  */
  public int processRequests() throws CommandException,
                                      InvalidQualifierException,
                                      SRFormatException,
                                      PackageNotFoundException,
                                      InternalException,
                                      StateCreationException,
                                      StateAccessException,
                                      UploadReqExistsException,
                                      DuplicateUploadException,
                                      InvalidEndPointException,
                                      NetworkException,
                                      KeyMismatchException,
                                      AlreadyUploadedException,
                                      PackageAccessException,
                                      PackageModifiedException,
                                      InvalidResponseException,
                                      SessionTimeoutLimitException,
                                      InvalidStateException,
                                      InvalidRequestException,
                                      ServerException,
                                      InvalidSessionException,
                                      InvalidSRException,
                                      MessageFormatException,
                                      NoSuchReqException,
                                      NotSupportedException,
                                      CredentialsNotFoundException,
                                      InvalidCredentialsException,
                                      SRClosedException,
                                      CSIMismatchException,
                                      InvalidPackageException

  {
    // Starts at 0 so the loop condition lets the first command run; an empty list returns 0
    // without running anything.
    int result = 0;

    // Stop at the first command that returns a non-zero result
    for (Iterator it = m_listCmds.iterator(); it.hasNext() && result == 0;)
    {
      // A checked exception from a command propagates straight out and skips the remaining
      // commands. Example: with commands A, B, C where B returns 2, A and B run, C is skipped, and
      // 2 is returned.
      result = ((CollectorCmd)it.next()).processRequest();
    }
    return result;
  }

}
