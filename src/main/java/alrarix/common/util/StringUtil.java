package alrarix.common.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * String helpers used throughout the storage and common packages.
 */
public class StringUtil
{
    /**
     * Replaces every occurrence of szFrom in szSource by szTo.
     * A null or empty szFrom leaves the source unchanged.
     */
    public static String replace(String szSource, String szFrom, String szTo)
    {
        // A null szTo also returns the source untouched, rather than deleting the matches.
        if (szSource == null || isNull(szFrom) || szTo == null)
            return szSource;
        StringBuffer sb = new StringBuffer();
        int nStart = 0;
        int nIndex;
        // The search resumes after each replaced match, so matches never overlap and szTo is never
        // searched again: replace("aa", "a", "aa") gives "aaaa".
        while ((nIndex = szSource.indexOf(szFrom, nStart)) >= 0)
        {
            sb.append(szSource, nStart, nIndex).append(szTo);
            nStart = nIndex + szFrom.length();
        }
        return sb.append(szSource.substring(nStart)).toString();
    }

    /**
     * Splits szSource at any of the characters of szDelimiter, as
     * java.util.StringTokenizer does.
     */
    public static String[] getTokenizedStringsWithDelimiter(String szSource, String szDelimiter)
    {
        return tokenize(szSource, szDelimiter, false);
    }

    /**
     * Like getTokenizedStringsWithDelimiter, with each token trimmed.
     */
    public static String[] getTokenizedTrimmedStringsWithDelimiter(String szSource, String szDelimiter)
    {
        return tokenize(szSource, szDelimiter, true);
    }

    private static String[] tokenize(String szSource, String szDelimiter, boolean bTrim)
    {
        // A null source gives an empty array, never null.
        if (szSource == null)
            return new String[0];
        // With no delimiters the whole source is the single token, even when the source is empty.
        if (isNull(szDelimiter))
            return new String[] { bTrim ? szSource.trim() : szSource };
        ArrayList list = new ArrayList();
        // Runs of delimiters give no empty tokens: "a,,b" with "," gives {"a", "b"}. A token of
        // blanks still becomes "" when trimmed and is kept.
        StringTokenizer st = new StringTokenizer(szSource, szDelimiter);
        while (st.hasMoreTokens())
        {
            String szToken = st.nextToken();
            list.add(bTrim ? szToken.trim() : szToken);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * true when the string is null or empty.
     */
    public static boolean isNull(String sz)
    {
        return sz == null || sz.length() == 0;
    }

    public static boolean isNotNull(String sz)
    {
        return !isNull(sz);
    }

    /**
     * The last component of a path, with its extension.
     */
    public static String getFileName(String szPath)
    {
        return getFileName(szPath, true);
    }

    /**
     * The last component of a path; without its extension when bExtension is false.
     */
    public static String getFileName(String szPath, boolean bExtension)
    {
        if (szPath == null)
            return null;
        // Both '/' and '\' count as separators; with neither, the max is -1 and the whole path is
        // kept.
        String szName = szPath.substring(Math.max(szPath.lastIndexOf('/'), szPath.lastIndexOf('\\')) + 1);
        int nDot = szName.lastIndexOf('.');
        // nDot > 0 keeps a leading dot: ".profile" stays whole, while "a/b.tar.gz" loses only
        // ".gz".
        if (!bExtension && nDot > 0)
            szName = szName.substring(0, nDot);
        return szName;
    }
}
