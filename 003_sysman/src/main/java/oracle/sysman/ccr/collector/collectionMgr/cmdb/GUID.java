package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.util.Locale;
import java.util.UUID;

/**
 * Identifiers of CMDB instance rows.
 */
public class GUID {

	/**
	 * @return a new random identifier of 32 upper-case hex digits
	 */
	public static String generateGuid() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
	}
}
