/*
 * Lazily created singleton that writes timestamped log text to a file on external storage from a
 * background HandlerThread. start_service creates the thread, a handler on its looper that routes
 * messages to _thread_handle_service_thread_msg, and a second handler on the caller's looper that
 * can quit the thread. openLogFile, punch and closeLogFile each post a message, so the file is
 * opened, written and closed in call order, all on the service thread. stop_service posts a quit
 * request that the service thread relays back to the caller's handler, which then stops the
 * looper.
 */
package com.valtarix.android.foundation.connection;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.valtarix.android.foundation.JarConfig;
import com.valtarix.android.foundation.utility.OBFileWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OBSniffer {
	/**
	 * Created on the first call to shared() and reused afterwards.
	 */
	private static OBSniffer m_singleton = null;
	
	TencentSnifferHandleThread m_service_thread = null;
	
	private Handler m_service_handler = null;
	
	private Handler m_main_handler = null;
	
	private OBFileWriter m_service_writer = null;
	
	/**
	 * Background thread whose looper runs the logging messages; punch skips logging while mQuiting
	 * is true.
	 */
	public class TencentSnifferHandleThread extends HandlerThread {
	    public boolean          mQuiting   = false;
    	
		public TencentSnifferHandleThread() {
			super("TrafficSnifferHandleThread");
		}
	}	
	
	private OBSniffer() {
		
	}
	// 启动后台化服务，初始化相关句柄
	public void start_service() {
		
		// A new thread and both handlers are built when logging is off or no thread exists yet;
		// getLooper blocks until the new thread has prepared its looper.
		if(!JarConfig.__use_http_connection_log || m_service_thread == null) {
			m_service_thread = new TencentSnifferHandleThread();
            m_service_thread.start();
            
            m_service_handler = new Handler(m_service_thread.getLooper()) {
                public void handleMessage(Message msg) {
                	_thread_handle_service_thread_msg(msg);
                }
            };		
			
            // The no-argument Handler binds to the calling thread's Looper, so start_service must
            // run on a thread that has one; this handler ends the service thread when KMsgSafeQuit
            // is relayed back.
            m_main_handler = new Handler(){ 
				public void handleMessage (Message msg) {
					if(msg.what == KMsgSafeQuit) {
						if(m_service_thread != null) {
							Looper t_looper = m_service_thread.getLooper();
							t_looper.quit();
							m_service_thread = null;
						}
					}
				}
            };
		}
	}
	
	// 停止后台服务
	public void stop_service() {
		
		if(m_service_handler == null) {
			return;
		}
		
		// The quit request passes through the service queue first, so open, write and close
		// messages posted earlier are handled before the looper is stopped.
		Message t_msg = m_service_handler.obtainMessage();
		t_msg.what = KMsgSafeQuit;
		m_service_handler.sendMessage(t_msg);
	}
	
	public static OBSniffer shared() {
		if(m_singleton == null) {
			m_singleton = new OBSniffer();
		}
		return m_singleton;
	}

	private final int KMsgSnifferServiceInit = 1;
	private final int KMsgSnifferServiceRunOnce = 2; 
	private final int KMsgSnifferServiceQuit = 3;
	private final int KMsgSafeQuit = 4;
	
	/**
	 * Returns false only when start_service has not created the service handler; the file is
	 * opened later on the service thread, so true does not mean it opened.
	 */
	public boolean openLogFile() {
		boolean is_success = true;
		if(m_service_handler != null) {
			Message t_msg = m_service_handler.obtainMessage();
			t_msg.what = KMsgSnifferServiceInit;
			m_service_handler.sendMessage(t_msg);
		} else {
			is_success = false;
		}
		return is_success;
	}

	public boolean closeLogFile() {
		boolean is_success = true;
		
		if(m_service_handler != null) {
			Message t_msg = m_service_handler.obtainMessage();
			t_msg.what = KMsgSnifferServiceQuit;
			m_service_handler.sendMessage(t_msg);
		} else {
			is_success = false;
		}
		
		return is_success;
	}
	
	public boolean is_service_running() {
		return ( JarConfig.__use_http_connection_log && (m_service_thread != null) );
	}
	
	final void _thread_handle_service_thread_msg(Message msg) {
		switch (msg.what) {
			case KMsgSnifferServiceInit: {
				m_service_writer = new OBFileWriter();
				String SDCardRoot = null;
				// The log goes to portfolio_net.txt at the external storage root, opened only when
				// storage is mounted and logging is enabled; otherwise the writer stays unopened
				// and later writes are skipped.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					SDCardRoot = Environment.getExternalStorageDirectory()
							.toString();
				}
				String logFileName = null;
				if (SDCardRoot != null) {
					logFileName = SDCardRoot + "/portfolio_net.txt";
				}

				if (logFileName != null && JarConfig.__use_http_connection_log) {
					m_service_writer.open(logFileName);
				}
			}
			break;
		
			case KMsgSnifferServiceRunOnce: {
				if(m_service_writer != null && m_service_writer.isOpened()) {
					String logText = (String)msg.obj;
					if(logText != null && logText.length() > 0) {
						m_service_writer.write(logText.getBytes());
					}
				}
			}
			break;
			
			case KMsgSnifferServiceQuit: {
				if(m_service_writer != null) {
					if(m_service_writer.isOpened()) {
						m_service_writer.close();
					}
					m_service_writer = null;
					if(m_main_handler != null) {
						// Dispatched synchronously on the service thread; the main handler acts
						// only on KMsgSafeQuit, so this message stops nothing by itself.
						m_main_handler.dispatchMessage(msg);
					}
				}
			}
			break;
			
			case KMsgSafeQuit: {
				if(m_main_handler != null) {
					// Relays the quit to the thread that called start_service, which then quits
					// the service looper and clears m_service_thread.
					m_main_handler.sendMessage(m_main_handler.obtainMessage(KMsgSafeQuit));
				}
			}
			break;
			
			default:	
			break;
		}
	}
	
	public void punch(String log) {		
		if(!is_service_running()) {
			return;
		}
		
		// Each entry is "[" + timestamp + "tid=" + thread id + "]\n" + log + "\n". The kk pattern
		// gives hours 1 to 24, and the timestamp is taken here on the calling thread, so it
		// records when punch was called.
		if(JarConfig.__use_http_connection_log && !m_service_thread.mQuiting) {
			StringBuilder builder = new StringBuilder(1024);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss:SSS", Locale.US);
			String timeStamp = df.format(new Date());
			builder.append("[");
			builder.append(timeStamp + "tid=");
			Thread t = Thread.currentThread();
			if(t != null) {
				builder.append(t.getId());
			}
			builder.append("]\n").append(log).append("\n");
			
			Message t_msg = m_service_handler.obtainMessage();
			t_msg.what = KMsgSnifferServiceRunOnce;
			t_msg.obj = builder.toString();
			m_service_handler.sendMessage(t_msg);
		}
	}
}
