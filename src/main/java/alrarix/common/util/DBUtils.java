/*
 * Builds short SQL text for one database family, chosen by a DBSource code that getDBSource
 * derives from a connection's product name, by joining caller values with pieces taken by position
 * from the private strings table. That table is filled at class load through
 * decodeChars(toXorChars(...)), so reordering its entries changes the SQL every builder emits.
 * getStringLength runs such a query through SQLUtil. encode and decode re-map string bytes between
 * charsets named by system properties, and only when the static block has switched them on. The
 * nested Test class registers a connection pool and calls stuffSQL.
 */
package alrarix.common.util;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

/*
 * Database sources are identified by the DBSource codes returned from
 * getDBSource(Connection).
 */
public class DBUtils
{

	/**
	 * This method returns DB concatenation operator. <br>
	 * 
	 * @return java.lang.String
	 * @param connection
	 *            java.sql.Connection
	 * @exception java.sql.SQLException
	 */
	public static String concatOperator(Connection connection)
			throws SQLException
	{
		// The product name is read through getDBSource on every call, so a caller building many
		// fragments can look the code up once and use the int overload.
		return concatOperator(getDBSource(connection));
	}

	/**
	 * This method returns concatenation operator. <br>
	 * 
	 * @return java.lang.String
	 * @exception java.sql.SQLException
	 */
	public static String concatOperator(int DBMS) throws SQLException
	{
		// SYBASE, SQLSERVER and UNISQL share entry 34, while ORACLE8X, ALTIBASE and DB2 share
		// entry 35; any other code, such as UNKNOWN, falls through to the empty string. The
		// declared SQLException is never thrown here.
		String concatOperator = "";
		if (DBMS == DBSource.SYBASE)
		{
			concatOperator = strings[34];
		} else if (DBMS == DBSource.ORACLE8X
				|| DBMS == DBSource.ALTIBASE)
		{
			concatOperator = strings[35];
		} else if (DBMS == DBSource.SQLSERVER)
		{
			concatOperator = strings[34];
		} else if (DBMS == DBSource.UNISQL)
		{
			concatOperator = strings[34];
		} else if (DBMS == DBSource.DB2)
		{
			concatOperator = strings[35];
		}
		return concatOperator;
	}

	/**
	 * This method returns a query which stuffs a string into a column. <br>
	 * 
	 */
	public static String stuffSQL(String strToAdd, int nPosition,
			String strColumnName, Connection connection) throws SQLException
	{
		String strQuery = "";
		int nDBSource = DBUtils.getDBSource(connection);

		// Caller values are joined in as given, with no quoting or escaping. SYBASE and SQLSERVER
		// write nPosition unchanged and the other three write nPosition + 1, so nPosition 2
		// appears as 2 and 3 respectively; an unrecognised source leaves the result empty.
		if (nDBSource == DBSource.SYBASE)
			strQuery = strings[21] + strToAdd + strings[19] + nPosition
					+ strings[17] + strColumnName + strings[14];
		else if (nDBSource == DBSource.ORACLE8X
				|| nDBSource == DBSource.ALTIBASE)
			strQuery = strings[16] + strColumnName + strings[15] + strToAdd
					+ strings[18] + (nPosition + 1) + strings[13];

		else if (nDBSource == DBSource.SQLSERVER)
		{
			strQuery = strings[21] + strToAdd + strings[19] + nPosition
					+ strings[17] + strColumnName + strings[14];
		} else if (nDBSource == DBSource.UNISQL)
		{
			// UNISQL shares the outer pieces with ORACLE8X and DB2 but joins the parts with
			// entries 20 and 12 instead of 15 and 18.
			strQuery = strings[16] + strColumnName + strings[20] + strToAdd
					+ strings[12] + (nPosition + 1) + strings[13];
		} else if (nDBSource == DBSource.DB2)
		{
			strQuery = strings[16] + strColumnName + strings[15] + strToAdd
					+ strings[18] + (nPosition + 1) + strings[13];
		}

		return strQuery;
	}

