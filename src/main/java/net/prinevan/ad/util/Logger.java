/*
 * Singleton wrapper over android.util.Log that writes every message under one tag, prefixed with
 * the calling thread, file and line. Each level method outputs only when logLevel is at or below
 * that level.
 */
package net.prinevan.ad.util;

import android.util.Log;

public class Logger {
	private final static String tag = "AdLayout";

	/**
	 * Compared with Log's level constants. With the default WARN (5), the check for i is 5 <= INFO
	 * (4), which fails, so only w and e output appear. Setting it to Log.INFO enables i as well.
	 */
	public static int logLevel = Log.WARN;

	private static boolean logFlag = true;

	private static Logger logger = new Logger();

	private Logger() {

	}

	/**
	 * Walks the current stack and returns the first frame that is not native and belongs neither
	 * to Thread nor to Logger, which is the caller of the logging method. It is formatted like "[
	 * main: Foo.java:42 ]", and null comes back if no frame qualifies.
	 */
	private String getFunctionName() {
		StackTraceElement[] stackTraceElements = Thread.currentThread()
				.getStackTrace();
		if (stackTraceElements != null) {
			for (StackTraceElement stackTraceElement : stackTraceElements) {
				if (!stackTraceElement.isNativeMethod()
						&& !stackTraceElement.getClassName().equals(
								Thread.class.getName())
						&& !stackTraceElement.getClassName().equals(
								this.getClass().getName())) {
					return "[ "
							+ Thread.currentThread().getName()
							+ ": "
							+ stackTraceElement.getFileName()
							+ ":"
							+ stackTraceElement.getLineNumber()
							+ " ]";
				}
			}
		}

		return null;
	}

	public static Logger getLogger() {
		return logger;
	}

	public void v(Object msg) {
		if (logFlag && logLevel <= Log.VERBOSE) {
			String functionName = getFunctionName();
			// Without a caller frame, the message is logged without the prefix.
			if (functionName != null) {
				Log.v(tag, functionName + " - " + msg);
			} else {
				Log.v(tag, msg.toString());
			}
		}

	}

	public void d(Object msg) {
		if (logFlag && logLevel <= Log.DEBUG) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.d(tag, functionName + " - " + msg);
			} else {
				Log.d(tag, msg.toString());
			}
		}

	}

	public void i(Object msg) {
		if (logFlag && logLevel <= Log.INFO) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.i(tag, functionName + " - " + msg);
			} else {
				Log.i(tag, msg.toString());
			}
		}

	}

	public void w(Object msg) {
		if (logFlag && logLevel <= Log.WARN) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.w(tag, functionName + " - " + msg);
			} else {
				Log.w(tag, msg.toString());
			}
		}

	}

	public void e(Object msg) {
		if (logFlag && logLevel <= Log.ERROR) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.e(tag, functionName + " - " + msg);
			} else {
				Log.e(tag, msg.toString());
			}
		}

	}

	/**
	 * Hands the exception to Log so its stack trace is printed. No caller prefix is added here.
	 */
	public void e(Exception e) {
		if (logFlag && logLevel <= Log.ERROR) {
			Log.e(tag, "error", e);
		}
	}

}
