/*
 * Holds one product's license terms (name, permitted host address, user limit, expiration and
 * extra info) together with a key that is the encrypted form of toString(). The Date constructor
 * takes the terms and encrypts them into a new key. The String constructor parses stored fields,
 * decrypts the key, rejects the record unless the parts before the last semicolon match, and takes
 * extraInfo from the key. checkLicenseValidation then tests the local host address, the expiration
 * with one day of grace, and the user count. The static initialiser sets up the text constants and
 * the date format through the same helpers the strings table uses.
 */
package alrarix.common.license;

import alrarix.common.util.BaseCrypt;
import alrarix.common.util.DataCrypt;
import alrarix.common.util.LicenseException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 제품 license 정보를 관장한다
 * 1. license 키 생성
 * 2. license 검증
 */

public class ProductLicense{
  
  private static final long serialVersionUID = 70000;
  private static final long FORMAT_VERSION = 70000;

  /**
   * One US-locale format shared by every instance for parsing and printing expiration dates.
   */
  public static SimpleDateFormat s_DateFormat;
  public static String DESTINY_EDM ;
  public static String DESTINY_KMS ;
  public static String DESTINY_PMS ;
  public static String DESTINY_PCM ;
  public static String DESTINY_RAM ;
  public static String DESTINY_EP ;
  public static String USER_UNLIMITED ;
  public static String IP_ANY ;         // Any machine can use
  public static String EXPIRATION_NEVER ;
  
  /**
   * Sentinel: an expiration of exactly this value means it never expires, and both constructors,
   * getExpirationString and checkExpiration compare against it.
   */
  public static long EXPIRATION_NEVER_LONG = 4102412400000L;// 2100.01.01 GMT+9
  
  private static final String[] strings = {
    decodeString(xorStringToChars("")), // 0
    decodeString(xorStringToChars("")), // 1
    decodeString(xorStringToChars("")), // 2
    decodeString(xorStringToChars("")), // 3
    decodeString(xorStringToChars("")), // 4
    decodeString(xorStringToChars("")), // 5
    decodeString(xorStringToChars("")), // 6
    decodeString(xorStringToChars("")), // 7
    decodeString(xorStringToChars("")), // 8
    decodeString(xorStringToChars("")), // 9
    decodeString(xorStringToChars("")), // 10
    decodeString(xorStringToChars("")), // 11
    decodeString(xorStringToChars("")), // 12
    decodeString(xorStringToChars("")), // 13
  };
  
  static {
    // Runs after the strings table in textual order, and must finish before any constructor
    // compares users or expiration against USER_UNLIMITED or EXPIRATION_NEVER.
    s_DateFormat = new SimpleDateFormat(decodeString(xorStringToChars("")),Locale.US);
    
    DESTINY_EDM = decodeString(xorStringToChars(""));
    DESTINY_KMS = decodeString(xorStringToChars(""));
    DESTINY_PMS= decodeString(xorStringToChars(""));
    DESTINY_PCM = decodeString(xorStringToChars(""));
    DESTINY_RAM = decodeString(xorStringToChars(""));
    DESTINY_EP = decodeString(xorStringToChars(""));
    USER_UNLIMITED = decodeString(xorStringToChars(""));
    IP_ANY =decodeString(xorStringToChars(""));
    EXPIRATION_NEVER = decodeString(xorStringToChars(""));
  }
  
  private String productName; 
  // 허가된 host address 또는 IP_ANY
  private String ip;
                   
  /**
   * Integer.MAX_VALUE stands for an unlimited user count.
   */
  private int users;
  private Date expiration;
  private String extraInfo;
  
  // toString() 을 암호화한 인증 키
  private String key;
  /**
   * Each instance takes its own byte array from one table string, encoded with the platform
   * default charset.
   */
  private byte[] cryptKey = strings[8].getBytes();
  
  private String encryptRecord() throws GeneralSecurityException{
    // Encrypts the full toString(), extraInfo included, with DataCrypt and turns the bytes into
    // text with BaseCrypt; the result is stored as the key.
    return BaseCrypt.toString(DataCrypt.encrypt(toString().getBytes(), cryptKey));
  }
  private String decryptKey() throws GeneralSecurityException{
    // Reverses encryptRecord: decodes the key text to bytes, then decrypts with the same cryptKey.
    byte rawKey[] = BaseCrypt.toByte(key);
    byte plain[] = DataCrypt.decrypt(rawKey,cryptKey);
    return new String(plain);
  }
  // pass 하면 정보는 그대로 정상이다!
  private void verifyKey() throws GeneralSecurityException{
    // Only text before the last semicolon is compared, so extraInfo is not checked; it is then
    // replaced by the key's trailing part, which lets the String constructor recover extra info
    // that the stored fields do not carry.
    String thisInfo = toString();
    String keyInfo = decryptKey();
    thisInfo = thisInfo.substring(0,thisInfo.lastIndexOf(';')); // extraInfo 뺀 나머지
    int semicol = keyInfo.lastIndexOf(';');
    if(!thisInfo.equals(keyInfo.substring(0,semicol))) throw new LicenseException(productName + strings[12]); // extraInfo 뺀 나머지 비교
    extraInfo = keyInfo.substring(semicol + 1, keyInfo.length());
  }
  // 현재 host 의 주소가 허가된 IP 인지 검사한다
  private void checkHost(){
    try{
      InetAddress localhost = InetAddress.getLocalHost();
      // IP_ANY skips the check; otherwise the local host address must equal ip exactly as text.
      if(!ip.equals(IP_ANY) && !localhost.getHostAddress().equals(ip)) throw new LicenseException(strings[6] + ip);
    }catch(UnknownHostException e){
      e.printStackTrace();
      // A local host that cannot be resolved counts as a license failure.
      throw new LicenseException(strings[5]);
    }
  }
  private void checkExpiration(){
    // 하루 이상 오버한건 컷팅함 (86400000L)
    if (expiration.getTime() != EXPIRATION_NEVER_LONG && expiration.before(new Date(System.currentTimeMillis() - 86400000L))) throw new LicenseException(strings[13] + getExpirationString() + "");
  }
  
