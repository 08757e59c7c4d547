/*
 * Unbounded FIFO queue: enqueue appends and wakes one waiting consumer, and dequeue blocks until
 * an element is present. Both hold the object's monitor, while isEmpty and size read the list
 * without it.
 */
package alrarix.common.util;

import java.util.Date;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/* A thread-safe queue. */
public class BlockingQueue
{
  private LinkedList queue = new LinkedList();
  
  private final static String[] encodedStrings =
  {
      xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
  };

  public final synchronized void enqueue(Object obj) {
    // Nulls are rejected, so a null from dequeue comes only from its error branch.
    if (obj == null)
      throw new IllegalArgumentException(encodedStrings[1]);
    queue.addLast(obj);
    // One notify is enough because each enqueue adds exactly one element.
    notify();
  }

  public final synchronized Object dequeue()
    throws InterruptedException
  {
    try
    {
      // A loop rather than an if, so a spurious wakeup checks the size again before removing.
      while (queue.size() <= 0)
        wait();
      return queue.removeFirst();
    }
    catch (NoSuchElementException e)
    {
      System.err.println(new Date() + encodedStrings[0]);
      e.printStackTrace();
      return null; 
    }
  }

  public final boolean isEmpty()
  {
    return queue.size() <= 0;
  }
  
  public final int size()
  {
    return queue.size();
  }
  
  private static char[] xorToChars(String paramString)
  {
    char[] chars = paramString.toCharArray();
    if (chars.length == 1) chars[0] = ((char)(chars[0] ^ (chars.length < 2 ? 'P' : 0)));
    return chars;
  }

  private static String xorDecode(char[] paramArray)
  {
    int i = paramArray.length; for (int j = 0; i > j; j++) {
      paramArray[j] = ((char)(paramArray[j] ^ (
        j % 5 == 0 ? 'W' : 
        j % 5 == 1 ? '+' : 
        j % 5 == 2 ? 'z' : 
        j % 5 == 3 ? '3' : 
        'P')));
    }
    return new
      String(paramArray).intern();
  }
}
