/*
 * Every logging method here has an empty body, so calls from other classes, including logged
 * exceptions, produce no output.
 */
package com.utils.tools;

public class LogUtils {
	public static void logException(String tag, Exception e) {
	}

	public static void logInfo(String tag, String msg) {
	}

	public static void logDebug(String tag, String msg) {
	}

    public static void logWarning(String tag, String msg) {
    }

    public static void logVerbose(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

    public static void logFailure(String tag, String msg) {
    }
}
