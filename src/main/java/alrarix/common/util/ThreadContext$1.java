package alrarix.common.util;

import java.util.HashMap;

class ThreadContext$1 extends ThreadLocal
{
    protected Object initialValue()
    {
        return new HashMap();
    }
}
