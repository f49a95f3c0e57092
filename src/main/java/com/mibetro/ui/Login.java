/*
 * Login screen that fills the username, a placeholder password and the checkbox states from the
 * "uiState" preferences, validates input and starts the login. A login goes through showDialog,
 * whose onCreateDialog shows a progress dialog, checks the network and, if it is up, saves the
 * form and starts LoginProgress for a result. UIHandler then removes that dialog, and
 * onActivityResult shows a toast for the code that LoginProgress returns. A background thread with
 * its own Looper checks for an app update at most about weekly. Pressing back shows the traffic
 * counted in preferences and resets it.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.network.NetworkManage;
import com.mibetro.util.AutoUpdate;
import com.mibetro.util.Consts;
import com.mibetro.util.MD5;
import com.mibetro.util.codeParser.CodeParser;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "ParserError", "ParserError" })
@SuppressWarnings("deprecation")
public class Login extends Activity {
	private String TAG = "UI";
	private LinearLayout landspaceLayout = null;
	private RelativeLayout portraitLayout = null;
	private EditText userNameET = null;
	private EditText passwordET = null;
	private Button login = null;
	private Button loginSetting = null;
	private CheckBox autoLoginCB = null;
	private CheckBox remeberPwdCB = null;
	private String userName = null;
	private String password = null;
	private String passwordEncode = null;
	private String wpuIP = null;
	private String platform = null;
	private MD5 md5 = new MD5();
	private boolean autoLogin = false;
	private boolean isRemeberPwd = false;
	// Cleared when the activity was launched with the MainActivity action, which suppresses
	// auto-login; initView sets it back to true.
	private boolean allowsLogin = true;
	private static final int NETWORKCHECKDIALOG = 1;
	private ProgressDialog dialog = null;
	// Chooses which root layout gets the tap-to-hide-keyboard listener in registerListener.
	private boolean isPortraitScreen = true;
	// Placeholder text put in the password field when a password is remembered; saveUIState
	// compares the field against it to tell an untouched field from a newly typed password.
	private String iUiInitPwd = null;
	// Stored password hash, reused by saveUIState when the field still holds the placeholder.
	private String iCurOldPwd = null;
	private CodeParser codeParser = null;
	// Created before showUIState or any dialog can run, because onCreateDialog posts to it.
	private Handler handler = null;

	public int localVercode = 0;
	public String localVername = "started";
	private int UID = android.os.Process.myUid();
	/** Called when the activity is first created. */
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen stays on and the soft keyboard stays hidden until the user focuses a field.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setTitle(R.string.label_name);
		setContentView(R.layout.login);

		SharedPreferences sp = getSharedPreferences("uiState", MODE_PRIVATE); 
		handler = new UIHandler(Login.this);
		// The update thread starts before the guide check, so it also runs on the launch that
		// redirects to the guide.
		autoUpdateThreadStart(this);

		// The guide is shown once: its flag defaults to true and is written false right after
		// redirecting.
		boolean guideShow = sp.getBoolean("GUIDEACTIVITYSHOW", true);
		if (guideShow) {
			Intent intent = new Intent("com.mibetro.ui.GuideActivity");
			startActivity(intent);
			finish();
			// finish() only schedules the activity to close, so this write still runs.
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("GUIDEACTIVITYSHOW", false);
			editor.commit();
		} else {

			initView();
			showUIState();

			Intent intent = getIntent();
			if ((intent != null)
					&& ("com.mibetro.ui.MainActivity".equals(intent.getAction())))
				allowsLogin = false;

			registerListener();

			// Auto-login runs only if the preference is on and checkWPUIPIsNull finds the
			// username, password and server address all present.
			if (allowsLogin) {
				if (autoLogin && !checkWPUIPIsNull()) {
					login();
				}
			}
		}
	}

	public void autoUpdateThreadStart(final Activity activity) {

		Thread checkUpdate = new Thread() {
			public void run() {
				// Looper.prepare gives this worker thread a message queue so Handlers can be
				// created on it; Looper.loop at the end blocks and keeps the thread serving
				// messages.
				Looper.prepare();
				
				SharedPreferences uiSts = getSharedPreferences("uiState", MODE_PRIVATE);
				String updateurl = uiSts.getString("webSvrPath",
						"http://192.168.136.5/setup/");
				try {
					// A ParseException from the date check skips the update check and only prints
					// the trace; the loop still starts.
					if (checkUpdateTime()) {
						// 首先检查APK检查服务器的更新
						Log.d("AutoUpdate", "need to get version!");
						AutoUpdate updater = new AutoUpdate(Login.this);
						updater.setSvrAndName(updateurl, "znv.json",
								"com.mibetro");
						updater.checkUpdate(true);
						Log.d("AutoUpdate", "update last time!");
					} else {
						Log.d("AutoUpdate", "don't need to get version!");
					}

				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				
				Looper.loop();
			}
		};
		checkUpdate.start();

	}

	// Returns true when an update check is due and compares only calendar fields, since formatting
	// then parsing today's date drops the time of day.
	private boolean checkUpdateTime() throws ParseException {
		// 获取当前时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");
		String date = sDateFormat.format(new Date());
		Log.d("AutoUpdate", "today is " + date);
		Date date2 = sDateFormat.parse(date);

		int yy = date2.getYear() + 1900;
		int mm = date2.getMonth() + 1;
		int dd = date2.getDate();
		Log.d("AutoUpdate", yy + "-" + mm + "-" + dd);

		SharedPreferences uiSts = getSharedPreferences("uiState", MODE_PRIVATE);
		String datetemp = uiSts.getString("lastUpdateTime", "2010/01/01");

		// 读取上次的更新时间
		Date date1 = sDateFormat.parse(datetemp);
		Log.d("AutoUpdate",
				"last update time is " + sDateFormat.format(date1));
		int year = date1.getYear() + 1900;
		int month = date1.getMonth() + 1;
		int day = date1.getDate();
		Log.d("AutoUpdate", year + "-" + month + "-" + day);

		// A newer year or month is always due; within the same month the day must pass the last
		// day by more than six, e.g. last day 3 makes day 10 due (10 > 9) but not day 9.
		if (yy > year || (yy == year && mm > month)
				|| (yy == year && mm == month && dd > day + 6))

			return true;
		else
			return false;
	}

	// Returns true if a check fails, testing in order the username, the password and the stored
	// server address and marking only the first that is empty.
	private boolean checkWPUIPIsNull() {
		boolean isNull = false;
		SharedPreferences sp = getSharedPreferences("uiState", MODE_PRIVATE);
		String wpuid = sp.getString("WPUIP", "");

		if (userNameET.getText().toString().length() == 0) {
			CharSequence errorStr = Html.fromHtml("<font color='red'>"
					+ getString(R.string.userNameCannotBeNull)
					+ "</font>");
			userNameET.setError(errorStr);
			isNull = true;
		} else if (passwordET.getText().toString().length() == 0) {
			CharSequence errorStr = Html.fromHtml("<font color='red'>"
					+ getString(R.string.passwordCannotBeNull)
					+ "</font>");
			passwordET.setError(errorStr);
			isNull = true;
		} else if ((wpuid == null) || ("".equals(wpuid))) {
			CharSequence errorStr = Html.fromHtml("<font color='red'>"
					+ getString(R.string.wpuipCannotBeNull) + "</font>");
			passwordET.setError(errorStr);
			isNull = true;
		}
		return isNull;
	}

	public boolean getFocus() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the traffic used and closes the screen, never passing the key to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			trafficeSts();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			isPortraitScreen = false;

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.w("login", "ORIENTATION_PORTRAIT");
			isPortraitScreen = true;
		}

		setContentView(R.layout.login);

		initView();
		showUIState();

		Intent intent = getIntent();

		// This must follow initView, which resets allowsLogin to true; each rotation reruns the
		// auto-login check.
		if ((intent != null)
				&& ("com.mibetro.ui.MainActivity".equals(intent.getAction())))
			allowsLogin = false;

		if (allowsLogin) {
			if (autoLogin && !checkWPUIPIsNull()) {
				login();
			}
		}
		registerListener();
	}

	// Called after each setContentView, because a new layout makes the old view references stale.
	private void initView() {
		allowsLogin = true;
		userNameET = (EditText) findViewById(R.id.loginUserName);
		passwordET = (EditText) findViewById(R.id.loginPassword);
		login = (Button) findViewById(R.id.loginLogin);
		loginSetting = (Button) findViewById(R.id.loginNetSetting);
		autoLoginCB = (CheckBox) findViewById(R.id.autoLogin);
		remeberPwdCB = (CheckBox) findViewById(R.id.remeberPwd);

		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortraitScreen = true;
			portraitLayout = (RelativeLayout) findViewById(R.id.loginPortraitLayout);
		} else {
			isPortraitScreen = false;
			portraitLayout = (RelativeLayout) findViewById(R.id.loginPortraitLayout);
		}

		codeParser = new CodeParser(this);
	}

	private void registerListener() {
		passwordET.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any delete key clears the whole field, so a placeholder cannot be partly edited;
				// returning false lets the key event continue to the default handling.
				if (KeyEvent.KEYCODE_DEL == keyCode)
					passwordET.setText("");
				return false;
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean wpuiIsNull = checkWPUIPIsNull();
				if (!wpuiIsNull) {
					login();
				}
			}
		});

		loginSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				networkSetting();
			}
		});

		// A tap on the background layout hides the soft keyboard.
		if (isPortraitScreen)
			portraitLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					hideInputMethod(portraitLayout);
				}
			});
		else if (landspaceLayout != null)
			landspaceLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideInputMethod(landspaceLayout);
				}
			});
	}

	private void hideInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	
	public void back() {
		this.finish();
	}

	// The login work happens in onCreateDialog, and showDialog runs that only when no dialog is
	// cached for this id; UIHandler's removeDialog drops the cache so the next login creates it
	// again.
	private void login() {
		showDialog(NETWORKCHECKDIALOG);
	}
	
	// Always returns 0. saveUIState runs first because it sets userName and passwordEncode from
	// the form before they go into the extras.
	private int canLogin() {
		SharedPreferences sts = getSharedPreferences("uiState", MODE_PRIVATE);
		wpuIP = sts.getString("WPUIP", "");
		platform = sts.getString("platformName", "");
		saveUIState();

		String loginurl = "";

		loginurl = "http://" + wpuIP + "/webservices/Login?UserName="
					+ userName + "&Pwd=" + passwordEncode + "&domain="
					+ platform + "&isCs=0";
		Intent intent = new Intent("com.mibetro.ui.LoginProgress");
		Bundle bundle = new Bundle();
		bundle.putString("address", wpuIP);
		bundle.putString("userName", userName);
		bundle.putString("password", passwordEncode);
		intent.putExtras(bundle);
		// NETWORKCHECKDIALOG doubles as the request code; onActivityResult goes by the result
		// code.
		startActivityForResult(intent, NETWORKCHECKDIALOG);
		return 0;
	}

	private void networkSetting() {
		Intent intent = new Intent("com.mibetro.ui.MainSetting");
		startActivity(intent);
		finish();
	}

	// Needs showUIState to have run, since it compares the field against iUiInitPwd.
	public void saveUIState() {
		SharedPreferences sts = getSharedPreferences("uiState", MODE_PRIVATE);
		SharedPreferences.Editor editor = sts.edit();
		userName = userNameET.getText().toString().trim();
		int pwdNum = sts.getInt("pwdNumber", Consts.DEFAULTPWDNUMBER);
		password = passwordET.getText().toString().trim();
		// A field that still equals the placeholder keeps the stored hash; otherwise the new text
		// is hashed and its length stored so the next placeholder has that many characters.
		if (!iUiInitPwd.equals(password)) {
			password = passwordET.getText().toString().trim();
			passwordEncode = md5.getMD5ofStr(password);
			pwdNum = password.length();
			editor.putInt("pwdNumber", pwdNum);
		} else {
			passwordEncode = iCurOldPwd;
		}
		autoLogin = autoLoginCB.isChecked();
		isRemeberPwd = remeberPwdCB.isChecked();
		Log.i(TAG, "登录前统计myuid:" + UID);

		editor.putString("userName", userName);
		editor.putString("password", passwordEncode);
		editor.putBoolean("Auto Login", autoLogin);
		editor.putBoolean("Remember Pwd", isRemeberPwd);
		editor.putInt("pwdNumber", pwdNum);
		// The traffic counters restart at zero at each login.
		editor.putLong("uidRxBytes", 0);
		editor.putLong("uidTxBytes", 0);
		editor.commit();

	}

	// Loads preferences into fields and checkboxes; without a remembered password both text fields
	// start empty, but the placeholder and stored hash are still loaded.
	public void showUIState() {
		SharedPreferences sts = getSharedPreferences("uiState", MODE_PRIVATE);

		autoLogin = sts.getBoolean("Auto Login", false);
		isRemeberPwd = sts.getBoolean("Remember Pwd", true);
		int pwdNum = sts.getInt("pwdNumber", Consts.DEFAULTPWDNUMBER);
		autoLoginCB.setChecked(autoLogin);
		remeberPwdCB.setChecked(isRemeberPwd);
		if (isRemeberPwd) {
			userName = sts.getString("userName", "");
			userNameET.setText(userName);
			String initPwd = "@!#$%^&*()aaaaaaaaaa:}|";
			// The placeholder is the first pwdNum characters of a fixed string, capped at its
			// length, e.g. pwdNum 6 shows six characters.
			iUiInitPwd = initPwd.substring(0, Math.min(pwdNum, initPwd.length()));
			passwordET.setText(iUiInitPwd);
			iCurOldPwd = sts.getString("password", "");
		} else {
			userName = sts.getString("userName", "");
			userNameET.setText("");
			String initPwd = "@!#$%^&*()aaaaaaaaaa:}|";
			iUiInitPwd = initPwd.substring(0, Math.min(pwdNum, initPwd.length()));
			passwordET.setText("");
			iCurOldPwd = sts.getString("password", "");
		}
		wpuIP = sts.getString("WPUIP", "");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case NETWORKCHECKDIALOG:
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.loginWatingState));
			this.dialog.show();

			// With no network, LoginProgress is not started, but the message below still removes
			// the dialog.
			boolean canLogin = NetworkManage.networkChecking(this);
			if (canLogin) {
				canLogin();
			}
			// Posting rather than dismissing here lets onCreateDialog return first; the handler
			// then removes the dialog on a later pass of the main loop.
			Message msg = new Message();
			msg.what = NETWORKCHECKDIALOG;
			handler.sendMessage(msg);
			dialog = this.dialog;
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code; resultLoginProgress carries a login code that codeParser
		// turns into the toast text.
		switch (resultCode) {
		case Consts.resultLoginProgress:
			int logincode = data.getIntExtra("com.mibetro.ui.logincode", 0);
			Toast.makeText(this, codeParser.parseIntToString(logincode),
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@SuppressWarnings("unused")
	/**
	 * 统计本次访问网络的流量情况
	 * */
	private void trafficeSts(){
		// The received-byte count is shown and reset to zero so the next back press starts
		// counting anew.
		SharedPreferences sts = getSharedPreferences("uiState", MODE_PRIVATE);
		SharedPreferences.Editor editor = sts.edit();
		long use = sts.getLong("uidRxBytes",Consts.DefaultUidRxBytes);
		Log.i(TAG,getString(R.string.TrafficsUse)+"myuid:" + UID+"Use:"+use);
		
		Toast.makeText(
				this,
				getString(R.string.TrafficsUse)
						+ ":" + readTraficSts(use),
				Toast.LENGTH_LONG).show();
		
		editor.putLong("uidRxBytes", 0);
		editor.commit();
	}
	
	// Formats a byte count with one decimal, cut rather than rounded: 1572864 gives "1.5MB", 1536
	// gives "1.5KB", 512 gives "512B".
	private String readTraficSts(long use){
        StringBuffer sb = new StringBuffer();
        if( use >=1048576){
            String tmp = String.valueOf(use / 1024.0f /1024.0f);
            sb.append(tmp.substring(0,tmp.indexOf(".")+2)).append("MB");
        }else if( use >= 1024){
            String tmp = String.valueOf(use / 1024.0f);
            sb.append(tmp.substring(0,tmp.indexOf(".")+2)).append("KB");
        }else if( use >= 0){
            sb.append(use).append("B");
        }else{
            sb.append(use).append("B");
        }
        return sb.toString();
	}
	
	// The weak reference keeps queued messages from holding the activity alive.
	private static class UIHandler extends Handler {
		WeakReference<Login> wr = null;

		UIHandler(Login login) {
			wr = new WeakReference<Login>(login);
		}

		@Override
		public void handleMessage(Message msg) {
			Login login = wr.get();
			super.handleMessage(msg);
			switch (msg.what) {
			case NETWORKCHECKDIALOG:
				// Drops the cached dialog so showDialog rebuilds it and reruns the login steps
				// next time.
				login.removeDialog(NETWORKCHECKDIALOG);
				break;

			}

		}
	}
}
