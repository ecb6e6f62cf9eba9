package oracle.sysman.ccr.collector.collectionMgr;

/**
 * Supplies the identity of a target whose imported collection does not
 * say where it was collected (see XMLUploadWriter.convertToAgentFormat).
 */
public interface TargetMapper {

	/**
	 * @param values target name, target type, host, install location, config
	 *        location and customer org id, as far as they are known
	 * @return GUID, target name, target type, host, install location, config
	 *         location and customer org id, or null to keep the values given
	 */
	public String[] map(String[] values);
}
