/*
 * Hands out numeric record ids from process-wide static state and keeps the counters in a small
 * random-access file so numbering continues across runs. open must run first: it creates or reads
 * the file, which holds base and sequence as two longs followed by mode and limit as two ints,
 * then calls prepareDirectory. Each nextId advances sequence, rolls base over when the period or
 * limit is reached, packs mode, base and sequence into one long, and rewrites the first sixteen
 * bytes. The methods that change or read this state are synchronized on the class, so they share
 * one lock.
 */
package alrarix.storage.transfer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SequenceStore {
    public final static int MODE_PLAIN = 1;
    public final static int MODE_COUNTER = 2;
    public final static int MODE_DAILY = 3;
    public final static int MODE_MINUTE = 5;

    /**
     * Default used until open replaces it with the mode stored in the data file.
     */
    private static int mode = 2;

    private static int limit = Integer.getInteger(decodeString(decodeChars("")),
            1000);

    private static SimpleDateFormat dailyModeFormat = new SimpleDateFormat(
            decodeString(decodeChars("")));
    private static SimpleDateFormat plainModeFormat = new SimpleDateFormat(
            decodeString(decodeChars("")));
    /**
     * -1 marks the counters as unset until open reads them; a fresh file stores sequence -1, so
     * the first nextId yields sequence 0.
     */
    private static long base = -1;
    private static long sequence = -1;

    private static String dirPath = null;
    private static String pendingName = null;
    private static RandomAccessFile dataFile = null;
    private static String rootPath = System.getProperty(
            decodeString(decodeChars("")), decodeString(decodeChars("")));

    private static int idSuffix = Integer.getInteger(
            decodeString(decodeChars("")), 0);

    private long reservedA = 0;
    private long reservedB = 0;
    private int instanceId = 1;

    public SequenceStore(int instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * @return the base
     */
    public static synchronized long getBase() {
        return base;
    }

    /**
     * @return the sequence
     */
    public static synchronized long getSequence() {
        return sequence;
    }

    public static synchronized int getMode() {
        return mode;
    }

    public static synchronized int getLimit() {
        return limit;
    }

    public static synchronized void prepareDirectory() throws SGException {
        String dirName = "";
        // Plain mode returns early and leaves dirPath unchanged. For the other modes the leading
        // digit of the name is the mode, which keeps each mode in its own name range.
        if (mode == MODE_DAILY) {
            dirName = String.valueOf(mode * 100000000L + base);
        } else if (mode == MODE_COUNTER) {
            // With base 1 this gives 2 * 10000000000000 + 1 = 20000000000001.
            dirName = String.valueOf(mode * 10000000000000L + base);
        } else if (mode == MODE_MINUTE) {
            dirName = String.valueOf(mode * 1000000000000000L + base);
        } else if (mode == MODE_PLAIN)
            return;

        // The name is appended to rootPath with no separator added, and an existing directory is
        // reused rather than treated as an error.
        File target = new File(rootPath + dirName);
        if ((target.exists() && target.isDirectory())
                || target.mkdir()) {
            dirPath = target.getPath();
        } else {
            throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_CREATE_DIRECTORY));
        }

    }

    public static long getLegacyId(int tag) {
        return 0;
    }

    public static synchronized long nextId() throws SGException {
        long recordID = 0;

        if (mode == MODE_PLAIN) {
            throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_USE_DW1X));
        }

        // Incremented before the rollover checks, so reaching limit means the previous call used
        // sequence limit - 1.
        sequence++;
        if (mode == MODE_DAILY) {
            long currDate = Long.parseLong(dailyModeFormat.format(new Date()));
            // Daily mode rolls over only when the formatted date changes; limit is not consulted
            // here.
            if (currDate != base) {// new base period
                base = currDate;
                sequence = 0;
                prepareDirectory();
            }
            recordID = mode * 1000000000000000000L + base * 10000000000L
                    + sequence;
        } else if (mode == MODE_COUNTER) {
            if (sequence >= limit) {
                base++;
                sequence = 0;
                prepareDirectory();
            }
            // With base 1, sequence 0 and suffix 0: (2 * 10000000000000000 + 1000 + 0) * 100 =
            // 2000000000000100000. base * 1000 leaves three decimal digits for sequence, and the
            // final * 100 leaves two for idSuffix.
            recordID = (mode * 10000000000000000L + base * 1000L + sequence)
                    * 100L + idSuffix;
        } else if (mode == MODE_MINUTE) {
            if (sequence >= limit) {
                base++;
                sequence = 0;
                prepareDirectory();
            }

            recordID = mode * 1000000000000000000L + base * 1000L + sequence;
        }

        try {
            if (dataFile != null) {
                // Only base and sequence in bytes 0 to 15 are rewritten; mode and limit keep their
                // stored values. If open has not run, dataFile is null and nothing is saved.
                dataFile.seek(0);
                dataFile.writeLong(base);
                dataFile.writeLong(sequence);
            }
        } catch (IOException ignore) {
            throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_WRITE_SEQUENCE_NUMBER));
        }
        return recordID;
    }

    public static synchronized void open() throws SGException {
        boolean existDataFile = false;

        try {
            // Once the file is open, later calls skip loading, though the message at the end is
            // still printed each time.
            if (dataFile == null) {
                existDataFile = (new File(rootPath
                        + lookupStrings[3] + File.separator
                        + lookupStrings[1]).exists());
                dataFile = new RandomAccessFile(rootPath
                        + lookupStrings[3] + File.separator
                        + lookupStrings[1], lookupStrings[4]);
                dataFile.seek(0);

                if (!existDataFile) {
                    // The mode property is read only when the file is first created; after that
                    // the stored mode wins.
                    mode = Integer.getInteger(lookupStrings[2], 2);
                    if (mode == MODE_DAILY) {
                        base = Long.parseLong(dailyModeFormat.format(new Date()));
                    } else if (mode == MODE_COUNTER) {
                        base = 1;
                    } else if (mode == MODE_MINUTE) {
                        base = 1;
                    } else if (mode == MODE_PLAIN)
                        base = Long.parseLong(plainModeFormat.format(new Date()));
                    // Writes the 24-byte record of base, sequence -1, mode and limit, then rewinds
                    // so the reads below see it.
                    dataFile.writeLong(base);
                    dataFile.writeLong(-1);
                    dataFile.writeInt(mode);
                    dataFile.writeInt(limit);
                    dataFile.seek(0);
                }
                // Reads back in both cases, so the stored values override the in-memory defaults,
                // including limit from its property.
                base = dataFile.readLong();
                sequence = dataFile.readLong();
                mode = dataFile.readInt();
                limit = dataFile.readInt();
                prepareDirectory();
            }
        } catch (IOException ignore) {
            ignore.printStackTrace();
            throw new SGException(SGMsgID.getMsg(SGMsgID.CANT_LOAD_SEQUENCE_NUMBER));
        }
        System.out.println(lookupStrings[0]);
    }

    private final static String lookupStrings[] = { decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")), };

    private static char[] decodeChars(String s) {
        char[] chs = s.toCharArray();
        int len = chs.length;
        if (len == 1) {
            chs[0] = (char) (chs[0] ^ 23);
            return chs;
        }
        return chs;
    }

    private static String decodeString(char[] cs) {
        for (int i = 0, len = cs.length; i < len; i++) {
            switch (i % 5) {
            case 0:
                cs[i] = (char) (cs[i] ^ 122);
                break;
            case 1:
                cs[i] = (char) (cs[i] ^ 121);
                break;
            case 2:
                cs[i] = (char) (cs[i] ^ 74);
                break;
            case 3:
                cs[i] = (char) (cs[i] ^ 72);
                break;
            default:
                cs[i] = (char) (cs[i] ^ 23);
            }
        }
        return new String(cs).intern();
    }
}
