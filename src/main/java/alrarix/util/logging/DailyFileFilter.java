/*
 * Accepts a directory entry only when its name starts with prefix and ends with postfix; a null
 * name is rejected.
 */
package alrarix.util.logging;

import java.io.File;
import java.io.FilenameFilter;

class DailyFileFilter implements FilenameFilter {

    public String prefix;
    public String postfix;

    public DailyFileFilter(String prefix, String postfix) {
        this.prefix = prefix;
        this.postfix = postfix;
    }

    public boolean accept(final File pathDir, final String pathName) {
        if (pathName == null) {
            return false;
        }

        // The two tests may overlap, so "ab" passes for prefix "ab" and postfix "b".
        if (pathName.startsWith(prefix) && pathName.endsWith(postfix)) {
            return true;
        }

        return false;
    }
}
