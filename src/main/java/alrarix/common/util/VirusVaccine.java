/*
 * Wraps a native virus-scanning library. init loads the library and records whether the default
 * locale is Korean; the native methods then check, name and repair files. checkVirus repeats scan,
 * repair-status check and repair until a scan finds nothing, and throws VirusException with a
 * message built in the language chosen at init. The message fragments come from a static table
 * that decode fills once at class load. init has to run before any native method, since JNI
 * methods resolve only after their library is loaded.
 */
package alrarix.common.util;

import java.io.File;
import java.util.Locale;

public class VirusVaccine {
    public static final int RECOVERED = 0;
    public static final int SUCCESS = 1;
    public static final int DELETE = 25;
    public static final int NEW_TYPE = 19;
    public static final int NEW_VER = 18;
    public static final int WORM_DELETE = 800;
    public static final int OPEN_ERROR = 12;
    public static final int ATTR_ERROR = 13;
    public static final int READ_ERROR = 14;
    public static final int WRITE_ERROR = 15;
    public static final int INSUFMEM_ERROR = 17;
    public static final int LZ_VIRUS = 24;
    public static final int WM_PASSWORD = 100;
    public static final int XM_PASSWORD = 101;
    public static final int PM_PASSWORD = 102;
    public static final int FAILED = 26;

    /**
     * Set only by init; until then it stays false, so messages use the non-Korean fragments.
     */
    private static boolean isKorean;
    /**
     * Filled during class initialisation: index 0 is what init passes to LoadLibrary.load, index
     * 10 is the path main scans, and the rest are fragments joined around the virus name.
     */
    private static final String[] strings = { decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")),
            decode(toXorChars("")) };

    /**
     * Loads the native vaccine library and detects a Korean locale.
     */
    public static void init() {
        LoadLibrary.load(strings[0]);
        // Compares language codes only, so any Korean regional variant counts as Korean.
        isKorean = Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage());
    }

    public static native String getEngineDate();

    public static native boolean checkFile(String fullPath);

    public static native String getVirusName(String fullPath);

    public static native int getRepairStatus(String fullPath);

    public static native int repairFile(String fullPath);

    /**
     * Returns the virus name, or null when checkFile reports the file clean; the name lookup runs
     * only after a positive check.
     */
    public static String checkIfVirusInfected(String fullPath) {
        String virusName = null;
        if (checkFile(fullPath)) {
            virusName = getVirusName(fullPath);
        }

        return virusName;
    }

    public static boolean deleteFile(String filePath) {
        return new File(filePath).delete();
    }

    /**
     * Returns normally only once a scan finds no virus; every other path throws. The thrown
     * repairable flag is false after a failed repair and otherwise reflects the repair-status
     * check.
     */
    public static void checkVirus(String file, boolean repair)
                                                              throws VirusException {
        String virus;
        while ((virus = checkIfVirusInfected(file)) != null) {
            // A repair status of exactly 0 counts as repairable; any other value does not.
            boolean repairable = (getRepairStatus(file) == 0);

            if (repair) {
                if (repairable) {
                    if (repairFile(file) == 0) {
                        // Rescans instead of returning, so the method finishes only after
                        // checkFile reports the file clean; each infection found in turn is
                        // repaired the same way.
                        continue;
                    } else {
                        throw new VirusException(isKorean ? strings[4]
                                                                + virus + strings[8]
                                                          : strings[7]
                                                                    + virus + strings[1],
                                                 false);
                    }
                } else {
                    // In this branch repairable is always false, so the exception reports the file
                    // as not repairable.
                    throw new VirusException(isKorean ? strings[6]
                                                              + virus + strings[2]
                                                      : strings[7]
                                                                + virus + strings[9],
                                             repairable);
                }
            } else {
                // Scan-only mode: any infection throws, and repairable tells the caller whether
                // calling again with repair on could succeed.
                throw new VirusException(isKorean ? strings[4]
                                                          + virus + strings[3]
                                                  : strings[7]
                                                            + virus + strings[5],
                                         repairable);
            }
        }
    }

    public static void main(String[] args) {
        init();
        // Runs a repairing scan; an uncaught VirusException ends the program with a stack trace.
        checkVirus(strings[10], true);
    }

    /**
     * Only a one-character input is pre-XORed with 97. Because decode then applies 96 at index 0,
     * the net key for that character is 97 ^ 96 = 1.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 97);
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5: 96, 8, 123, 95, 97.
     * For example, index 7 gives 7 % 5 = 2 and key 123. The passed array is overwritten and the
     * result interned.
     */
    private static String decode(char[] encoded) {
        for (int i1 = 0, index = encoded.length; i1 < index; i1++) {
            char c = encoded[i1];
            int key;
            switch (i1 % 5) {
                case 0:
                    key = 96;
                    break;

                case 1:
                    key = 8;
                    break;

                case 2:
                    key = 123;
                    break;

                case 3:
                    key = 95;
                    break;

                default:
                    key = 97;
                    break;
            }
            encoded[i1] = (char) (c ^ key);
        }

        return new String(encoded).intern();
    }
}
