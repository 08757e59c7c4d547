/*
 * Exercises storage transfers against servers obtained from StorageFactory. The put and get
 * helpers each start an IDataTransfer, then awaitCompletion waits for it and prints its counters.
 * Transfer info is read as an array of four longs, and the pause and terminate helpers act once
 * info[1] exceeds 50. main only configures the factory with messages[8] and prints the space
 * details of every BLOB entry the default server reports. Labels, paths and names come from the
 * messages array, which the XOR helpers at the end of the file fill at class initialization.
 */
package alrarix.storage.sample;

import alrarix.blues.IDataTransfer;
import alrarix.blues.RIBluesObject;
import alrarix.storage.BLOBEntryInfo;
import alrarix.storage.StorageConstants;
import alrarix.storage.StorageObject;
import alrarix.storage.server.RIStorage;
import alrarix.storage.server.StorageFactory;
import alrarix.storage.server.StorageProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class StorageTransferSample
{
  /**
   * Shared by every call of pauseOnceIfLarge. It is cleared after the first pause and never set
   * back, so later calls in the same JVM skip the pause.
   */
  private static boolean pauseOnce = true;

  private static final  String[] messages = { unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), 
			unscramble(toScrambledChars("")), unscramble(toScrambledChars("")), unscramble(toScrambledChars("")) };
  
  public static File getSampleFile() {
    return new File(messages[21]);
  }

  public static void printProgress(long[] info) {
    // info[2] and info[3] are divided by 1000 with long division, which drops the remainder: 2999
    // prints as 2.
    System.out.print(info[0] + messages[13] + info[1] + messages[14] + info[2] / 1000L + messages[16] + info[3] / 1000L + messages[15]);
  }

  public static void pauseOnceIfLarge(IDataTransfer transfer, long[] info) throws Exception
  {
    // Both conditions must hold. With info[1] at 51, the first call suspends, waits five seconds,
    // resumes and clears pauseOnce; a later call at 60 does nothing.
    if ((info[1] > 50L) && (pauseOnce)) {
      transfer.suspend();
      System.out.println(messages[10]);
      Thread.sleep(5000L);
      System.out.println(messages[20]);
      transfer.resume();
      pauseOnce = false;
    }
  }

  public static void terminateIfLarge(IDataTransfer transfer, long[] info) throws Exception
  {
    if (info[1] > 50L) {
      // The transfer is terminated first, then the exception makes control leave the caller
      // instead of returning normally.
      transfer.terminate();
      throw new RuntimeException();
    }
  }

  public static void suspendAndTerminate(IDataTransfer transfer, long[] info) throws Exception
  {
    if (info[1] > 50L) {
      // The transfer is suspended for five seconds before terminate is requested, and the
      // exception then ends the caller's flow.
      transfer.suspend();
      System.out.println(messages[10]);
      Thread.sleep(5000L);
      System.out.println(messages[11]);
      transfer.terminate();
      throw new RuntimeException();
    }
  }

  public static void awaitCompletion(IDataTransfer transfer) throws Exception {
    // Loops until isComplete(false) reports true. Each pass calls getTransferInfo and discards the
    // result; a RuntimeException from it ends the wait early after messages[22] is printed.
    while (!transfer.isComplete(false))
      try {
        transfer.getTransferInfo();
      } catch (RuntimeException e)
      {
        System.out.println(messages[22]);
        break;
      }
    System.out.println();
    // Info is read again however the loop ended. If this call throws too, the exception propagates
    // out of awaitCompletion.
    long[] info = transfer.getTransferInfo();
    // Unlike printProgress, info[3] is printed without division by 1000.
    System.out.print(info[0] + messages[13] + info[1] + messages[23] + info[3] + messages[24]);
  }

  public static void runPutTest(RIBluesObject service)
    throws Exception
  {
    for (int i = 0; i < 5; ++i)
    {
      StorageObject storageObject = new StorageObject(StorageObject.TYPE_DOCUMENT);
      IDataTransfer transfer = service.put(getSampleFile(), storageObject);

      awaitCompletion(transfer);
      System.out.println("");
      // getReturn must yield a Long or null, otherwise the cast throws ClassCastException; a null
      // prints as "null".
      System.out.println(messages[9] + (Long)transfer.getReturn());
    }

    // Called once, after all five transfers have been awaited.
    StorageFactory.closeAll();
  }

  public static void runFilePutTest(RIBluesObject service) throws Exception {
    for (int i = 0; i < 5; ++i)
    {
      File sample = getSampleFile();
      FileInputStream input = new FileInputStream(sample);
      try {
        StorageObject storageObject = new StorageObject(StorageObject.TYPE_DOCUMENT);
        // sample.length() is passed as the byte count for the stream.
        IDataTransfer transfer = service.put(input, sample.length(), false, storageObject);

        awaitCompletion(transfer);
        System.out.println("");
        System.out.println(messages[9] + (Long)transfer.getReturn());

      }
      finally {
        // Runs only after awaitCompletion returns or throws, so the stream stays open for the
        // whole transfer.
        input.close();
      }
    }

    StorageFactory.closeAll();
  }

  public static void runSingleTest(RIBluesObject service) throws Exception {
    // Uses the same identifier and PDF type as runProxyGet.
    StorageObject storageObject = new StorageObject(967116142000000000L, StorageObject.TYPE_PDF);

    IDataTransfer transfer = service.put(getSampleFile(), storageObject);

    awaitCompletion(transfer);
    System.out.println("");
    System.out.println(messages[19] + (Long)transfer.getReturn());
  }

  public static void runGetTests() throws Exception {
    StorageObject storageObject1 = new StorageObject(976768963000000000L, StorageObject.TYPE_DOCUMENT, 1570816L);

    File file1 = new File(messages[26]);
    // StorageFactory.getServer picks the server for each object. Each get is awaited before the
    // next starts, so the four downloads run one after another.
    IDataTransfer transfer1 = StorageFactory.getServer(storageObject1).get(file1, storageObject1);
    awaitCompletion(transfer1);

    StorageObject storageObject2 = new StorageObject(976768964000000001L, StorageObject.TYPE_DOCUMENT, 1570816L);

    File file2 = new File(messages[27]);
    IDataTransfer transfer2 = StorageFactory.getServer(storageObject2).get(file2, storageObject2);
    awaitCompletion(transfer2);

    StorageObject storageObject3 = new StorageObject(976768965000000002L, StorageObject.TYPE_DOCUMENT, 4, 1570816L);

    File file3 = new File(messages[25]);
    IDataTransfer transfer3 = StorageFactory.getServer(storageObject3).get(file3, storageObject3);
    awaitCompletion(transfer3);

    StorageObject storageObject4 = new StorageObject(976768968000000003L, StorageObject.TYPE_DOCUMENT, 6, 1570816L);

    File file4 = new File(messages[28]);
    IDataTransfer transfer4 = StorageFactory.getServer(storageObject4).get(file4, storageObject4);
    awaitCompletion(transfer4);
  }

  public static void runGetToStream()
    throws Exception
  {
    StorageObject storageObject = new StorageObject(973236906000002860L, StorageObject.TYPE_DOCUMENT);

    RIStorage storage = StorageFactory.getServer(storageObject);

    // Opened before the transfer and closed in the finally block after awaitCompletion, so the
    // stream is released even if waiting throws.
    FileOutputStream output = new FileOutputStream(new File(messages[12]));
    try {
      IDataTransfer transfer = storage.get(output, false, storageObject);
      awaitCompletion(transfer);
    }
    finally
    {
      output.close();
    }
  }

  public static void runProxyGet(StorageProxy proxy) throws Exception {
    StorageObject storageObject = new StorageObject(967116142000000000L, StorageObject.TYPE_PDF);

    IDataTransfer transfer = proxy.get(new File(messages[17]), storageObject);

    awaitCompletion(transfer);
  }

  public static void runProxySystemFileGet(StorageProxy proxy) throws Exception
  {
    // Writes to the same local path, messages[17], as runProxyGet.
    IDataTransfer transfer = proxy.getSystemFile(new File(messages[17]), messages[18]);

    awaitCompletion(transfer);
  }

  public static void main(String[] args) throws Exception
  {
    StorageFactory.set(messages[8], StorageConstants.STORAGE_SERVER_DEFAULT_PORT);

    // This is a raw ArrayList. Each element is cast to BLOBEntryInfo below, which throws
    // ClassCastException for any other element type.
    ArrayList entries = StorageFactory.getDefaultServer().getBlobEntry(true, true);
    for (int i = 0; i < entries.size(); ++i) {
      BLOBEntryInfo entryInfo = (BLOBEntryInfo)entries.get(i);
      System.out.println(messages[2] + entryInfo.getBLOBID());
      System.out.println(messages[1] + entryInfo.getBLOBPath());
      System.out.println(messages[4] + entryInfo.getMarginalDiskSpace());
      System.out.println(messages[7] + entryInfo.getTotalSpace());
      System.out.println(messages[3] + entryInfo.getFreeSpace());
      System.out.println(messages[0] + entryInfo.getUsedSpace());
      System.out.println(messages[6] + entryInfo.isFileExist());
      // A blank line separates consecutive entries.
      System.out.println("");
    }

    System.out.println(messages[5]);
  }

  private static char[] toScrambledChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
      // Only a one-character string is changed, by XOR with 0xB.
      arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0xB));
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
      // This key applies where j % 5 is 4, since no case matches that remainder. For example, j =
      // 4 keeps 11, while j = 5 gives 0 and takes 1.
      int k = 11;
      switch (j % 5)
      {
      case 0:
        k = 1;

        break;
      case 1:
        k = 40;

        break;
      case 2:
        k = 77;

        break;
      case 3:
        k = 118;
      }

      paramArrayOfChar[j]=((char)(paramArrayOfChar[j] ^ k));
    }

    return new String(paramArrayOfChar).intern();
  }
}