	/**
	 * This method returns queries return substring. <br>
	 * 
	 * @return java.lang.String
	 * @param strColumnName
	 *            java.lang.String
	 * @param nStartPosition
	 *            int
	 * @param nLength
	 *            int
	 * @param nSrcDB
	 *            int
	 */
	public static String getSubString(String strColumnName,
			int nStartPosition, int nLength, int nSrcDB)
	{
		// Unlike stuffSQL, start and length are copied unchanged for every family, so
		// nStartPosition 1 and nLength 4 are written as 1 and 4; codes outside the five handled
		// give the empty string.
		String strQuery = "";
		if (nSrcDB == DBSource.SYBASE
				|| nSrcDB == DBSource.SQLSERVER)
		{
			strQuery = strings[31] + strColumnName + strings[18]
					+ nStartPosition + strings[18] + nLength + strings[2];
		} else if (nSrcDB == DBSource.ORACLE8X
				|| nSrcDB == DBSource.ALTIBASE)
		{
			strQuery = strings[33] + strColumnName + strings[18]
					+ nStartPosition + strings[18] + nLength + strings[2];
		} else if (nSrcDB == DBSource.UNISQL)
		{
			// UNISQL separates the parts with entries 12 and 32, where the other families use
			// entry 18 twice.
			strQuery = strings[31] + strColumnName + strings[12]
					+ nStartPosition + strings[32] + nLength + strings[2];
		} else if (nSrcDB == DBSource.DB2)
		{
			strQuery = strings[33] + strColumnName + strings[18]
					+ nStartPosition + strings[18] + nLength + strings[2];
		}
		return strQuery;
	}

	/**
	 * This method returns queries change to char type. <br>
	 * 
	 * @return java.lang.String
	 * @param strColumnName
	 *            java.lang.String
	 * @param nSrcDB
	 *            int
	 */
	public static String getToChar(String strColumnName, int nSrcDB)
	{
		// Every branch wraps the column between an opening piece and the shared closing entry 2;
		// only the opening piece differs, and DB2 alone uses entry 3. Unknown codes yield the
		// empty string.
		String strQuery = "";
		if (nSrcDB == DBSource.SYBASE
				|| nSrcDB == DBSource.SQLSERVER)
		{
			strQuery = strings[0] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.ORACLE8X
				|| nSrcDB == DBSource.ALTIBASE)
		{
			strQuery = strings[1] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.UNISQL)
		{
			strQuery = strings[1] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.DB2)
		{
			strQuery = strings[3] + strColumnName + strings[2];
		}
		return strQuery;
	}

	/**
	 * This method returns queries return date to char. <br>
	 * 
	 * @return java.lang.String
	 * @param strColumnName
	 *            java.lang.String
	 * @param nSrcDB
	 *            int
	 */
	public static String getDate2Char(String strColumnName, int nSrcDB)
	{
		// DB2 has no branch here, so it gets the empty string, as UNKNOWN does.
		String strQuery = "";
		if (nSrcDB == DBSource.SYBASE
				|| nSrcDB == DBSource.SQLSERVER)
		{
			strQuery = strings[44] + strColumnName + strings[43];
		} else if (nSrcDB == DBSource.ORACLE8X
				|| nSrcDB == DBSource.ALTIBASE)
		{
			strQuery = strings[1] + strColumnName + strings[42];
		} else if (nSrcDB == DBSource.UNISQL)
		{
			strQuery = strings[1] + strColumnName + strings[42];
		}
		return strQuery;
	}

