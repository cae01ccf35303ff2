/*
 * A singleton default uncaught-exception handler. init records the log file and installs the
 * handler, keeping the previous handler. On a crash, uncaughtException appends the time, thread
 * name and stack trace, then hands the exception on.
 */
package com.lorrora.android.quzufang.tools;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常写入应用目录下的 crash.log，再交给原来的处理器
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {

    private static final CrashManager INSTANCE = new CrashManager();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private File logFile;

    public static CrashManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        // The guard stops a repeated init from storing this handler as its own predecessor, which
        // would make it call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // FileWriter opens in append mode, so the log accumulates across crashes.
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println(SystemInfo.getCurrentTime() + " " + thread.getName());
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The log is written before delegating because the previous handler may end the process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
