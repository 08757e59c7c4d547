package alrarix.common.util;

import java.sql.Connection;
import java.util.Properties;

public class DBUtils$Test
{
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
		String jdbcUrl = strings[12];

		String jdbcDriver = strings[15];

		String unusedSetting = strings[8];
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
		if (aChars.length < 2)
			aChars[0] ^= 6;
		return aChars;
	}

	private static String decodeChars(char[] c)
	{
		char[] c2 = c;
		int c2len = c2.length;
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
