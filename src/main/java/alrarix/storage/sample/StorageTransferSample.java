package alrarix.storage.sample;

import alrarix.blues.IDataTransfer;
import alrarix.blues.RIBluesObject;
import alrarix.storage.BLOBEntryInfo;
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

  public static void printProgress(long[] paramArrayOfLong) {
    System.out.print((paramArrayOfLong[0] + messages[13] + paramArrayOfLong[1] + messages[14] + paramArrayOfLong[2] / 1000L + messages[16] + paramArrayOfLong[3] / 1000L + messages[15]));
  }

  public static void pauseOnceIfLarge(IDataTransfer paramIDataTransfer, long[] paramArrayOfLong) throws Exception
  {
    if ((paramArrayOfLong[1] > 50L) && (pauseOnce)) {
      paramIDataTransfer.suspend();
      System.out.println(messages[10]);
      Thread.sleep(5000L);
      System.out.println(messages[20]);
      paramIDataTransfer.resume();
      pauseOnce = false;
    }
  }

  public static void terminateIfLarge(IDataTransfer paramIDataTransfer, long[] paramArrayOfLong) throws Exception
  {
    if (paramArrayOfLong[1] > 50L) {
      paramIDataTransfer.terminate();
      throw new RuntimeException();
    }
  }

  public static void suspendAndTerminate(IDataTransfer paramIDataTransfer, long[] paramArrayOfLong) throws Exception
  {
    if (paramArrayOfLong[1] > 50L) {
      paramIDataTransfer.suspend();
      System.out.println(messages[10]);
      Thread.sleep(5000L);
      System.out.println(messages[11]);
      paramIDataTransfer.terminate();
      throw new RuntimeException();
    }
  }

  public static void awaitCompletion(IDataTransfer paramIDataTransfer) throws Exception {
    while (!paramIDataTransfer.isComplete(false))
      try {
        paramIDataTransfer.getTransferInfo();
      } catch (RuntimeException e)
      {
        System.out.println(messages[22]);
        break;
      }
    System.out.println();
    long[] arrayOfLong = paramIDataTransfer.getTransferInfo();
    System.out.print(arrayOfLong[0] + messages[13] + arrayOfLong[1] + messages[23] + arrayOfLong[3] + messages[24]);
  }

  public static void runPutTest(RIBluesObject paramRIBluesObject)
    throws Exception
  {
    for (int i = 0; i < 5; ++i)
    {
      StorageObject localStorageObject = new StorageObject((byte)1);
      IDataTransfer localIDataTransfer = paramRIBluesObject.put(getSampleFile(), localStorageObject);

      awaitCompletion(localIDataTransfer);
      System.out.println("");
      System.out.println(messages[9] + (Long)localIDataTransfer.getReturn());
    }

    StorageFactory.closeAll();
  }

  public static void runFilePutTest(RIBluesObject paramRIBluesObject) throws Exception {
    for (int i = 0; i < 5; ++i)
    {
      File sample = getSampleFile();
      FileInputStream localFileInputStream = new FileInputStream(sample);
      try {
        StorageObject localStorageObject = new StorageObject((byte)1);
        IDataTransfer localIDataTransfer = paramRIBluesObject.put(localFileInputStream, sample.length(), false, localStorageObject);

        awaitCompletion(localIDataTransfer);
        System.out.println("");
        System.out.println(messages[9] + (Long)localIDataTransfer.getReturn());

      }
      finally {
        localFileInputStream.close();
      }
    }

    StorageFactory.closeAll();
  }

  public static void runSingleTest(RIBluesObject paramRIBluesObject) throws Exception {
    StorageObject localStorageObject = new StorageObject(967116142000000000L, (byte)2);

    IDataTransfer localIDataTransfer = paramRIBluesObject.put(getSampleFile(), localStorageObject);

    awaitCompletion(localIDataTransfer);
    System.out.println("");
    System.out.println(messages[19] + (Long)localIDataTransfer.getReturn());
  }

  public static void runGetTests() throws Exception {
    long[] arrayOfLong = new long[0];
    StorageObject localStorageObject1 = new StorageObject(976768963000000000L, (byte)1, 1570816L);

    File localFile1 = new File(messages[26]);
    IDataTransfer localIDataTransfer1 = StorageFactory.getServer(localStorageObject1).get(localFile1, localStorageObject1);
    awaitCompletion(localIDataTransfer1);

    StorageObject localStorageObject2 = new StorageObject(976768964000000001L, (byte)1, 1570816L);

    File localFile2 = new File(messages[27]);
    IDataTransfer localIDataTransfer2 = StorageFactory.getServer(localStorageObject2).get(localFile2, localStorageObject2);
    awaitCompletion(localIDataTransfer2);

    StorageObject localStorageObject3 = new StorageObject(976768965000000002L, (byte)1, 4, 1570816L);

    File localFile3 = new File(messages[25]);
    IDataTransfer localIDataTransfer3 = StorageFactory.getServer(localStorageObject3).get(localFile3, localStorageObject3);
    awaitCompletion(localIDataTransfer3);

    StorageObject localStorageObject4 = new StorageObject(976768968000000003L, (byte)1, 6, 1570816L);

    File localFile4 = new File(messages[28]);
    IDataTransfer localIDataTransfer4 = StorageFactory.getServer(localStorageObject4).get(localFile4, localStorageObject4);
    awaitCompletion(localIDataTransfer4);
  }

  public static void runGetToStream()
    throws Exception
  {
    StorageObject localStorageObject = new StorageObject(973236906000002860L, (byte)1);

    RIStorage localRIStorage = StorageFactory.getServer(localStorageObject);

    FileOutputStream localObject = new FileOutputStream(new File(messages[12]));
    try {
      IDataTransfer localIDataTransfer = localRIStorage.get(localObject, false, localStorageObject);
      awaitCompletion(localIDataTransfer);
    }
    finally
    {
      localObject.close();
    }
  }

  public static void runProxyGet(StorageProxy paramStorageProxy) throws Exception {
    StorageObject localStorageObject = new StorageObject(967116142000000000L, (byte)2);

    IDataTransfer localIDataTransfer = paramStorageProxy.get(new File(messages[17]), localStorageObject);

    awaitCompletion(localIDataTransfer);
  }

  public static void runProxySystemFileGet(StorageProxy paramStorageProxy) throws Exception
  {
    IDataTransfer localIDataTransfer = paramStorageProxy.getSystemFile(new File(messages[17]), messages[18]);

    awaitCompletion(localIDataTransfer);
  }

  public static void main(String[] paramArrayOfString) throws Exception
  {
    StorageProxy localStorageProxy = null;

    StorageFactory.set(messages[8], 6500);

    ArrayList localArrayList = StorageFactory.getDefaultServer().getBlobEntry(true, true);
    for (int i = 0; i < localArrayList.size(); ++i) {
      BLOBEntryInfo localBLOBEntryInfo = (BLOBEntryInfo)localArrayList.get(i);
      System.out.println(messages[2] + localBLOBEntryInfo.getBLOBID());
      System.out.println(messages[1] + localBLOBEntryInfo.getBLOBPath());
      System.out.println(messages[4] + localBLOBEntryInfo.getMarginalDiskSpace());
      System.out.println(messages[7] + localBLOBEntryInfo.getTotalSpace());
      System.out.println(messages[3] + localBLOBEntryInfo.getFreeSpace());
      System.out.println(messages[0] + localBLOBEntryInfo.getUsedSpace());
      System.out.println(messages[6] + localBLOBEntryInfo.isFileExist());
      System.out.println("");
    }

    System.out.println(messages[5]);
  }

  private static char[] toScrambledChars(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    if (arrayOfChar.length == 1) {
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