	/**
	 * This method returns queries return length. <br>
	 * 
	 * @return java.lang.String
	 * @param strColumnName
	 *            java.lang.String
	 * @param nSrcDB
	 *            int
	 */
	public static String getLength(String strColumnName, int nSrcDB)
	{
		// Each branch returns directly, and an unrecognised code gives null rather than the empty
		// string, so callers of this builder must handle null.
		if (nSrcDB == DBSource.SYBASE)
		{
			return strings[10] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.ORACLE8X
				|| nSrcDB == DBSource.ALTIBASE)
		{
			return strings[9] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.SQLSERVER)
		{
			return strings[11] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.UNISQL)
		{
			return strings[10] + strColumnName + strings[2];
		} else if (nSrcDB == DBSource.DB2)
		{
			return strings[9] + strColumnName + strings[2];
		}
		return null;
	}

	/**
	 * This method returns the null function expression for the database. <br>
	 * 
	 * @return java.lang.String
	 * @param strColumnName
	 *            java.lang.String
	 * @param nLength
	 *            int
	 * @param nSrcDB
	 *            int
	 */
	public static String getNullFunction(String strColumnName, int nLength,
			int nSrcDB)
	{
		// SYBASE, SQLSERVER, DB2 and unknown codes all get the empty string. The other branches
		// end with the digits of nLength and the trailing + "" appends nothing, so nLength 10
		// leaves the text ending in 10.
		String strQuery = "";
		if (nSrcDB == DBSource.SYBASE
				|| nSrcDB == DBSource.SQLSERVER)
		{
			strQuery = "";
		} else if (nSrcDB == DBSource.ORACLE8X
				|| nSrcDB == DBSource.ALTIBASE)
		{
			strQuery = strings[30] + strColumnName + strings[18] + nLength + "";
		} else if (nSrcDB == DBSource.UNISQL)
		{
			strQuery = strings[30] + strColumnName + strings[18] + nLength + "";
		}
		return strQuery;
	}

	/**
	 * This method returns outter join condition. <br>
	 * 
	 * @return java.lang.String
	 * @param strLeftColumn
	 *            java.lang.String
	 * @param strRightColumn
	 *            java.lang.String
	 * @param bLeftOuter
	 *            boolean
	 * @param nSrcDB
	 *            int
	 */
	public static String getOutterJoinCondition(String strLeftColumn,
			String strRightColumn, boolean bLeftOuter, int nSrcDB)
	{
		String strQuery = "";

		// SYBASE and SQLSERVER put entry 5 (left outer) or entry 4 between the columns. ORACLE8X,
		// ALTIBASE and UNISQL put entry 6 for left outer; otherwise they put entry 7 between the
		// columns and add entry 8 after the right column. DB2 and unknown codes return the empty
		// string.
		if (nSrcDB == DBSource.SYBASE
				|| nSrcDB == DBSource.SQLSERVER)
		{
			strQuery = strLeftColumn
					+ (bLeftOuter ? strings[5] : strings[4]) + strRightColumn;
		} else if (nSrcDB == DBSource.ORACLE8X
				|| nSrcDB == DBSource.ALTIBASE)
		{
			strQuery = strLeftColumn
					+ (bLeftOuter ? strings[6] : strings[7])
					+ strRightColumn
					+ (bLeftOuter ? "" : strings[8]);
		} else if (nSrcDB == DBSource.UNISQL)
		{
			strQuery = strLeftColumn
					+ (bLeftOuter ? strings[6] : strings[7])
					+ strRightColumn
					+ (bLeftOuter ? "" : strings[8]);
		}
		return strQuery;
	}

