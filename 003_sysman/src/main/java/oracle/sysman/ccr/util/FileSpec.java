package oracle.sysman.ccr.util;

import java.io.File;

/**
 * Builds file names from their parts.
 */
public class FileSpec
{
  /**
   * Joins the parts with the platform's file separator. Null parts are
   * skipped, so an unset ORACLE_HOME or CCR_CONFIG_HOME gives a name relative
   * to the current folder rather than one that starts with "null". For example,
   * {"/u01/app", "ccr/bin", "emCCR"} gives "/u01/app/ccr/bin/emCCR".
   *
   * @param parts the folder names and the leaf name, in order
   * @return the joined name; "" when every part is null
   */
  public static String catfile( String[] parts )
  {
    StringBuffer buf = new StringBuffer();

    for ( int i = 0; i < parts.length; i++ )
    {
      if ( parts[i] == null )
        continue;
      if ( buf.length() > 0 )
        buf.append( File.separator );
      buf.append( parts[i] );
    }
    return buf.toString();
  }
}
