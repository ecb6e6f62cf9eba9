import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Class OCMJarUtil is used for extracting a specific file or all files from
 * a given jar file into the current location on the machine.
 * <pre>
 * usage: OCMJarUtil {-xvf | -xf | xvf | xf} {jar_file}  [specific_file_to_extract ... ]
 *        options: 
 *                 -xvf                     - extracts the specific files
 *                                            or all jar files into the
 *                                            current location on the filesystem.
 *                                            Provides extensive verbose output
 *                                            on standard output.
 *                 -xf                      - extracts the specific files
 *                                            or all jar files into the
 *                                            current location on the filesystem.
 *                                            Runs silent and does not give 
 *                                            verbose outputs.
 *                 xvf                      - extracts the specific files
 *                                            or all jar files into the
 *                                            current location on the filesystem.
 *                                            Provides extensive verbose output
 *                                            on standard output.
 *                 xf                       - extracts the specific files
 *                                            or all jar files into the
 *                                            current location on the filesystem.
 *                                            Runs silent and does not give 
 *                                            verbose outputs.
 *                 jar file                 - jar file to extract. 
 *                 specific_file_to_extract - (optional) file to extract from 
 *                                            the specified jar file. 
 *                                            Full path from the root of the 
 *                                            jar should be specified
 * examples:
 *      java OCMJarUtil xvf mypack.jar
 *          -  extracts all pack files to current directory and they would be 
 *             in packages of the jar file and provides verbose output on 
 *             standard output.
 *      java OCMJarUtil xvf mypack.jar packaname1/pack1/data.zip  packaname2/pack2/data.zip
 *          -  extracts only packaname1/pack1/data.zip and packaname2/pack2/data.zip
 *             files to current directory and they would be in packages of 
 *             the jar file and provides verbose output on standard output.
 *      java OCMJarUtil -xf mypack.jar
 *          - extract all pack files to current directory and they would be in 
 *            packages of the jar file and 
 *            Runs silent and does not give verbose outputs.
 * </pre>
 */
public class OCMJarUtil
{
   /**
    * Whether paths must be changed from \ to / (set on windows)
    */
   private static boolean changeFileSeparator = false;

   /**
    * Prints the error information to err out
    * 
    * @param errstr - string to print the what is error
    */
   private static final void err(String errstr)
   {
      System.err.println(errstr);
   }

   /**
    * Verifies that the given entry name resolves to a location inside
    * the current directory.
    * 
    * @param name - entry name
    */
   private static void checkEntryPath(String name)
   throws IOException
   {
      String base = new File(".").getCanonicalPath();
      String target = new File(name).getCanonicalPath();
      // Appending the separator stops a sibling such as /work2 from passing as inside /work; a
      // base that already ends with one, like a root, is left as is.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      // Both sides are canonical, so "../x" or an absolute name that leaves the base is rejected,
      // while an entry resolving to the base itself, like "./", is allowed.
      if (!target.equals(base) && !target.startsWith(prefix))
      {
         err("Entry is outside of the target dir [ "+name+" ]");
         throw new IOException("Entry is outside of the target dir [ "+name+" ]");
      }
   }

