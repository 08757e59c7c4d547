/*
 * Times repeated test2 calls on the default storage server. It configures StorageFactory with
 * messages[1] and the default port, gets the default server and makes one untimed call. It then
 * times 1000 more calls and prints the elapsed milliseconds after messages[2]. The messages array
 * is filled at class initialization by the XOR helpers at the end of the file.
 */
package alrarix.storage.sample;

import alrarix.storage.StorageConstants;
import alrarix.storage.server.RIStorage;
import alrarix.storage.server.StorageFactory;
import alrarix.storage.server.StorageProxy;

public class StorageLatencySample
{
  private static final  String[] messages = { unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")) };
  
  public static void main(String[] args) throws Exception
  {
    RIStorage storage = null;
    StorageProxy proxy = null;

    StorageFactory.set(messages[1], StorageConstants.STORAGE_SERVER_DEFAULT_PORT);
    storage = StorageFactory.getDefaultServer();

    // The cast throws ClassCastException unless getDefaultServer returns a StorageProxy.
    proxy = (StorageProxy)storage;

    // This call runs before the clock starts, so any one-off cost of a first call stays out of the
    // measured total.
    storage.test2(messages[0]);

    long start = System.currentTimeMillis();
    for (int i = 0; i < 1000; ++i)
    {
      storage.test2(messages[0]);
    }

    long end = System.currentTimeMillis();

    // The printed figure is the total for all 1000 calls. For example, 2500 means 2.5 ms per call
    // on average.
    System.out.println(messages[2] + (end - start));
  }

  private static char[] toScrambledChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      // Only a one-character string is changed, by XOR with 0x25.
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x25));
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
      // This key applies where j % 5 is 4, because no case matches that remainder. For example, j
      // = 4 or j = 9 keeps 37.
      int k = 37;
      switch (j % 5)
      {
      case 0:
        k = 54;

        break;
      case 1:
        k = 102;

        break;
      case 2:
        k = 51;

        break;
      case 3:
        k = 72;
      }

      paramArrayOfChar[j]=((char)(paramArrayOfChar[j] ^ k));
    }

    return new String(paramArrayOfChar).intern();
  }
}
