/*
 * Keeps one process-wide table of product licenses keyed by product name. The table is filled from
 * a license text, read from a class resource or a file, or by adding licenses directly. load reads
 * the whole input into one string and hands it to parseLicenses. parseLicenses cuts out the
 * section between a start marker and an end marker and builds a ProductLicense from each record
 * through extractField; each ProductLicense checks its own key when it is built.
 * generateLicenseFile writes the table back in the same marker layout, and main builds one license
 * from command-line arguments and writes it out. Every text constant comes from the strings table,
 * built at class load through xorStringToChars and decodeString.
 */
package alrarix.common.license;

import alrarix.common.util.LicenseException;
import alrarix.common.util.StringUtil;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * LicenseManager  
 */
public class LicenseManager
{
  // --- XOR 인코딩된 문자열들
  private static final String[] strings = {
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 0
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 1
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 2
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 3
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 4
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 5
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 6
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 7
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 8
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 9
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 10
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 11
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 12
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 13
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 14
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 15
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 16
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 17
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 18
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 19
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 20
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 21
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 22
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 23
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 24
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 25
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 26
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 27
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 28
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 29
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 30
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 31
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 32
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 33
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 34
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 35
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 36
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 37
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 38
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 39
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 40
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 41
    LicenseManager.decodeString(LicenseManager.xorStringToChars("")), // 42
  };

  /**
   * Picks the message layout by the default locale's language: Korean and Japanese each join their
   * own sequence of table strings, and any other language uses the last layout. A null message is
   * replaced by a fixed table entry first, so a missing message is not rendered as null.
   */
  public static String getMsg(String productName, String message){
    if(message == null) message = strings[37]; // 메시지가 없을 때 기본값
    Locale locale = Locale.getDefault();
    if(locale.getLanguage().equals(Locale.KOREAN.getLanguage())){
      return strings[42] + productName + strings[34] + message + strings[35] +
             strings[39] + strings[24];
    }
    else if(locale.getLanguage().equals(Locale.JAPANESE.getLanguage())){
      return strings[36] + productName + strings[26] + message + strings[32] +
             strings[38] + strings[41] + strings[28] + strings[30];
    }
    return strings[29] + productName + strings[25] +
           strings[27] + message + strings[33] +
           strings[31] + strings[40];
  }
  /**
   * Raw Hashtable from product name to ProductLicense, shared by every static method; a put with
   * an existing name replaces the earlier license.
   */
  private static Hashtable licenses = new Hashtable();
  /**
   * Leading text that generateLicenseFile writes before the license section.
   */
  private static String header = decodeString(xorStringToChars(""));

/*
 * license 정보를 로딩한다.
 * rootPath == null 일 때 클래스 리소스에서, rootPath != null 일 때 파일에서 읽는다.
 */
  public static void load(String rootPath) throws IOException{
    InputStream in = null;
    // With a null path the text comes from a resource looked up relative to this class; otherwise
    // the argument is opened as a file path.
    if(rootPath == null) {
      in = LicenseManager.class.getResourceAsStream(strings[23]);
    } else {
      in = new FileInputStream(rootPath);
    }
    // getResourceAsStream returns null when the resource is absent, and this turns that into a
    // LicenseException; FileInputStream throws FileNotFoundException on its own instead.
    if(in == null){
      throw new LicenseException(strings[22]);
    }
    BufferedReader reader = null;
    CharArrayWriter writer = null;
    // InputStreamReader without a charset decodes with the platform default.
    reader = new BufferedReader(new InputStreamReader(in));
    writer = new CharArrayWriter();
    
    // Copies the whole stream into memory in 2048-char chunks, so the parser always sees the
    // complete text; read returns -1 only at end of stream.
    char[] buf = new char[2048];
    int len;
    while((len = reader.read(buf)) != -1){
      writer.write(buf, 0, len);
    }

    char[] b = writer.toCharArray();

    parseLicenses(new String(b));
  }
/*
 * 인자로 넘어오는 license 문자열을 분석하여 각각의 ProductLicense 객체를 
 * 생성해 낸다. 생성된 객체는 static private Hashtable 에 저장된다.
 */
  private static void parseLicenses(String strLicenses){
    // Any failure while parsing, such as a missing marker making substring throw or a record whose
    // key does not match in ProductLicense, is caught below and rethrown as a LicenseException.
    try{
        int begin = strLicenses.indexOf(strings[16]);
        int end = strLicenses.indexOf(strings[11]);
        // Keeps only the text between the start and end markers; if either marker is absent,
        // indexOf gives -1, substring throws, and the catch reports the generic error.
        String licenseSet = strLicenses.substring(begin + strings[16].length(), end);
    
        ProductLicense productLicense = null;
        String license = null;
    
        int beginPos = -1;
        int endPos = -1;
    
      // Each pass takes one record, builds its license and drops the consumed text, stopping once
      // a record start or end can no longer be found.
      while(true){
        beginPos = licenseSet.indexOf("");
        endPos = licenseSet.indexOf(strings[13]);
        if(beginPos == -1 || endPos == -1) break;
    
        license = licenseSet.substring(beginPos + 1, endPos);
        
        // Arguments follow the String constructor's order (name, ip, users, expiration, key), and
        // that constructor throws when the decrypted key disagrees with these fields.
        productLicense = new ProductLicense(
          extractField(license, strings[18]),
          extractField(license, strings[17]),
          extractField(license, strings[19]),
          extractField(license, strings[14]),
          extractField(license, strings[20]));
        
        // With duplicate product names, the record read last wins.
        licenses.put(productLicense.getProductName(), productLicense);
        
        // Continues the search two characters past the record's end marker.
        licenseSet = licenseSet.substring(endPos + 2, licenseSet.length());
      }
      // Fails only when the table is still empty after parsing; entries from earlier loads or from
      // setProductLicense count as well.
      if(licenses.size() == 0) {
        throw new LicenseException(strings[21]);
      }
    } catch(Exception e){
      // A LicenseException is rethrown unchanged so its specific message survives; anything else
      // is printed and replaced by a generic message.
      if(e instanceof LicenseException) throw (LicenseException)e;
      e.printStackTrace();
      throw new LicenseException(strings[15]);
    }      
  }
  private static String extractField(String license, String attr){
    // Reads the text after the first occurrence of attr up to the next terminator; if attr is
    // absent, indexOf gives -1, so begin becomes attr.length() - 1 and a field is read from there
    // instead of raising an error.
    int begin = license.indexOf(attr) + attr.length();
    int end = license.indexOf("", begin);
    return license.substring(begin, end);
  }
/*
 * 새로운 License 파일을 생성한다.
 */
  
