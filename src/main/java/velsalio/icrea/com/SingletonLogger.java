/*
 * Hands out one shared java.util.logging Logger, created on first request; getLogger("") returns
 * the root logger, so records go to its handlers.
 */
package velsalio.icrea.com;

import android.os.Environment;

import java.util.logging.Logger;

public class SingletonLogger {

	private static Logger logger = null;
	private static String logFileName = Environment
			.getExternalStorageDirectory().getPath()
			+ "/gynocular/gynocularlog.txt";

	private static void initLogger() {
		if (logger == null) {

			logger = Logger
					.getLogger("");
		}
	}


	public static Logger exceptionLogger() {
		if (logger == null) {
			initLogger();
		}
		return logger;
	}

}
