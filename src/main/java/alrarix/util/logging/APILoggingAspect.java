/*
 * Wraps an intercepted method call and times it. It records the start time, method name, class
 * name, argument text, outcome, elapsed milliseconds, return text and error message as keyed
 * LogContext entries, then writes one info line. A call that did not complete normally also gets
 * an error-log entry. logApi drives the flow, the static helpers format the text, and
 * handleException prints the failure's stack trace and rethrows it.
 */
package alrarix.util.logging;

import java.sql.Date;

import javax.ejb.EJBException;

import org.aspectj.lang.ProceedingJoinPoint;

public class APILoggingAspect {
	/**
	 * Logger name comes from a system property with a default; both strings pass through
	 * toXorChars and decodeString.
	 */
	private static Logger	logger		= LoggerFactory.getLogger(System.getProperty(decodeString(toXorChars("")), decodeString(toXorChars(""))));
	private static Logger	errlogger		= LoggerFactory.getLogger(System.getProperty(decodeString(toXorChars("")), decodeString(toXorChars(""))));
	/**
	 * Fixed text fragments: 3 and 4 surround each argument index, 2 prefixes the return text, and
	 * 1 and 0 surround the method name in the fallback error message.
	 */
	private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
	/**
	 * For an EJBException the wrapped cause's stack trace is printed if present, otherwise its
	 * own; in every case th itself is rethrown unchanged.
	 */
	private static void handleException(Throwable th)
			throws Throwable {
		if (th instanceof EJBException) {
			Throwable ne = ((EJBException) th).getCausedByException();
			if (ne != null)
				ne.printStackTrace();
			else {
				th.printStackTrace();
			}
		}
		else {
			th.printStackTrace();
		}
		throw th;
	}

	private static String getParamsString(Object[] params) {
		if (params == null) {
			return "";
		}
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < params.length; i++) {
			// Both ternary branches give the same digits, e.g. i=3 gives "3" and i=12 gives "12";
			// the argument is then rendered by LogUtils at level 1.
			buff.append( messages[3] + (i < 10 ? "" + String.valueOf(i) : String.valueOf(i)) + messages[4]).append(LogUtils.toString(1, params[i]));
		}
		return buff.toString();
	}

	private static String getReturnString(Object result) {
		// A null result yields an empty string, so no prefix is logged.
		if (result == null) {
			return "";
		}
		return messages[2] + LogUtils.toString(1, result);
	}

	private static String getClassName(ProceedingJoinPoint joinPoint) {
		// A default toString such as "pkg.Cls@1a2b" is cut at '@' to "pkg.Cls" before the package
		// is stripped; a leading '@' (index 0) leaves the text whole.
		String className = joinPoint.getTarget().toString();
		if (className == null) {
			return "";
		}
		int index = className.indexOf('@');
		if (index > 0) {
			className = className.substring(0, index);
		}
		return LogUtils.getClassNameWithoutPackage(className);
	}

	/**
	 * Returns whatever proceed returned; any failure leaves through the rethrow in the catch
	 * block.
	 */
	public Object logApi(ProceedingJoinPoint joinPoint)
			throws Throwable {
		Object returnValue = null;
		long startTime = System.currentTimeMillis();
		boolean success = false;
		Throwable th = null;
		try {
			returnValue = joinPoint.proceed();
			success = true;
		}
		catch (Throwable e) {
			try {
				// handleException always throws, so control never falls through to the return
				// after a failure.
				handleException(e);
			}
			catch (Exception ex) {
				// only exceptions are remembered for the error log; errors pass through unrecorded
				th = ex;
				throw ex;
			}
		}
		finally {
			// Runs on success and failure alike, so every call produces context entries and an
			// info line.
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_StartTime, new Date(startTime));
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_Name, joinPoint.getSignature().getName());
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_ClassName, getClassName(joinPoint));
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_PARAMS, getParamsString(joinPoint.getArgs()));
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_RESULT, success ? LogConstants.LOG_CONTEXT_VALUE_SUCESS : LogConstants.LOG_CONTEXT_VALUE_FAIL);
			// Measured here, so the time includes any stack-trace printing done by
			// handleException.
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_ElapseTime, new Long(System.currentTimeMillis() - startTime));
			LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_RETURN, getReturnString(returnValue));
			if (!success) {
				// th is null when the failure was not an Exception; a null or blank message falls
				// back to messages[1] + method name + messages[0].
				String msg = th != null ? th.getMessage() : null;
				if ((msg == null) || (msg.trim().length() < 1)) {
					msg = messages[1] + joinPoint.getSignature().getName() + messages[0];
				}
				LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_ErrorMsg, msg);
				errlogger.error("", th);
			}
			else {
				LogContext.put(LogConstants.LOG_CONTEXT_KEY_API_ErrorMsg, "");
			}
			logger.info("");
		}
		return returnValue;
	}
	/**
	 * Only a one-character string is changed, by XOR with 0x44; other lengths come back as plain
	 * characters.
	 */
	private static char[] toXorChars(String str) {
		char[] buf = str.toCharArray();
		int len = buf.length;
		if (len == 1) {
			buf[0] = (char) ((int)buf[0] ^ 0x44);
		}
		return buf;
	}
	// Removes the repeating five-value XOR mask from a stored string.
	private static String decodeString(char[] buf) {
		// The mask value is chosen by position modulo 5, e.g. index 7 gives 7 % 5 = 2 and uses 95.
		for(int i = 0, len = buf.length; i < len; i++) {
			switch (i % 5)
			{
			case 0:
				buf[i] = (char)((int)buf[i] ^ 40);
				break;
			case 1:
				buf[i] = (char)((int)buf[i] ^ 5);
				break;
			case 2:
				buf[i] = (char)((int)buf[i] ^ 95);
				break;
			case 3:
				buf[i] = (char)((int)buf[i] ^ 16);
				break;
			default:
				buf[i] = (char)((int)buf[i] ^ 68);
			}
		}
		return new String(buf).intern();
	}
}
