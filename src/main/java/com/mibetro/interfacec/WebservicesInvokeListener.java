package com.mibetro.interfacec;

import java.util.List;

/**
 * 通知Webservices调用执行情况，当Webservices开始执行、执行成功或执行失败
 * 
 *
 */
public interface WebservicesInvokeListener {

	
	/**
	 * webservices开始执行
	 * 
	 * @param operatorType
	 */
	void onInvokeStarted(String operatorType);
	
	/**
	 * webservices执行失败，errorStatus为具体错误码
	 * 
	 * @param operatoryType
	 * @param errorStatus
	 */
	void onInvokeFailed(String operatoryType, int errorStatus);
	
	/**
	 * 执行成功
	 * 
	 * @param operatorType 具体执行命令
	 * @param successStatus 执行是否成功
	 */
	void onInvokeFinished(String operatorType, int successStatus, int[] counts, List<Object>... objs);
	
	
}
