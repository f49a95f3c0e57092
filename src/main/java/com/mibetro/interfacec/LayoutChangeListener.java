package com.mibetro.interfacec;

/**
 * 界面尺寸变化通知
 *
 */
public interface LayoutChangeListener {

	/**
	 * Called with the old and the new screen index after ScrollLayout's current screen changes.
	 */
	public void onChange(int oldScreen, int newScreen);

}
