/*
 * Reads the external storage state and records a matching Consts error code, so callers get a yes
 * or no answer from checkStorageMedia and the reason from getError.
 */
package com.mibetro.util;

import android.os.Environment;

/**
 * 
 * @类名称：ExternalStorageStateCheck
 * @类描述：外存设备状态检测
 */
public class ExternalStorageStateCheck {

	/**
	 * Starts as the success code; only checkStorageMedia and setError change it.
	 */
	private int error = Consts.STORAGESTATE_SNAP_SUCCESS;

	/**
	 * 
	 * @方法描述：检测外存设备状态信息
	 * @return boolean 外存设备已挂载返回true
	 */
	public boolean checkStorageMedia() {
		boolean result = false;
		String externalStorageStateString = Environment
				.getExternalStorageState();
		if (Environment.MEDIA_BAD_REMOVAL.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_BAD_REMOVAL;
		} else if (Environment.MEDIA_CHECKING
				.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_CHECKING;
		} else if (Environment.MEDIA_MOUNTED
				.equals(externalStorageStateString)) {
			// Only the mounted read-write state yields true, and in that case error keeps whatever
			// value it had before.
			result = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_MOUNTED_READ_ONLY;
		} else if (Environment.MEDIA_NOFS.endsWith(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_NOFS;
		} else if (Environment.MEDIA_REMOVED
				.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_REMOVED;
		} else if (Environment.MEDIA_SHARED.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_SHARED;
		} else if (Environment.MEDIA_UNMOUNTABLE
				.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_UNMOUNTABLE;
		} else if (Environment.MEDIA_UNMOUNTED
				.equals(externalStorageStateString)) {
			error = Consts.STORAGESTATE_MEDIA_UNMOUNTED;
		}
		// A state that matches none of the branches also leaves error unchanged and returns false.
		return result;
	}

	/**
	 * 获取error
	 * 
	 * @return
	 */
	public int getError() {
		return error;
	}

	/**
	 * 设置error
	 * 
	 * @param error
	 */
	public void setError(int error) {
		this.error = error;
	}

}
