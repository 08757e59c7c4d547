package alrarix.common.util;

/**
 * DB 종류 설정 및 DB 별 이름 설정
 * Database Vendor별 이름을 열거한다.
 */
public final class DBSource
{
    /** 알수없는 DB */
    public static final int UNKNOWN   = 0;
    /** Oracle8*/
    public static final int ORACLE8X  = 2;
    /** MS SQL Server */
    public static final int SQLSERVER = 3;
    /** Sybase */
    public static final int SYBASE    = 4;
    /** Informix */
    public static final int INFORMIX  = 5;
    /** DB2 */
    public static final int DB2       = 6;
    /** Unisql */
    public static final int UNISQL    = 7;
    /** Altibase */
    public static final int ALTIBASE    = 8;

    /** Database Vendor별 이름 */
    private static final String[] dbNames = new String[] {
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
      decodeString(decodeToChars("")),
    };

    /**
     * 특정 Database의 이름을 얻는다.<br>
     *
     * @param  dbVendor DB의 종류
     * @return DB 이름
     */
    public static String getDBName(int dbVendor)
    {
        switch(dbVendor)
        {
        case ORACLE8X: return dbNames[4];
        case SQLSERVER: return dbNames[2];
        case SYBASE:   return dbNames[3];
        case INFORMIX: return dbNames[6];
        case DB2:      return dbNames[5];
        case UNISQL:   return dbNames[7];
        case ALTIBASE: return dbNames[0];
        default:       return dbNames[1];
        }
    }
    /**
     * 메시지를 decode하여 string으로 변환한다.
     *
     * @param cArr 메시지 char Array
     */
    private static String decodeString(char[] cArr)
    {
        int xor = 0;
        for (int i = 0, length = cArr.length; i < length; i++)
        {
            xor = (i % 5 == 0 ? 0x17 :
                   i % 5 == 1 ? 'c' :
                   i % 5 == 2 ? 'R' :
                   i % 5 == 3 ? 0x13 : 'l');
            cArr[i] ^= xor;
        }
        return new String(cArr).intern();
    }
  /**
   * message decoding에 사용할 char array를 생성한다.
   *
   * @param pw password
   */
  private static char[] decodeToChars(String pw)
  {
    char[] chars = pw.toCharArray();
    if (chars.length == 1) chars[0] = (char) (chars[0] ^ 108);
    return chars;
  }

}