   /**
    * Extracts the matching file or all files.
    * 
    * @param file -  JarFile
    * @param entry - JarEntry
    * @param option - option specified
    */
   private static void extractFile(JarFile file, JarEntry entry, String option)
   throws IOException
   {
      File out = null;
      InputStream input = null;
      FileOutputStream ostream = null;
      byte[] buffer = null;

      // Whether to display messages
      boolean showMessages = 
         (  (option.equals("-xvf")) 
         || (option.equals("xvf")));

      try 
      {
         String filename = entry.getName();
         // The check runs before any directory or file is made, so a rejected entry writes
         // nothing; the exception also stops extraction of all later entries.
         checkEntryPath(filename);
         String pathName = null;
         // A directory entry's own name is the path to create; a file entry only needs its parent.
         if (entry.isDirectory() == true)
         {
            pathName = filename;
         }
         else
         {
            // calculate the parent directory
            out = new File(filename);
            // A top-level entry such as "a.txt" has no parent, which leaves pathName null and
            // skips directory creation.
            pathName = out.getParent();
         }

         // create the parent directory and so if extracting from subdir of
         // the jar, then it will extract it from the subdir itself
         if (pathName != null)
         {
            File dir = new File(pathName);
            // An existing directory is reused silently and produces no "created" message.
            if (! dir.exists())
            {
               // create the full path and report an error if failed
               if (! dir.mkdirs())
               {
                  err("Error in creating dir [ "+pathName+" ]");
                  throw new IOException("Error in creating dir [ "+pathName+" ]");
               }

               // if windows, change from \ to / 
               if (changeFileSeparator == true)
               {
                  // Only the message text is changed here; the directory was already created from
                  // the original path.
                  pathName = pathName.replace('\\','/');
               }

               // if verbose, display the full path of the dir created
               if (showMessages == true)
               {
                  out("  created: "+pathName);
               }
            }
         }

         if (entry.isDirectory() == false)
         {
            input = file.getInputStream(entry);
            // An existing file at this path is overwritten.
            ostream = new FileOutputStream(out);

            // read in chunks into the buffer and transfer in chunks
            buffer = new byte[1024];
            int length;
            // read returns -1 only at end of stream, and only length bytes are written because the
            // last chunk is usually partial, e.g. a 2500-byte entry is copied as 1024, 1024 and
            // 452.
            while ((length =  input.read(buffer)) != -1) 
            {
               ostream.write(buffer, 0, length);
            }

            if (showMessages == true) 
            {
               out("extracted: "+entry.getName());
            }
         }
      }
      finally
      {
         // nullify resources that were used for extracting operation for 
         // the files
         buffer = null;
         out = null;

         // Each stream is closed only if it was opened, so a failure before opening leaves nothing
         // to close.
         if (ostream != null)
         {
            ostream.close();
            ostream = null;
         }

         if (input != null)
         {
            input.close();
            input = null;
         }
      }
   }

   /**
    * Extract the jar file attempting for each entry to match with 
    * the specified files. If the filesToUnpack is empty, then all 
    * files in the jar will be extracted.  Otherwise only the entries 
    * starting with one of the specified names will be extracted.
    * 
    * @param jarFileString  jar file path name
    * @param option  option specified
    * @param filesToUnpack  specfic file names of jar file to unpack. 
    *                       The values should be full paths of the files 
    *                       in the jar file, such as com/sun/abc.class
    */
   private static void extractJar(String jarFileString, String option, 
   ArrayList filesToUnpack)
   throws IOException
   {
      JarFile jarFile = new JarFile(jarFileString);
      Enumeration entries = jarFile.entries();
      JarEntry entry = null;

      String filename = null;
      int filterCheck = 0;
      boolean isMatch = true;
      try {
        // if files to unpack is not specified, extract all
        filterCheck = ((filesToUnpack != null) && (filesToUnpack.size() > 0))
                       ?  1 : 0 ;
        // filterCheck is 1 only for a non-null, non-empty list; otherwise every entry matches and
        // the whole jar is extracted.
        isMatch = (filterCheck==1) ? false: true;
        while (entries.hasMoreElements())
        {
           entry = (JarEntry)entries.nextElement();
           filename = entry.getName();
           // Reset for each entry so a match on an earlier entry does not carry over.
           isMatch = (filterCheck==1) ? false: true;

           // whether we need to check for filtering.
           // This allows only unpacking particular packages
           if (filterCheck == 1)
           {
             // check for matching filenames. Need not be exact match.
              // Could be prefixes of files as well
              for (int i = 0; i < filesToUnpack.size(); i++)
              {
                 // This is a prefix test, so "com/a" also selects "com/abc/X.class" and every
                 // entry under "com/a/".
                 if (filename.startsWith((String)filesToUnpack.get(i)))
                 {
                    // if match, break
                    isMatch = true;
                    break;
                 }
              }
           }

           if (isMatch)
           {
              // for every match, extract it
              extractFile(jarFile, entry, option);
           }
        }
      } 
      finally
      {
         if (jarFile!= null)
         {
            jarFile.close();
            jarFile = null;
         }
      }
   }
   