  public ProductLicense(String productName, String ip, String users, String expiration, String key) throws GeneralSecurityException{
    this.productName = productName;
    this.ip = ip;
    // User text other than USER_UNLIMITED must parse as an int, or parseInt throws
    // NumberFormatException.
    this.users = users.equals(USER_UNLIMITED) ? Integer.MAX_VALUE : Integer.parseInt(users);
    try{
      this.expiration = expiration.equals(EXPIRATION_NEVER) ? new Date(EXPIRATION_NEVER_LONG) : s_DateFormat.parse(expiration);
    } catch(ParseException pe){
      throw new LicenseException(pe.getClass().getName() + strings[9] + pe.getMessage());
    }
    this.key = key;
    // Must run last, because toString reads every field; a mismatch throws, so no object is
    // returned.
    verifyKey();
  }
  
  public ProductLicense(String productName, String ip, String users, Date expiration, String extraInfo) throws GeneralSecurityException{
    this.productName = productName;
    this.ip = ip;
    this.users = users.equals(USER_UNLIMITED) ? Integer.MAX_VALUE : Integer.parseInt(users);
    this.expiration = expiration;
    this.extraInfo = extraInfo;
    // The key is computed after extraInfo is assigned, so the encrypted record includes it.
    key = encryptRecord();
  }
  
  /**
  * @return productName - the name of the product
  */
  public String getProductName(){ return productName;}
  
  /**
  * @return IP -  the IP used by this product license
  */    
  public String getIP(){ return ip;}
  
  /**
  * @return users - numbers of the users permited by this product license
  */
  public int gerUsers(){ return users;}
  /**
   * Inverts the constructors' users mapping, so the value round-trips through the license file.
   */
  public String gerUsersString(){ return users == Integer.MAX_VALUE ? USER_UNLIMITED : String.valueOf(users);}
    
  /**
  * @return expiration - the day of the expiration date
  */
  public Date getExpiration(){ return expiration;}
  public String getExpirationString(){
    // Returns the never-expire word rather than a formatted sentinel date, matching what the
    // String constructor accepts.
    if(expiration.getTime() == EXPIRATION_NEVER_LONG) return EXPIRATION_NEVER;
    return s_DateFormat.format(expiration);
  }
  /**
   * Lists the license terms, then appends getMsg's localised notice built from extraInfo.
   */
  public String getLicenseMessage(){ 
    StringBuffer sb = new StringBuffer();
    sb.append(strings[1])
      .append(productName) 
      .append(strings[3])
      .append(ip) 
      .append(strings[4])
      .append(gerUsersString()) 
      .append(strings[2])
      .append(getExpirationString())
      .append(strings[0])
      .append(LicenseManager.getMsg(productName,extraInfo));
    return sb.toString();
  }
  public String getKey(){ return key;}
    
  /**
  * @return productName, IP, users, expiration and extraInfo joined into one string
  */
  @Override
  public String toString(){ return productName + "" + ip + "" + gerUsersString() + "" + getExpirationString() + "" + extraInfo;}
  
  public void checkUsers(int currentUser){
    // Passes when currentUser equals the limit and fails only when it exceeds it.
    if(users != Integer.MAX_VALUE && users < currentUser) throw new LicenseException(strings[11] + users + strings[10]);
  }
  public void checkLicenseValidation(int currentUser){
    // Checks run in order host, expiration, users; the first failure throws and skips the rest.
    checkHost();
    checkExpiration();
    checkUsers(currentUser);
    return;
  }
  
  // test
  public static void main(String args[]) throws Exception{
    // Parses a sample date and prints its milliseconds, then prints dates at the extremes, for
    // comparing against the sentinel.
    Date d = s_DateFormat.parse(strings[7]);
    System.out.println(d.getTime());
    System.out.println(s_DateFormat.format(new Date(Long.MAX_VALUE)));
    System.out.println(new Date(4102412400000L));
  }
    private static char[] xorStringToChars(final String str){
      char[] chars = str.toCharArray();
      if(chars.length == 1){
        // Only a one-character input is XORed with 14 here.
        chars[0] = (char)(chars[0] ^ 14);
      }
      return chars;
    }
    private static String decodeString(final char[] encoded){
      final int len = encoded.length;
      final char[] decoded = encoded;
      for(int i=0; i < len; i++){
        // XORs in place with the key cycle 19, 55, 80, 10, 14 chosen by i % 5, then interns the
        // result.
        decoded[i] = (char)(encoded[i] ^ (i % 5 == 0 ? 19 : (i % 5 == 1 ? 55 : (i % 5 == 2 ? 80 : (i % 5 == 3 ? 10 : 14)))));
      }
      return new String(decoded).intern();
    }
}
