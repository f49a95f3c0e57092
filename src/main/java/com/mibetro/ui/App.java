package com.mibetro.ui;

import com.mibetro.util.CrashHandler;

import android.app.Application;

/**
 * 应用入口：启动全局异常处理.
 */
public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
	}
}
