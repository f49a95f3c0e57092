package com.mibetro.util;

import android.os.Environment;

/**
 * 
 * @类名称：ExternalStorageStateCheck
 * @类描述：外存设备状态检测
 */
public class ExternalStorageStateCheck {

	private int error = 28672;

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
			error = 28680;
		} else if (Environment.MEDIA_CHECKING
				.equals(externalStorageStateString)) {
			error = 28689;
		} else if (Environment.MEDIA_MOUNTED
				.equals(externalStorageStateString)) {
			result = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY
				.equals(externalStorageStateString)) {
			error = 28678;
		} else if (Environment.MEDIA_NOFS.endsWith(externalStorageStateString)) {
			error = 28688;
		} else if (Environment.MEDIA_REMOVED
				.equals(externalStorageStateString)) {
			error = 28691;
		} else if (Environment.MEDIA_SHARED.equals(externalStorageStateString)) {
			error = 28679;
		} else if (Environment.MEDIA_UNMOUNTABLE
				.equals(externalStorageStateString)) {
			error = 28681;
		} else if (Environment.MEDIA_UNMOUNTED
				.equals(externalStorageStateString)) {
			error = 28690;
		}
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
