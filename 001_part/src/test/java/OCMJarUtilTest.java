/*
 * Runs OCMJarUtil in a child JVM, started with the test's own java.home and class path inside a
 * fresh folder of the TemporaryFolder rule, and checks its exit code and the files it leaves
 * behind. jar() writes the archive and gives each non-directory entry the text "data of " plus its
 * name. run() returns the child's exit code. One test extracts a single named nested entry; the
 * other expects exit 1 for "-x" and for "xf", and expects "../evil.txt" to be written neither
 * above nor inside the folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs OCMJarUtil as its own program, as a script would, in a temporary folder.
 */
public class OCMJarUtilTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private File jar(String... entries) throws Exception
   {
      // newFile throws if t.jar already exists, so jar() can be called only once per test.
      File jar = tmp.newFile("t.jar");
      JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
      for (int i = 0; i < entries.length; i++)
      {
         out.putNextEntry(new JarEntry(entries[i]));
         if (!entries[i].endsWith("/"))
            out.write(("data of " + entries[i]).getBytes("UTF-8"));
         out.closeEntry();
      }
      out.close();
      return jar;
   }

   private int run(File dir, String... args) throws Exception
   {
      // The command has four fixed slots before the arguments, so three args give a seven-element
      // command.
      String[] cmd = new String[args.length + 4];
      cmd[0] = System.getProperty("java.home") + "/bin/java";
      cmd[1] = "-cp";
      cmd[2] = System.getProperty("java.class.path");
      cmd[3] = "OCMJarUtil";
      System.arraycopy(args, 0, cmd, 4, args.length);
      // Merged stdout and stderr go to out.txt rather than to an unread pipe, so the child cannot
      // stall on a full pipe; waitFor then returns its exit code.
      return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
         .redirectOutput(new File(tmp.getRoot(), "out.txt")).start().waitFor();
   }

   @Test
   public void extractsNamedNestedEntryOnly() throws Exception
   {
      File jar = jar("a/", "a/b/", "a/b/c.txt", "top.txt");
      File dir = tmp.newFolder("x");
      assertEquals(0, run(dir, "-xvf", jar.getPath(), "a/b/c.txt"));
      assertEquals("data of a/b/c.txt",
         new String(Files.readAllBytes(new File(dir, "a/b/c.txt").toPath()), "UTF-8"));
      assertFalse(new File(dir, "top.txt").exists());
   }

   @Test
   public void badOptionAndEscapingEntryAreRefused() throws Exception
   {
      File jar = jar("../evil.txt");
      File dir = tmp.newFolder("y");
      assertEquals(1, run(dir, "-x", jar.getPath()));
      assertEquals(1, run(dir, "xf", jar.getPath()));
      assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
      assertTrue(dir.list().length == 0);
   }
}
