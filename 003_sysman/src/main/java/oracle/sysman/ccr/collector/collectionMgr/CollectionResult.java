package oracle.sysman.ccr.collector.collectionMgr;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Iterator;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;

/**
 * Result of one metric collection together with the table descriptor that describes its rows. It
 * is serialized as a value inside a CollectionResultList.
 */
public class CollectionResult implements Serializable
{
    /**
     * Fixed so that lists saved to disk earlier still deserialize. Changing it makes those files
     * fail to load.
     */
    private static final long serialVersionUID = -5257269393647051683L;

    /***************************************************************************************************************\
    *  member variables
    \***************************************************************************************************************/

    // name of various collection objects and result references
    private String                          m_strMetricCollection    =   null;
    private boolean                         m_isIncrementalMetric    =   false;
    private boolean                         m_isCmdbFormat    =   false;
    private MetricResult                    m_metricResult              =   null;
    private TableDescriptor                 m_metricTableDescr          =   null;
    /***************************************************************************************************************\
    *  Method:       CollectionResult()
    *  Description: Constructor
    \***************************************************************************************************************/
    public CollectionResult(String strMetricCollection, boolean isIncrementalMetric,
                            boolean isCmdbFormat,
                            TableDescriptor metricTableDescr,
                            MetricResult metricResult)
    {
        m_strMetricCollection = strMetricCollection;
        m_isIncrementalMetric = isIncrementalMetric;
        m_isCmdbFormat = isCmdbFormat;
        m_metricTableDescr = metricTableDescr;
        m_metricResult = metricResult;
    }

    /***************************************************************************************************************\
    *  Method:         equals()
    *  Description:   compares the contents of 2 objects (not just the references)
    *  Parameters:    Object o: The object to compare with
    *  Returns:        boolean -- true if the two objects are the same, else false
    \***************************************************************************************************************/
    public boolean equals(Object o)
    {

        // A null argument is not an instance, so it returns false here.
        if (!(o instanceof CollectionResult))
            return false;

        CollectionResult cr = ((CollectionResult)o);
        // The name and the descriptor are compared with this object's values as the receiver, so
        // both must be non-null on this object.
        if (!getMetricCollectionName().equals(cr.getMetricCollectionName()))
            return false;

        if (!getMetricTableDescriptor().equals(cr.getMetricTableDescriptor()))
            return false;

        MetricResult cr_mr = cr.getCollectionResult();

        // Results match when both are null, or when both are non-null and equal.
        if (m_metricResult!=null) {
            if (cr_mr != null)
                return getCollectionResult().equals(cr_mr);
            else
                return false;
        }
        else {
            if (cr_mr != null)
                return false;
        }

        return true;
    }


    /***************************************************************************************************************\
    *  Method:        diffRows()
    *  Description:   Removes rows that were previously uploaded by performing a diff with the last result list.
    \***************************************************************************************************************/
    public void diffRows(CollectionResult lastResultList)
    {
        String lastRow = null;
        String currRow = null;

        Object rv1;
        Object rv2;
        Object rowT1 = null, rowT2 = null;
        Object rowT3 = null, rowT4 = null;
        Object rowT5 = null, rowT6 = null, rowT7 = null;

        Iterator it1;
        Iterator it2;

        try
        {
            AbstractList l1 = m_metricResult.getValueRows();
            AbstractList l2 = lastResultList.getCollectionResult().getValueRows();

            it1 = l1.iterator();
            it2 = l2.iterator();
        }
        catch (NullPointerException e)
        {
            return;
        }

        // Find the first non-null row in it2 (the older snapshot)
        while(it2.hasNext())
        {
            rowT1 = it2.next();
            if(rowT1 != null)
            {
                lastRow = ((ValueRow)rowT1).getRowString();
            }
            if(lastRow != null)
                break;
        }


        // If the old snapshot has no (non-null) data, just return
        if(lastRow == null)
        {
            // The old snapshot has no usable row, so nothing is removed, not even current rows
            // that lack a row string.
            return;
        }
        while(it1.hasNext()) {
            rowT4 = null;
            currRow = null;
            rowT1= it1.next();
            if( rowT1 != null)
            {
                currRow =  ((ValueRow)rowT1).getRowString();
            }
            // Drop current rows that have no row string
            if(currRow == null)
            {
                it1.remove();
                continue;
            }

            // Advances the old list until its row is at or past the current one. For example, with
            // current "b" and old rows "a", "b", "c", it skips "a" and stops at "b". Old rows
            // without a string are skipped.
            while(it2.hasNext() && ((lastRow == null) || (currRow.compareTo(lastRow) > 0)))
            {
                lastRow = null;
                rowT1= it2.next();
                if(rowT1 != null)
                {
                    lastRow = ((ValueRow)rowT1).getRowString();
                }
            }

            //If the future (next) row is null, then there is no point in continuing,
            // as a subsequent curr row should never match a null row as a the next row.
            if(lastRow == null)
            {
                // Once the old list is exhausted on a row without a string, all remaining current
                // rows are kept as they are.
                return;
            }
            // lastRow is not advanced after a match, so a repeated current row equal to it is
            // removed as well.
            if (currRow.compareTo(lastRow) == 0)
            {
                it1.remove();
            }
        }
    }


    /***************************************************************************************************************\
    *   Accessors
    \***************************************************************************************************************/
    public boolean isIncrementalMetric()
    {
        return m_isIncrementalMetric;
    }

    public boolean isCmdbFormat()
    {
        return m_isCmdbFormat;
    }

    public MetricResult getCollectionResult()
    {
        return m_metricResult;
    }
    public String getMetricCollectionName()
    {
        return m_strMetricCollection;
    }
    public TableDescriptor getMetricTableDescriptor()
    {
        return m_metricTableDescr;
    }

}
