/*
 * Builds the text of a SQL SELECT statement piece by piece and adapts it to the database dialect
 * held in m_nDBSource. Callers add select columns, from tables, where and join conditions, order
 * and group items, bound parameter objects and options, and toString assembles them in a fixed
 * clause order. Each keyword or fragment is taken by index from stringTable, which is decoded once
 * when the class loads. When a page is set, toString wraps the flat query in outer queries: one
 * row-number style wrapper for ORACLE8X, and a nested top/reverse-order scheme for SQLSERVER. A
 * SelectQuery can itself be placed in another query's where list as an IN or NOT IN subquery.
 */
package alrarix.common.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SelectQuery 
{

    /**
     * addOrderByItem(String, int) maps ORDER_BY_DESC to one direction fragment and every other
     * value, including ORDER_BY_ASC, to the other.
     */
    public static final int ORDER_BY_ASC              = 0x1;
    public static final int ORDER_BY_DESC             = 0x2;
    
    
    public HashMap m_hmContext = null;

    /**
     * Selects the dialect branch in toString, the outer-join and hint builders, and the
     * SQLSERVER/SYBASE bookkeeping; it can change after items were added, but lists already filled
     * stay as they are.
     */
    protected int         m_nDBSource      = DBSource.ORACLE8X;
    protected Connection  m_conn           = null;

    // value  object
    protected ArrayList   m_alSelectClause     = new ArrayList();
    protected ArrayList   m_alFromClause       = new ArrayList();
    /**
     * Holds plain condition strings and also SelectQuery objects added by addWhereInCondition;
     * both are rendered through their toString when the where clause is joined.
     */
    protected ArrayList   m_alWhereClause      = new ArrayList();
    /**
     * Join conditions are rendered after the where conditions, and they are not deduplicated,
     * unlike plain where conditions.
     */
    protected ArrayList   m_alWhereJoinClause  = new ArrayList();
    protected ArrayList   m_alOrderByClause    = new ArrayList();
    protected ArrayList   m_alGroupByClause    = new ArrayList();
    /**
     * Parameter values in the order their conditions were added; getWherePSObject hands them out
     * in that same order, so they must be added in step with the conditions that use them.
     */
    protected ArrayList   m_alSelectPSObject   = new ArrayList();

    // option
    protected String    m_szSelectIndexHint = "";
    protected String    m_szFromIndexHint   = "";
    protected String    m_szDistinct        = "";
    /**
     * When false, both setIndexHint overloads do nothing, so hints must be enabled before they are
     * set.
     */
    protected boolean   m_bUseIndexHint     = true;
    /**
     * Only gates new additions in addOrderByItem; items added while it was true stay in the
     * order-by list.
     */
    protected boolean   m_bUseOrderBy       = true;
    protected boolean   m_bLockRows         = false;
    protected boolean   m_bLockNoWait       = true;
    protected String    m_szLockedColumn    = "";
    /**
     * Filled only for SQLSERVER and SYBASE, with each order item paired with the opposite
     * direction; the SQLSERVER paging path renders it as the reversed order.
     */
    private ArrayList  reverseOrderByItems = new ArrayList(); // SQLSERVER, SYBASE
    /**
     * Bare from-table names recorded only for SQLSERVER; unlike m_alFromClause they never receive
     * index hint text, which is why paging uses them.
     */
    private ArrayList  fromTableNames = new ArrayList(); // SQLSERVER
    private ArrayList  orderByColumns = new ArrayList();

    /**
     * setPage stores page times rows-per-page here; it is only read back through getMaxRow.
     */
    protected int     m_nMaxRow          ;
    /**
     * Zero means no paging; any other value turns on the paging wrappers in toString and
     * suppresses DISTINCT text in getSelectClause.
     */
    protected int     m_nPage            ;
    protected int     m_nPageMaxRow      ;
    protected int     m_nFetchCount      ;
    /**
     * When nonzero, getSelectClause emits a top-count fragment with this number before the column
     * list.
     */
    protected int     m_nTop           = 0;

    /**
     * Non-null marks this query as an IN/NOT IN subquery; toString then emits the column and
     * opening fragment in front and a closing fragment after.
     */
    protected String  m_szInColumnName   = null;
    protected boolean m_bInSelect        ; // if true, in, else, not in

    private String joinTable; // SQLSERVER
    private String joinColumn; // SQLSERVER
    private String additionalWhereCondition; // SQLSERVER
    /**
     * Zero means unknown; getCurrentPageRowCount then assumes a full last page.
     */
    private int    totalRows; // SQLSERVER

    /**
     * Fragment table built once at class initialization, each entry passed through
     * stringToXorChars and then xorDecodeString; all SQL keywords and separators below come from
     * it by index.
     */
    private static final String stringTable[] = { 
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars("")),
        xorDecodeString(stringToXorChars(""))
    };
        
    /**
     * Leaves m_nDBSource at its ORACLE8X default and no connection.
     */
    public SelectQuery()
    {
    }

    public SelectQuery(int nDBSource)
    {
    	m_nDBSource = nDBSource;
    }
    
    public SelectQuery(Connection conn)
    {
        // Keeps the connection and asks DBUtils for its dialect; if that throws SQLException the
        // trace is printed and the dialect falls back to ORACLE8X, so construction never fails.
        try
        {
            m_conn = conn;
            m_nDBSource = DBUtils.getDBSource(conn);
        }
        catch( SQLException e )
        {
            e.printStackTrace();
            m_nDBSource = DBSource.ORACLE8X;
        }
    }
    
    public boolean IsSQLServer() { return m_nDBSource == DBSource.SQLSERVER; }
    public boolean IsSybase()    { return m_nDBSource == DBSource.SYBASE; }

    /**
     * Splits the argument with StringUtil and adds each piece through addSelectOneColumn; a null
     * or empty split result adds nothing. Duplicate columns are not filtered.
     */
    public void addSelectColumn(String szColumns)
    {
        String[] szColumn = StringUtil.getTokenizedTrimmedStringsWithDelimiter(szColumns, "");
        
        if(szColumn == null || szColumn.length==0) return;
        
        for(int i=0; i<szColumn.length; i++)
        {
            addSelectOneColumn(szColumn[i]);
        }
    }

    public void addSelectOneColumn(String szColumn)
    {
        m_alSelectClause.add(szColumn);
    }

    public void removeAllSelectColumn()
    {
        m_alSelectClause.clear();
    }

    public boolean existFromTable(String szTableName)
    {
        return m_alFromClause.contains(szTableName);
    }

    /**
     * Ignores null, empty and already-present names; for SQLSERVER the name is also kept in
     * fromTableNames so paging can use it without hint text.
     */
    public void addFromTable(String szTableName)
    {
        if (szTableName != null && !m_alFromClause.contains(szTableName) && szTableName.length() > 0)
        {
            m_alFromClause.add(szTableName);
            if( IsSQLServer() ) fromTableNames.add(szTableName); // SQLSERVER
        }
    }

    public void addWhereCondition(String szCondition)
    {
        // Identical condition strings are added only once, which is safe here because no parameter
        // object is attached.
        if (szCondition != null && szCondition.length() > 0)
        {
            if( m_alWhereClause.contains(szCondition) ) return;
            m_alWhereClause.add(szCondition);
        }
    }

    public void addWhereJoinCondition(String szCondition)
    {
        if (szCondition != null && szCondition.length() > 0)
        {
            m_alWhereJoinClause.add(szCondition);
        }
    }

    /**
     * Builds the two column references from table and column, adds a dialect marker to the second
     * one for ORACLE8X and alters the operator text for SYBASE. SQLSERVER, UNISQL and ALTIBASE get
     * a single from entry holding both tables and the condition, while every other dialect adds
     * both tables separately and puts the condition in the join list directly, bypassing
     * addWhereJoinCondition's empty check.
     */
    public void addWhereOuterJoinCondition(String szTable1, String szColumn1, String TABLE2, String COLUMN2)
    {
        String szSign1 = "";
        String szSign2 = "";
        String szStr1  = "";
        String szStr2  = "";
        String szStr3  = "";
        
        szStr1 = "" + szTable1 + "" + szColumn1 + "";
        
        
        szStr2 = "" + TABLE2 + "" + COLUMN2 + "";
        if (m_nDBSource == DBSource.ORACLE8X)
        {
            szStr2 = szStr2 + stringTable[21];
        }
        else if( m_nDBSource == DBSource.SYBASE)
        {
        	szStr3 = "" + szStr3;
        }

        switch( m_nDBSource )
        {
            case DBSource.SQLSERVER :
            case DBSource.UNISQL :
            case DBSource.ALTIBASE :
            	szStr3 = szStr1 + szStr3 + szStr2; // szStr3 is temporary variable
                this.addFromTable( szTable1 + stringTable[19] + TABLE2 + stringTable[20] + szStr3 );
                break;
            default                   :
                this.addFromTable( szTable1 );
                this.addFromTable( TABLE2   );
                this.m_alWhereJoinClause.add( szStr1 + " " + szStr3 +" " + szStr2);
                break;
        }
    }

    /**
     * Unlike the single-argument form, this one does not deduplicate, so the condition and its
     * parameter always stay paired; a null parameter means neither is added.
     */
    public void addWhereCondition(String szCondition, Object objPS)
    {
        if (szCondition != null && szCondition.length() > 0 && objPS != null)
        {
            m_alWhereClause.add(szCondition);
            m_alSelectPSObject.add(objPS);
        }
    }

    /**
     * Adds the condition once and appends every array element as a parameter in array order, so a
     * condition with several bound values gets them in sequence.
     */
    public void addWhereCondition(String szCondition, Object []objPSs)
	{
		if ( (!m_alSelectClause.contains( szCondition ) || szCondition.indexOf( "" ) != -1)  
				&& szCondition != null && szCondition.length() > 0 && objPSs != null)
		{
			m_alWhereClause.add( szCondition );
			for ( int i = 0; i < objPSs.length; i++ )
				m_alSelectPSObject.add( objPSs[i] );
		}
	}
    
    public void addWhereInCondition(SelectQuery subQuery, String szInColumnName)
    {
        addWhereInCondition( subQuery, szInColumnName, true );        
    }

    public void addSelectPSObject(Object objPS)
    {
        m_alSelectPSObject.add(objPS);
    }

    /**
     * A null array is ignored; each element is appended in order.
     */
    public void addSelectPSObject(Object[] objPSs)
    {
		if ( objPSs == null ) return;
		
		for ( int i = 0; i < objPSs.length; i++ )
			m_alSelectPSObject.add( objPSs[i] );
	}

    public void setDBSource(int nDBSource)
    {
        m_nDBSource = nDBSource;
    }
    
    /**
     * Toggles rather than sets: a second call clears the DISTINCT fragment again, which toString
     * relies on when it copies the setting onto a fresh wrapper query whose text starts empty.
     */
    public void setDistinct()
    {
        if(m_szDistinct.length() == 0)
            m_szDistinct = stringTable[22];
        else
            m_szDistinct = "";
    }
    
    /**
     * 
     * @param szTable : 원래 가지고 있는 Table 이름(Alias 아닌)
     * @param szIndex : 변경시킬 Index
     */
    public void setIndexHint(String szTable, String szIndex)
    {
        // Uses a fixed default option fragment for the select-side hint; the from-side hint only
        // lands if szTable was already added with addFromTable under exactly that name.
        if( m_bUseIndexHint )
        {
            m_szSelectIndexHint = getSelectIndexHintString(szTable, szIndex, stringTable[27]);
            setFromIndexHintString(szTable, szIndex);
        }
    }

    public void setIndexHint(String szTable, String szIndex, String szOption)
    {
        if( m_bUseIndexHint )
        {
            m_szSelectIndexHint = getSelectIndexHintString(szTable, szIndex, szOption);
            setFromIndexHintString(szTable, szIndex);
        }
    }

    /**
     * The from entry is found by exact equality with szTable; after the first hint is appended the
     * stored entry no longer equals the bare name, so a later call for the same table finds
     * nothing.
     */
    protected void setFromIndexHintString(String szTable, String szIndex)
    {
        String szFromIndexHint = getFromIndexHintString(szIndex);
        int    nIdx = m_alFromClause.indexOf(szTable);
        if( nIdx != -1 )
        {
            String sz = (String)m_alFromClause.get(nIdx);
            m_alFromClause.set(nIdx, sz + szFromIndexHint);
        }
    }

    /**
     * IN, NOT IN SubQuery주장
     * if bInSelect is true, in, else, not in
     * 
     * @param subQuery
     */
    public void addWhereInCondition(SelectQuery subQuery, String szInColumnName, boolean bInSelect)
    {
        // A query that already serves as an IN subquery is rejected, so one SelectQuery object can
        // be placed in only one outer query; the subquery is stored as an object and rendered when
        // the outer where clause is built.
        if( subQuery.isInSubQuery() )
            throw new IllegalArgumentException( stringTable[48] );

        subQuery.m_bInSelect      = bInSelect;
        subQuery.m_szInColumnName = szInColumnName;

        m_alWhereClause.add(subQuery);
    }

    public void setUseOrderBy(boolean bUse)
    {
        m_bUseOrderBy = bUse;
    }
    
    public void addOrderByItem(String szItem, int nType)
    {
        addOrderByItem(szItem, (nType == ORDER_BY_DESC ? 
                stringTable[50] : stringTable[49]));
    }

    public void addOrderByItem(String szItem, String szType)
    {
    	// Calls made while m_bUseOrderBy is false are dropped entirely, including the
    	// SQLSERVER/SYBASE reverse list and orderByColumns.
    	if( !m_bUseOrderBy ) return;
    	
        // The contains test compares the bare item with stored entries that carry a direction
        // suffix, and the item is stored as item, a space, then the direction text.
        if( !m_alOrderByClause.contains( szItem ) )
            m_alOrderByClause.add(szItem + " " + szType);
        
        // SQLSERVER, SYBASE
        if( (IsSQLServer() || IsSybase()) && !reverseOrderByItems.contains(szItem) )
            reverseOrderByItems.add(szItem + " " + (szType.equals(stringTable[27]) ? 
                    stringTable[51] : stringTable[27]));
        if( !orderByColumns.contains(szItem) )
            orderByColumns.add(szItem);
    }
    
    public void addGroupByItem(String szItem)
    {
        // Null, empty and duplicate group items are skipped.
        if ( szItem != null && szItem.length() > 0  && !m_alGroupByClause.contains( szItem ))
            m_alGroupByClause.add(szItem);    	
    }

    public boolean isInSubQuery()
    {
        return m_szInColumnName != null;
    }
    
    /**
     * A positive value is only used by the ORACLE8X paging path, where it replaces the page size
     * when computing the end row.
     */
    public void setFetchCount(int nFetchCount)
    {
        m_nFetchCount = nFetchCount;
    }
    
    public int getFetchCount()
    {
        return m_nFetchCount;
    }
    
    public boolean isFetchCount()
    {
        return m_nFetchCount > 0;
    }

    @Override
    public String toString()
    {
        // Assembles the flat query first, then, if a page is set, wraps it according to the
        // dialect; other dialects, including SYBASE, return the flat text with no paging.
        StringBuffer sb = null;
        String  szPageSelectString = "";
        String  szPageSubQueryString = "";
        
        if( m_nPage != 0 && m_nDBSource == DBSource.ORACLE8X )
        {
    		// Example: page 3 with 10 rows per page gives start row 21 and end row 31; with a
    		// fetch count of 5 the end row becomes 26.
    		int nStartRow = (m_nPage - 1) * m_nPageMaxRow + 1;
    		int nEndRow   = nStartRow + m_nPageMaxRow;

    		if( isFetchCount() ) nEndRow = nStartRow + this.getFetchCount();
    		
    		// The connector before the end-row limit depends on whether where conditions exist,
    		// because this fragment is placed right after the where clause.
    		if( m_alWhereClause.size() > 0 ) 
    		    szPageSubQueryString = stringTable[46];
    		else
    		    szPageSubQueryString = stringTable[42];
    		
    		szPageSubQueryString += stringTable[37] + nEndRow;
    		szPageSelectString    = stringTable[39];
        }
        
        sb = new StringBuffer();
                
        // in or not in
        if( m_szInColumnName != null && m_bInSelect)
        {
            // IN subquery prefix: the column name then the opening fragment, so the whole query
            // text can be dropped into the outer where list.
            sb.append(" ").append(m_szInColumnName).append(stringTable[34]);
        }
        else if( m_szInColumnName != null && !m_bInSelect)
        {
            sb.append(" ").append(m_szInColumnName).append(stringTable[40]);
        }

        // Clause order is fixed: select, paging select part, from, where, end-row limit, join
        // conditions, group by, order by, lock clause.
        sb.append(getSelectClause()).append(szPageSelectString).append(getFromClause(true)).append(getWhereClause(true)).append(szPageSubQueryString).append(getWhereJoinClause(true)).append(getGroupByClause()).append(getOrderByClause()).append(getForUpdateClause());

        // Closes the bracket opened by the IN or NOT IN prefix above.
        if( m_szInColumnName != null )
            sb.append(stringTable[33]);

        if( m_nPage != 0 && m_nDBSource == DBSource.ORACLE8X )
        {
        	// Same start row as above, recomputed; the flat query becomes a from entry of a fresh
        	// SelectQuery whose where condition keeps rows from nStartRow on. The fresh query has
        	// page 0, so its own toString does not recurse into paging.
        	int nStartRow = ((m_nPage - 1) * m_nPageMaxRow) + 1;
        	int nEndRow   = nStartRow + m_nPageMaxRow;
        	
        	SelectQuery sqInnerSelectQuery = new SelectQuery();
        	
        	// getSelectClause omits DISTINCT when paging, so it is reapplied on the wrapper
        	// instead.
        	if (m_szDistinct.length() > 0) sqInnerSelectQuery.setDistinct();
        	
        	sqInnerSelectQuery.addSelectColumn(getSelectColumnWithoutPrefix());
        	sqInnerSelectQuery.addFromTable(stringTable[45] + sb.toString() + "");
        	sqInnerSelectQuery.addWhereCondition(stringTable[35] + nStartRow);

            return sqInnerSelectQuery.toString();
        }
        else if( m_nPage != 0 && IsSQLServer() )
        {
        	// The SQLSERVER path nests three levels: take the first page-times-size rows, then the
        	// current page's rows in reversed order, then re-sort in the normal order.
        	int nStartRow = ((m_nPage - 1) * m_nPageMaxRow) + 1 + m_nPageMaxRow;

        	// Example: page 3 with 10 rows per page inserts a top count of 30 into the flat query.
        	StringBuffer sbInnerSelect = setTopKeyWord(sb, m_nPageMaxRow * m_nPage);
        	String szAlias = stringTable[41];
        	
        	// Uses the bare SQLSERVER table names so hint text does not leak into the outer order
        	// and join text.
        	String szNormalOrderASC = getFromClauseWithoutIndex(false);
        	// The normal order is prefixed with the explicit join table if one was set, otherwise
        	// with the bare from-table list.
        	String szOrderByClause  = getOrderByClause(getJoinTable_SQLSERVER(szNormalOrderASC) + "", true);
        	
            // The reversed order list has no prefix replacement, since it is applied to the
            // aliased middle query.
            String szReverseOrderDESC = getOrderByClause(null, false); 
            SelectQuery sqInnerSelectQuery = new SelectQuery();
            
            if (m_szDistinct.length() > 0) sqInnerSelectQuery.setDistinct();
            sqInnerSelectQuery.addSelectColumn(getSelectColumnWithoutPrefix());
            sqInnerSelectQuery.addFromTable("" + sbInnerSelect.toString() + stringTable[36] + szAlias);
            // Takes only the current page's rows from the aliased inner result, then orders them
            // in reverse so those rows are the last ones of the top set.
            sbInnerSelect = setTopKeyWord(new StringBuffer(sqInnerSelectQuery.toString()), getCurrentPageRowCount());
            sbInnerSelect.append(szReverseOrderDESC);
                

            // The outer query lists the original columns with their prefixes and joins the middle
            // result back to the from tables.
            SelectQuery sqOuterSelectQuery = new SelectQuery();
            
            sqOuterSelectQuery.addSelectColumn(getSelectColumn());
            sqOuterSelectQuery.addFromTable("" + sbInnerSelect.toString() + stringTable[36] + szAlias);
            StringBuffer sbOuterSelect = new StringBuffer(sqOuterSelectQuery.toString());
            sbOuterSelect.append(stringTable[14] + szNormalOrderASC);
            
        	// Without an explicitly set join column, a fixed fragment from the table is used as
        	// the column.
        	String szJoinColumn = getJoinColumn_SQLSERVER();
        		
        	if( szJoinColumn == null || szJoinColumn.length()<=0 ) 
        	{
        		szJoinColumn = stringTable[38]; 
        	}

        	// Appends the join between the chosen table and the aliased middle result on the join
        	// column.
        	sbOuterSelect.append(stringTable[47] + getJoinTable_SQLSERVER(szNormalOrderASC) + "" + szJoinColumn + stringTable[43] + szJoinColumn + " ");
        		        	
        	// The extra condition set by setAdditionalWhereCondition_SQLSERVER is appended only
        	// when non-empty.
        	if( additionalWhereCondition != null && additionalWhereCondition.length() > 0 )
        	{
           		sbOuterSelect.append(stringTable[44] + getAdditionalWhereCondition_SQLSERVER() + " ");
        	}
        	// The final top count and the normal order make the page come out in the caller's
        	// original sort order.
        	sbOuterSelect = setTopKeyWord(sbOuterSelect, getCurrentPageRowCount());
        	sbOuterSelect.append(szOrderByClause);
        	
            return sbOuterSelect.toString();   // For SQL Server
        }
        else return sb.toString(); // Original 
    }

	public void setJoinTable_SQLSERVER(String joinTable)
	{
		this.joinTable = joinTable;
	}
	
	/**
	 * An explicitly set join table wins; otherwise the caller's fallback, the bare from list, is
	 * used.
	 */
	protected String getJoinTable_SQLSERVER(String orderASC)
	{
		if( joinTable != null && joinTable.length() > 0 ) return joinTable;
		else return orderASC;
	}
	
	public void setJoinColumn_SQLSERVER(String joinColumn)
	{
		this.joinColumn = joinColumn;
	}	

	protected String getJoinColumn_SQLSERVER()
	{
		return joinColumn;
	}	
	
	public void setTotalRows(int totalRows)
	{
		this.totalRows = totalRows;
	}

	protected int getTotalRows()
	{
		return totalRows;
	}
	
	/**
	 * Trims the count for a partial last page. Example: 25 total rows, 10 per page, page 3: 25 is
	 * below 30, so 10 - (30 - 25) = 5 rows. With totalRows unset (0) or at least page*size, the
	 * full page size is returned.
	 */
	protected int getCurrentPageRowCount()
	{
		if( totalRows > 0 && totalRows < m_nPageMaxRow * m_nPage )
		{
			return m_nPageMaxRow - (m_nPageMaxRow * m_nPage - totalRows);
		}
		else
		{
			return  m_nPageMaxRow;
		}
	}
	
	public void setAdditionalWhereCondition_SQLSERVER(String additionalWhereCondition)
	{
		// Null is stored as an empty string, so toString's length check skips it.
		this.additionalWhereCondition = additionalWhereCondition != null ? additionalWhereCondition : "";
	}

	public String getAdditionalWhereCondition_SQLSERVER()
	{
		return additionalWhereCondition;
	}	
	
	/**
	 * Looks for one fragment, then a second, then the first again, and inserts the top-count
	 * fragment, the count and a space seven characters after the first match. The buffer is
	 * changed in place and returned; if nothing matches it comes back unchanged.
	 */
	protected StringBuffer setTopKeyWord(StringBuffer sb, int nRowCount)
	{
		int nSelectIndex = sb.toString().indexOf(stringTable[7]);
		
		if( nSelectIndex == -1 )
		{
			nSelectIndex = sb.toString().indexOf(stringTable[8]);
			if( nSelectIndex == -1 ) nSelectIndex = sb.toString().indexOf(stringTable[7]);
		}
		
		if( nSelectIndex != -1 )
		{
			sb.insert(nSelectIndex + 7, stringTable[9] + nRowCount + " ");
		}
		
    	return sb;
	}

	/**
	 * Only consulted by getSelectClause, which emits it when nonzero.
	 */
	protected void setTop(int nTop)
	{
		m_nTop = nTop;
	}

    /**
     * Builds the prefix, the full query text from toString, and one line per parameter object with
     * its index, in the order they will be bound.
     */
    public String getDebugInfo(String szPrefix)
    {
        StringBuffer sb = new StringBuffer();
        Object [] objs = getWherePSObject();

        sb.append(szPrefix);
        sb.append(stringTable[24] + toString() + "\n");
        for(int i=0; objs != null && i<objs.length; i++)
        {
            sb.append(stringTable[25] + i + stringTable[23] + objs[i] + "\n");
        }
        
        return sb.toString();
    }
    
    // Get Select String
    public String getSelectClause()
    {
        // Starts with the leading fragment; DISTINCT text is added only when no page is set, since
        // paging wrappers reapply it themselves.
        StringBuffer sbBuffer = new StringBuffer(stringTable[53]);

        if( m_nPage == 0 ) sbBuffer.append(m_szDistinct);
        
        sbBuffer.append(m_szSelectIndexHint);
        
        // A query with no select columns is rejected here, so toString and both column getters
        // throw IllegalArgumentException until a column is added.
        if( m_alSelectClause.size() == 0 )
            throw new IllegalArgumentException(stringTable[52]);

        // The top fragment follows the DISTINCT and index hint text and precedes the column list.
        if (m_nTop != 0) sbBuffer.append(stringTable[9] + m_nTop + " ");
        
        sbBuffer.append(getConcatenatedString(m_alSelectClause.iterator(), stringTable[14]));

        return sbBuffer.toString();
    }

    // Get Select String
    public String getSelectColumn()
    {
    	// Column list only, without the select keyword, DISTINCT, hint or top text; used for the
    	// SQLSERVER outer query.
    	StringBuffer sbBuffer = new StringBuffer();
    	
    	if(m_alSelectClause.size()==0)
            throw new IllegalArgumentException(stringTable[52]);

    	sbBuffer.append(getConcatenatedString(m_alSelectClause.iterator(), stringTable[14]));
    	
    	return sbBuffer.toString();
    }

    // Get Select String
    public String getSelectColumnWithoutPrefix()
    {
    	// Column list with each item shortened by getConcatenatedStringWithoutPrefix, so wrapper
    	// queries can name the inner query's columns.
    	StringBuffer sbBuffer = new StringBuffer();
    	
    	if(m_alSelectClause.size()==0)
            throw new IllegalArgumentException(stringTable[52]);

    	sbBuffer.append(getConcatenatedStringWithoutPrefix(m_alSelectClause.iterator(), stringTable[14]));
    	
    	return sbBuffer.toString();
    }

    // Get Where PS String
    public Object []getWherePSObject()
    {
        // Returns a new array snapshot in insertion order, including values added through
        // addSelectPSObject.
        return m_alSelectPSObject.toArray();
    }

    // Get From String
    public String getFromClause(boolean bWhere)
    {
        StringBuffer sbBuffer = new StringBuffer();
        
        // An empty from list yields an empty string, even when bWhere is true.
        if (m_alFromClause.size() == 0) return "";
    
        if( bWhere )
            sbBuffer.append(stringTable[31]);
        sbBuffer.append(getConcatenatedString(m_alFromClause.iterator(), stringTable[14]));
    
        return sbBuffer.toString();
    }

    // Get From String
    public String getFromClauseWithoutIndex(boolean bWhere)
    {
        // Reads the SQLSERVER-only bare name list, so for other dialects this always returns an
        // empty string.
        StringBuffer sbBuffer = new StringBuffer();
        
        if (fromTableNames.size() == 0) return "";
        
        if (bWhere)
        {
            sbBuffer.append(stringTable[26]);
        }
        sbBuffer.append(getConcatenatedString(fromTableNames.iterator(), stringTable[14]));
    
        return sbBuffer.toString();
    }
    
    // Get Where String
    public String getWhereClause(boolean bWhere)
    {
        // Joins conditions with the default operator fragment.
        return getWhereClause(bWhere, stringTable[5]);
    }

    // Get Where String
    public String getWhereClause(boolean bWhere, String szOpr)
    {
        StringBuffer sbBuffer = new StringBuffer();
    
        // Items are joined with the operator padded by spaces; SelectQuery items contribute their
        // full subquery text through toString.
        if (m_alWhereClause.size() == 0) return "";
    
        if( bWhere )
            sbBuffer.append(stringTable[6]);
        sbBuffer.append(getConcatenatedString(m_alWhereClause.iterator(), " " + szOpr + " "));

        return sbBuffer.toString();
    }

    // Get Where Join String
    public String getWhereJoinClause(boolean bWhere)
    {
        StringBuffer sbBuffer = new StringBuffer();

        // If there are no where conditions the join part opens the where clause itself; otherwise
        // it continues it with the connector fragment.
        if (m_alWhereJoinClause.size() == 0) return "";

        if( bWhere )
        {
            if (m_alWhereClause.size() == 0)
                sbBuffer.append(stringTable[6]);
            else
                sbBuffer.append(stringTable[44]);
        }
        sbBuffer.append(getConcatenatedString(m_alWhereJoinClause.iterator(), stringTable[44]));

        return sbBuffer.toString();
    }

    // Get OrderBy String
    public String getOrderByClause()
    {
        return getOrderByClause(null, true);
    }
    
    /**
     * nasc true uses the normal order list and false the reversed SQLSERVER/SYBASE list; a
     * non-empty szOrderByClause is put in front of each item via concatenateWithReplacePrefix.
     */
    protected String getOrderByClause(String szOrderByClause, boolean nasc)
    {
        StringBuffer sbBuffer = new StringBuffer();
        String concatenatedString = null;
        ArrayList orderByClause = null;

        // An empty normal order list yields an empty string even when the reversed list is
        // requested.
        if (m_alOrderByClause.size() == 0) return "";

        sbBuffer.append(stringTable[3]);
        
        orderByClause = (nasc == true) ? 
                m_alOrderByClause : reverseOrderByItems;
        
        if( szOrderByClause != null && szOrderByClause.length() > 0)
        {
            concatenatedString = 
                    concatenateWithReplacePrefix(orderByClause.iterator(), stringTable[4], szOrderByClause, false);
        }
        else
        {
            concatenatedString = getConcatenatedString(orderByClause.iterator(), stringTable[4]);
        }
    
        sbBuffer.append(concatenatedString);
        
        return sbBuffer.toString();
    }

    /**
     * With bProhibitSort true the order items are joined as stored; otherwise each is cut down by
     * getConcatenatedStringWithoutPrefix with bPrefix false. Two fragments are then removed from
     * the result, and null is returned when no order items exist.
     */
    protected String getOrderByColumn(boolean bProhibitSort)
    {
        String orderByColumn = null;
        
        if (m_alOrderByClause.size() == 0) return null;

        if (bProhibitSort == true)
        {
            orderByColumn = 
                getConcatenatedString(m_alOrderByClause.iterator(), stringTable[14]);
        }
        else
        {
            orderByColumn = 
                getConcatenatedStringWithoutPrefix(m_alOrderByClause.iterator(), stringTable[14], false);     
        }
        
        orderByColumn = StringUtil.replace(orderByColumn, stringTable[55], "");
        orderByColumn = StringUtil.replace(orderByColumn, stringTable[54], "");

        return orderByColumn;
    }
    
    // Get GroupBy String
    public String getGroupByClause()
    {
        // Group items are joined with the same separator fragment used between order items.
        StringBuffer sbBuffer = new StringBuffer();

        if (m_alGroupByClause.size() == 0) return "";

        sbBuffer.append(stringTable[32]);
        sbBuffer.append(getConcatenatedString(m_alGroupByClause.iterator(), stringTable[4]));

        return sbBuffer.toString();
    }

    // Set Max Row
    public void setMaxRow(int nMaxRow)
    {
        m_nMaxRow = nMaxRow;
    }

    // Set Page and Max Row
    public void setPage(int nPage, int nPageMaxRow)
    {
        // Setting a page also sets the max row; example: page 2 with 20 rows per page gives a max
        // row of 40.
        m_nPage = nPage;
        m_nPageMaxRow = nPageMaxRow;

        setMaxRow(nPage * nPageMaxRow);
    }
    
    // Get Max Row
    public int getMaxRow()
    {
        return m_nMaxRow;
    }

    // Get DBSource
    public int getDBSource()
    {
        return m_nDBSource;
    }
    
    // get set useindexhint
    public void setUseIndexHint(boolean bUseIndexHint)
    {
        m_bUseIndexHint = bUseIndexHint;
    }
    
    public boolean useIndexHint()
    {
        return m_bUseIndexHint;
    }
    
    
    public void setLockRows(boolean b)
    {
        m_bLockRows = b;
    }

    /**
     * Turns row locking on and names the column for the lock clause.
     */
    public void setLockRows(String szConditionCol)
    {
        m_bLockRows = true;
        m_szLockedColumn = szConditionCol;
    }
    
    public void setLockRowsNoWait(boolean b)
    {
        m_bLockNoWait = b;
    }

    /**
     * Without locking, an empty string; otherwise the base lock fragment, then the column part
     * when a column is set, then the no-wait fragment when m_bLockNoWait is true, which is its
     * default.
     */
    public String getForUpdateClause()
    {
        if (!m_bLockRows) return "";

        StringBuffer sbBuffer = new StringBuffer();

        sbBuffer.append(stringTable[28]);
        if (m_szLockedColumn != null && m_szLockedColumn.length() > 0)
            sbBuffer.append(stringTable[29]).append(m_szLockedColumn);
        if (m_bLockNoWait) sbBuffer.append(stringTable[30]);

        return sbBuffer.toString();
    }

    /**
     * Joins items with the splitter between them and none at either end; each item is rendered
     * through its toString by StringBuffer.append, and an empty iterator gives an empty string.
     */
    protected String getConcatenatedString(Iterator it, String szSplitter)
    {
        StringBuffer sb = new StringBuffer();

        if (it.hasNext()) sb.append(it.next());
        
        while (it.hasNext())
        {
            sb.append(szSplitter).append(it.next());
        }

        return sb.toString();
    }

    protected String getConcatenatedStringWithoutPrefix(Iterator it, String szSplitter)
    {
        return getConcatenatedStringWithoutPrefix(it, szSplitter, true);
    }    
    
    /**
     * Each item is trimmed and its front is cut off; with bPrefix false the text before the first
     * space is kept, otherwise the text after the last space is kept, so a trailing word such as
     * an alias or sort direction decides what survives.
     */
    protected String getConcatenatedStringWithoutPrefix(Iterator it, String szSplitter, boolean bPrefix)
    {
        StringBuffer sb = new StringBuffer();
                
        for (boolean bFirst = true; it.hasNext(); bFirst = false)
        {
            if (!bFirst)
                sb.append(szSplitter);
            Object obj = it.next();
            String szStr = obj.toString().trim();
            szStr = 
                szStr.substring(szStr.indexOf("") + 1);
            if (!bPrefix && szStr.indexOf(" ")!= -1) 
            {
                sb.append(szStr.substring(0, szStr.indexOf(" ")));
            }
            else
            {
                sb.append(szStr.substring(szStr.lastIndexOf(" ") + 1));
            }
        }

        return sb.toString();
    }
    
    /**
     * Like getConcatenatedString but with szPrefix placed before every item, including the first.
     */
    public String getConcatenatedStringWithPrefix(Iterator it, String szSplitter, String szPrefix)
    {
        StringBuffer sb = new StringBuffer();
        
        if (it.hasNext()) sb.append(szPrefix).append(it.next());
        
        while (it.hasNext())
        {
            sb.append(szSplitter).append(szPrefix).append(it.next());
        }
        
        return sb.toString();
    }
    
    /**
     * ORACLE8X and ALTIBASE get a hint built from two fragments around the option; any other
     * dialect gets an empty string, on which the replacements below have no effect.
     */
    protected String getSelectIndexHintString(String szTable, String szIndex, String szOption)
    {
        String szStr = "";

        if (m_nDBSource == DBSource.ORACLE8X || m_nDBSource == DBSource.ALTIBASE)
        {
            szStr = stringTable[13] + szOption + stringTable[10];
        }
        else if (m_nDBSource == DBSource.ALTIBASE)
        {
            szStr = stringTable[12] + szOption + stringTable[10];
        }
        
        // Placeholder fragments in the hint are replaced with the table and index names through
        // StringUtil.replace; null arguments leave their placeholders in place.
        if (szTable != null) szStr = StringUtil.replace(szStr, stringTable[11], szTable);
        if (szIndex != null) szStr = StringUtil.replace(szStr, stringTable[0], szIndex);

        return szStr;
    }

    /**
     * SYBASE and SQLSERVER have their own from-side hint fragment; other dialects get an empty
     * string. setFromIndexHintString passes the index name as the argument.
     */
    protected String getFromIndexHintString(String szTable)
    {
        String szStr = "";

        if (m_nDBSource == DBSource.SYBASE)
        {
            szStr = stringTable[2];
        }
        else if (m_nDBSource == DBSource.SQLSERVER)
        {
            szStr = stringTable[1];
        }

        if (szTable != null) 
            szStr = StringUtil.replace(szStr, stringTable[0], szTable);

        return szStr;
    }
    
    protected String getConcatenatedStringWithReplacePrefix(Iterator it, String szSplitter, String szStr)
    {
        return concatenateWithReplacePrefix(it, szSplitter, szStr, true);
    }
    
    /**
     * Each item is trimmed, its front is cut, and szStr is put in front of it; with bSpace true
     * only the text after the last space is kept, otherwise the rest of the item is kept whole.
     */
    private String concatenateWithReplacePrefix(Iterator it, String szSplitter, String szStr, boolean bSpace)
    {
        StringBuffer sb = new StringBuffer();
        
        for (boolean bFirst = true; it.hasNext(); bFirst = false )
        {
            if ( !bFirst )
            {
                sb.append( szSplitter );
            }
            Object obj = it.next();
            String szTemp = obj.toString().trim();
            
            szTemp = szTemp.substring( (szTemp.indexOf( "" ) + 1) );
            
            if ( bSpace )
                sb.append(szStr + "").append(szTemp.substring(szTemp.lastIndexOf(" ")+1));
            else
                sb.append(szStr + "").append(szTemp);
        }
        
        return sb.toString();
    }    
    
    
    /**
     * Runs concatenateWithReplacePrefix on a two-item list with fixed fragments and prints the
     * result.
     */
    public static void main(String[] args)
    {
        SelectQuery sq = new SelectQuery();
        String s1 = stringTable[15];
        String s2 = stringTable[14];
        String s3 = stringTable[18];
        ArrayList al = new ArrayList();
        
        al.add(stringTable[16]);
        al.add(s1);
        
        String ss = sq.concatenateWithReplacePrefix(al.iterator(), s2, s3, false);
        System.out.println(stringTable[17] + ss);
    }

    // first step of decoding a string table entry: single characters get an extra XOR
    private static char[] stringToXorChars(String source)
    {
        // Single-character input gets an extra XOR with 0x5C before the shared pass; longer input
        // passes through unchanged.
        char [] cArray = source.toCharArray();
        
        if (cArray.length == 1)
        {
            cArray[0] = (char) ((int) cArray[0] ^ 0x5C);
        }
        
        return cArray;
    }
    
    // XOR-decodes a string table entry with a five-character key
    private static String xorDecodeString(char [] hiddenString)
    {
        // Works in place on the array it receives and XORs each character with a key chosen by its
        // position modulo 5.
        char [] decodedStringCharArray = hiddenString;

        int i = -1;
        int l = (i = decodedStringCharArray.length);
        
        for(int j=0; j < l; j++)
        {
            int tempXOR;
            
            switch (j % 5)
            {
                case 0:
                    tempXOR = 0x58;
                    break;
                case 1:
                    tempXOR = 0x28;
                    break;
                case 2:
                    tempXOR = 0x6F;
                    break;
                case 3:
                    tempXOR = 0x46;
                    break;
                default:
                    tempXOR = 0x5C;
            }
            
            decodedStringCharArray[j] = (char) ((int) decodedStringCharArray[j] ^ tempXOR);
        }

        // The decoded text is interned, so equal table entries share one String instance.
        return (new String(decodedStringCharArray)).intern();
    }

}
