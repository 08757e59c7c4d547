/*
 * Command-line tool that downloads stored documents by numeric ID into a directory. main walks the
 * arguments, reading flags for host, port, output directory and verbose mode and treating every
 * other argument as a document ID. It then hands the host and port to StorageFactory and calls
 * download. download resolves each ID to a StorageObject, asks StorageFactory for the server
 * holding it, and writes the content to a file named after the ID. s_bVerbose is the logging
 * switch shared by both methods.
 */
package alrarix.storage;

import alrarix.blues.IDataTransfer;
import alrarix.storage.server.RIStorage;
import alrarix.storage.server.StorageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 스토리지 파일 다운 커맨드
 */
public class StorageCommand {

    /**
     * Set by the verbose flag in main and read by download; being static, it persists across calls
     * in the same JVM.
     */
    private static boolean     s_bVerbose = false;

    private static final String strings[] = { decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")) };

    /**
     * 파일 다운로드
     * 
     * @param lDocIDs
     * @param outPath
     * @throws Exception
     */
    public static void download(long[] lDocIDs, File outPath) throws Exception {

        // IDs are handled in array order; an exception for one ID leaves the loop, and the
        // remaining IDs are not attempted.
        for (int idx = 0; idx < lDocIDs.length; idx++) {

            StorageObject object = new StorageObject(lDocIDs[idx]);

            // A null server means none is known for this object's storage server ID; that document
            // ID is printed and skipped rather than aborting the run.
            RIStorage storage = StorageFactory.getServer(object.getStorageServerID());

            // The file name is the decimal ID followed by a fixed suffix, so ID 42 becomes "42"
            // plus strings[11] inside outPath.
            File out = new File(outPath, String.valueOf(lDocIDs[idx]) + strings[11] );

            if( storage != null ){
                IDataTransfer transfer = storage.get(out, object);

                transfer.isComplete(true);

                if (s_bVerbose) System.out.println(strings[13] + lDocIDs[idx] + strings[12] );
            }
            else {
                System.out.println(strings[10] + lDocIDs[idx]) ;
            }
        }
    }

    /**
     * @param args
     *            command line arguments
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {

        // Fewer than four arguments only prints a line; parsing still continues with the defaults.
        if ( args.length < 4 ) {
            System.out.println(strings[1]);
        }

        // Defaults used when no host or port flag appears.
        String strHost = strings[9];
        int nPort = StorageConstants.STORAGE_SERVER_DEFAULT_PORT;
        String strID = "";
        ArrayList lstID = new ArrayList();
        File outPath = null;
        try {

            for (int idx = 0; idx < args.length; idx++) {
                if (args[idx].equals(strings[0])) { // HOST VALUE
                    // Each value flag consumes the next argument, so a flag given last throws
                    // ArrayIndexOutOfBoundsException, which the catch below prints.
                    String strValue = args[++idx];
                    strHost = strValue;
                }
                else if (args[idx].equals(strings[2])) { // PORT VALUE
                    String strValue = args[++idx];
                    // A non-numeric port throws NumberFormatException, which is printed before
                    // exit.
                    nPort = Integer.parseInt(strValue);
                }
                else if (args[idx].equals(strings[6])) { // OUTPUT
                    String strValue = args[++idx];
                    outPath = new File(strValue);
                    // Missing output directories are created together with their parents.
                    if( outPath.exists() == false ) outPath.mkdirs();
                }
                else if (args[idx].equals(strings[4])) { // Verbose On
                    s_bVerbose = true;
                }
                else {
                    // Anything that matches no flag, including an unknown option, is treated as a
                    // document ID.
                    lstID.add(args[idx]);
                }
            }

            // Without an output flag an empty File is used; getAbsolutePath reports it as the
            // working directory.
            if (outPath == null) outPath = new File("");

            if( s_bVerbose ) {
                System.out.println(strings[5] + strHost);
                System.out.println(strings[7] + nPort);
                System.out.println(strings[3] + outPath.getAbsolutePath());
            }

            // IDs are parsed only after every flag has been read, so options and IDs may be mixed
            // in any order.
            long[] lDocIDs = new long[lstID.size()];
            int index = 0;
            for (Iterator it = lstID.iterator(); it.hasNext();) {

                strID = (String) it.next();

                if (s_bVerbose) System.out.println(strings[8] + strID);

                // A non-numeric ID throws NumberFormatException here, before any download starts.
                lDocIDs[index++] = Long.parseLong(strID);
            }

            // The chosen host and port reach StorageFactory here, ahead of the getServer calls in
            // download.
            StorageFactory.set(strHost, nPort);

            download(lDocIDs, outPath);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Exit status is 0 even when the catch above has run.
            System.exit(0);
        }
    }

    /**
     * Only a one-character input is pre-XORed with 92. With decode's index-0 key of 27, that
     * character's net key is 27 ^ 92 = 71.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 92);
        }
        return chars;
    }

    /**
     * Keys cycle 27, 98, 87, 11, 92 by index modulo 5, so indices 3 and 8 both use 11. The array
     * is overwritten and the result interned.
     */
    private static String decode(char[] encoded) {
        for (int i1 = 0, index = encoded.length; i1 < index; i1++) {
            char c = encoded[i1];
            int key;
            switch (i1 % 5) {
                case 0:
                    key = 27;
                    break;

                case 1:
                    key = 98;
                    break;

                case 2:
                    key = 87;
                    break;

                case 3:
                    key = 11;
                    break;

                default:
                    key = 92;
                    break;
            }
            encoded[i1] = (char) (c ^ key);
        }

        return new String(encoded).intern();
    }
}
