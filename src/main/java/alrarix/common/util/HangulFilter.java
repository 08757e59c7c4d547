/*
 * Runs an external command, configured by a system property, on an input file and an output file,
 * and reports whether the run succeeded. Two tokens in the command template are replaced with the
 * input and output paths, and the template is split on whitespace into the argument array for
 * ProcessBuilder. The child's merged stdout and stderr are drained while a ProcessKiller started
 * with the process and m_nFilteringWaitingTime runs alongside. The run fails if that killer
 * reports the process destroyed or if the output file is missing afterwards. main offers the same
 * call from the command line.
 */
package alrarix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class HangulFilter
{
    private Process filterProcess = null;
    /**
     * Command template read from a system property, with a built-in default; both the property
     * name and the default come from decodeString.
     */
    public static String m_szFilterCommand =
        System.getProperties().getProperty
            (decodeString(toCharsXor("")),
                decodeString(toCharsXor("")));

    // Filtering 가능 최대 대기 시간
    public static int m_nFilteringWaitingTime =
        Integer.getInteger
            (decodeString(toCharsXor(""))
                , 30 * 1000).intValue ();
    /**
     * Entries 0 and 2 are the tokens replaced in the command by the input and output paths.
     * Entries 1, 3, 4 and 5 are the texts printed or thrown on timeout, on failure, on a wrong
     * argument count and on null files.
     */
    private final static String[] messages = {
        decodeString(toCharsXor(""))
        , decodeString(toCharsXor(""))
        , decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor("")), decodeString(toCharsXor(""))
    };


    /** 한글 의미 텍스트 filtering을 위해 명령어를 수행.
     *
     *@param	szInPath		입력 데이터 파일
     *@param	szOutPath  		출력 데이터 파일
     *@return boolean
    */
    public static boolean filter(File szInPath, File szOutPath)
    {
        // Null files are rejected with an exception here, while the String overload reports its
        // failures by returning false.
        if ((szInPath == null) || (szOutPath == null))
            throw new IllegalArgumentException
                (messages[5]);

        return filter
            (szInPath.getAbsolutePath()
                , szOutPath.getAbsolutePath());
    }

    /** 한글 의미 텍스트 filtering을 위해 명령어를 수행.
     *
     *@param	szInPath		입력 데이터 파일 경로
     *@param	szOutPath  		출력 데이터 파일 경로
     *@return boolean
    */
    public static boolean filter (String szInPath, String szOutPath)
    {
        Process process = null;
        InputStream in = null;
        ProcessKiller killer = null;

        try
        {
            // szCommand is built only for the console printout; the process itself is launched
            // from cmdArray below.
            String szCommand =
                StringUtil.replace(
                    StringUtil.replace
                        (m_szFilterCommand, messages[0], szInPath)
                    , messages[2], szOutPath);

            System.out.println (szCommand);

            // Splitting the template before substitution keeps a path that contains spaces inside
            // a single argument.
            StringTokenizer tokenizer = new StringTokenizer (m_szFilterCommand);
            String[] cmdArray = new String[tokenizer.countTokens ()];

            for (int i = 0; tokenizer.hasMoreTokens (); i++)
            {
                cmdArray[i] =
                    StringUtil.replace(
                        StringUtil.replace
                            (tokenizer.nextToken (), messages[0], szInPath)
                        , messages[2], szOutPath);
            }

            process = new ProcessBuilder (cmdArray).redirectErrorStream (true).start ();
            in = process.getInputStream();

            int n = 0;
            byte[] buf = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            killer =
                new ProcessKiller (
                    process, m_nFilteringWaitingTime);

            killer.start ();

            // Draining to end of stream keeps the child from blocking on a full pipe. The loop
            // ends only when the child's output closes.
            while ((n = in.read (buf)) != -1)
            {
                baos.write(buf, 0, n);
            }

            System.out.print (baos.toString());

            // The killer is interrupted once output is complete; its isDestroyed flag is still
            // checked below to tell a timed-out run from a normal one.
            killer.interrupt ();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            return false;
        }
        finally
        {
            // Closes the child's pipes whether or not the run threw; errors while closing are
            // ignored.
            if (process != null)
            {
                try
                {
                    process.getInputStream ().close ();
                    process.getOutputStream ().close ();
                }
                catch (IOException ex)
                {
                }
            }
        }

        if (killer != null && killer.isDestroyed ())
        {
            System.out.println (messages[1]);

            return false;
        }
        // Even a run that finished in time counts as failed when the output file does not exist.
        if (! (new File (szOutPath)).exists ())
            return false;

        return true;
    }

    public static void main (String[] args)
    {
        if (args.length!=2)
        {
            System.out.println (messages[4]);
            System.exit(0);
        }

        if (!HangulFilter.filter (args[0], args[1]))
            System.out.println (messages[3]);
    }

    /**
     * Same helper as in FileCrypt, except that a single char is XORed with 123.
     */
    private static char[] toCharsXor(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 123;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling through 4, 12, 71, 48 and 123 by position modulo
     * 5, then interns the result.
     */
    private static String decodeString(char[] pwd)
    {
        int x = 0, n = pwd.length;
        for (int i = 0; i < n; i++)
        {
            switch (i % 5)
            {
                case 0: x = 4; break;
                case 1: x = 12; break;
                case 2: x = 71; break;
                case 3: x = 48; break;
                default: x = 123; break;
            }
            pwd[i] = (char) (pwd[i] ^ x);
        }
        return new String(pwd).intern();
    }
}
