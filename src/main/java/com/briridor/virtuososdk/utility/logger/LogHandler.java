package com.briridor.virtuososdk.utility.logger;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * The rotating log file handler; it tells its observer when the log directory has been deleted
 * under it, so that a new handler can be set up.
 */
public class LogHandler extends FileHandler {

	public interface ILogHandlerObserver {
		void logDirDeleted();
	}

	private final File logDir;
	private volatile ILogHandlerObserver observer;

	public LogHandler(String pattern, int limit, int count, boolean append) throws IOException {
		super(pattern, limit, count, append);
		// A bare file name has no parent; logDir is then null and the directory check is skipped.
		this.logDir = new File(pattern).getParentFile();
	}

	public void setObserver(ILogHandlerObserver observer) {
		this.observer = observer;
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (logDir != null && !logDir.exists()) {
			ILogHandlerObserver o = observer;
			// The observer is cleared before the call, so logDirDeleted fires once. This record,
			// and any later ones, are dropped while the directory is missing.
			observer = null;
			if (o != null) {
				o.logDirDeleted();
			}
			return;
		}
		super.publish(record);
	}
}
