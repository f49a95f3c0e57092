/*
 * A plain value holder that is Serializable, so it can travel inside ObjectParcelable. The id,
 * times and MIME type are fixed at construction, while name and path can be replaced through their
 * setters.
 */
package com.mibetro.entities;

import java.io.Serializable;

/**
 * @ClassName: LocalImage
 * @Description: 本地抓拍图片：由媒体库中图片的一行构成（时间已格式化为 yyyy-MM-dd HH:mm:ss）.
 */
public class LocalImage implements Serializable {
	private static final long serialVersionUID = 1873250338715361402L;
	private long id;
	private String name;
	private String path;
	private String createTime;
	private String modifyTime;
	private String mimeType;

	/**
	 * Stores the arguments as given, with no null or format check, so callers must pass the times
	 * already formatted as text.
	 */
	public LocalImage(long id, String name, String path, String createTime,
			String modifyTime, String mimeType) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.mimeType = mimeType;
	}
	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getModifyTime() {
		return modifyTime;
	}
}
