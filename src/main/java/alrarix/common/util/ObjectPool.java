/*
 * Pools reusable objects in two maps keyed by the object, one for checked-out entries and one for
 * idle ones, each valued with the millisecond time the object entered that map. Subclasses supply
 * create, expire and validate. checkOut hands out a valid idle object and expires invalid ones.
 * Failing that, it creates an object while the total stays below the maximum, or else waits until
 * checkin calls notify. An optional daemon thread repeatedly runs cleanUp, which expires idle
 * objects past their lifetime and tops the pool up to the minimum.
 */
package alrarix.common.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ObjectPool {
    private long m_lExpirationTime = 2 * 60 * 60 * 1000;
    private int m_nMaxObjects = Integer.MAX_VALUE;
    private int m_nMinObjects = 0;

    private final HashMap m_hmLocked = new HashMap();
    private final HashMap m_hmUnlocked = new HashMap();

    /**
     * 从系统属性读取过期时间, 最大和最小对象数量
     */
    public ObjectPool() {
        // The settings come from system properties named by strings[1], [0] and [2]. An unset or
        // non-numeric property falls back to no expiry, no size limit and no minimum, and the
        // setters' range checks are not applied here.
        m_lExpirationTime = Long.getLong(strings[1], Long.MAX_VALUE).longValue();
        m_nMaxObjects     = Integer.getInteger(strings[0], Integer.MAX_VALUE).intValue();
        m_nMinObjects     = Integer.getInteger(strings[2], 0).intValue();
    }

    /**
     * Values are stored as given, without the setters' checks. With lExpirationTime 0, cleanUp
     * expires every idle object older than 1 ms, since now - objTime > 0.
     */
    public ObjectPool(long lExpirationTime, int nMaxObjects, int nMinObjects) {        
        m_lExpirationTime = lExpirationTime;
        m_nMaxObjects     = nMaxObjects;
        m_nMinObjects     = nMinObjects;        
    }

    /**
     * 设置空闲对象的过期时间
     * @param lExpirationTime long[毫秒; <= 0 时为 Long.MAX_VALUE, 即不过期]
     * @see   #getExpirationTime()
     */
    public final void setExpirationTime(long lExpirationTime) {
        m_lExpirationTime = (lExpirationTime <= 0) ? Long.MAX_VALUE : lExpirationTime;
    }

    /**
     * 设置对象池最大容量
     * @param nMaxObjects int[<= 0 或小于最小容量时为 Integer.MAX_VALUE]
     * @see   #getMaxObjects()
     */
    public final void setMaxObjectNum(int nMaxObjects) {
        // The check uses the current minimum, so the order of setter calls matters: with a minimum
        // of 5, setMaxObjectNum(3) yields Integer.MAX_VALUE.
        m_nMaxObjects = (nMaxObjects > 0 && nMaxObjects >= m_nMinObjects) ? nMaxObjects : Integer.MAX_VALUE;
    }

    /**
     * 设置对象池最小容量
     * @param nMinObjects int[< 0 或大于最大容量时为 0]
     * @see   #getMinObjects()
     */
    public final void setMinObjectNum(int nMinObjects) {
        m_nMinObjects = (nMinObjects >= 0 && nMinObjects <= m_nMaxObjects) ? nMinObjects : 0;
    }

    public final long getExpirationTime() {
        return m_lExpirationTime;
    }

    public final int getMaxObjects() {
        return m_nMaxObjects;
    }

    public final int getMinObjects() {
        return m_nMinObjects;
    }

    /**
     * 取得连接池状态
     * @see   #getTotalObjNumInPool()
     * @see   #getUnusedObjNumInPool()
     * @see   #getUsedObjNumInPool()
     * @return int[used object number, available object number]
     */
    public final synchronized int[] getObjectPoolInfo() {
        return new int[] {m_hmLocked.size(), m_hmUnlocked.size()};
    }

    public final synchronized int getTotalObjNumInPool() {
        return m_hmLocked.size() + m_hmUnlocked.size();
    }

    public final int getUnusedObjNumInPool() {
        return m_hmUnlocked.size();
    }

    public final int getUsedObjNumInPool() {
        return m_hmLocked.size();
    }

    public synchronized void reset() {
        // Only idle objects are passed to expire. Checked-out ones are just forgotten, so when one
        // of them is later checked in it is no longer in the locked map and checkin expires it.
        for (Iterator ite = m_hmUnlocked.keySet().iterator(); ite.hasNext();) {
            expire(ite.next());
        }
        m_hmUnlocked.clear();
        m_hmLocked.clear();
    }

    /**
     * Subclass hooks, package-private, so only subclasses in this package can implement them. An
     * exception from create propagates out of checkOut and ends the top-up in cleanUp.
     */
    abstract Object create() throws Exception;

    abstract void expire(Object obj);

    abstract boolean validate(Object obj);

    /**
     * 获取有效对象, 从可用队列中或新建; 池已满时等待对象释放
     * @return Object
     * @throws Exception 
     * @see #checkin(Object)
     */
    public final synchronized Object checkOut() throws Exception {
        Object currentObj = null;
        while (true) {
            // Each idle entry is removed before validate runs, so a failing object is expired and
            // dropped rather than left in the pool; the scan stops at the first valid one.
            if (m_hmUnlocked.size() > 0) {
            	Iterator ite = m_hmUnlocked.entrySet().iterator();
                while (ite.hasNext()) {
                        currentObj = ((Map.Entry)ite.next()).getKey();
                        ite.remove();
                        if (validate(currentObj)) {
                            m_hmLocked.put(currentObj, new Long(System.currentTimeMillis()));
                            return currentObj;
                        } else {
                            expire(currentObj);
                        }
                }
            }

            // After the scan the idle map has been emptied, so this compares the checked-out count
            // with the maximum: with a maximum of 3 and 3 objects out, the caller waits.
            if ((m_hmLocked.size() + m_hmUnlocked.size()) < m_nMaxObjects) {
                currentObj = create();
                m_hmLocked.put(currentObj, new Long(System.currentTimeMillis()));
                return currentObj;
            } else {
                try {
                    // wait releases the pool lock so checkin can run; an interrupt is swallowed
                    // and the loop continues rather than ending the call.
                    wait();
                } catch(InterruptedException ignored) { }
            }
        }
    }

    /**
     * 将有效对象释放回可用队列
     * @param o Object[successful Object]
     */
    public final synchronized void checkin(Object o) {
        if (o != null) {
            // Only an object currently checked out moves to the idle map, with a fresh timestamp
            // that restarts its expiry clock; any other object goes to expire.
            if (m_hmLocked.containsKey(o)) {
                m_hmLocked.remove(o);
                m_hmUnlocked.put(o, new Long(System.currentTimeMillis()));
            } else {
                expire(o);
            }
            notify();
        } else {
            throw new IllegalArgumentException(strings[5]);
        }
    }

    private final synchronized void cleanUp() {
        long now = System.currentTimeMillis();

        //移除过期的空闲对象
        if (m_lExpirationTime != Long.MAX_VALUE) {
            long objTime;
            for (Iterator ite = m_hmUnlocked.entrySet().iterator(); ite.hasNext();) {
            	Map.Entry entry = (Map.Entry)ite.next();
                objTime = ((Long)entry.getValue()).longValue();
                // With a lifetime of 60,000 ms, an object idle since 90,000 ms ago gives 90,000 >
                // 60,000, so it is removed and then expired.
                if (now - objTime > m_lExpirationTime) {
                    ite.remove();
                    expire(entry.getKey());
                }
            }
        }

        //补足到最小对象数量
        while (m_hmLocked.size() + m_hmUnlocked.size() < m_nMinObjects) {
            try {
                m_hmUnlocked.put(create(), new Long(now));
            } catch (Exception ex) {
                System.err.println(new java.util.Date() + strings[4] + ex.getMessage());
                ex.printStackTrace();
                break;
            }
        }
    }

    /**
     * 启动, 清除到期的对象
     */
    public final void startCleanUpThread(final long lSleepTime) {
        // Each call starts another thread that loops for the life of the JVM, sleeping lSleepTime
        // ms between passes. As a daemon it does not keep the JVM alive, and an interrupt only
        // cuts one sleep short.
        Thread cleanupThread = new Thread() {
            public void run() {
                while(true) {
                    cleanUp();
                    try {
                        sleep(lSleepTime);
                    } catch(InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        cleanupThread.setName(strings[3]);
        cleanupThread.setDaemon(true);
        cleanupThread.start();
    }

    /**
     * Looked up by index: 0 to 2 are the property keys for maximum, expiration and minimum, 3 is
     * the cleanup thread name, 4 the cleanup error prefix and 5 the null-argument message.
     */
    private static final String[] strings = new String[] {
            xorDecode(toXorChars("")), //0
            xorDecode(toXorChars("")), //1
            xorDecode(toXorChars("")), //2
            xorDecode(toXorChars("")), //3
            xorDecode(toXorChars("")), //4
            xorDecode(toXorChars(""))  //5
    };

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 23; //xor
        }
        return chars;
    }

    private static String xorDecode(char[] c) {
        for (int i = 0, len = c.length; i < len; i++) {
            c[i] ^= (i % 5 == 0 ? 110 : i % 5 == 1 ? 19 : i % 5 == 2 ? 126 : i % 5 == 3 ? 32 : 23); //xor
        }
        return new String(c).intern();
    }
}
