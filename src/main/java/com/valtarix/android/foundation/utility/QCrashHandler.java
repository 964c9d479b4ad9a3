/*
 * Keeps one shared instance that, after init, sits in front of the default uncaught-exception
 * handler that was installed before it. On a crash it builds a text report from JarEnv state, the
 * channel ID and a digest taken at init. If JarConfig allows it, the stack trace and report are
 * also written to a timestamped file on external storage. It then wraps the report and the
 * original throwable in an OBReportException and passes that to the earlier handler. A crash
 * before init is never seen here.
 */
package com.valtarix.android.foundation.utility;

import android.os.Debug;
import android.os.Environment;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.JarEnv;
import com.valtarix.android.foundation.cipher.OBMD5;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QCrashHandler implements Thread.UncaughtExceptionHandler
{
	private static QCrashHandler sInstance = new QCrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String mWaterMarkMD5 = "";
	private String mChannelID = "";
	private QCrashHandler()
	{
	}

	public static QCrashHandler getInstance()
	{
		return sInstance;
	}

	public void init(String channelID)
	{
		// A second init call only updates the channel ID; without this guard it would store this
		// instance as the earlier handler, and a crash would call uncaughtException on itself
		// forever.
		if (mDefaultHandler == null)
		{
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);

			try
			{
				// The exception is thrown only to capture the stack trace at this point as text;
				// its MD5 is later reported as "OS Sig".
				throw new RuntimeException("get os water mark !!!");
			}
			catch (Exception e)
			{
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);

				mWaterMarkMD5 = OBMD5.md5String(stringWriter.toString());
			}
		}

		mChannelID = channelID;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		final String newLineSymbol = "\n";
		final String ch = "[Activity Stack]\n";
		StringBuilder s = new StringBuilder(4096);
		s.append("========= BGN Binding Info ========");
		s.append(newLineSymbol + "Portfolio: " + JarEnv.mAppSign);
		s.append(newLineSymbol + "  App Ver: " + JarEnv.sAppVersion);
		s.append(newLineSymbol + "ChannelID: " + mChannelID);
		s.append(newLineSymbol + "   OS Ver: " + JarEnv.sOsVersionString);
		s.append(newLineSymbol + "   OS Sig: " + mWaterMarkMD5);
		s.append(newLineSymbol + " Dev Name: " + JarEnv.sDeviceName);
		s.append(newLineSymbol + "     User: " + JarEnv.sUserInfo);
		s.append(newLineSymbol + JarEnv.getSDCardInfo());
		s.append(newLineSymbol + JarEnv.getPhoneStorageInfo());
		s.append(newLineSymbol + "[MemInfo]" + newLineSymbol + JarEnv.getEnvMemoryInfo());
		s.append("[Activity Refs]" + newLineSymbol + JarEnv.refreshAndGetActivityRefs());
		s.append("[Bitmap Refs]" + newLineSymbol + JarEnv.refreshAndGetBitmapRefs(false));
		s.append(ch + JarEnv.mApplication.getActivityStackInfo(true) + newLineSymbol);
		s.append("======== End Binding Info ========");

		// The same text goes both to the crash file and into the wrapped exception.
		final String strLog = s.toString();
		if (JarConfig.__use_local_crash_log)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				String path = Environment.getExternalStorageDirectory().toString();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
				String timestamp = formatter.format(new Date());
				String fileName;

				// Create crash log file
				fileName = "portfolio_crash_" + timestamp + ".txt";
				// Adds a separator only when one is missing, so "/storage" becomes
				// "/storage/portfolio_crash_<timestamp>.txt" and never has a doubled slash.
				if ((path != null) && path.endsWith("/"))
				{
					path += fileName;
				}
				else
				{
					path += "/";
					path += fileName;
				}

				PrintStream to = null;

				try
				{
					File file = new File(path);
					to = new PrintStream(file);

					// The file holds the stack trace first and the report after it; write errors
					// are swallowed so the earlier handler is still called.
					ex.printStackTrace(to);
					to.append(strLog);
				}
				catch (Exception e)
				{
				}
				finally
				{
					if (to != null)
					{
						to.close();
					}
				}

				// The heap dump runs only when storage is mounted and both JarConfig flags are
				// set.
				if (JarConfig.__crash_dump_hprof)
				{
					dumpHprof();
				}
			}
		}

		OBReportException new_ex = new OBReportException(strLog, ex);

		// If no handler was installed before init, nothing further happens after the report is
		// built.
		if (mDefaultHandler != null)
		{
			mDefaultHandler.uncaughtException(thread, new_ex);
		}
	}

	/**
	 * Dump hprof files
	 */
	public static void dumpHprof()
	{
		// Check the SDCard status to ensure the SDCard is available to save files
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String path = Environment.getExternalStorageDirectory().toString();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
			File memoryleakFolder = new File(path + "/memoryleak/");
			if (!memoryleakFolder.exists())
			{
				// The mkdir result is ignored; if the folder is still missing, dumpHprofData fails
				// and only the stack trace is printed.
				memoryleakFolder.mkdir();
			}

			try
			{
				Debug.dumpHprofData(path + "/memoryleak/memoryleak_" + formatter.format(new Date()) + ".hprof");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
