// Compile skeleton, replaced on the platform branch.
package com.mibetro.pattern;

import java.util.List;

import com.mibetro.interfacec.WebservicesInvokeListener;

public class SOAPObservable {
	public void registerListener(WebservicesInvokeListener l) {
	}

	public void unRegisterListener(WebservicesInvokeListener l) {
	}

	protected void notifyInvokeStarted(String observable) {
	}

	protected void notifyInvokeFinished(String observable, int code, int[] counts, List<Object>... lists) {
	}

	protected void notifyInvokeFailed(String observable, int errorCode) {
	}
}
