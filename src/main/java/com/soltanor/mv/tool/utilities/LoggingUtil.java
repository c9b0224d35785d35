/*
 * Wraps Eclipse platform logging so callers can log a message and optional throwable by severity.
 * Each path builds a Status and hands it to the log of the com.soltanor.mv.tool bundle.
 */
package com.soltanor.mv.tool.utilities;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class LoggingUtil {

	public static void logWarning(String plugin_id, String msg, Throwable e){
		// The severity constant is also passed as the status code, so a warning carries
		// IStatus.WARNING in both fields; logInfo and logError follow the same pattern.
		LoggingUtil.log(IStatus.WARNING, plugin_id, IStatus.WARNING, msg, e);
	}
	
	public static void logInfo(String plugin_id, String msg, Throwable e){
		LoggingUtil.log(IStatus.INFO, plugin_id, IStatus.INFO, msg, e);
	}
	
	public static void logError(String plugin_id, String msg, Throwable e){
		LoggingUtil.log(IStatus.ERROR, plugin_id, IStatus.ERROR, msg, e);
	}

	public static void log(int severity, String pluginId, int code, String msg, Throwable e){
		LoggingUtil.log(LoggingUtil.createStatus(severity, pluginId, code, msg, e));

	}	

	public static IStatus createStatus(int severity, String pluginId, int code, String msg, Throwable e){
		return new Status(severity, pluginId, code, msg, e);
	}
	
	public static void log(IStatus status){
		// The bundle is looked up by its fixed id on each call, so messages go to that plugin's
		// log whatever pluginId the status carries.
		ILog logger = Platform.getLog(Platform.getBundle("com.soltanor.mv.tool"));
		logger.log(status);
	}

	/**
	 * Plain messages are logged at info level with no throwable.
	 */
	public static void log(String msg) {
		LoggingUtil.logInfo("com.soltanor.mv.tool", msg, null);
	}
}
