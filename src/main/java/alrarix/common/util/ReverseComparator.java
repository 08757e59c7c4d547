package alrarix.common.util;

import java.util.Comparator;

/**
 * Reverses the order of the wrapped Comparator
 */
public class ReverseComparator implements Comparator {
    Comparator delegate;

    public ReverseComparator(Comparator c) {
        delegate = c;
    }

    public int compare(Object obj1, Object obj2) {
        return delegate.compare(obj2, obj1);
    }
}
