/*
 * Loads a native library named libraryName plus a suffix, the suffix chosen by matching a system
 * property against a fixed list of values. The property name, its default, the values and the
 * suffixes are all built once at class load by xorDecode from stored character arrays. Only the
 * first matching value loads a library; if none matches, load returns without loading anything.
 */
package alrarix.common.util;

public class LoadLibrary {
  private static final String[] decodedStrings = {
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars("")),
      xorDecode(toXorChars(""))
  };
  public static void load(String libraryName){      
    // When the property is unset, the default equals decodedStrings[2], so the first branch is
    // taken.
    String systemName = System.getProperty(decodedStrings[4], decodedStrings[2]);
    
    if(systemName.equals(decodedStrings[2])) {
    	System.loadLibrary(libraryName + decodedStrings[9]);
    	return;
    }
    
    if(systemName.equals(decodedStrings[14])) {
		System.loadLibrary(libraryName + decodedStrings[8]);
    	return;
    }
    
    if(systemName.equals(decodedStrings[7])) {
    	System.loadLibrary(libraryName + decodedStrings[0]);
    	return;
    }
    
    if(systemName.equals(decodedStrings[10])) {
    	System.loadLibrary(libraryName + decodedStrings[11]);
    	return;
    }
    
    if(systemName.equals(decodedStrings[6])) {
    	System.loadLibrary(libraryName + decodedStrings[12]);
    	return;
    }
    
    if(systemName.equals(decodedStrings[3])) {
    	System.loadLibrary(libraryName + decodedStrings[1]);
    	return;
    }
    
    if(systemName.equals(decodedStrings[5])) {
    	System.loadLibrary(libraryName + decodedStrings[13]);
    }
  }

  private LoadLibrary(){
    super();
  }
  
  /**
   * Only a one-character input is XORed here, with 99; longer input passes through unchanged.
   */
  private static char[] toXorChars(final String xorChars){ // NO_UCD (use private)
    final char[] chars = xorChars.toCharArray();
    if(chars.length == 1 ){
      chars[0] = (char)(chars[0] ^ 99);
    }
    return chars;
  }
  
  /**
   * XORs each character in place with a key that repeats every five positions (12, 61, 97, 85,
   * 99), then interns the result so equal values share one String.
   */
  private static String xorDecode(final char[] xxx){ // NO_UCD (use private)
    int max = xxx.length;
    for(int idx = 0; idx < max; ++idx){
      int arg = 0;
      switch(idx%5){
        case 0 : arg = 12;break;
        case 1 : arg = 61;break;
        case 2 : arg = 97;break;
        case 3 : arg = 85;break;
        default : arg = 99;
      }
      xxx[idx] =  (char)(xxx[idx] ^ arg);
    }
    return new String(xxx).intern();
  }
}
