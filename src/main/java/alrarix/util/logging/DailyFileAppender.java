package alrarix.util.logging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class DailyFileAppender extends FileAppender {
    // The code assumes that the following constants are in times of lowest to highest elements

    static final int TOP_OF_TROUBLE =  -1;
    static final int TOP_OF_MINUTE =  0;
    static final int TOP_OF_HOUR =  1;
    static final int HALF_DAY =  2;
    static final int TOP_OF_DAY =  3;
    static final int TOP_OF_WEEK =  4;
    static final int TOP_OF_MONTH =  5;
    static String DATE_FORMAT_KEY = xorDecode(toXorChars(""));

    /**
     * The date pattern.
     */
    private String datePattern = messages[0];

    /**
     *  고정된 로그파일명.
     */
    private String orgFileName;

    /**
     *  보존기간
     */
    private int leaveCount;

    /**
     * The next time we estimate a rollover should occur. */
    private long nextCheck = System.currentTimeMillis () - 1;


    Date now = new Date();

    SimpleDateFormat sdf;

    RollingCalendar rc = new RollingCalendar();

    int checkPeriod = TOP_OF_TROUBLE;

    // The gmtTimeZone is used only in computeCheckPeriod() method.
    static final TimeZone gmtTimeZone = TimeZone.getTimeZone(xorDecode(toXorChars("")));

    private static final String[] messages = {
        /* 00 */ xorDecode(toXorChars("")),
        /* 01 */ xorDecode(toXorChars("")),
        /* 02 */ xorDecode(toXorChars("")),
        /* 03 */ xorDecode(toXorChars("")),
        /* 04 */ xorDecode(toXorChars("")),
        /* 05 */ xorDecode(toXorChars("")),
        /* 06 */ xorDecode(toXorChars("")),
        /* 07 */ xorDecode(toXorChars("")),
        /* 08 */ xorDecode(toXorChars("")),
        /* 09 */ xorDecode(toXorChars("")),
        /* 10 */ xorDecode(toXorChars("")),
        /* 11 */ xorDecode(toXorChars("")),
        /* 12 */ xorDecode(toXorChars("")),
        /* 13 */ xorDecode(toXorChars("")),
        /* 14 */ xorDecode(toXorChars("")),
        /* 15 */ xorDecode(toXorChars("")),
        /* 16 */ xorDecode(toXorChars("")),
        /* 17 */ xorDecode(toXorChars("")),
        /* 18 */ xorDecode(toXorChars("")),
        /* 19 */ xorDecode(toXorChars("")),
    };

    /**
     * Instantiate a <code>DailyFileAppender</code> without opening a file.
     * The file and options are set later, followed by
     * <code>activateOptions()</code>.
     */
    public DailyFileAppender() {
    }

    /**
     * Instantiate a DailyFileAppender and open the file
     * designated by <code>filename</code>. The opened filename will
     * become the output destination for this appender.
     * 
     * <p>The rolling schedule is specified by the <b>DatePattern</b>
     * option.
     */
    public DailyFileAppender(Layout layout, String filename, String datePattern)
            throws IOException {
        super (layout, filename, true);

        this.datePattern = datePattern;
        activateOptions ();
    }

    /**
     * Sets the <b>DatePattern</b> used to build dated file names.
     * @param pattern
     */
    public void setDatePattern(String pattern) {
        datePattern = pattern;
    }

    /**
     * Returns the value of the <b>DatePattern</b> option. 
     * @return String
     */
    public String getDatePattern() {
        return datePattern;
    }

    /**
     * 로그 파일 보존기간
     * @param count
     */
    public void setLeaveCount(int count) {
        leaveCount = count;
    }

    public int getLeaveCount() {
        return leaveCount;
    }


    public void activateOptions() {
        if (fileName != null) {
            orgFileName = fileName;
            if (datePattern != null) {
                now.setTime(System.currentTimeMillis());
                sdf = new SimpleDateFormat (datePattern);
                int type = computeCheckPeriod();
                rc.setType(type);
                if (orgFileName.indexOf(DATE_FORMAT_KEY) > -1) {
                    fileName = getFileName(orgFileName, now);
                }
            }

            try {
                setFile(fileName, fileAppend, bufferedIO, bufferSize);
            } catch (IOException e) {
                errorHandler.error(messages[5] + fileName + "" + fileAppend + messages[2], e, ErrorCode.FILE_OPEN_FAILURE);
            }
        }
        else {
            LogLog.warn(messages[3] + name + messages[6]);
            LogLog.warn(messages[4]);
        }
    }

    void printPeriodicity(int type) {
        switch(type) {
            case TOP_OF_MINUTE:
                LogLog.debug(messages[12] + name + messages[16]);
                break;
            case TOP_OF_HOUR:
                LogLog.debug(messages[12] + name + messages[15]);
                break;
            case HALF_DAY:
                LogLog.debug(messages[12] + name + messages[18]);
                break;
            case TOP_OF_DAY:
                LogLog.debug(messages[12] + name + messages[19]);
                break;
            case TOP_OF_WEEK:
                LogLog.debug(messages[12] + name + messages[13]);
                break;
            case TOP_OF_MONTH:
                LogLog.debug(messages[12] + name + messages[17]);
                break;
            default:
                LogLog.warn(messages[14] + name + messages[6]);
        }
    }

    int computeCheckPeriod() {
        RollingCalendar rollingCalendar = new RollingCalendar(gmtTimeZone, java.util.Locale.ENGLISH);
        // set date to 1970-01-01 00:00:00 GMT
        Date epoch = new Date(0);
        if (datePattern != null) {
            for (int i = TOP_OF_MINUTE; i <= TOP_OF_MONTH; i++) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern);
                simpleDateFormat.setTimeZone(gmtTimeZone); // do all date formatting in GMT
                String r0 = simpleDateFormat.format(epoch);
                rollingCalendar.setType(i);
                Date next = new Date(rollingCalendar.getNextCheckMillis(epoch));
                String r1 = simpleDateFormat.format(next);

                if (r0 != null && r1 != null && !r0.equals(r1)) {
                    return i;
                }
            }
        }
        return TOP_OF_TROUBLE; // Deliberately head for trouble...
    }

    /**
     *  Rollover the current file to a new file.
     */
    void rollOver() throws IOException {

        /* Compute filename, but only if datePattern is specified */
        if (datePattern == null) {
            errorHandler.error(messages[11]);
            return;
        }

        if (orgFileName == null) {
            errorHandler.error(messages[9]);
            return;
        }

        // a file name without the date key is not dated, as in activateOptions
        if (orgFileName.indexOf(DATE_FORMAT_KEY) < 0) {
            return;
        }

        // 보존기간에 해당하지 않는 로그파일 처리(삭제)
        File fileKind = new File(orgFileName);
        String shortFileName = fileKind.getName();

        DailyFileFilter fileFilter = new DailyFileFilter(
                shortFileName.substring(0, shortFileName.indexOf(DATE_FORMAT_KEY))
                , shortFileName.substring(shortFileName.indexOf(DATE_FORMAT_KEY) + DATE_FORMAT_KEY.length()));

        File f = new File(fileName);
        File parentDir = f.getAbsoluteFile().getParentFile();

        String savedFiles[] = parentDir.list(fileFilter);
        if (leaveCount > 0 && savedFiles != null && savedFiles.length > leaveCount) {
            ArrayList<String> fileList = new ArrayList<String>(savedFiles.length);
            for (int i=0; i < savedFiles.length; i++) {
                fileList.add(savedFiles[i]);
            }
            Collections.sort(fileList);
            // a deleted entry is removed from the list, so the index only advances past files that were kept
            for(int i=0; fileList.size() > leaveCount + i; ) {
                f = new File(parentDir.getAbsolutePath() + File.separator + fileList.get(i));
                if (f.exists() && f.canWrite()) {
                    System.out.println(messages[8] + f.getAbsolutePath() + "");
                    f.delete();
                    fileList.remove(i);
                }
                else {
                    System.out.println(messages[8] + f.getAbsolutePath() + messages[7]);
                    i++;
                }
            }
        }

        // close current file, and open the dated file
        try {
            String datedFileName = getFileName(orgFileName, now);

            this.closeFile();

            setFile(datedFileName, true, bufferedIO, bufferSize);
        }
        catch (IOException e) {
            errorHandler.error(messages[5] + this.fileName + messages[10]);
        }
    }


    /**
     * This method differentiates DailyFileAppender from its
     * super class.
     *
     * <p>Before actually logging, this method will check whether it is
     * time to do a rollover. If it is, it will schedule the next
     * rollover time and then rollover.
     * @param event
     */
    @Override
    protected void subAppend(LoggingEvent event) {

        long n = System.currentTimeMillis ();
        if (n >= nextCheck) {
            now.setTime(n);
            nextCheck = rc.getNextCheckMillis(now);
            try {
                rollOver();
            }
            catch(IOException ioe) {
                LogLog.error(messages[1], ioe);
            }
        }
        super.subAppend(event);
    }

    protected String getFileName(final String pattern, final Date date) {
        return pattern.substring(0, pattern.indexOf(DATE_FORMAT_KEY))
                + sdf.format(date)
                + pattern.substring(pattern.indexOf(DATE_FORMAT_KEY) + DATE_FORMAT_KEY.length());
    }


    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'F';
        }
        return chars;
    }

    // Decodes the characters with a repeating five-key XOR.
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
