/*
 * Singleton handler for uncaught exceptions. init stores a context and installs the instance as
 * the process default, remembering the previous default. On a crash it builds a report with the
 * time, thread name, device model, SDK level and stack trace. It logs the report, writes it as a
 * UTF-8 file in the files directory, then passes the crash on to the previous handler.
 */
package com.lordavio.fangcheng.application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 全局异常捕获：把崩溃信息写到应用files目录的文件并打印日志，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set by init; a crash report can only be written after init has run.
	 */
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		// 再次init时不把自己当成原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// The file name uses this time to the second, so a second crash within the same second
			// overwrites that file.
			String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("time=" + time);
			pw.println("thread=" + thread.getName());
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.close();
			String report = sw.toString();
			Log.e(TAG, report);
			FileOutputStream out = new FileOutputStream(new File(mContext.getFilesDir(), "crash-" + time + ".log"));
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "写崩溃日志失败", e);
		}
		// With no previous handler, the exception stops here after the report.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
