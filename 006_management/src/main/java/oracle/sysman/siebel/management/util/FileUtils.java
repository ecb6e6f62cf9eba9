package oracle.sysman.siebel.management.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static void copyTo(String src, String dst) throws IOException{
		byte[] buffer = new byte[ 1024 ];
		InputStream in = new FileInputStream( src );
		try{
		// Creates dst, or truncates it if it already exists.
		OutputStream out = new FileOutputStream( dst );
		try{
		int len;
		// Copies in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452 bytes,
		// then -1 ends the loop.
		while( ( len = in.read( buffer ) ) > 0 )
			out.write( buffer, 0, len );
		}
		finally{
			out.close();
		}
		}
		finally{
   			in.close();
		}
	}

	private static boolean isAncestorOrSelf(File dir, String canonicalName){
		for (File f = dir; f != null; f = f.getParentFile()){
			if (f.getPath().equals(canonicalName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the directory where the given file exists.
	 * @param startDirName	The starting directory from where the search should start.
	 * @param fileName		File name. We need to find where is this file present.
	 * @return					If the file was found in the start directory or in its sub directories, the canonical name of the directory containing it will be returned. If the file was not found, null will be returned.
	 * @throws Exception		If a directory on the search path does not exist, is not a directory, cannot be read, or its canonical name cannot be determined.
	 */
	public static String getFileLocation(String startDirName, String fileName) throws Exception{
		File tmpDir = new File(startDirName);
		String dirCanonicalName = getCanonical(tmpDir);
		File startDir = new File(dirCanonicalName);
		validateDirectory(startDir);

		String result = null;
		File[] filesAndDirs = startDir.listFiles();
		File file = null;

		// Depth-first: a subdirectory is searched fully before later entries here, and the first
		// match returns, so with duplicate names the result follows listFiles order.
		for(int i=0; i<filesAndDirs.length; i++){
			file = (File) filesAndDirs[i];
			if(file.isFile()){
				// Case is ignored, so "Report.TXT" matches "report.txt".
				if(file.getName().equalsIgnoreCase(fileName)){
					result = getCanonical(startDir);
					return result;
	            }
			}
			else{
		    //  Searches for a match in the sub directory
				String subDirName = getCanonical(file);
				if (isAncestorOrSelf(startDir, subDirName)){
					continue;
				}
				String loc = getFileLocation(subDirName, fileName);
				// Null means not found below that directory, so the loop goes on with the next
				// entry.
				if(loc != null){
					result = loc;
					return result;
				}
	        }
		}
		return result;
	}

	private static String getCanonical(File dir) throws Exception{
		String canonicalName = null;
		try{
			canonicalName = dir.getCanonicalPath();
		}
		catch (IOException e){
			throw new Exception("Cannot get canonical name for directory [" + dir.getPath() + "]: " + e.getMessage());
		}
		return canonicalName;
	}

	private static void validateDirectory(File dir) throws Exception{
		if (!dir.exists()){
			throw new Exception("Directory [" + dir.getPath() + "] does not exist.");
		}
		if (!dir.isDirectory()){
			throw new Exception("[" + dir.getPath() + "] is not a directory.");
		}
		if (!dir.canRead()){
			throw new Exception("Directory [" + dir.getPath() + "] cannot be read.");
		}
	}

}