	/**
	 * This method returns the given string's length. <br>
	 * 
	 * @return int
	 * @param strValue
	 *            java.lang.String
	 * @param connection
	 *            java.sql.Connection
	 * @exception java.sql.SQLException
	 */
	public static int getStringLength(String strValue, Connection connection)
			throws SQLException
	{
		int nReturnValue = 0;

		String strQuery = "";

		// The executor wraps the caller's connection, and the finally block closes it whether the
		// query succeeds or throws.
		SQLUtil oExecutor = new SQLUtil(connection);

		int nDBSource = DBUtils.getDBSource(connection);

		try
		{
			// Each family takes a complete query from the table, except DB2, whose text is built
			// around a single ? placeholder.
			if (nDBSource == DBSource.SYBASE)
			{
				strQuery = strings[40];
			} else if (nDBSource == DBSource.ORACLE8X
					|| nDBSource == DBSource.ALTIBASE)
			{
				strQuery = strings[39];
			} else if (nDBSource == DBSource.SQLSERVER)
			{
				strQuery = strings[38];
			} else if (nDBSource == DBSource.UNISQL)
			{
				strQuery = strings[37];
			} else if (nDBSource == DBSource.DB2)
			{
				strQuery = strings[36] + "?" + strings[41];
			}

			// For any code other than 6, the value is passed through encode, bound to parameter 1,
			// and the first column of the first row is read; an empty result leaves the return
			// value at 0. Code 6 goes through selectOneRecordInt with the value unencoded.
			if (nDBSource != 6)
			{
				oExecutor.getPreparedStatement(strQuery).setString(1,
						DBUtils.encode(strValue));
				ResultSet rs = oExecutor.executePS();

				if (rs.next())
					nReturnValue = rs.getInt(1);
			} else
				nReturnValue = oExecutor.selectOneRecordInt(strQuery, 1, strValue);
		} finally
		{
			oExecutor.close();
		}
		return nReturnValue;

	}

	/**
	 * This method detects database source. <br>
	 * 
	 * @return int
	 * @param connection
	 *            java.sql.Connection
	 * @exception java.sql.SQLException
	 */
	public static int getDBSource(Connection connection) throws SQLException
	{

		// Requires an open connection; the metadata is queried on every call and nothing is
		// cached.
		String strDBMSName = connection.getMetaData().getDatabaseProductName();

		// Exact matches are tried before the startsWith tests for DB2 and ALTIBASE, and any name
		// that matches nothing maps to UNKNOWN.
		if (strDBMSName.equals(strings[25])
				|| strDBMSName.equals(strings[22]))
		{
			return DBSource.SYBASE;
		} else if (strDBMSName.equals(strings[23])
				|| strDBMSName.equals(strings[29]))
		{
			return DBSource.ORACLE8X;
		} else if (strDBMSName.equals(strings[24]))
		{
			return DBSource.SQLSERVER;
		} else if (strDBMSName.equals(strings[28]))
		{
			return DBSource.UNISQL;
		} else if (strDBMSName.startsWith(strings[27]))
		{
			return DBSource.DB2;
		} else if (strDBMSName.startsWith(strings[26]))
		{
			return DBSource.ALTIBASE;
		} else
		{
			return DBSource.UNKNOWN;
		}
	}

	/**
	 * This method returns converted string. <br>
	 * 
	 * @return java.lang.String
	 * @param value
	 *            java.lang.String
	 */
	public static String convertString(String value)
	{
		// A null or a single space becomes the empty string, which decode returns unchanged; other
		// whitespace, such as two spaces, goes to decode as it is.
		if (value == null || value.equals(" "))
			value = "";

		return decode(value);
	}

	/**
	 * This method returns converted string. <br>
	 * 
	 * @return java.lang.String
	 * @param value
	 *            java.lang.String
	 */
	public static String convertString(String value, boolean trim)
	{
		// Trimming runs on the decoded result, so with decoding off and trim set, " ab " comes
		// back as "ab".
		return trim ? convertString(value).trim() : convertString(value);
	}

	/**
	 * This method return timestamp. <br>
	 * 
	 * @return java.sql.Timestamp
	 * @param timestamp
	 *            java.sql.Timestamp
	 */
	public static Timestamp convertTimestamp(Timestamp timestamp)
	{
		// A getTime() equal to minus the zone offset is treated like null. With a zone one hour
		// ahead of UTC the offset is 3,600,000, so a value of -3,600,000 is returned as null.
		if (timestamp == null)
			return null;
		else if (timestamp.getTime() == TIME_ZONE_OFFSET * -1)
			return null;
		else
			return timestamp;
	}

