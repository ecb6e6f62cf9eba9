package oracle.sysman.ccr.impl;

/**
 * The collection frequencies, as the collection_interval setting names them.
 * A frequency is passed around as its index here: 0 daily, 1 weekly,
 * 2 monthly.
 */
public interface SchedFrequency
{
  String[] FREQUENCIES = { "DAILY", "WEEKLY", "MONTHLY" };
}
