package com.mibetro.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: RTSPManager 
 * @Description: RTSP管理类<br/>
 *  该类存在隐式的数据（通过setCurPos选定播放的视频rtsp）,只提供管理，不存储音视频信息数据。
 */
public class RTSPManager {

	/**
	 * 1、RTSPManager <br/>
	 * 成员变量：
	 * @param size 列表大小
	 * @param curPos 当前位置
	 * @param list RTSP动态内存
	 */
	private int size = 0;
	private int curPos = 0;
	/**
	 * size is kept equal to list.size() only because add is the only method that inserts.
	 */
	private ArrayList<String> list = new ArrayList<String>(size);
	
	public RTSPManager(){
		this.curPos =0;
		this.size =0;
	}
	/**
	 * @Title: createRTSPManager
	 * @Description: 根据摄像头数组，创建RTSP管理类RTSPManager
	 * @return
	 */
	public RTSPManager createRTSPManager(List<Object> cameras){
		// Builds and returns a new manager and leaves this one unchanged. Every element must be a
		// Camera, or the cast throws.
		RTSPManager rtspManager = new RTSPManager();
		int size = cameras.size();
		for(int i=0;i<size;i++){
			Camera camera = (Camera)cameras.get(i);
			// Example: rtsp R, PTZ P and an empty control port give "R&P". With all three set the
			// result is "R&P&C".
			String rtsp  =  new StringBuffer().append(camera.getRtsp()).append(pad(camera.getRtspPTZ())).append(pad(camera.getRtspControlPort())).toString();
			rtspManager.add(rtsp);
		}
		return rtspManager;
	}
	/**
	 * Returns "" for null or empty input, otherwise the value prefixed with &.
	 */
	private String pad(String str){
		if(str==null||"".equals(str)){
			return "";
		}else{
		StringBuffer ret = new StringBuffer("&").append(str);
		return ret.toString();
		}
	}
	/**
	 * @Title: add
	 * @Description: 添加RTSP
	 * @param rtsp
	 */
	public void add(String rtsp){
		list.add(rtsp);
		size++;
	}
	/**
	 * @Title: next
	 * @Description: 选取下一个对象
	 * @return
	 */
	public String next(){
		// Moves the position first, then reads. Past either end, list.get throws
		// IndexOutOfBoundsException.
		curPos++;
		 String next = list.get(curPos) ;
		return next;
	}
	/**
	 * @Title: previous
	 * @Description: 前一个对象
	 * @return
	 */
	public String previous(){
		curPos--;
		String next = list.get(curPos) ;
		return next;
	}
	/**
	 * @Title: getCur
	 * @Description: 获取当前对象
	 * @return
	 */
	public String getCur(){
		 String cur = list.get(curPos) ;
		 return cur;
	}
	/**
	 * @Title: getCurPos
	 * @Description: 获取当前位置
	 * @return
	 */
	public int getCurPos(){
		return this.curPos;
	}
	/**
	 * @Title: setCurPos
	 * @Description: 设置当前位置
	 * @param pos
	 */
	public void setCurPos(int pos){
		// Accepts 0 to size-1 only, so on an empty manager every position throws.
		if(pos<0 || pos>=size){
			throw new IllegalArgumentException("curPost must be 0 and "+(size-1));
		}
		this.curPos = pos;
	}
	/**
	 * @Title: isLast
	 * @Description: 是否是最后一个对象
	 * @return
	 */
	public boolean isLast(){
		// True once curPos reaches size-1. For example, size 5 with curPos 4 gives 1>=1. Also true
		// on an empty manager.
		return 1>=(size-curPos);
	}
	/**
	 * @Title: isFirst
	 * @Description: 是否是第一个对象
	 * @return
	 */
	public boolean isFirst(){
		return curPos<=0;
	}
	
}
