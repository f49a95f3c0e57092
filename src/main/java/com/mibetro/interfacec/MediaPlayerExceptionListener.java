/*
 * Single no-argument callback a media player raises on an exception.
 */
package com.mibetro.interfacec;

/**
 * 异常通知对象
 * 
 *
 */
public interface MediaPlayerExceptionListener {
	
	public void onMediaPlayerException();

}
