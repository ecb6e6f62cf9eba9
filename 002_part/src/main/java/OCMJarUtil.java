/*
 * Extracts entries of a jar file into the current working directory from the command line. main
 * checks the option and the jar path, and builds an optional list of entry-name prefixes.
 * extractJar walks the entries and passes each matching one to extractFile. extractFile calls
 * checkEntryPath before creating anything, then makes directories and copies file contents. The
 * static flag changeFileSeparator is set in main before extraction starts and is read later by
 * main and extractFile. Bad arguments exit with status 1, success exits with 0, and extraction
 * errors are reported with the full command line and rethrown.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class OCMJarUtil
{
    /**
     * Set to true in main only when the platform separator is a backslash; it makes backslashes
     * become forward slashes in filter prefixes and in verbose directory names.
     */
    static private boolean changeFileSeparator = false;

    public static void main (String[] paramList) throws Exception
    {
        if (paramList == null || paramList.length < 2)
        {
            err("Incomplete command.");
            printUsageInfo();
            System.exit(1);
        }

        // Four spellings are accepted, and the ones containing v turn on verbose output in
        // extractFile.
        if (!paramList[0].equals("-xvf") &&  !paramList[0].equals("-xf") &&
		   !paramList[0].equals("xvf") &&  !paramList[0].equals("xf"))
        {
            err("Invalid option: " + paramList[0]);
            printUsageInfo();
            System.exit(1);
        }

        try
        {
            String filename = paramList[1];
            String option = paramList[0];

            File file = new File(filename);
            // An existing but empty regular file means there is nothing to extract, so main
            // returns without reaching System.exit(0).
            if (file.exists() &&
		file.isFile() &&
		file.length() <= 0)
                return;

            // for windows
            if ("\\".equals(File.separator) == true)
                changeFileSeparator = true;

            // specific_file_to_extract ...
            ArrayList fileList = null;
            // Arguments from index 2 onward are entry-name prefixes, and a value already in the
            // list is not added again.
            if (paramList.length >= 3)
            {
                fileList = new ArrayList();
                for (int i=2; i<paramList.length; i++)
                {
                    if (!fileList.contains(paramList[i]))
                    {
                            if (changeFileSeparator==true)
                            {
                                // for windows
                                fileList.add(paramList[i].replace('\\', '/'));
                            }
                            else
                                fileList.add(paramList[i]);
                    }
                }
            }

            extractJar(filename, option, fileList);
        }
        catch (Exception e)
        {
            // Rebuilds the invocation for the error message, for example "java OCMJarUtil xf
            // a.jar".
            String cmd_args = "java OCMJarUtil";
            for (int i=0;i<paramList.length;i++)
                cmd_args += " " + paramList[i];

            err("Error while executing [ " + cmd_args + " ]");
            throw e;
        }

        System.exit(0);
    }

    static private void extractJar(String filename,
                                   String option,
                                   ArrayList fileList) throws IOException
    {
        JarFile jarFile = new JarFile(filename);

        Enumeration enu = jarFile.entries();
        JarEntry jarEntry = null;
        String fileName = null;
        boolean matched = false;
        // A null or empty list turns filtering off, so every entry is extracted.
        boolean hasFilter = (fileList != null && fileList.size() > 0)
                            ? true:false;

        try
        {
            while (enu.hasMoreElements())
            {
                jarEntry = (JarEntry)enu.nextElement();

                fileName = jarEntry.getName();

                if (hasFilter)
                {
                    matched = false;

                    for (int i=0; i<fileList.size(); i++)
                        if (fileName.startsWith((String)fileList.get(i)) ==true)
                        {
                            matched = true;
                            break;
                        }
                }
                else
                    matched = true;

                if (matched)
                    extractFile(jarFile, jarEntry, option);
             }
        }
        finally
        {
            // The jar is closed even when an entry fails, which can leave a partly extracted tree
            // behind.
            if(jarFile!=null){
                jarFile.close();
                jarFile=null;
            }
        }
    }

    static private void extractFile(JarFile jarFile,
				    JarEntry jarEntry,
				    String option)
		    throws IOException
    {
        File file = null;
        String name = null;
        String dirname = null;
        File dir = null;
        InputStream input_stream = null;
        FileOutputStream output_stream = null;

        boolean verbose =   (option.equals("-xvf") ||  option.equals("xvf"))
                            ? true
                            : false;

        try
        {
            name = jarEntry.getName();
            // The path is checked first, so a rejected entry never causes a directory or file to
            // be created.
            checkEntryPath(name);

            // A directory entry uses its own name as the directory to create. A file entry uses
            // its parent path, which is null for a top-level name such as "a.txt", so no directory
            // is made for it.
            if (jarEntry.isDirectory())
            {
                dirname = name;
            }
            else
            {
                file = new File(name);
                dirname = file.getParent();
             }

            if (dirname != null)
            {
                dir = new File(dirname);
                if (! dir.exists())
                {
                    // mkdirs also creates any missing parent directories, and a false result is
                    // treated as failure.
                    if (dir.mkdirs() == false)
                    {
                        err("Error in creating dir [ " + dirname + " ]");
                        throw new IOException("Error in creating dir [ " + dirname + " ]");
                    }

                    //windows
                    if (changeFileSeparator)
                        dirname = dirname.replace('\\', '/');

                    if (verbose)
                        out("  created: " + dirname);
                }
             }

             if (!jarEntry.isDirectory())
             {
                input_stream = jarFile.getInputStream(jarEntry);
                // An existing file at the same relative path is overwritten.
                output_stream = new FileOutputStream(file);

                int readBytes = 0;

                byte[] buffer = new byte[1024];

                // Data is copied in chunks of up to 1024 bytes until read returns -1. Writing only
                // readBytes bytes keeps a short last chunk from being padded.
                while((readBytes = input_stream.read(buffer)) != -1)
                {
                    output_stream.write(buffer, 0, readBytes);
                 }

                if(verbose)
                    out("extracted: " + jarEntry.getName());
             }
         }
         finally
         {
            jarEntry = null;
            file = null;

            if(output_stream!=null) {
                output_stream.close();
                output_stream = null;
            }

            if(input_stream!=null) {
                input_stream.close();
                input_stream = null;
            }
         }
    }

    static private void checkEntryPath(String name) throws IOException
    {
        // Both paths are made canonical, so ".." segments and symbolic links are resolved before
        // the comparison. Path.startsWith compares whole name elements, so "/work2" does not count
        // as inside "/work". From /work, the entry "../x" resolves to /x and is rejected.
        File base = new File(".").getCanonicalFile();
        File target = new File(name).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath()))
        {
            err("Entry is outside of the target dir [ " + name + " ]");
            throw new IOException("Entry is outside of the target dir [ " + name + " ]");
        }
    }

    private final static void printUsageInfo()
    {
        // Usage text goes to standard output, even though the message that comes before it is
        // printed by err to standard error.
        out("Usage: OCMJarUtil {-xvf | -xf | xvf | xf} {jar_file}  [specific_file_to_extract ... ]");
        out("Options:");
        out("     -xvf | xvf   extracts the file and generate verbose output on standard output.");
        out("     -xf  | xf    extracts the file and no verbose output on standard output is generated.");
        out("\n");
    }

    private final static void out(String str)
    {
        System.out.println(str);
    }

    private final static void err(String str)
    {
        System.err.println(str);
    }
}
