/*
 * Keeps a name-to-Cron registry loaded from a properties file whose path comes from a system
 * property. The singleton built at class load calls loadCrons, which reads the space-separated
 * list of cron names, stops every running loop and builds each Cron by reflection in loadCron.
 * Public methods look crons up by name and lock the map itself for each operation, so they
 * serialize with loading and with each other.
 */
package alrarix.common.util;

import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class CronManager {
	private static String cronListKey = decode(toKeyedChars(""));
	/**
	 * Maps cron name to Cron; every access holds this map's monitor.
	 */
	private HashMap crons = new HashMap();
	private static Logger logger = LoggerFactory.getLogger(decode(toKeyedChars("")));
	/**
	 * Root of the thread-group tree, reached by walking parents from the loading thread's group,
	 * so terminateAll can enumerate every live thread.
	 */
	private static ThreadGroup threadGroup = rootThreadGroup(Thread.currentThread().getThreadGroup());
	private String label;
	private File configFile;
	public static CronManager getInstance () {
		return instance;
	}
	
	public static Logger getLogger(){
		return logger;
	}
	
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
	/**
	 * Declared after strings, logger and cronListKey because static fields initialize in textual
	 * order and the constructor's loadCrons reads them; moved above, they would still be null.
	 */
	private static CronManager instance = new CronManager();

	private static ThreadGroup rootThreadGroup (ThreadGroup thisThreadGroup) {
		ThreadGroup parentThreadGroup;
		while ( (parentThreadGroup = thisThreadGroup.getParent()) != null )
			thisThreadGroup = parentThreadGroup;
		return thisThreadGroup;
	}
	private CronManager() {
		try {
		loadCrons();
		} catch (Exception e) {
			logger.error(this,e);
		}
	}

	public void reload() throws IOException {loadCrons();}

	/**
	 * Returns null, not an empty array, when no cron is registered.
	 */
	public String [] list() {
		String list[] = null;
		synchronized (crons) {
			int size = crons.size();
			if (size>0) {
				list = new String[size];
				crons.keySet().toArray(list);
			}
		}
		return list;
	}

	public Cron getCron(String szCron) {
		synchronized (crons) {
			return findCron(szCron);
		}
	}
	public Cron [] getAllCrons() {
		ArrayList vReturn = new ArrayList();
		synchronized (crons) {
			return (Cron[])Utils.toArray(crons.values());
		}
	}
	/**
	 * Copies only the five schedule fields onto the registered Cron of the same name; the
	 * argument's task and thread are ignored, and an unknown name gives NullPointerException.
	 */
	public void setCron(Cron cron) {
		synchronized (crons) {
			((Cron)crons.get(cron.getName())).set(cron.getMinute(), cron.getHour(), cron.getDayOfMonth(), cron.getMonthOfYear(), cron.getDayOfWeek());
		}
	}

	public void start(String szCron) {
		synchronized (crons) {
			findCron(szCron).resume();
		}
	}

	public void stop(String szCron) {
		synchronized (crons) {
			findCron(szCron).pause();
		}
	}

	public void terminate(String szCron) {
		synchronized (crons) {
			Cron cron = (Cron)crons.remove(szCron);
			if (cron==null)
				throw new RuntimeException(strings[5] + szCron + strings[4]);
			cron.stopThread();
		}
	}
	
	/**
	 * Interrupts each registered thread and clears the map, then interrupts any live thread whose
	 * name starts with Cron.THREAD_NAME_PREFIX, reaching loops no longer in the map. activeCount
	 * is an estimate, so unused slots stay null and threads started meanwhile may be missed.
	 */
	public void terminateAll() {
		synchronized (crons) {
			Cron cron;
			Iterator it = crons.values().iterator();
			while (it.hasNext()) {
				cron = (Cron)it.next();
				cron.stopThread();
			}
			crons.clear();
			Thread threads[] = new Thread[threadGroup.activeCount()];
			threadGroup.enumerate(threads, true);
			for (int i=0; i<threads.length; i++) {
				if (threads[i] == null)
					continue;
				String name = threads[i].getName();
				if (name==null)
					continue;
				if (name.startsWith(Cron.THREAD_NAME_PREFIX)) {
					System.out.println(strings[8] + i + strings[6] + name + strings[7]);
					threads[i].interrupt();
				}
			}
		}
	}

	/**
	 * Runs the task on the caller's thread while holding the map lock, so other manager calls wait
	 * until it finishes.
	 */
	public void execute(String szCron) {
		synchronized (crons) {
			findCron(szCron).runOnce();
		}
	}
	
	/**
	 * A missing path property or list key logs and returns, leaving current crons running;
	 * otherwise everything is terminated before the new set is built.
	 */
	private void loadCrons() throws IOException {
		String szBatchConf = System.getProperty(strings[9]);
		if (szBatchConf == null) {
			logger.error(strings[12]);
			return;
		}
		Properties props = IOUtils.loadProperties(szBatchConf, false, strings[15], true);
		StringTokenizer cronList;
		String szCron = props.getProperty(cronListKey, null);
		if (szCron == null) {
			logger.info(strings[11]);
			return;
		}
		logger.info(strings[17] + new Date() + strings[16] + strings[10]);
		cronList = new java.util.StringTokenizer(szCron, " ", false);
		int size = cronList.countTokens();
		synchronized (crons) {
			terminateAll();
			for (int i=0; i<size; i++) {
				szCron = cronList.nextToken();
				loadCron(props, szCron, true, true);
				logger.info(strings[14] + (i+1) + strings[13] + szCron);
				System.out.println(strings[14] + (i+1) + strings[13] + szCron);
			}
		}
	}

	/**
	 * A definition is at least six space-separated tokens: five schedule fields, a class name,
	 * then arguments. For '0 3 1 1 1 pkg.Job a b' cnt is 8 - 6 = 2 and the args are {a, b}. The
	 * class needs a public constructor taking String[] and must implement Runnable. Scheduled
	 * entries get a running, optionally resumed Cron; others get one with no thread.
	 */
	private void loadCron(Properties props, String szCron, boolean bAutoStart, boolean bScheduled) {
		String szCronDefinition = props.getProperty(szCron, null);
		if (szCronDefinition == null) {
			logger.error(strings[3] + szCron);
			return;
		}
		StringTokenizer st = new java.util.StringTokenizer(szCronDefinition, " ", false);
		int st_size = st.countTokens();
		if (st_size < 6) {
			logger.error(strings[0] + szCronDefinition);
			return;
		}
		String szMinutes 		= st.nextToken();
		String szHours 			= st.nextToken();
		String szDaysOfMonth 	= st.nextToken();
		String szMonthsOfYear	= st.nextToken();
		String szDaysOfWeek		= st.nextToken();
		String szClass 			= st.nextToken();
		final String fszArgs[];
		int cnt = st_size - 6;
		fszArgs = new String[cnt];
		for(int i = 0; i < cnt; i++)
			fszArgs[i] = st.nextToken();
		try {
			final Class nnclass = Class.forName(szClass);
			final Class args[] = {String[].class};
			final Constructor constructor = nnclass.getConstructor(args);
			final Object constargs[] = {fszArgs};
			if (bScheduled) 
				crons.put(szCron, new Cron((Runnable)constructor.newInstance(constargs), szCron, szMinutes, szHours, szDaysOfMonth, szMonthsOfYear, szDaysOfWeek, bAutoStart));
			else
				crons.put(szCron, new Cron((Runnable)constructor.newInstance(constargs), szCron, bScheduled));
			// When the class name ends with strings[2], each argument names another cron loaded
			// unscheduled unless already present; the entry is put before this recursion, so a
			// self-reference or cycle stops.
			if (szClass.endsWith(strings[2]))
				for (int i=0; fszArgs!=null && i<fszArgs.length; i++)
					if (!hasCron(fszArgs[i]))
						loadCron(props, fszArgs[i], false, false);
		} catch (Throwable t) {
				// Any failure, including a bad class or constructor, skips only this cron; the
				// others still load.
				logger.error(strings[1] + szCron, t);t.printStackTrace();
		}
	}
	
	/**
	 * Callers must hold the crons lock; an unknown name throws RuntimeException.
	 */
	private Cron findCron(String szCron) {
		Cron cron = ((Cron)crons.get(szCron));
		if (cron==null)
			throw new RuntimeException(strings[5] + szCron + strings[4]);
		return cron;
	}
	
	private boolean hasCron(String szCron) {
		return crons.containsKey(szCron);
	}
	
	/**
	 * Points the path property at strings[19], builds a second manager beside the singleton,
	 * starts strings[22], lets it run 64 seconds, stops it, waits 8 seconds and reloads;
	 * exceptions in that sequence are ignored.
	 */
	public static void main (String args[]) throws IOException {
		System.getProperties().setProperty(strings[9], strings[19]);
		CronManager cManager = new CronManager();
	
		String cronList[] = cManager.list();
		for (int i=0; i<cronList.length; i++)
			System.out.println(cronList[i]);
		try {Thread.sleep(2000);
		System.out.println(strings[21]);
		cManager.start(strings[22]);
		Thread.sleep(32000);
		Thread.sleep(32000);
		System.out.println(strings[20]);
		cManager.stop(strings[22]);
		Thread.sleep(8000);
		System.out.println(strings[18]);
		cManager.reload();
		} catch (Exception e) {
		}
	}

	// Prepares a masked string literal for decoding
	private static char[] toKeyedChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 0x67;
		return chars;
	}

	// Decodes an XOR-masked string literal
	private static String decode(char[] chars) {
		// Same scheme as Cron's decode but with its own five keys.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 71; break;
				case 1: key = 47; break;
				case 2: key = 11; break;
				case 3: key = 118; break;
				default: key = 103; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
}
