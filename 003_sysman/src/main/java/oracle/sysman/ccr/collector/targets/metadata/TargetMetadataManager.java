package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.TargetsMsgID;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Keeps one TargetMetadata per target type for the life of the process, with no eviction.
 */
public class TargetMetadataManager
{
    private static HashMap sTargetMetadataCache = new HashMap();
    private static Logger sLog = Logger.getInstance(TargetMetadataManager.class);


	//	======================================================
    // >
    //	>	Public methods
    // >
//	<======================================================
    /**
     * Retrieves the TargetMetadata for a given target type. The TargetMetadata
     * is cached for future use. Subsequent requests for that type return 
     * the cached TargetMetadata.
     * @param strTargetType the target type needing a TargetMetadata
     * @return TargetMetadata or null if there was an error resolving it
     */
    public static TargetMetadata getTargetMetadata(String strTargetType)
    {
        TargetMetadata targetMetadata = null;
        targetMetadata = (TargetMetadata)sTargetMetadataCache.get(strTargetType);

        if (targetMetadata == null)
        {
            try
            {
                // An entry is cached only after construction succeeds. A type that failed to load
                // or parse is attempted again on the next request.
                targetMetadata = new TargetMetadata(strTargetType);
                sTargetMetadataCache.put(strTargetType, targetMetadata);
            }
            catch (SAXException e)
            {
                // Both failure kinds are logged with the same message id, and the caller receives
                // null.
                sLog.error(
                    TargetsMsgID.ERR_METADATA_PARSE,
                    new String[] { strTargetType }, e);
                targetMetadata = null;
            }
            catch (FileNotFoundException e)
            {
                sLog.error(
                    TargetsMsgID.ERR_METADATA_PARSE,
                    new String[] { strTargetType }, e);
                targetMetadata = null;
            }
        }

        return targetMetadata;
    }
}
