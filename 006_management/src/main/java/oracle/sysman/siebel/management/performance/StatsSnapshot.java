package oracle.sysman.siebel.management.performance;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.siebel.management.emagent.CacheBase;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.Component;
import oracle.sysman.siebel.management.serveraccess.objinterfaces.Statistic;

/**
 * The run-time statistics of one component, fetched again once the cache has gone stale.
 */
public class StatsSnapshot extends CacheBase {

	private Component m_component;

	public StatsSnapshot(Component component) {
		m_component = component;
	}

	protected Object retrieveData() throws Exception {
		Statistic[] stats = m_component.getStatistics();
		Map result = new HashMap();
		for (int i = 0; i < stats.length; i++) {
			result.put(stats[i].getName(), stats[i].getValue());
		}
		return result;
	}

	/**
	 * Returns statistic name to value, both Strings.
	 */
	public Map getStatistics() throws Exception {
		return (Map) getData();
	}
}
