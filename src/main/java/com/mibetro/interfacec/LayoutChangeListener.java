package com.mibetro.interfacec;

/**
 * 界面尺寸变化通知
 *
 */
public interface LayoutChangeListener {

	/**
	 * Called with the new width and height after the layout size changes.
	 */
	public void onChange(int width, int height);

}
