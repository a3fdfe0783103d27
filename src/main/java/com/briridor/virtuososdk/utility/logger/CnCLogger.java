/*
 * A single shared logger built on java.util.logging. Each level method (v, d, i, w, e, severe,
 * always) records the caller's stack frame in a LogTask and submits it to an executor, whose
 * thread passes it to the JUL Logger. Setup runs off the main looper, since a call on the main
 * looper reposts itself. It loads the level and file-logging flag from SharedPreferences, then
 * attaches a LogHandler writing under the root's logs directory. LogFormatter builds each file
 * line and also echoes the record to logcat, and a broadcast receiver lets the level and file
 * logging be changed at runtime.
 */
package com.briridor.virtuososdk.utility.logger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCReentrantLock;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadFactory;
import com.briridor.virtuososdk.internal.interfaces.concurrent.CnCThreadPoolExecutor;
import com.briridor.virtuososdk.monitor.ExternalStorageInfo;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.CommonUtil.CnCLogLevel;
import com.briridor.virtuososdk.utility.LogConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public enum CnCLogger {

    /**
     * The only enum constant, so every caller shares this one instance and its instance fields.
     */
    Log;

    /**
     * These static references start null and are filled once by compareAndSet, so the first
     * non-null value wins and is never replaced.
     */
    private static final AtomicReference<String> loggerName = new AtomicReference<>(null);
    private static final AtomicReference<String> logPathPattern = new AtomicReference<>(null);
    private static final AtomicReference<String> rootDir = new AtomicReference<>(null);
    private static final AtomicReference<String> logDir = new AtomicReference<>(null);
    private static final AtomicReference<String> zipDir = new AtomicReference<>(null);
    /**
     * Mirrors the stored file-logging preference and is read through isFileLogging.
     */
    private static final AtomicBoolean fileLoggingEnabled = new AtomicBoolean(false);
    /**
     * Replaced by handlerObserver whenever the log directory is deleted.
     */
    private static LogHandler fileHandler;
    /**
     * Holds the one receiver kept registered; initialise releases any extra instance it creates.
     */
    private static AtomicReference<CnCLogConfiguratonReceiver> configReceiver = new AtomicReference<>(null);

    public static class CnCLogConfiguratonReceiver extends BroadcastReceiver {

        public CnCLogConfiguratonReceiver() {
            // Registering in the constructor means creating an instance is enough to start
            // receiving the configure action.
            CommonUtil.Broadcasts.registerReceiver(this, new IntentFilter("virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING"));
        }

        /**
         * Any exception from unregistering is swallowed.
         */
        public void release() {
            try {
                CommonUtil.Broadcasts.unregisterReceiver(this);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            // Initialise before reading extras, because enableFileLogging and setLogLevel read the
            // preferences that initialise sets.
            CnCLogger.Log.initialise(context);
            if (action.equals("virtuoso.internal.intent.action.CONFIGURE_VIRTUOSO_SERVICE_LOGGING")) {
                CnCLogger.Log.always("received log configure action");
                Bundle b = intent.getExtras();
                if(b != null) {
                    // File logging is only touched when the extra is present, so a broadcast
                    // carrying only a level leaves it as it is.
                    if(b.containsKey("filelog")) CnCLogger.Log.enableFileLogging(b.getBoolean("filelog", false));
                    // -1 is the "no change" sentinel, and it is also what a missing loglevel extra
                    // yields.
                    int x = intent.getExtras().getInt("loglevel", -1);
                    if(x == -1) {
                        CnCLogger.Log.always("no loglevel change to action on.");
                    } else {
                        CnCLogger.Log.setLogLevel(CnCLogLevel.fromInt(x));
                    }
                }
            }
        }
    }

    private final AtomicReference<Logger> logger =  new AtomicReference<>(null);
    /**
     * The format methods are synchronized because timestamp and formatArgs are reused across
     * calls, and the MessageFormat is shared.
     */
    private static class LogFormatter extends SimpleFormatter {
        private static MessageFormat dateFormat;
        private Date timestamp = new Date();
        private Object[] formatArgs = new Object[1];

        public LogFormatter() {
        }

        @Override
        public synchronized String formatMessage(LogRecord record) {
            // The base class fills {0}-style placeholders; if a % remains and parameters exist,
            // String.format runs as well, so "size %d" with [5] becomes "size 5".
            String msg = super.formatMessage(record);
            if (msg.indexOf("%") >= 0 && record.getParameters() != null && record.getParameters().length > 0) {
                msg = String.format(msg, record.getParameters());
            }
            return msg;
        }

        @Override
        public synchronized String format(LogRecord record) {
            // timestamp
            StringBuffer tmbuf = new StringBuffer();
            long t = record.getMillis();
            timestamp.setTime(t);
            formatArgs[0] = timestamp;
            StringBuffer text = new StringBuffer();
            // Created lazily on first format and then shared by all formatter instances.
            if (dateFormat == null) {
                dateFormat = new MessageFormat("{0,date,dd.MM.yyyy HH:mm:ss:SSS }");
            }
            dateFormat.format(formatArgs, tmbuf, null);
            text.append(tmbuf);

            String name = record.getLoggerName();

            // Falls back to the logger name when the record carries no source class.
            String clsnam = null != record.getSourceClassName() ? record.getSourceClassName() : name;

            // shorten the package prefix
            clsnam = clsnam.replace("com.briridor.virtuoso", "cnc");

            LogTask connectorLogRecord = null;
            // Only LogTask records carry uid, pid and thread id, written as "uid/pid[tid]", for
            // example "10123/4567[4570]".
            if (record instanceof LogTask) {
                connectorLogRecord = (LogTask) record;
                text.append (connectorLogRecord.uid);
                text.append ("/");
                text.append (connectorLogRecord.pid);
                text.append ("[");
                text.append(record.getThreadID());
                text.append ("]");
            }

            text.append(" ");
            text.append(record.getLevel().getLocalizedName());
            text.append(" ");
            text.append(clsnam);
            // The logcat text leaves out the timestamp and ids, and it leaves out the class name
            // because that name becomes the logcat tag.
            StringBuffer sysLogSB = new StringBuffer();
            if (null != connectorLogRecord) {
                String str = "::" + record.getSourceMethodName() + " " + connectorLogRecord.fileName + "(" + connectorLogRecord.lineNumber + "): ";
                text.append(str);
                sysLogSB.append(str);
            }
            sysLogSB.append(record.getLevel().getLocalizedName());
            sysLogSB.append(": ");
            String msg = formatMessage(record);
            sysLogSB.append(msg);
            text.append(msg);
            text.append("\r\n");

            // A thrown exception's stack trace is appended to both the file text and the logcat
            // text.
            if (record.getThrown() != null) {
                try {
                    sysLogSB.append("\r\n");
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    record.getThrown().printStackTrace(pw);
                    pw.close();
                    sysLogSB.append(sw.toString());
                    text.append(sw.toString());
                } catch (Exception ex) {
                }
            }
            // Every call to format also writes to logcat, with the JUL level mapped to an Android
            // priority.
            android.util.Log.println(CnCLogLevel.androidLevel(record.getLevel()), clsnam, sysLogSB.toString());
            // Returns the file line, which ends in CRLF plus any stack trace.
            return text.toString();
        }
    }
    /**
     * Creates root/logs/zip/ once and caches the path, returning null while the root is unknown or
     * the directory can't be made; logs/ below works the same way.
     */
    public static String LogZipPath(Context context) {
        String sD = getRootPath();
        if (sD != null && zipDir.get() == null) {
            File dir = new File(sD + "/logs/zip/");
            if (CommonUtil.Directory.mkdirs(dir)) zipDir.compareAndSet(null, sD+"/logs/zip/");

        }
        return zipDir.get();
    }

    public static String LogPath(Context context) {
        String sD = getRootPath();
        if (sD != null && logDir.get() == null) {
            File dir = new File(sD + "/logs/");
            if (CommonUtil.Directory.mkdirs(dir)) logDir.compareAndSet(null, sD+"/logs/");

        }
        return logDir.get();
    }

    /**
     * Current threshold; null until initialise stores the persisted level.
     */
    private final AtomicReference <Level> level =  new AtomicReference<>(null);
    private final AtomicReference <SharedPreferences> preferences =  new AtomicReference<>(null);
    /**
     * initState moves from unset to initialising to ready, and back to unset if initialisation is
     * interrupted.
     */
    private final int stateUnset = -1;
    private final int stateInitialising = 0;
    private final int stateReady = 1;
    /**
     * Size limit of 512 KiB and file count of 4, passed to each new LogHandler.
     */
    private final int maxFileSize = 512 * 1024;
    private final int maxFileCount = 4;
    /**
     * When the handler reports the log directory gone, it is detached and closed, and setupHandler
     * recreates the directory and a fresh handler.
     */
    private LogHandler.ILogHandlerObserver handlerObserver = new LogHandler.ILogHandlerObserver() {

        @Override
        public void logDirDeleted() {
            Logger logger = getLogger();
            logger.removeHandler(fileHandler);
            fileHandler.close();
            fileHandler = null;
            setupHandler();
        }
    };

    private final AtomicInteger initState = new AtomicInteger(stateUnset);

    private final CnCReentrantLock lock = new CnCReentrantLock();
    /**
     * Threads waiting in initialise are released once the state reads ready.
     */
    private final CnCReentrantLock.AwaitableCondition condition = lock.newCondition(new CnCReentrantLock.Predicate() {
        @Override
        public boolean complete(Object reference) {
            return initState.get() == stateReady;
        }
    });

    /**
     * One formatter instance is reused by every handler that setupHandler builds.
     */
    private final LogFormatter formatter = new LogFormatter();

    /**
     * Needs preferences to be set by initialise first; the preference is written only when it
     * differs, then read back into the flag.
     */
    private void enableFileLogging(boolean enable) {
        always("enable log to file: " + enable);
        if(preferences.get().getBoolean("com.briridor.virtuososdk.logging.to_file", false) != enable) {
            SharedPreferences.Editor edit = preferences.get().edit();
            edit.putBoolean("com.briridor.virtuososdk.logging.to_file", enable);
            edit.commit();
        }
        fileLoggingEnabled.set(preferences.get().getBoolean("com.briridor.virtuososdk.logging.to_file", enable));
        always("Log to file enabled: " + fileLoggingEnabled.get());
    }

    static boolean isFileLogging() {
        return fileLoggingEnabled.get();
    }

    /**
     * Any level whose intValue is above ERROR's is clamped to ERROR, so error logs can't be
     * switched off.
     */
    private void setLogLevel(CnCLogLevel setLevel) {
        if(setLevel == null) return;

        if(setLevel.intValue() > CnCLogLevel.ERROR.intValue()) {
            Log.always("Attempt made to disable error logs with %s - overriding to error.", setLevel);
            setLevel = CnCLogLevel.ERROR;
        }
        Level currentLevel = resolveLevel();
        if (currentLevel.equals(setLevel)) {
            Log.always("Attempt to set loglevel to equal level.");
            return;
        }
        int newInt = setLevel.intValue();
        // The new value is persisted only when it differs from the stored one.
        int prefInt = preferences.get().getInt("com.briridor.virtuososdk.logging.logging_level", -1);
        if(prefInt != newInt) {
            SharedPreferences.Editor edit = preferences.get().edit();
            edit.putInt("com.briridor.virtuososdk.logging.logging_level", newInt);
            edit.commit();
        } else {
            newInt = prefInt;
        }
        CnCLogLevel newLevel = CnCLogLevel.fromInt(newInt);
        Log.always("Setting logging  level: " + currentLevel+ " to newlevel: " + newLevel);
        // compareAndSet only moves the field if no other thread changed it since resolveLevel; the
        // Logger and handler levels are set either way.
        level.compareAndSet(currentLevel, newLevel);
        logger.get().setLevel(newLevel);
        if (fileHandler != null) fileHandler.setLevel(newLevel);
    }
    /**
     * Triggers initialise when no level is known, and falls back to LogConfig.LEVEL if that leaves
     * it unset, for example when called on the main looper.
     */
    private Level resolveLevel() {
        if(level.get() == null) {
            initialise(null);
            if(level.get() == null) return LogConfig.LEVEL;
        }
        return level.get();
    }
    public void initialise(final Context context) {
        // On the main looper, initialisation is posted and the call returns at once, so the main
        // thread never blocks on the lock.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            if(initState.get() != stateReady)
                CommonUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.initialise(context);
                    }
                });
            return;
        }

        // called from non main loop
        if(initState.get() == stateReady) return;

        Context appContext = null;
        // With no context given, the stored application context is used; a context that is found
        // is stored if none was set before.
        if(context == null) {
            appContext = CommonUtil.getApplicationContext();
        } else {
            appContext = context.getApplicationContext();
        }

        if(appContext != null && CommonUtil.getApplicationContext() == null) {
            CommonUtil.setApplicationContext(appContext);
        }

        lock.lock();
        try {
            // Only the first thread that has a context moves unset to initialising and does the
            // setup; the others go straight to the wait.
            if(appContext != null && initState.compareAndSet(stateUnset, stateInitialising)) {
                // With root "/r" the pattern is "/r/logs/%g.log".
                logPathPattern.compareAndSet(null, getRootPath ()+ "/logs/%g" + ".log");

                preferences.compareAndSet(null, appContext.getSharedPreferences("com.briridor.virtuososdk.logging", Context.MODE_PRIVATE));
                // grab log level from preferences
                int lvl = preferences.get().getInt("com.briridor.virtuososdk.logging.logging_level", -1);
                // On first run the default LogConfig.LEVEL is persisted, so later runs read it
                // back.
                if(lvl == -1) {
                    SharedPreferences.Editor edit = preferences.get().edit();
                    edit.putInt("com.briridor.virtuososdk.logging.logging_level", LogConfig.LEVEL.intValue());
                    lvl = LogConfig.LEVEL.intValue();
                    edit.commit();
                }

                // When no preference is stored, the current in-memory flag is the default.
                enableFileLogging(preferences.get().getBoolean("com.briridor.virtuososdk.logging.to_file", fileLoggingEnabled.get()));

                level.set(CnCLogLevel.fromInt(lvl));
                // The logger name is the flattened ComponentName of this class in the app's
                // package.
                loggerName.compareAndSet(null, new ComponentName(appContext, CnCLogger.class).flattenToString());
                logger.compareAndSet(null, Logger.getLogger(loggerName.get()));
                setupHandler();
                // Marked ready before the wait below, so the initialising thread passes straight
                // through.
                initState.set(stateReady);
            }
            condition.await ();
            // A receiver is created on every pass here, but only the first is kept; later ones are
            // unregistered at once.
            CnCLogConfiguratonReceiver recvr = new CnCLogConfiguratonReceiver();
            if (!configReceiver.compareAndSet(null, recvr)) recvr.release();
        } catch (InterruptedException e) {
            // Reverting to unset lets a later call retry the setup.
            e("Issue initializing", e);
            initState.compareAndSet(stateInitialising, stateUnset);
        } finally {
            // Each thread signals as it leaves, passing the wake-up on to the next waiting thread.
            condition.signal();
            lock.unlock();
        }
    }

    private void setupHandler() {
        ExternalStorageInfo info = ExternalStorageInfo.getInstance();
        // Storage and directory problems are only reported; creating the handler still goes ahead.
        if (!info.isMounted() && !info.isWritable()) {
            android.util.Log.e("com.briridor.CnCLogger", "Cannot access external storage");
        }
        File dir = new File(getRootPath() + "/logs/zip/");
        if(!CommonUtil.Directory.mkdirs(dir)) {
            android.util.Log.e("com.briridor.CnCLogger", "Cannot create log directory");
        }

        // build the file handler with the shared formatter
        try {
            // The same threshold is applied to the Logger and the handler, so records are gated by
            // level alone (the filter is cleared).
            Level useLvl = resolveLevel();
            getLogger().setLevel(useLvl);
            fileHandler = new LogHandler(logPathPattern.get(), maxFileSize, maxFileCount, true);
            fileHandler.setFormatter(formatter);
            fileHandler.setLevel(useLvl);
            fileHandler.setFilter(null);
            // add the handler to the logger
            fileHandler.setObserver(handlerObserver);
            getLogger().addHandler(fileHandler);
        } catch (IOException e) {
            android.util.Log.e("com.briridor.CnCLogger", "problem init: ", e);
        }
    }

    /**
     * Every log record goes through this executor; the rejection handler below reports refused
     * tasks to logcat instead of throwing.
     */
    private ExecutorService executor = new CnCThreadPoolExecutor (1, 1, new CnCThreadFactory("log", 4));

    {
        ((CnCThreadPoolExecutor) executor).setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                android.util.Log.w ("com.briridor.CnCLogger", "Rejected a Log task: " + r);
            }
        });
    }

    /**
     * dev ignores its arguments, so nothing passed to it is logged.
     */
    public void dev(String message, Object... values) {
    }

    /**
     * Each level method calls log2 directly, which keeps the caller at stack index 2 in log2.
     */
    public void v(String message, Object... values) {
        log2(true, CnCLogLevel.VERBOSE, message, values);
    }
    public void d(String message, Object... values) {
        log2(true, CnCLogLevel.DEBUG, message, values);
    }
    public void i(String message, Object... values) {
        log2(true, CnCLogLevel.INFO, message, values);
    }
    public void w(String message, Object... values) {
        log2(true, CnCLogLevel.WARN, message, values);
    }
    public void e(String message, Object... values) {
        log2(true, CnCLogLevel.ERROR, message, values);
    }
    public void severe(String message, Object... values) {
        log2(true, CnCLogLevel.SEVERE, message, values);
    }
    public void always(String message, Object... values) {
        log2(true, CnCLogLevel.ALWAYS, message, values);
    }

    /**
     * An exact match with the current threshold, not a comparison; false before initialisation.
     */
    public boolean isLevel(Level requestedLevel) {
        return (requestedLevel != null && level.get ()!= null
                && level.get ().equals (requestedLevel));
    }

    /**
     * Can still return null if initialise only posted itself from the main looper.
     */
    private Logger getLogger() {
        if (logger.get() == null)
            initialise(null);
        return logger.get();
    }

    private void log2(boolean condition, Level level, String message, Object... values) {
        // Before ready, every record is queued whatever its level; after that, a record passes
        // when its level is at least the threshold and the threshold is not OFF. With a threshold
        // of 800, a record at 900 is queued and one at 500 is dropped.
        boolean logFlag = ((initState.get () != stateReady) || ((level.intValue () >= resolveLevel().intValue()) && resolveLevel().intValue() != Level.OFF.intValue()));
        if (logFlag) {
            // Index 0 is log2 and index 1 is the level method, so index 2 is the code that called
            // it.
            StackTraceElement[]stackTrace = new Throwable().getStackTrace();
            LogTask logTask = new LogTask (level, stackTrace[2], message, values);
            enqueue(logTask);
        }
    }

    /**
     * Cached once it is non-null; stays null while no application context or root is available.
     */
    private static final String getRootPath() {
        if (rootDir.get() == null) {
            rootDir.compareAndSet(null, CommonUtil.Directory.getRootOrNull(CommonUtil.getApplicationContext()));
        }
        return rootDir.get();
    }

    /**
     * Caller details, thread id and time are taken in the constructor on the calling thread,
     * because run executes later on the executor thread.
     */
    class LogTask extends LogRecord implements Runnable {
        final String threadName;
        final int lineNumber;
        final String fileName;
        final int pid;
        final int uid;

        LogTask(Level level, StackTraceElement stackTraceElement, String message, Object... values) {
            super(level, message);
            setSourceClassName (stackTraceElement.getClassName());
            setSourceMethodName(stackTraceElement.getMethodName());
            setLoggerName(loggerName.get());
            if (values != null && values.length > 0) {
                // A trailing Throwable becomes the thrown value and is dropped from the
                // parameters; e("x {0}", "a", ex) gives parameters ["a"] and thrown ex.
                if (values[values.length-1] instanceof Throwable) {
                    setThrown((Throwable) values[values.length -1]);
                    setParameters(Arrays.copyOf(values, values.length - 1));
                } else {
                    setParameters(values);
                }
            }
            this.threadName = Thread.currentThread().getName();
            setThreadID(android.os.Process.myTid());
            setMillis(System.currentTimeMillis());
            this.lineNumber = stackTraceElement.getLineNumber ();
            this.fileName = stackTraceElement.getFileName ();
            this.pid = android.os.Process.myPid();
            this.uid = android.os.Process.myUid();
        }

        /**
         * Runs on the executor thread; getLogger may start initialisation if no Logger exists yet.
         */
        public void run() {
            getLogger().log (this);
        }

        /**
         * This text is what the rejection handler prints for a refused task.
         */
        public String toString() {
            return " " + uid  + "/" + pid + "[" + getThreadID() + "] " + getSourceClassName() + "::" + getSourceMethodName() + "[" + lineNumber + "]: " + getMessage();
        }
    }

    private void enqueue(LogTask logTask) {
        // The Future is discarded, so an exception thrown while logging is not reported to the
        // caller.
        this.executor.submit(logTask);
    }

}
