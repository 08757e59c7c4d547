/*
 * Produces numeric IDs from a millisecond time, a per-millisecond sequence and a node id read from
 * a system property. Instances compute IDs directly. The static generate methods instead hand out
 * IDs from a shared queue that is refilled in batches from a pluggable IIDGenerator, which
 * defaults to a local instance and can be replaced with setIDGenerator. The queue is touched only
 * inside synchronized static methods, so the class lock guards it.
 */
package alrarix.common.util;

import java.rmi.RemoteException;
import java.util.LinkedList;

public final class IDGenerator implements IIDGenerator
{
    /**
     * Number of IDs fetched per refill: 200 unless an Integer system property overrides it.
     */
    private static int batchSize =
        Integer.getInteger
            (decodeString(toCharsXor("")), 200).intValue();

    /**
     * Node id mixed into every ID: 0 unless a system property sets it.
     */
    private static int nodeId =
        Integer.getInteger
            (decodeString(toCharsXor("")), 0).intValue();
    private static LinkedList idQueue = new LinkedList();

    private static IIDGenerator generator = new IDGenerator();

    private int sequence = 0;
    private long lastTimeMillis = System.currentTimeMillis();
    private final static String[] messages = { decodeString(toCharsXor("")), decodeString(toCharsXor("")) };
    public IDGenerator()
    {
    }

    public synchronized long getID() throws RemoteException
    {
        return getID(System.currentTimeMillis());
    }

    public synchronized long getID(long curTimeMillis) throws RemoteException
    {
        // 순번이 한계에 이르면 잠시 대기
        if (sequence == 99999)
        {
            try
            {
                Thread.sleep(30L);
            }
            catch (InterruptedException e)
            {
            }
        }

        // 1/1000(millisecond)sec 가 지나지 않았을 경우, ...
        if (curTimeMillis == lastTimeMillis)
        {
            // A call in the same millisecond as the last one increments the sequence; a new
            // millisecond resets it to 0.
            ++sequence;
        }
        else
        {
            sequence = 0;
        }

        lastTimeMillis = curTimeMillis;

        // The ID is time * 1000000 + nodeId * 100000 + sequence % 100000. For example, time 1000,
        // node 2 and sequence 3 give 1000000000 + 200000 + 3 = 1000200003.
        return (sequence % 100000L) + (curTimeMillis * 1000000L) +(nodeId*100000);
    }

    /**
     * Not synchronized itself; each getID() call locks separately, so calls from other threads can
     * interleave within the returned array.
     */
    public long[] getID(int size) throws RemoteException
    {
        if (size <= 0)
        {
            throw new IllegalArgumentException(messages[1] + size);
        }

        long[] idList = new long[size];

        for (int i = 0; i < size; ++i)
        {
            idList[i] = getID();
        }

        return idList;
    }

    /**
     * Expects the generator to return at least batchSize IDs. A RemoteException is rethrown as a
     * RuntimeException carrying only its message.
     */
    private static void fillQueue()
    {
        long[] idBuffer = null;

        try
        {
             idBuffer = generator.getID(batchSize);
        }
        catch (RemoteException e)
        {
            throw new RuntimeException(e.getMessage());
        }

        for (int i = 0; i < batchSize; ++i)
        {
            idQueue.add(new Long(idBuffer[i]));
        }
    }

    public static void setIDGenerator(IIDGenerator generator)
    {
        IDGenerator.generator = generator;
    }

    /**
     * Returns the queue head, refilling the queue first when it is empty.
     */
    public synchronized static long generate()
    {
        if (idQueue.size() == 0)
            fillQueue();

        return ((Long)idQueue.removeFirst()).longValue();
    }

    /**
     * Holding the class lock across the loop makes the returned IDs consecutive queue entries.
     */
    public synchronized static long[] generate(int size)
    {
        if (size <= 0)
        {
            throw new IllegalArgumentException(messages[0] + size + "");
        }

        long[] idList = new long[size];

        for (int i = 0; i < size; ++i)
        {
            idList[i] = generate();
        }

        return idList;
    }

    public static class Test
    {
        public static void main(String[] args) throws Exception
        {
            System.out.println(Long.MAX_VALUE);
            System.out.println(IDGenerator.generate());
            System.out.println(System.currentTimeMillis());
        }
    }

    /**
     * Single-char XOR helper, here with 101.
     */
    private static char[] toCharsXor(String str){char[] chars = str.toCharArray();if (chars.length == 1){chars[0] ^= 101;}return chars;}
    /**
     * In-place XOR with keys cycling through 74, 116, 63, 12 and 101 by position modulo 5, then
     * intern.
     */
    private static String decodeString(char[] pwd){int x = 0, n = pwd.length;for (int i = 0; i < n; i++){switch (i % 5){case 0: x = 74; break;case 1: x = 116; break;case 2: x = 63; break;case 3: x = 12; break;default: x = 101; break;}pwd[i] = (char) (pwd[i] ^ x);}return new String(pwd).intern();}
}
