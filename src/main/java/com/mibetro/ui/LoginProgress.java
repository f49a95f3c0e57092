/*
 * Screen shown during a login: it takes the server address, username and password hash from the
 * starting intent and runs the SOAPIO login on a new thread, with itself registered as the
 * listener. A failure or non-success code goes back to the caller as resultLoginProgress with the
 * code attached. On success it stores a flag and the session id in "uiState", then opens
 * MainActivity with the same three values. Cancel and onDestroy both unregister the listener.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.interfacec.WebservicesInvokeListener;
import com.mibetro.util.Consts;
import com.mibetro.webservices.SOAPIO;

import java.util.List;

@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError" })
public class LoginProgress extends Activity implements View.OnClickListener,
		WebservicesInvokeListener {
	private LinearLayout reloadLayout = null;
	private Button cancel = null;
	private SOAPIO<Object> soapIO = null;
	private String userName = null;
	private String passwordEncode = null;
	private String wpuIP = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loginprogress);
		cancel = (Button) findViewById(R.id.login_progress_back_button);
		Bundle bundle = getIntent().getExtras();
		wpuIP = bundle.getString("address");
		userName = bundle.getString("userName");
		passwordEncode = bundle.getString("password");

		// The listener is registered before the thread starts, so no result is missed.
		soapIO = new SOAPIO<Object>(wpuIP, this);
		soapIO.registerListener(this);
		// Login here is the inner Runnable below, not the login screen class.
		new Thread(new Login()).start();

		cancel.setOnClickListener(this);
	}

	class Login implements Runnable {

		@Override
		public void run() {
			soapIO.login(userName, passwordEncode, wpuIP);
		}

	}

	@Override
	public void onClick(View v) {
		if (reloadLayout == v) {
			Toast.makeText(LoginProgress.this, "reloadLayout",
					Toast.LENGTH_LONG).show();
		} else if (cancel == v) {
			soapIO.unRegisterListener(this);
			finish();
		}
	}

	@Override
	public void onInvokeStarted(String observable) {
	}

	@Override
	public void onInvokeFinished(String observable, int code, int[] deviceCount,
			List<Object>... lists) {
		// Any code other than LOGINSUCCESS returns to the login screen, which turns the code into
		// a toast.
		if (code != Consts.LOGINSUCCESS) {
			Intent data = new Intent("com.mibetro.ui.Login");
			data.putExtra("com.mibetro.ui.logincode", code);
			setResult(Consts.resultLoginProgress, data);
			finish();
		} else {
			@SuppressWarnings("unused")
			long time = System.currentTimeMillis();
			SharedPreferences sharedPreferences = getSharedPreferences(
					"uiState", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("EnterDeviceUI", true);
			// The session id is saved so later screens can read it from preferences.
			editor.putString("JSESSIONID", soapIO.getJsessionid());
			editor.commit();

			Intent intent = new Intent("com.mibetro.ui.MainActivity");

			Bundle bundle = new Bundle();
			bundle.putString("address", wpuIP);
			bundle.putString("userName", userName);
			bundle.putString("password", passwordEncode);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onInvokeFailed(String observable, int errorcode) {
		Intent data = new Intent("com.mibetro.ui.Login");
		data.putExtra("com.mibetro.ui.logincode", errorcode);
		setResult(Consts.resultLoginProgress, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result 12 from a child screen is passed back up unchanged.
		case 12:
			setResult(12);
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops callbacks to a destroyed activity when the login thread ends late.
		soapIO.unRegisterListener(this);
		super.onDestroy();
	}

}
