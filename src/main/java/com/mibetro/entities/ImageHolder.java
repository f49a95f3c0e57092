package com.mibetro.entities;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Pairs one ImageView with one TextView for a single item. Both are assigned by the caller.
 */
public class ImageHolder {
	/**
	 * 1、ImageHolder <br/>
	 * 成员变量：<br/>
	 * @param imgView 图片
	 * @param txtView 文本
	 */
	public ImageView imgView;
	public TextView txtView;
}
