package com.mibetro.pattern;

import com.mibetro.interfacec.WebservicesInvokeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observable side of the web service calls (SOAPIO extends it): each instance keeps its own
 * listeners and tells them, on the calling thread, when a call starts, finishes or fails.
 */
public class SOAPObservable {

	// per instance; safe to change while a worker thread notifies
	private final List<WebservicesInvokeListener> listeners = new CopyOnWriteArrayList<WebservicesInvokeListener>();

	public void registerListener(WebservicesInvokeListener listener) {
		listeners.add(listener);
	}

	public void unRegisterListener(WebservicesInvokeListener listener) {
		listeners.remove(listener);
	}

	protected void notifyInvokeStarted(String observable) {
		for (WebservicesInvokeListener l : listeners) {
			l.onInvokeStarted(observable);
		}
	}

	protected void notifyInvokeFinished(String observable, int code, int[] counts, List<Object>... lists) {
		for (WebservicesInvokeListener l : listeners) {
			l.onInvokeFinished(observable, code, counts, lists);
		}
	}

	protected void notifyInvokeFailed(String observable, int errorCode) {
		for (WebservicesInvokeListener l : listeners) {
			l.onInvokeFailed(observable, errorCode);
		}
	}
}