   /**
    * Utility function OCMJarUtil accepts the following:
    * command general syntax: OCMJarUtil {-xvf | -xf | xvf | xf} {jar_file}  
    *                         [specific_file_to_extract ... ]
    * where options are (option and/or option):
    *                 -xvf - extracts the specific files or all files 
    *                        of the specified jar file into the file system
    *                        with verbose output
    *                 -xf  - extracts the specific files or all files 
    *                        of the specified jar file into the file system 
    *                        with no verbose output
    *                 xvf  - extracts the specific files or all files 
    *                        of the specified jar file into the file system
    *                        with verbose output
    *                 xf   - extracts the specific files or all files 
    *                        of the specified jar file into the file system
    *                        with no verbose output
    *                 jar_file [required] -  jar file name
    *                 specific_file_to_extract [optional] - file(s) to 
    *                                        extract.
    * 
    * @param args - arguments specified in the command line
    */
   public static void main(String args[])
   throws Exception
   {
      // At least the option and the jar file are required; anything else exits with status 1
      // before any work is done.
      if (args==null || args.length < 2)
      {
         // print the error info about and incomplete command.
         err("Incomplete command.");
         printUsageInfo();
         System.exit(1);
      }
      
      // Options are compared exactly, so case or extra letters are rejected.
      if (!args[0].equals("-xvf") 
      &&  !args[0].equals("-xf") 
      &&  !args[0].equals("xvf") 
      &&  !args[0].equals("xf")) 
      {
         // print the error info about and incorrect option.
         err("Invalid option: "+args[0]);
         printUsageInfo();
         System.exit(1);
      }
      
      try 
      {
         String jarFileString = args[1];
         String option = args[0];

         File jarFile = new File(jarFileString);
         if (jarFile.exists()) 
         {
            // if it is an empty file, then return
            if (jarFile.isFile() && jarFile.length()<=0)
            {
                return;
            }
         }
           
         // whether OS being used has a File.separator "\",
         // windows does and it expects \ type separator.
         if ("\\".equals(File.separator))
         {
              // Set before extraction so both the file filters and the verbose messages use '/'.
              changeFileSeparator = true;
         }

         // whether we have a list of files
         // to extract from the jar file
         ArrayList filesToUnpack = null;
         if (args.length >=3) 
         {
            // specific files to extract. 
            filesToUnpack = new ArrayList();
            for (int i = 2; i < args.length; i++)
            {
               // A repeated name on the command line is kept only once.
               if (!filesToUnpack.contains(args[i]))
               {
                  // if OS expects \ files, then change to / to make search 
                  // for align with file entry names
                  if (changeFileSeparator == true)
                  {
                     // Jar entry names always use '/', so a name typed with '\' would otherwise
                     // never match.
                     filesToUnpack.add(args[i].replace('\\','/'));
                  }
                  else
                  {
                     filesToUnpack.add(args[i]);
                  }
               }
            }
         }
            
         // extract the jar file
         extractJar(jarFileString, option, filesToUnpack);
      } 
      catch (Exception e) 
      {
         // The full command line is rebuilt only for the error message.
         String command = "java OCMJarUtil";
         for (int i = 0; i < args.length; i++)
         {
            command += " "+args[i];
         }
         // print the info that an error occured while executing that command
         err("Error while executing [ "+command+" ]");
         // The exception is rethrown so the run still ends with a failure instead of status 0.
         throw e;
      }
      // Reached only after a successful extraction; the empty-file return never gets here.
      System.exit(0);
   }
   
   /**
    * Utility function to print the out info
    * 
    * @param outstr - string to out
    */
   private static final void out(String outstr)
   {
       System.out.println(outstr);
   }
   
   /**
    * printUsageInfo of OCMJarUtil
    */
   private static final void printUsageInfo()
   {
      out("Usage: OCMJarUtil {-xvf | -xf | xvf | xf} {jar_file}  [specific_file_to_extract ... ]");
      out("Options:");
      out("     -xvf | xvf   extracts the file and generate verbose output on standard output.");
      out("     -xf  | xf    extracts the file and no verbose output on standard output is generated.");
      out("\n");
  }

}
