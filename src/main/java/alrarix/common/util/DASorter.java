package alrarix.common.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * SortedResultSet를 생성하는 static class
 */
public class DASorter
{
    /**
     * DataObject의 배열과 Comparator를 이용하여 Column별로 Sorting한 SortedResultSet을 Return
     *
     * @param  aResultSet 대상이 되는 ResultSet(DataObject[])
     * @param  nRows      사용되지 않음
     * @param  nRowOffset RowOffset
     * @param  nNextRows  NextRows
     * @param  lSessionKey SessionKey
     * @param  comparator Comparator
     * @return Sorting된 SortedResultSet
     */
    public static SortedResultSet getSortedResultSet(Object[] aResultSet, long nRows, int nRowOffset, int nNextRows, long lSessionKey, Comparator comparator)
    {

        SortedResultSet retval;
        if (aResultSet != null)
        {
            java.util.Arrays.sort(aResultSet, comparator);
            retval = new SortedResultSet(aResultSet, nRowOffset, nNextRows);
            retval.m_nTotalRows = aResultSet.length;
        }
        else
        {
            retval = new SortedResultSet();
            retval.m_nTotalRows = 0;
        }
        retval.m_lSessionKey = lSessionKey;
        retval.m_nNextRows   = nNextRows;
        retval.m_nRowOffset  = nRowOffset;
        return retval;
    }
}
