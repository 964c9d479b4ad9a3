package com.valtarix.android.foundation.utility;

import android.os.Environment;
import android.util.Log;

import com.valtarix.android.foundation.JarConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log Wrapper class for Portfolio
 * 
 * Detail:
 * d,w,e,i,v - Will add the "QQStock" tag to help use filter log info;
 * de,dw,dd  - Log method which will not use add other info as QQStock does;
 * 
 */
public class QLog
{
	// Public log tag can use it directly
	public static final String LOG_TAG = "QQStock";
	// Prefix for focused log messages
	public static final String DERRIC_FOCUSED = "Marlow: ";
	// The logcat level tag
	public static final String LOG_LEVEL_VERBOL = "V";
	public static final String LOG_LEVEL_DEBUG = "D";
	public static final String LOG_LEVEL_INFO = "I";
	public static final String LOG_LEVEL_WARN = "W";
	public static final String LOG_LEVEL_ERROR = "E";

	// Specific the log output location
	public static final boolean LOG_TO_FILE = false;
	private static final String LOG_OUTPUT_FOLDER = "portfolio";
	/**
	 * This name has no format specifier, so the String.format call that uses it returns it
	 * unchanged and the date is not part of the file name.
	 */
	private static final String LOG_OUTPUT_FILE_NAME = "portfoliolog.txt";

	/**
	 * Command to clear the logs, use it before the application start to avoid record the history log!!! 
	 */
	private static final String LOGCAT_COMMAND_CLEAR_LOGS = "logcat -c";
	/**
	 * Arguments are the file path, the tag and the level. Only AndroidRuntime errors and LOG_TAG
	 * at the given level pass; "*:S" silences every other tag.
	 */
	private static final String LOGCAT_COMMAND_WRITE_TO_FILE = "logcat -v time -r 5000 -f %s AndroidRuntime:E %s:%s *:S";
	/**
	 * This command has no format specifiers, so String.format returns it unchanged and ignores the
	 * tag and level arguments.
	 */
	private static final String LOGCAT_COMMAND_DUMP_LOGS = "logcat -d";

	// File name pattern for dumped logs.
	private static final String LOG_DUMP_FILE_NAME = "QQStockLogDump_%s.txt";

	/**
	 * Created lazily by logToFile. shutdownQLog sets it back to null, so the next logToFile call
	 * creates a fresh executor.
	 */
	private static ExecutorService mExecutor;

	// Constructor To prevent someone from accidentally instantiating the class, give it an empty constructor.
	private QLog()
	{
	}

	// Configure QLog when logcat output is enabled.
	public static void startQLog()
	{
		if (JarConfig.__open_qlog_logcat)
		{
			configure();
		}
	}

	/**
	 * shutdown lets writes that are already queued finish but accepts no new ones.
	 */
	public static void shutdownQLog()
	{
		if (mExecutor != null)
		{
			mExecutor.shutdown();
			mExecutor = null;
		}
	}

	public static void configure()
	{
	}

	/**
	 * Write the log to a log file by logcat
	 * 
	 */
	public static void startWriteLogCatToFile(String logLevel)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			QLog.d("start logcat to file");

			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				String date = new SimpleDateFormat("MMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
				StringBuffer filePath = new StringBuffer(Environment.getExternalStorageDirectory().toString());
				// Create the log folder first
				filePath.append(File.separator).append(LOG_OUTPUT_FOLDER);
				File logFolder = new File(filePath.toString());
				if (!logFolder.exists())
				{
					logFolder.mkdir();
				}
				else
				{
					// A plain file that occupies the folder name is deleted and replaced by a
					// directory.
					if (!logFolder.isDirectory())
					{
						logFolder.delete();
						logFolder.mkdir();
					}
				}

				filePath.append(File.separator).append(String.format(LOG_OUTPUT_FILE_NAME, date));

				QLog.d(DERRIC_FOCUSED + "Create log file: " + filePath.toString());

				// Log the default output information by verbose level
				if (logLevel == null || logLevel.length() == 0)
				{
					// A null or empty level falls back to V, so every level for LOG_TAG is
					// captured.
					logLevel = LOG_LEVEL_VERBOL;
				}

				try
				{
					if (filePath != null && filePath.length() > 0)
					{
						QLog.d(DERRIC_FOCUSED + "Output log to log file " + filePath.toString());
						// Runtime.exec returns without waiting, so the logcat process keeps
						// running after this method returns.
						String command = String.format(LOGCAT_COMMAND_WRITE_TO_FILE, filePath.toString(), LOG_TAG, logLevel);

						// Clear the log first.
						Runtime.getRuntime().exec(LOGCAT_COMMAND_CLEAR_LOGS);
						// Start logcat
						Runtime.getRuntime().exec(command);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				w(DERRIC_FOCUSED + "The SDCard is not exist, can't record log to file!");
			}
		}
	}