  public static void generateLicenseFile() throws IOException {
    // A null directory makes the overload below write into the working directory.
    generateLicenseFile(null);
  }
  
  public static void generateLicenseFile(String userDir) throws IOException {
    // Builds the text in the layout parseLicenses reads: the header, the start marker, one record
    // per license carrying name, ip, users, expiration and key, then the end marker.
    StringBuffer strLicenses = new StringBuffer(header);
    strLicenses.append(strings[5]);
    // Hashtable iteration order is unspecified, so records can come out in any order.
    for(Iterator i = licenses.values().iterator(); i.hasNext();){
      ProductLicense prodLic = (ProductLicense)i.next();
      strLicenses.append(strings[4]).
                  append(prodLic.getProductName()).
                  append(strings[9]).
                  append(strings[8]).
                  append(prodLic.getIP()).
                  append(strings[7]).
                  append(prodLic.gerUsersString()).
                  append(strings[6]).
                  append(prodLic.getExpirationString()).
                  append(strings[9]).
                  append(strings[3]).
                  append(prodLic.getKey()).
                  append(strings[9]).
                  append(strings[12]);
    }
    strLicenses.append(strings[11]);
    PrintWriter pw = null;
    String licFile = null;
    try {
      // When StringUtil.isNull reports userDir as null, the fixed file name is resolved against
      // the working directory.
      if(StringUtil.isNull(userDir))
        licFile = strings[10];
      else 
        licFile = userDir + File.separator + strings[10];
      // print does not trigger autoflush; the close in finally flushes the text and releases the
      // file even if writing throws.
      pw = new PrintWriter(new FileOutputStream(licFile), true);
      pw.print(strLicenses.toString());
    } finally{
      if(pw != null) pw.close();
    }
  }
  /**
   * Returns null when no license was loaded or set under that name.
   */
  public static ProductLicense getProductLicense(String productName){
    return (ProductLicense)licenses.get(productName); 
  }
  public static void setProductLicense(ProductLicense productLicense){
    licenses.put(productLicense.getProductName(), productLicense);
  }
  public static int size(){ return licenses.size(); }
  /**
   * All state is static, so the class is never instantiated.
   */
  private LicenseManager(){ /* cannot instantiate */}
  /**
   * Arguments are product name, ip, user count, expiration and extra info; the expiration is
   * either the never-expire word, mapped to EXPIRATION_NEVER_LONG, or a date in the pattern from
   * the table.
   */
  public static void main(String arg[]) throws Exception{
    if(arg == null || arg.length != 5) System.out.println(strings[0]);
    String productName = arg[0];
    String ip = arg[1];
    String users = arg[2];
    Date expiration = null;
    if(arg[3].equals(strings[2])) expiration = new Date(ProductLicense.EXPIRATION_NEVER_LONG);
    else expiration = new SimpleDateFormat(strings[1]).parse(arg[3]);
    String extraInfo = arg[4];
    // The Date constructor encrypts the record into a key, so the written file carries a key the
    // String constructor accepts when it is loaded.
    ProductLicense prodLic = new ProductLicense(productName, ip, users, expiration, extraInfo);
    licenses.put(prodLic.getProductName(), prodLic);
    generateLicenseFile();
  }
    /**
     * Only a one-character input is XORed with 93 here; longer input passes to decodeString
     * unchanged.
     */
    private static char[] xorStringToChars(final String str){
      char[] chars = str.toCharArray();
      if(chars.length == 1){
        chars[0] = (char)(chars[0] ^ 93);
      }
      return chars;
    }
    /**
     * XORs each char in place with a key cycled by i % 5, so indexes 0, 5 and 10 use 118 and index
     * 4 uses 93; the input array is overwritten and the result is interned.
     */
    private static String decodeString(final char[] encoded){
      final int len = encoded.length;
      final char[] decoded = encoded;
      for(int i=0; i < len; i++){
        decoded[i] = (char)(encoded[i] ^ (i % 5 == 0 ? 118 : (i % 5 == 1 ? 21 : (i % 5 == 2 ? 58 : (i % 5 == 3 ? 59 : 93)))));
      }
      return new String(decoded).intern();
    }
}
