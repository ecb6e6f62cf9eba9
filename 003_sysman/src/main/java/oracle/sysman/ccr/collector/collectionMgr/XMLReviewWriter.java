package oracle.sysman.ccr.collector.collectionMgr;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes the review copy of a collection, which the user can read before it
 * is uploaded. It has the form of the upload file, but is always complete
 * (never a delta) and names the files of file columns instead of holding
 * their contents.
 */
public class XMLReviewWriter extends XMLUploadWriter {

	/**
	 * @param strFileName file to write
	 * @param resultMap the collection
	 * @param bCmdbFlag flag of the upload file that goes with it; a review file is never filtered,
	 *                  so it does not change the review file
	 * @param bRawData whether the data is raw; the review file is written the same either way
	 */
	public XMLReviewWriter(String strFileName, CollectionResultList resultMap, boolean bCmdbFlag, boolean bRawData) throws FileNotFoundException, IOException {
		super(strFileName, resultMap);
	}
}
