/*
 * Starts the global crash handler and then the map engine when the process's Application is
 * created. On terminate it destroys the map engine and nulls the field, so the engine is released
 * only once.
 */
package com.mibetro.ui;

import com.baidu.mapapi.BMapManager;
import com.mibetro.util.CrashHandler;

import android.app.Application;

/**
 * 应用入口：启动全局异常处理.
 */
public class App extends Application {

	// the map engine BaiduMap starts and stops
	public BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
		mBMapMan = new BMapManager(this);
		mBMapMan.init();
	}

	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
}
