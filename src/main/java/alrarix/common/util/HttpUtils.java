/*
 * Small HTTP helpers. parseQueryString decodes a URL-encoded query into a map of parameter arrays:
 * each tokenizer token is taken as a key=value pair, both sides are decoded with parseName, and
 * repeated keys collect their values into growing arrays. openURLConnection sends a request with a
 * method fixed at class load, writes optional parameters as the request body, and returns the
 * response read line by line. Request failures are printed and give back the initial result
 * instead of an exception.
 */
package alrarix.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class HttpUtils
{
    /**
     * The bundle is loaded during class initialisation, so a missing bundle makes the first use of
     * HttpUtils fail with MissingResourceException.
     */
    private static final String bundleName = decodeString(toCharsXor(""));
    private static ResourceBundle bundle = ResourceBundle.getBundle(bundleName);

    static Hashtable cache = new Hashtable();
    private final static String requestMethod = decodeString(toCharsXor(""));

    /**
     * parse the query string.
     * Returns an string array of strings containing the parameter values.
     * @param s String
     * @return Hashtable stores key-value
    */
    public static Hashtable parseQueryString(String s)
    {
        String valArray[] = null;

        if (s == null)
        {
            throw new IllegalArgumentException();
        }

        // Maps each decoded key to a String[] of its values, in the order they appear.
        Hashtable ht = new Hashtable();
        StringBuffer sb = new StringBuffer();
        StringTokenizer st = new StringTokenizer(s, "");

        while (st.hasMoreTokens())
        {
            String pair = st.nextToken();
            int pos = pair.indexOf('=');

            // A token without '=' rejects the whole query with IllegalArgumentException; it is not
            // skipped.
            if (pos == -1)
            {
                throw new IllegalArgumentException();
            }
            // One StringBuffer is reused for both sides; parseName clears it first, and toString
            // copies the text out, so each returned String is independent.
            String key = parseName(pair.substring(0, pos), sb);
            String val = parseName(pair.substring(pos+1, pair.length()), sb);
            // For a repeated key the old array is copied into one that is one slot longer; "a=1"
            // followed by "a=2" yields {"1","2"}.
            if (ht.containsKey(key))
            {
                String oldVals[] = (String[]) ht.get(key);
                valArray = new String[oldVals.length + 1];
                for (int i = 0; i < oldVals.length; i++)
                    valArray[i] = oldVals[i];
                valArray[oldVals.length] = val;
            }
            else
            {
                valArray = new String[1];
                valArray[0] = val;
            }

            ht.put(key, valArray);
        }
        return ht;
    }

    /**
     * Returns a name of string.
     * @param s String
     * @param sb StringBuffer
     * @return String
    */
    public static String parseName(String s, StringBuffer sb)
    {
        // Clearing first lets callers pass the same buffer to many calls.
        sb.setLength(0);
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);

            switch (c)
            {
            case '+':
                sb.append(' ');
                break;
            case '%':
                try
                {
                    // There must be two chars after the '%'. For "%41", length 3 and i = 0 < 1, so
                    // "41" is parsed as hex 65 and appended as 'A'.
                    if (i < s.length()-2)
                    {
                        sb.append((char) Integer.parseInt(s.substring(i+1, i+3), 16));
                        // Together with the i + 1 below, this moves past all three chars of the
                        // escape.
                        i = i  +  2;
                    }
                    else
                        sb.append("");
                }
                catch (NumberFormatException e)
                {
                    // Invalid hex digits are not fatal: i was not advanced, so the two chars that
                    // follow are then copied as ordinary text.
                    sb.append("");
                }
                break;
            default:
                sb.append(c);
                break;
            }
            i = i  +  1;
        }
        return sb.toString();
    }

    /**
     * Http connection to get server response based on inputed parameters
     * @param sURL String
     * @param strParms String
     * @return String
     */
    public static String openURLConnection(String sURL, String strParms)
    {
        URL url = null;
        HttpURLConnection connection = null;
        InputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        String result = "";

        try
        {
            url = new URL(sURL);
            connection =
                (HttpURLConnection) url.openConnection();

            // The request method is decoded once, at class load.
            connection.setRequestMethod (requestMethod);
            connection.setDoInput (true);
            // Output must be enabled before getOutputStream can be used to send a body.
            connection.setDoOutput (true);

            connection.connect();
            // Parameters are sent as raw bytes in the platform default charset; a null strParms
            // sends no body.
            if (strParms != null)
            {
                java.io.OutputStream out = connection.getOutputStream();
                out.write(strParms.getBytes());
                out.close();
            }
            in = connection.getInputStream();
            isr = new InputStreamReader (in);
            reader = new BufferedReader (isr);
            String data = "";
            String str = "";

            while (true)
            {
                str = reader.readLine ();

                if (str == null) break;

                // Lines are joined without separators, so the response's line breaks are lost.
                data += str;
            }

            result = data;
        }
        catch (IOException e)
        {
            // On IOException, result keeps its initial value, which is then returned.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (IOException e)
            {
            }
            // Disconnecting in finally releases the connection even when reading failed.
            if (connection != null)
                connection.disconnect();
        }

        return result;
    }
    /**
     * Same single-char XOR helper as the other classes, here with 50.
     */
    private static char[] toCharsXor(String str){char[] chars = str.toCharArray();if (chars.length == 1){chars[0] ^= 50;}return chars;}
    /**
     * In-place XOR with keys cycling through 78, 2, 65, 28 and 50 by position modulo 5, then
     * intern.
     */
    private static String decodeString(char[] pwd){int x = 0, n = pwd.length;for (int i = 0; i < n; i++){switch (i % 5){case 0: x = 78; break;case 1: x = 2; break;case 2: x = 65; break;case 3: x = 28; break;default: x = 50; break;}pwd[i] = (char) (pwd[i] ^ x);}return new String(pwd).intern();}
}
