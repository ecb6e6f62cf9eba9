package oracle.sysman.ccr.collector.fetchlets;

import java.util.Properties;

/**
 * A source of metric data. FetchletManager creates an instance of the class
 * registered for a fetchlet id, and the query descriptors of the metadata
 * call it with their parameters.
 */
public interface Fetchlet
{
  /**
   * Collects the metric.
   *
   * @param params the parameters of the query descriptor, after substitution
   * @return the rows of the metric
   * @exception FetchletException when the data cannot be collected
   */
  public MetricResult getMetric(Properties params) throws FetchletException;
}
