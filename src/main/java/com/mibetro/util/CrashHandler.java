/*
 * Installs a process-wide handler for uncaught exceptions that writes the crash's stack trace to a
 * text file on external storage before the process ends. init stores the previous default handler
 * and creates the date format, and it must run before a crash for this handler to be in place. On
 * a crash, uncaughtException first calls handleException, which builds the report on a worker
 * thread and waits for it to finish. It then either passes the exception on to the previous
 * handler or, when there was none, sleeps and kills the process itself.
 */
package com.mibetro.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @类名称：CrashHandler
 * @类描述：全局异常处理</p>
 |          1.捕获未处理异常,将异常信息保存到文件中
| 实现步骤：
| 1.CrashHandler.getInstance().init(context);//init 设置默认异常处理器 </BR>
| 2.重写未捕获异常处理器函数 </BR>
| 3.设置线程退出机制，保证应用进程退出 </BR>
 */
@SuppressLint({ "ParserError", "ParserError", "ParserError" })
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	// Single shared instance, created on the first call to getInstance.
	private static CrashHandler INSTANCE;

	// The default handler that was in place before init; it receives the exception after the log
	// has been written.
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private SimpleDateFormat simpleDateFormat = null;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	// 设置默认异常处理器
	public void init(Context ctx) {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Log files are named by crash time to the second, so two crashes in the same second write
		// the same file name, and the later one replaces the earlier.
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	}

	/**
	 * 未捕获异常处理器
	 * @param thread 引发异常的线程
	 * @param ex 未捕获的异常
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false on every path, so only mDefaultHandler decides the
		// outcome: with a previous handler the exception is passed on, and without one the process
		// waits 3 seconds and then kills itself with exit code 10.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 系统默认异常处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				Thread.sleep(3000); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// kill当前进程
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	/** 
	 * 输出Android设备各信息
	 * @return 设备型号及系统版本信息
	 */
	private String androidInfo() {	 
		// Three lines (device model, SDK level and release string), each ending in a newline,
		// placed before the exception name in the report.
		StringBuffer sb=new StringBuffer(); 
		sb.append("MODEL:").append(Build.MODEL).append("\n");      
		sb.append("SDK_INT:").append(Build.VERSION.SDK_INT).append("\n");        
		sb.append("RELEASE:").append(Build.VERSION.RELEASE).append("\n");
		return sb.toString(); 
	}

	/**
	 * 处理异常信息，在新线程中将异常信息写入日志文件
	 * @param ex
	 * @return 始终返回false
	 */
	private boolean handleException(final Throwable ex) {
		 if (ex != null) {
	      final StackTraceElement[] stack=ex.getStackTrace();     
	       
	      // Log directory on external storage; FileManage.writeLog creates it when it is missing.
	      final String path=Environment.getExternalStorageDirectory()+File.separator+"ZXVNMS"+File.separator+"log";
	      

	      if(stack!=null){     
	     
	       Thread writer = new Thread(){     
	        @Override     
	        public void run() {     
	           
	          String message = ex.getMessage ();    
	          
	          // A null message becomes an empty string, so the header line reads "ClassName:"
	          // rather than "ClassName:null".
	          if(message==null){     
	           message="";     
	          }
	          
	          StringBuffer log = new StringBuffer("");
	          // Report layout: device info, then "ClassName:message", then one "at frame" line for
	          // each stack element.
	          log.append(androidInfo()+ex.getClass().getName()+":"+message+"\n");
	          for(int i=0;i<stack.length;i++){     
	        	  log.append("at "+stack[i].toString()+"\n");
	          }     
	           
	          Throwable cause = ex.getCause();     
	          
	          // Only the direct cause is written, with its toString and its own frames; deeper
	          // causes are not followed.
	          if(cause!=null){     
	        	  StackTraceElement[] causeStack = cause.getStackTrace();
		          log.append("Caused by:"+(ex.getCause() == null ? "" : ex.getCause().toString())+"\n");
		          if(causeStack == null){
		        	  log.append("\n");
		          }else{
		        	  for(int i=0;i<causeStack.length;i++){     
		        		  log.append("at "+causeStack[i].toString()+"\n");
		        	  }
		          }
	        	  new FileManage().writeLog(path, simpleDateFormat.format(new Date()), log.toString().getBytes());
	          }else{
	        	  new FileManage().writeLog(path, simpleDateFormat.format(new Date()), log.toString().getBytes());
	          }

	         }     
	       };
	       writer.start();
	       // the default handler ends the process at once: let the log be written first
	       try {
	    	   writer.join();
	       } catch (InterruptedException e) {
	    	   e.printStackTrace();
	       }
	      }     
	     }     
	     return false;
	}

}
