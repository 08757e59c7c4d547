/*
 * Supplies a resource bundle whose key/value table is built once, at class initialization, by
 * passing each literal through toScrambledChars and then unscramble. ListResourceBundle reads that
 * table through getContents. The two helpers keep no state and work only on the char arrays given
 * to them.
 */
package alrarix.storage.resource;

import java.util.ListResourceBundle;

public class StorageMsg extends ListResourceBundle {
  public StorageMsg() {
  }

  @Override
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Returns the argument's characters. Only a one-character input is changed, by XOR of that
   * character with 'G'; any other length comes back unaltered.
   */
  private static char[] toScrambledChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 'G'));
      return arrayOfChar;
    }

    return arrayOfChar;
  }

  // Reverses the XOR scrambling applied to the string constants.
  private static String unscramble(char[] paramArrayOfChar)
  {
    int i = paramArrayOfChar.length;

    for (int j = 0; j < i; ++j)
    {
      // This starting value is the key for positions where j % 5 is 4, since no case covers that
      // remainder. For example, position 9 gives 9 % 5 = 4 and keeps this key, while position 7
      // gives 2 and takes the case 2 key.
      int k = 71;
      switch (j % 5)
      {
      case 0:
        k = 54;

        break;
      case 1:
        k = 6;

        break;
      case 2:
        k = 35;

        break;
      case 3:
        k = 100;
      }

      // The array is changed in place, so the caller's array also holds the transformed characters
      // afterwards.
      paramArrayOfChar[j]=((char)(paramArrayOfChar[j] ^ k));
    }

    // intern returns the pooled instance, so equal results share one String object.
    return new String(paramArrayOfChar).intern();
  }

  /**
   * Each row is a key followed by its value, the layout ListResourceBundle expects. The table is
   * filled during static initialization, before any instance can call getContents.
   */
  private static final  Object[][] contents = { 
			{ "" ,unscramble(toScrambledChars("")) }, 
			{ "" ,unscramble(toScrambledChars("")) }, 
			{ "" ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) }, 
			{ unscramble(toScrambledChars("")) ,unscramble(toScrambledChars("")) } };
			
}
