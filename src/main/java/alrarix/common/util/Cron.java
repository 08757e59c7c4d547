/*
 * Runs one Runnable on its own thread whenever the clock matches five string schedule fields:
 * minute, hour, day of month, month and day of week. The loop sleeps for getSleepTime, then under
 * the object's monitor quits if interrupted, waits while paused and tests check, running the task
 * via runBatchJob after releasing the lock. resume, pause and stopThread steer it from other
 * threads.
 */
package alrarix.common.util;

import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Cron implements Runnable, Serializable {

	private final static long serialVersionUID =  10100L;
	private final static long buildVersion = 10100L;
	/**
	 * Public and non-final; every loop thread's name starts with it, and CronManager.terminateAll
	 * interrupts threads by this prefix.
	 */
	public static String THREAD_NAME_PREFIX  =  decode(toKeyedChars(""));
	
	private transient Runnable task;
	private transient Thread thread;
	protected String m_szName		= String.valueOf(System.currentTimeMillis());
	/**
	 * Starts false, so a new loop thread blocks in wait() until resume.
	 */
	protected boolean m_bRunningStatus	= false;
	protected String m_szMinute;
	protected String m_szHour;
	protected String m_szDayOfMonth;
	protected String m_szMonthOfYear;
	protected String m_szDayOfWeek;
	private static Logger logger = LoggerFactory.getLogger(decode(toKeyedChars("")));
	private final static String strings[] = {
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars("")),
			decode(toKeyedChars(""))
	};

	// Returns true when the current time matches the schedule
	protected boolean check() {
		// Minute and hour each match on equal text, on empty text, or, when starting with
		// strings[11], on the current value being a multiple of the number after the first two
		// characters: a divisor of 15 matches minutes 0, 15, 30 and 45. The date part passes when
		// all three date fields are empty or any one equals today's value. Comparison is textual,
		// so 5 matches but 05 never does; a minute starting with strings[10] makes the result
		// true.
		GregorianCalendar currentTime = new GregorianCalendar();
		String currentTimeMinute = String.valueOf(currentTime.get(Calendar.MINUTE));
		String currentTimeHour = String.valueOf(currentTime.get(Calendar.HOUR_OF_DAY));
		return ((m_szMinute.equals(currentTimeMinute) || m_szMinute.equals("") || (m_szMinute.startsWith(strings[11]) && 
				((Integer.decode(currentTimeMinute).intValue() % Integer.decode(m_szMinute.substring(2)).intValue()) == 0)))
		 &&	(m_szHour.equals(currentTimeHour)   || m_szHour.equals("")   || (m_szHour.startsWith(strings[11]) &&  ((Integer.decode(currentTimeHour).intValue() % Integer.decode(m_szHour.substring(2)).intValue()) == 0)))
		 &&	( (m_szDayOfMonth.equals("") && m_szMonthOfYear.equals("") && m_szDayOfWeek.equals(""))
		 		|| (m_szDayOfMonth.equals(String.valueOf(currentTime.get(Calendar.DAY_OF_MONTH)))) 
		 		|| (m_szMonthOfYear.equals(String.valueOf(currentTime.get(Calendar.MONTH) + 1))) // Calendar counts months from 0
		 		|| (m_szDayOfWeek.equals(String.valueOf(currentTime.get(Calendar.DAY_OF_WEEK)))))
		 ) || (m_szMinute.startsWith(strings[10]));
	}

	/**
	 * When the minute starts with strings[10], a two-character field gives 1000 ms, otherwise the
	 * digits after the third character are seconds: a tail of 30 sleeps 30000 ms. check() is then
	 * always true, so the task runs after every sleep.
	 */
	protected long getSleepTime() {
		if (m_szMinute != null && m_szMinute.startsWith(strings[10])) { // no schedule is set yet on a Cron built without one
			if (m_szMinute.length()==2)
				return 1000;
			return (Integer.parseInt(m_szMinute.substring(3)) * 1000L);
		}
		return 1000*60;		// = 1 min
	}

	/**
	 * A task's Exception is logged and swallowed so the loop survives; an Error still propagates.
	 */
	protected void runBatchJob() {
		try {
			long startTime = System.currentTimeMillis();
			logger.info(strings[4] + m_szName + strings[3] + new Date());
			task.run();
			logger.info(strings[4] + m_szName + strings[0] + (System.currentTimeMillis() - startTime) + strings[1] + new Date());
		} catch (Exception e) {logger.safeError(strings[2], this, e);}
	}

	protected void runThread(String szName) {
		// The Cron is the thread's Runnable, and run() admits only this thread, so the field must
		// be set before start().
		thread = new Thread(this, THREAD_NAME_PREFIX + szName);		
		thread.start();
	}

	/**
	 * With bStart true the thread starts with no schedule and paused, so it only sleeps and waits
	 * until resume; CronManager passes false and uses such a Cron only through runOnce.
	 */
	public Cron(Runnable task, String szName, boolean bStart) {
		this.task		= task;
		m_szName		= szName;
		if (bStart)
			runThread(szName);
	}
	public Cron(Runnable task, String szName, String szMinutes, String szHours, String szDaysOfMonth, String szMonthsOfYear, String szDaysOfWeek) {
		this(task, szName, false);
		set(szMinutes, szHours, szDaysOfMonth, szMonthsOfYear, szDaysOfWeek);
		runThread(szName);
	}
	public Cron(Runnable task, String szName, String szMinutes, String szHours, String szDaysOfMonth, String szMonthsOfYear, String szDaysOfWeek, boolean bStart) {
		this(task, szName, szMinutes, szHours, szDaysOfMonth, szMonthsOfYear, szDaysOfWeek);
		if (bStart) 
			resume();
	}
	public synchronized void set(String szMinutes, String szHours, String szDaysOfMonth, String szMonthsOfYear, String szDaysOfWeek) {
		setMinute(szMinutes);
		setHour(szHours);
		setDayOfMonth(szDaysOfMonth);
		setMonthOfYear(szMonthsOfYear);
		setDayOfWeek(szDaysOfWeek);
	}
	public synchronized void setMinute(String szMinutes) {m_szMinute = szMinutes;}
	public synchronized void setHour(String szHours) {m_szHour = szHours;}
	public synchronized void setDayOfMonth(String szDaysOfMonth) {m_szDayOfMonth = szDaysOfMonth;}
	public synchronized void setMonthOfYear(String szMonthsOfYear) {m_szMonthOfYear = szMonthsOfYear;}
	public synchronized void setDayOfWeek(String szDaysOfWeek) {m_szDayOfWeek = szDaysOfWeek;}
	public synchronized String getMinute() {return m_szMinute;}
	public synchronized String getHour() {return m_szHour;}
	public synchronized String getDayOfMonth() {return m_szDayOfMonth;}
	public synchronized String getMonthOfYear() {return m_szMonthOfYear;}
	public synchronized String getDayOfWeek() {return m_szDayOfWeek;}
	public synchronized String getName() {return m_szName;}
	public synchronized boolean isRunning() {return m_bRunningStatus;}
	Thread getThread() {return thread;}
	/**
	 * notify wakes the loop from wait(); pause only clears the flag, so a running task finishes
	 * and the loop stops at its next pass.
	 */
	synchronized void resume() {m_bRunningStatus = true;notify();}
	void pause() {m_bRunningStatus=false;}
	synchronized void stopThread() {thread.interrupt();} 

	/**
	 * Holds the monitor while the task runs on the caller's thread, so the loop thread blocks
	 * until it finishes.
	 */
	synchronized void runOnce()  {
		logger.info(strings[4] + m_szName + strings[12] + new Date());
		runBatchJob();
	}
	public void run() {
		if (Thread.currentThread() != thread)
			throw new RuntimeException(strings[9]);
		int count = 0;
		try {
			while(true) {	
				Thread.sleep(getSleepTime());
				synchronized (this) {
					Thread t = thread;
					if (Thread.interrupted()) {
						try {
							logger.info(strings[5] + m_szName + strings[6]);
						} catch (Throwable th) {
							System.out.println(strings[5] + m_szName + strings[6]);
						}
						return;
					}
					if (m_bRunningStatus == false)
						wait();
					if (!check())
						continue;
				}
				// Outside the lock, so setters, resume and stopThread aren't blocked for the
				// task's length.
				runBatchJob();
				count = 0;
			}
		} catch (InterruptedException e) {
			try {
				logger.safeError(strings[5] + m_szName + strings[8], this, e);
			} catch (Throwable th) {
				System.out.println(strings[5] + m_szName + strings[8]);
			}
		} finally {
			try {
				logger.info(strings[5] + m_szName + strings[7]);
			} catch (Throwable th) {
				System.out.println(strings[5] + m_szName + strings[7]);
			}
		}
	}
	public String toString() {
		return m_szName;
	}

	// Prepares a masked string literal for decoding
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x2c;
		return chars;
	}

	// Decodes an XOR-masked string literal
	private static String decode(char[] chars) {
		// XORs each character in place with a key cycling through five values by position; the
		// result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 106; break;
				case 1: key = 51; break;
				case 2: key = 119; break;
				case 3: key = 40; break;
				default: key = 44; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
