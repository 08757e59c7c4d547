/*
 * Builds session IDs by OR-ing three parts: a server code held from bit 48 up, the current
 * millisecond time shifted left 6 bits, and a sequence in the low 6 bits. The resulting long is
 * converted to a string with Long2StringUtil. getInstance returns one shared generator, and
 * generateSID is synchronized so its time and sequence state advance one caller at a time.
 */
package alrarix.common.util;

/**
 * Session ID 管理(uniqueness in one server)
 */
public class SIDGenerator {
    protected static SIDGenerator s_SIDGenerator = new SIDGenerator();

    public static SIDGenerator getInstance() {
        return s_SIDGenerator;
    }

    protected long m_lServerID = 0x1000000000000L; //服务器编码, 从第48位开始
    protected long m_lIssuedTime = 0;
    protected int  m_nSeq = 0;  //6位序号

    public SIDGenerator() {
        m_lIssuedTime = System.currentTimeMillis();
    }

    /**
     * 获取不同服务器id号, 唯一
     * @return session string id
     */
    public synchronized String generateSID() {
        long lCurrTime = System.currentTimeMillis();
        // Repeat calls within one millisecond count up. The constructor stamps the current time,
        // so an ID requested in the same millisecond as construction starts at sequence 1.
        if( lCurrTime == m_lIssuedTime ) {
            // At 63 the call sleeps 30 ms and retries, holding the lock so other callers wait.
            if( m_nSeq >= 0x3F ) {
                try {
                    Thread.sleep(30);
                } catch(InterruptedException e) {
                }
                return generateSID();
            }
            m_nSeq++;
        } else {
            m_nSeq = 0;
        }

        // For time 1000 and sequence 2: 1000 << 6 = 64000, OR 2 gives 64002, and then the server
        // bits are OR-ed in.
        long lSessionID = m_lServerID | (lCurrTime << 6) | ((long)m_nSeq);

        m_lIssuedTime = lCurrTime;

        return Long2StringUtil.convertLongTo64String(lSessionID);
    }

    /**
     * 服务器id, 左移48位, 不能超过16位
     * @param lID server id
     */
    public void setServerID(long lID) {
        // For example, setServerID(2) gives 0x2000000000000, and setServerID(0) clears the default
        // bit 48.
        m_lServerID = lID << 48;
    }
}
