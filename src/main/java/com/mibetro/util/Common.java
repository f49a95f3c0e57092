/*
 * Returns true as soon as any supported ABI starts with an ARM prefix; a device listing only x86
 * ABIs gets false.
 */
package com.mibetro.util;

import android.os.Build;

/**
 * 公共工具方法.
 */
public class Common {

	/**
	 * 视频解码库是否能在本机的 CPU 上运行：打包的本地解码库为 ARM 编译.
	 */
	public static boolean isARMCPU() {
		for (String abi : Build.SUPPORTED_ABIS) {
			if (abi.startsWith("armeabi") || abi.startsWith("arm64")) {
				return true;
			}
		}
		return false;
	}
}