	/*************************************************************
	 *  Dump logs to file on a background thread;
	 *  Sync method is not allowed on UI Thread
	 *************************************************************/
	public static void dumpLogsToFile()
	{
		// Unlike the other writers, this is not gated by __open_qlog_logcat. Each call starts a
		// new thread.
		new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						String date = new SimpleDateFormat("MMdd_HHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
						StringBuffer filePath = new StringBuffer(Environment.getExternalStorageDirectory().toString());

						// Create the log folder first
						filePath.append(File.separator).append(LOG_OUTPUT_FOLDER);
						File logFolder = new File(filePath.toString());

						if (!logFolder.exists())
						{
							logFolder.mkdir();
						}
						else
						{
							if (!logFolder.isDirectory())
							{
								logFolder.delete();
								logFolder.mkdir();
							}
						}

						filePath.append(File.separator).append(String.format(LOG_DUMP_FILE_NAME, date));
						logFolder = new File(filePath.toString());

						if (!logFolder.exists())
						{
							try
							{
								logFolder.createNewFile();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}

						QLog.d(DERRIC_FOCUSED + "Create log file: " + filePath.toString());

						String command = String.format(LOGCAT_COMMAND_DUMP_LOGS, LOG_TAG, LOG_LEVEL_VERBOL);
						QLog.d(DERRIC_FOCUSED + "Run command: " + command);

						try
						{
							// The file is opened in append mode. readLine strips line terminators,
							// so a newline is written back after each line.
							FileOutputStream fos = new FileOutputStream(filePath.toString(), true);
							Process process = Runtime.getRuntime().exec(command);
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4028);

							String line = bufferedReader.readLine();
							while (line != null)
							{
								fos.write((line + "\n").getBytes());
								line = bufferedReader.readLine();
							}

							fos.flush();
							fos.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						w(DERRIC_FOCUSED + "The SDCard is not exist, can't record log to file!");
					}
				}
			}).start();
	}

	/*****************************************************************************
	 * Write Log To Custom File
	 * @param msg    The message you would like to record
	 ******************************************************************************/
	public static void logToFile(final String msg)
	{
		// All appends go through one single-thread executor, so entries are written in call order.
		if (JarConfig.__open_qlog_logcat)
		{
			if (mExecutor == null)
			{
				mExecutor = Executors.newSingleThreadExecutor();
			}

			Runnable mRunnable = new Runnable()
			{
				public void run()
				{
					// Check the SDCard status to ensure the SDCard is available to save files
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						// The "kk" pattern gives hours 1 to 24, so a time just after midnight
						// shows as 24:05:00:000.
						String time = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss:SSS", Locale.US).format(new Date());

						StringBuilder sb = new StringBuilder();
						sb.append(time).append(": ").append(msg).append("\r\n");

						// Create the file first, if exist, the file will not be recreate
						String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_OUTPUT_FOLDER + File.separator + LOG_OUTPUT_FILE_NAME;
						// If the folder is missing, it is created before the file.
						File file = new File(filePath);

						try
						{
							if (!file.exists())
							{
								file.getParentFile().mkdirs();
								file.createNewFile();
							}

							// Append the data to the file
							FileOutputStream fos = new FileOutputStream(filePath, true);
							fos.write(sb.toString().getBytes());
							fos.flush();
							fos.close();
						}
						catch (IOException ioe)
						{
							ioe.printStackTrace();
						}
					}
				}
			};

			// A task submitted to an executor that is already shut down is skipped instead of
			// being rejected with an exception.
			if (!mExecutor.isShutdown())
			{
				mExecutor.execute(mRunnable);
			}
		}
	}

	/**
	 * Log Utilities Encapsulation
	 */
	public static void e(String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.e(LOG_TAG, buildMessage(message));
		}
	}

	public static void e(String message, Throwable throwable)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.e(LOG_TAG, buildMessage(message), throwable);
		}
	}

	/**
	 * With a null tag the message is silently dropped. The same rule applies to every overload
	 * that takes a tag.
	 */
	public static void e(String customTag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.e(customTag, buildMessage(message));
			}
		}
	}

	public static void e(String customTag, String message, Throwable throwable)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.e(customTag, buildMessage(message), throwable);
			}
		}
	}

	/**
	 * de, dw and dd log the message as given, without the caller prefix from buildMessage.
	 */
	public static void de(String tag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (tag != null)
			{
				Log.e(tag, message);
			}
		}
	}

	public static void w(String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.w(LOG_TAG, buildMessage(message));
		}
	}

	public static void w(String message, Throwable throwable)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.w(LOG_TAG, buildMessage(message), throwable);
		}
	}

	public static void w(String customTag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.w(customTag, buildMessage(message));
			}
		}
	}

	public static void w(String customTag, String message, Throwable throwable)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.w(customTag, buildMessage(message), throwable);
			}
		}
	}

	public static void dw(String tag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (tag != null)
			{
				Log.w(tag, message);
			}
		}
	}

	public static void d(String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.d(LOG_TAG, buildMessage(message));
		}
	}

	public static void d(String message, Throwable throwable)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.d(LOG_TAG, buildMessage(message), throwable);
		}
	}

	public static void d(String customTag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.d(customTag, buildMessage(message));
			}
		}
	}

	public static void d(String customTag, String message, Throwable throwable)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.d(customTag, buildMessage(message), throwable);
			}
		}
	}

	public static void dd(String tag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (tag != null)
			{
				Log.d(tag, message);
			}
		}
	}

	/*Log Utility for long strings, logged in chunks of 2000 characters*/
	public static void longlog(String s)
	{
		// Concatenating an empty string turns a null input into the text "null".
		s += "";
		int MAX_STRING_LEN = 2000;
		String tmp = " ";
		int start = 0;
		int max_len = MAX_STRING_LEN;
		// Logs successive chunks of 2000 characters at error level. For example, 4500 characters
		// give chunks 0–2000, 2000–4000 and 4000–4500. Empty input logs nothing.
		while (tmp.length() > 1)
		{
			max_len = max_len > s.length() ? s.length() : max_len;
			if (start == max_len)
			{
				break;
			}
			tmp = s.substring(start, max_len);
			start = max_len;
			max_len += MAX_STRING_LEN;
			e(tmp);
		}
	}

	/**
	 * i and v log the message without the caller prefix.
	 */
	public static void i(String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.i(LOG_TAG, message);
		}
	}

	public static void i(String customTag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.i(customTag, message);
			}
		}
	}

	public static void v(String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			Log.v(LOG_TAG, message);
		}
	}

	public static void v(String customTag, String message)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (customTag != null)
			{
				Log.v(customTag, message);
			}
		}
	}

	/**
	 * Assertion in Foundation
	 */
	public static void Assert(boolean condition)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			// Java assertions take effect only when assertions are enabled for the runtime.
			assert condition;
		}
	}

	public static void Assert(boolean condition, String msg)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			assert condition;
			// The warning is logged whether or not assertions are enabled.
			if (!condition)
			{
				w(msg);
			}
		}
	}

	// Print stack trace
	public static void printStackTrace()
	{
		if (JarConfig.__open_qlog_logcat)
		{
			// The first frame printed is this method itself.
			Throwable ex = new Throwable();
			StackTraceElement[] stackElements = ex.fillInStackTrace().getStackTrace();
			for (StackTraceElement stackElement : stackElements)
			{
				d(stackElement.toString());
			}
		}
	}

	public static void printStackTrace(String tag)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			if (tag != null)
			{
				Throwable ex = new Throwable();
				StackTraceElement[] stackElements = ex.fillInStackTrace().getStackTrace();
				for (StackTraceElement stackElement : stackElements)
				{
					d(tag, stackElement.toString());
				}
			}
		}
	}

	public static void printStackTrace(Throwable tr)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			// The output shows where tr was thrown.
			StackTraceElement[] stackElements = tr.getStackTrace();
			for (StackTraceElement stackElement : stackElements)
			{
				d(stackElement.toString());
			}
		}
	}

	public static void printStackTrace(String tag, Throwable tr)
	{
		if (JarConfig.__open_qlog_logcat)
		{
			StackTraceElement[] stackElements = tr.getStackTrace();
			for (StackTraceElement stackElement : stackElements)
			{
				d(tag, stackElement.toString());
			}
		}
	}

	/**
	 * Build message for logging
	 * {Simple class name}: {Method Name}{@line number}: {The Log Message}
	 */
	private static String buildMessage(String message)
	{
		Throwable ex = new Throwable();
		// Index 0 is buildMessage, 1 is the public QLog method, and 2 is its caller. This holds
		// only when buildMessage is called directly from that method.
		StackTraceElement caller = ex.fillInStackTrace().getStackTrace()[2];

		StringBuffer sb = new StringBuffer();
		sb.append(" - ").append(caller.getClassName()).append(".").append(caller.getMethodName()).append("()").append("@").append(caller.getLineNumber()).append(": ").append(message);
		return sb.toString();
	}
}