	/**
	 * Encode the string data from CHARSET_ENCODING_FROM to CHARSET_ENCODING_TO
	 * 
	 * @param value
	 *            String the data to encode
	 */
	public static String encode(String value)
	{
		try
		{
			// Conversion is skipped when the static block left the flag false, and null or empty
			// input is returned as it is.
			if (!s_bFlagEncoding || value == null || value.length() == 0)
				return value;

			// The bytes are produced in the FROM charset and read back as the TO charset, so the
			// character count can change. If either name is unsupported, the stack trace is
			// printed and the input is returned unchanged.
			return new String(value.getBytes(CHARSET_ENCODING_FROM),
					CHARSET_ENCODING_TO);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * Decode the string data from CHARSET_DECODING_FROM to CHARSET_DECODING_TO
	 * 
	 * @param value
	 *            String the data to decode
	 */
	public static String decode(String value)
	{
		try
		{
			// Same steps as encode, but driven by the decoding charset pair and s_bFlagDecoding.
			if (!s_bFlagDecoding || value == null || value.length() == 0)
				return value;

			return new String(value.getBytes(CHARSET_DECODING_FROM),
					CHARSET_DECODING_TO);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * Constructor for util class
	 */
	private DBUtils()
	{
	}

	/**
	 * Computed once when the class loads, as the default Calendar's raw zone offset plus the
	 * daylight-saving offset in effect at that moment; later clock changes do not update it.
	 */
	public static final long TIME_ZONE_OFFSET = Calendar.getInstance().get(
			Calendar.ZONE_OFFSET)
			+ Calendar.getInstance().get(Calendar.DST_OFFSET);

	/* encoding charset */
	public static final String CHARSET_ENCODING_FROM = System
			.getProperties().getProperty(decodeChars(toXorChars("")));
	/**
	 * Each name comes from a system property whose key is built by decodeChars. An unset property
	 * leaves the field null, and the static block then keeps that direction off.
	 */
	public static final String CHARSET_ENCODING_TO = System
			.getProperties().getProperty(decodeChars(toXorChars("")));

	public static final String CHARSET_DECODING_FROM = System
			.getProperties().getProperty(decodeChars(toXorChars("")));
	public static final String CHARSET_DECODING_TO = System
			.getProperties().getProperty(decodeChars(toXorChars("")));

	/**
	 * These initialisers must stay above the static block: class initialisation runs in textual
	 * order, so placing the block first would let these "= false" assignments reset the flags it
	 * sets.
	 */
	public static boolean s_bFlagEncoding = false;
	public static boolean s_bFlagDecoding = false;

	static
	{
		// A direction is switched on only when both its source and target names were found; if one
		// is missing, encode or decode returns its input unchanged.
		if (CHARSET_ENCODING_FROM != null && CHARSET_ENCODING_TO != null)
			s_bFlagEncoding = true;
		if (CHARSET_DECODING_FROM != null && CHARSET_DECODING_TO != null)
			s_bFlagDecoding = true;
	}

	/**
	 * Read by position throughout the class, with indices from 0 to 44; every entry is built at
	 * class load and interned.
	 */
	private static final String[] strings =
	{ decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
			decodeChars(toXorChars("")) };

	private static char[] toXorChars(String s)
	{
		// Returns the string's characters as a new array. Only a one-character input has its
		// character XORed with 0x42; other inputs pass through unchanged. Together with
		// decodeChars's key for position 0, a single character is flipped by 0x42 ^ 0x36 = 0x74 in
		// all.
		char[] aChars = s.toCharArray();
		if (aChars.length == 1)
			aChars[0] ^= 0x42;
		return aChars;
	}

	private static String decodeChars(char[] c)
	{
		char[] c2 = c;
		int c2len = c2.length;
		// Changes the given array in place, XORing each character with a key chosen by position
		// modulo 5: positions 0 and 5 use 0x36, 1 and 6 use 0x77, then 0x48, 0xd and 0x42. The
		// result is interned, so equal entries share one String.
		for (int i = 0; i < c2len; i++)
		{
			char r = c2[i];
			int k;
			switch (i % 5)
			{
			case 0:
				k = 0x36;
				break;
			case 1:
				k = 0x77;
				break;
			case 2:
				k = 0x48;
				break;
			case 3:
				k = 0xd;
				break;
			default:
				k = 0x42;
				break;
			}
			r ^= k;
			c2[i] = r;
		}
		return new String(c2).intern();
	}

    public static class Test
    {
    	/**
    	 * Inside Test, strings, toXorChars and decodeChars resolve to Test's own members, which
    	 * hide the outer ones, so strings[2] reads Test's 16-entry table. Each stuffSQL call runs
    	 * against a pooled connection, the second one checked out with entry 0 as the argument.
    	 */
    	public static void main(String arg[]) throws Exception
    	{
    		prepareConnectionPool();

    		Connection connection = SQLUtil.checkoutConnection();

    		try
    		{
    			DBUtils.stuffSQL(strings[2], 2, strings[1], connection);
    			SQLUtil.checkinConnection(connection);

    			Connection secondConnection = SQLUtil.checkoutConnection(strings[0]);
    			DBUtils.stuffSQL(strings[2], 2, strings[1], secondConnection);
    		} finally
    		{
    			SQLUtil.checkinConnection(connection);
    		}
    	}

    	public static void prepareConnectionPool(String poolName,
    			boolean alternativeDatabase)
    	{
    		// All settings come from Test's table. The alternative flag swaps in other user and
    		// password entries but keeps timeout entry 10.
    		String jdbcUrl = strings[12];

    		String jdbcDriver = strings[15];

    		String user = strings[7];
    		String password = strings[9];
    		String loginTimeout = strings[10];

    		if (alternativeDatabase)
    		{
    			user = strings[14];
    			password = strings[6];
    			loginTimeout = strings[10];
    		}

    		Properties properties = new Properties();
    		properties.setProperty(strings[5], user);
    		properties.setProperty(strings[4], password);
    		properties.setProperty(strings[11], loginTimeout);

    		// The pool is created with the value 4 and registered through
    		// registerJDBCConnectionPool; the pool name is then printed between two copies of
    		// entry 13.
    		JDBCConnectionPool connectionPool = new JDBCConnectionPool(jdbcUrl,
    				poolName, properties, 4);
    		JDBCConnectionPool.registerJDBCConnectionPool(connectionPool);

    		System.out.println(strings[13]);
    		System.out.println(poolName);
    		System.out.println(strings[13]);
    	}

    	public static void prepareConnectionPool()
    	{
    		prepareConnectionPool(strings[3], false);
    	}

    	private static final String[] strings =
    	{ decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")),
    			decodeChars(toXorChars("")), decodeChars(toXorChars("")) };

    	private static char[] toXorChars(String s)
    	{
    		char[] aChars = s.toCharArray();
    		// Uses the outer helpers' scheme with different keys: a one-character input is XORed
    		// with 6, and with decodeChars's 0x58 at index 0 the net flip is 6 ^ 0x58 = 0x5E.
    		if (aChars.length == 1)
    			aChars[0] ^= 6;
    		return aChars;
    	}

    	private static String decodeChars(char[] c)
    	{
    		char[] c2 = c;
    		int c2len = c2.length;
    		// Keys cycle every five positions as 0x58, 0xa, 0x18, 0x71, 0x6; the array is changed
    		// in place and the interned String is returned.
    		for (int i = 0; i < c2len; i++)
    		{
    			char r = c2[i];
    			int k;
    			switch (i % 5)
    			{
    			case 0:
    				k = 0x58;
    				break;
    			case 1:
    				k = 0xa;
    				break;
    			case 2:
    				k = 0x18;
    				break;
    			case 3:
    				k = 0x71;
    				break;
    			default:
    				k = 0x6;
    				break;
    			}
    			r ^= k;
    			c2[i] = r;
    		}
    		return new String(c2).intern();
    	}
    }
}
