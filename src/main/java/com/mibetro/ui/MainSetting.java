package com.mibetro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.util.AutoUpdate;
import com.mibetro.util.Consts;

import java.lang.ref.WeakReference;

/**
 * 系统设置UI类，包括系统设置界面所有控件的相关属性设置、响应及显示处理
 * 
 */

public class MainSetting extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {

	private LinearLayout fullScreenLayout = null;
	private EditText WPUIPET = null;
	private Button save = null;
	private Button back = null;
	private Button updateVersion = null;
	private Button systemNetworkSetting = null;
	private Button fileExplorerButton = null;
	private Button fileExplorerButton2 = null;
	private EditText platformET = null;
	private EditText filePathET = null;
	private TextView seekbarTx = null;
	private SeekBar seekbar = null;

	private RadioGroup netconnectRG = null;
	private RadioButton udpConnect = null;
	private RadioButton tcpConnect = null;
	private CheckBox soundSwitchingCB = null;
	private ScrollView scrollView = null;
	private ArrayAdapter<CharSequence> cloundStepControlAdapter = null;

	private String wpuIP = null;
	private String netType = null;
	private String platform = null;
	private String filePath = Consts.DEFAULTFILEEXPLORER;

	private boolean soundSwitching = false;
	private boolean UDPConnect = true;
	private int cloundStepControlPosition = 0;

	private String recordStoreAddressStr = null;
	private EditText recordStoreAddressET = null;

	private Handler handler = null;

	/**
	 * 系统设置Activity的生成调用接口，对系统设置各控件属性进行设置，并从SharedPreferences文件中获取存储信息显示在手机上
	 * 
	 * @param savedInstanceState
	 *            系统设置界面属性信息
	 * @return {@link void}
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsetting);
		// The handler must exist before showUIState() below, because showUIState() posts message
		// Update_Seekbar through it.
		handler = new UpdateHandler(this);
		fullScreenLayout = (LinearLayout) findViewById(R.id.fullScreenLayout);
		WPUIPET = (EditText) findViewById(R.id.networkSettingWPUIP);
		platformET = (EditText) findViewById(R.id.loginPlatoform);
		filePathET = (EditText) findViewById(R.id.filePath);

		recordStoreAddressET = (EditText) findViewById(R.id.recordStoreAddressEditID);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		soundSwitchingCB = (CheckBox) findViewById(R.id.soundSwitching);

		fileExplorerButton = (Button) findViewById(R.id.fileExplorer);
		fileExplorerButton2 = (Button) findViewById(R.id.fileExplorer2);
		netconnectRG = (RadioGroup) findViewById(R.id.NetconnectRG);
		udpConnect = (RadioButton) findViewById(R.id.udpConnect);
		tcpConnect = (RadioButton) findViewById(R.id.tcpConnect);
		save = (Button) findViewById(R.id.networkSettingSave);
		back = (Button) findViewById(R.id.networkSettingBack);
		updateVersion = (Button) findViewById(R.id.updateVersion);
		systemNetworkSetting = (Button) findViewById(R.id.systemNetworkSetting);

		seekbar = (SeekBar) findViewById(R.id.seekBar);
		seekbarTx = (TextView) findViewById(R.id.seekbarTip);

		cloundStepControlAdapter = ArrayAdapter.createFromResource(this,
				R.array.cloundStepControl,
				android.R.layout.simple_spinner_item);
		cloundStepControlAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// State is loaded before registerListener(), so setProgress() here does not reach
		// onProgressChanged(). The explicit Update_Seekbar message in showUIState() is what fills
		// the seek bar label at start.
		showUIState();
		registerListener();
	}

	/**
	 * 网络类型下拉框的事件处理接口
	 * 
	 * @param parent
	 *            网络类型下拉框控件
	 * @param view
	 *            控件的显示视图
	 * @param position
	 *            控件的坐标位置
	 * @param id
	 *            该布局视图的布局id
	 * @return {@link void}
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 检查WPUIP输入框中的信息是否为空
	 * 
	 * @return {@link boolean}
	 */
	private boolean checkWPUIPIsNull() {
		boolean isNull = false;
		// Checks the trimmed text, as saveUIState() stores it.
		if (WPUIPET.getText().toString().trim().length() == 0) {
			CharSequence strRed = Html.fromHtml("<font color='red'>"
					+ getString(R.string.wpuipCannotBeNull) + "</font>");
			WPUIPET.setError(strRed);
			isNull = true;
		}
		return isNull;
	}

	/**
	 * 从系统设置界面返回，启动登录界面的Activity
	 * 
	 * @see Activity#finish()
	 * @see Activity#startActivity(Intent)
	 * @return {@link void}
	 */
	public void back() {
		Intent intent = new Intent("com.mibetro.ui.Login");
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * 获取本界面的焦点状态
	 * 
	 * @return {@link boolean}
	 */
	public boolean getFocus() {
		return false;
	}

	/**
	 * 获取本界面的LOGO图像
	 * 
	 * @return {@link Bitmap}
	 */
	public Bitmap getLogo() {
		return null;
	}

	/**
	 * 获取本界面的标题
	 * 
	 * @return {@link String}
	 */
	public String getUITitle() {
		return null;
	}

	/**
	 * 手机按下键盘事件的响应接口，返回键时启动登录界面
	 * 
	 * @param keyCode
	 *            keyCode事件码
	 * @param event
	 *            按键事件对象
	 * @return {@link boolean}
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent("com.mibetro.ui.Login");
			this.startActivity(intent);
			this.finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 向SharedPreferences文件写入系统设置信息
	 * 
	 * @see Activity#getSharedPreferences(String, int)
	 * @see android.content.SharedPreferences#edit()
	 * @see android.content.SharedPreferences.Editor#commit()
	 * @see android.content.SharedPreferences.Editor#putString(String, String)
	 * @see android.content.SharedPreferences.Editor#putBoolean(String, boolean)
	 * @see android.content.SharedPreferences.Editor#putInt(String, int)
	 * @return {@link void}
	 */
	public void saveUIState() {
		// Every method in this class reads and writes the same "uiState" file.
		SharedPreferences uiState = getSharedPreferences("uiState", MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();

		wpuIP = WPUIPET.getText().toString().trim();
		platform = platformET.getText().toString().trim();
		soundSwitching = soundSwitchingCB.isChecked();
		// The stored position is 1-based and the seek bar progress is 0-based. For example,
		// progress 3 is stored as 4.
		cloundStepControlPosition = seekbar.getProgress() + 1;
		if (netconnectRG.getCheckedRadioButtonId() == udpConnect.getId()) {
			UDPConnect = true;
		} else {
			UDPConnect = false;
		}

		filePath = filePathET.getText().toString().trim();
		// A trailing slash is always appended, so "a/b" is stored as "a/b/", and an empty field is
		// stored as "/".
		recordStoreAddressStr = recordStoreAddressET.getText().toString();
		if (!recordStoreAddressStr.endsWith("/")) {
			recordStoreAddressStr = recordStoreAddressStr + "/";
		}

		// An empty path field falls back to the default, so "File Explorer" is never stored empty.
		if (filePath == null || "".equals(filePath)) {
			filePath = Consts.DEFAULTFILEEXPLORER;
		}
		editor.putString("WPUIP", wpuIP);
		editor.putString("webSvrPath", "http://" + wpuIP + "/setup/");
		// netType is only assigned in showUIState(), so the value loaded there is written back
		// unchanged.
		editor.putString("networkType", netType);
		editor.putBoolean("Sound Switching", soundSwitching);
		editor.putInt("CLOUNDSTEPCONTROLPOSITION", cloundStepControlPosition);
		editor.putString("platformName", platform);
		editor.putBoolean("Network Con Type", UDPConnect);
		editor.putString("File Explorer", filePath);
		editor.putString("record store address", recordStoreAddressStr);
		// commit() writes synchronously, so the values are stored before back() or the file
		// browser starts another activity.
		editor.commit();
	}

	/**
	 * 从SharedPreferences文件获取系统设置信息，用于在各控件的初始化显示，包括文件浏览按钮
	 * 
	 * @see Activity#getSharedPreferences(String, int)
	 * @see android.content.SharedPreferences#getString(String, String)
	 * @see android.content.SharedPreferences#getBoolean(String, boolean)
	 * @see android.content.SharedPreferences#getInt(String, int)
	 * @see android.widget.EditText#setText(CharSequence type)
	 * @see android.widget.CheckBox#setChecked(boolean)
	 * @see android.widget.RadioButton#setChecked(boolean)
	 * @see android.widget.SeekBar#setProgress(int)
	 * @see android.os.Handler#sendMessage(Message msg)
	 * @see android.os.Handler#obtainMessage(int what, int arg1, int arg2)
	 * @return {@link void}
	 */
	public void showUIState(boolean isFromFileExplorer) {
		SharedPreferences uiState = getSharedPreferences("uiState", MODE_PRIVATE);
		wpuIP = uiState.getString("WPUIP", "");
		netType = uiState.getString("networkType", "net work type");
		platform = uiState.getString("platformName", "");
		soundSwitching = uiState.getBoolean("Sound Switching", true);
		cloundStepControlPosition = uiState.getInt(
				"CLOUNDSTEPCONTROLPOSITION", Consts.DEFAULTCLOUNDSTEPCONTROLPOSITION);
		UDPConnect = uiState.getBoolean("Network Con Type", true);

		if (!isFromFileExplorer) {
			filePath = uiState.getString("File Explorer",
					Consts.DEFAULTFILEEXPLORER);
			recordStoreAddressStr = uiState.getString("record store address",
					Consts.DEFAULTRECORDSTOREADDRESS);
		}
		filePathET.setText(filePath);
		if (!recordStoreAddressStr.endsWith("/")) {
			recordStoreAddressStr = recordStoreAddressStr + "/";
		}
		recordStoreAddressET.setText(recordStoreAddressStr);

		soundSwitchingCB.setChecked(soundSwitching);
		if (UDPConnect) {
			udpConnect.setChecked(true);
		} else {
			tcpConnect.setChecked(true);
		}

		WPUIPET.setText(wpuIP);
		platformET.setText(platform);

		// setProgress() does not call the listener when the progress is unchanged, so the label
		// update is sent explicitly with the 1-based position in arg1.
		seekbar.setProgress(cloundStepControlPosition - 1);
		handler.sendMessage(handler.obtainMessage(Consts.Update_Seekbar,
				cloundStepControlPosition, 0));
	}

	/**
	 * 接收文件浏览界面返回的结果信息，并处理返回的各类信息以显示在界面
	 * 
	 * @see Activity#onActivityResult(int requestCode, int resultCode, Intent
	 *      data)
	 * @see android.content.Intent#getExtras()
	 * @see android.os.Bundle#getString(String)
	 * @param requestCode
	 *            请求时返回码
	 * @param resultCode
	 *            request请求程序返回码，在目标界面按键返回时的返回码
	 * @param data
	 *            data列表
	 * @return {@link void}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b = null;
		switch (requestCode) {
		// Request code reqFileExplorer returns the file path and reqFileExplorer2 returns the
		// record store address. Both read the same "File Explorer" extra. An empty result leaves
		// the current value as it is.
		case Consts.reqFileExplorer:
			b = data.getExtras();
			if (b != null && !b.getString("File Explorer").equals("")) {
				filePath = b.getString("File Explorer");
				// The other fields are reloaded from preferences, which hold the user's edits only
				// because onClick() saved them before launching the browser.
				this.showUIState(true);
			}
			break;

		case Consts.reqFileExplorer2:
			b = data.getExtras();
			if (b != null && !b.getString("File Explorer").equals("")) {
				recordStoreAddressStr = b.getString("File Explorer");
				this.showUIState(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 方向控制的处理接口，当方向改变时触发此方法，此处不做响应控制
	 * 
	 * @param newConfig
	 *            显示方向配置
	 * @return {@link void}
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int oritentation = getResources().getConfiguration().orientation;
		if (oritentation != Configuration.ORIENTATION_LANDSCAPE) {

		}
	}

	/**
	 * 注册各控件的事件监听
	 * 
	 * @see Button#setOnClickListener(View.OnClickListener)
	 * @see RadioGroup#setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener)
	 * @see SeekBar#setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener)
	 * @return {@link void}
	 */
	private void registerListener() {
		save.setOnClickListener(this);
		back.setOnClickListener(this);
		scrollView.setOnClickListener(this);
		netconnectRG.setOnCheckedChangeListener(this);
		seekbar.setOnSeekBarChangeListener(this);
		systemNetworkSetting.setOnClickListener(this);
		updateVersion.setOnClickListener(this);
		fileExplorerButton.setOnClickListener(this);
		fileExplorerButton2.setOnClickListener(this);
		
	}

	/**
	 * 自定义调用函数接口，避免带参数函数的调用错误
	 * 
	 * @return {@link void}
	 */
	public void showUIState() {
		this.showUIState(false);
	}

	/**
	 * 调用进度条显示接口，覆盖基类的方法，根据交互需要进行进度条弹出框的显示与消失控制
	 * 
	 * @param id
	 *            对话框id
	 * @param args
	 *            消息参数
	 * @return {@link Dialog}
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		ProgressDialog mProgressDialog = null;

		// Only id Update_Appeared produces a dialog, and any other id returns null. The dialog is
		// shown here, and message Update_Disimss removes it once the update check returns.
		switch (id) {
		case Consts.Update_Appeared:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.Update_Now));
			mProgressDialog.show();
			break;

		}
		return mProgressDialog;
	}

	/**
	 * 自定义控制进行自动更新操作触发类
	 * 
	 * @see AutoUpdate#AutoUpdate(Context context)
	 * @see AutoUpdate#setSvrAndName(String updateSvrPath, String updateSvrName, String
	 *      checkPkgName)
	 * @see AutoUpdate#checkUpdate(boolean isShowOk)
	 * @return {@link void}
	 */
	private void updateOnClick() {
		SharedPreferences uiState = getSharedPreferences("uiState", MODE_PRIVATE);
		// This fallback is used only until saveUIState() has written webSvrPath.
		String webSvrPath = uiState.getString("webSvrPath",
				"http://192.168.136.5/setup/");

		AutoUpdate autoUpdate = new AutoUpdate(this);
		autoUpdate.setSvrAndName(webSvrPath, "znv.json",
				"com.mibetro");
		autoUpdate.checkUpdate(false);
		// This runs on the update thread, so the dialog removal is posted to the handler, which
		// was created on the main thread in onCreate().
		handler.sendEmptyMessage(Consts.Update_Disimss);
	}

	/**
	 * 各控件的按键响应处理接口
	 * 
	 * @see Activity#startActivity(Intent)
	 * @see Activity#startActivityForResult(Intent, int)
	 * @see InputMethodManager#hideSoftInputFromWindow(IBinder windowToken, int
	 *      flags)
	 * @param v
	 *            被点击的控件视图
	 * @return {@link void}
	 */
	public void onClick(View v) {
		if (v == save) {
			// Save and back both require a non-empty WPU IP, but back leaves the stored settings
			// unchanged.
			if (!checkWPUIPIsNull()) {
				saveUIState();
				this.back();
			}
		} else if (v == back) {
			if (!checkWPUIPIsNull()) {
				this.back();
			}
		} else if (v == scrollView) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} else if (v == updateVersion) {
			Log.d("MAIN", "update program start!");
			handler.sendEmptyMessage(Consts.Update_Appeared);
		} else if (v == fileExplorerButton) {
			Intent intent = new Intent("com.mibetro.ui.FileExplorer");
			// Settings are saved before the browser opens, because showUIState(true) reloads the
			// other fields from preferences on return.
			this.saveUIState();
			startActivityForResult(intent, Consts.reqFileExplorer);
		} else if (v == fileExplorerButton2) {
			Intent intent = new Intent("com.mibetro.ui.FileExplorer");
			this.saveUIState();
			startActivityForResult(intent,
					Consts.reqFileExplorer2);
		} else if (v == fullScreenLayout) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(fullScreenLayout
						.getWindowToken(), 0);
			}
		} else if (v == systemNetworkSetting) {
			Intent intent = new Intent();
			// This is an explicit component. If no such activity exists, startActivity throws, and
			// the user gets a toast instead.
			intent.setClassName("com.android.settings",
					"com.android.settings.Settings");
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.opensettingmistake),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 列表无选中项时触发此事件
	 * 
	 * @param parent
	 *            列表控件
	 * @return {@link void}
	 */
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * 单选按钮的事件处理接口，获取当前选中的结果
	 * 
	 * @param group
	 *            进行选择的按钮组
	 * @param checkedId
	 *            当前组中按钮被选中的id
	 * @return {@link void}
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// saveUIState() reads the checked button again, so this value only matters between a
		// change and the next save.
		if (group == netconnectRG) {
			if (checkedId == udpConnect.getId()) {
				UDPConnect = true;
			} else if (checkedId == tcpConnect.getId()) {
				UDPConnect = false;
			}
		}
	}

	/**
	 * 进度条进度变化时的事件处理接口
	 * 
	 * @see Handler#sendMessage(Message msg)
	 * @see android.os.Handler#obtainMessage(int what, int arg1, int arg2)
	 * @param seekBar
	 * @param progress
	 * @param fromUser
	 * @return {@link void}
	 */
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The label shows the 1-based position, the same value that saveUIState() stores.
		handler.sendMessage(handler.obtainMessage(Consts.Update_Seekbar,
				seekBar.getProgress() + 1, 0));
	}

	/**
	 * 进度条开始追踪时的事件处理接口，此处做留白处理
	 * 
	 * @param seekBar
	 * @return {@link void}
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * 进度条停止拖动时的事件处理接口
	 * 
	 * @param seekBar
	 * @return {@link void}
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		// saveUIState() recomputes this value from the seek bar, so this only keeps the member
		// current while the screen is open.
		cloundStepControlPosition = seekBar.getProgress() + 1;
	}

	/**
	 * 自定义更新文件处理类，通过handler回调更新界面
	 */
	private static class UpdateHandler extends Handler {
		WeakReference<MainSetting> wr = null;

		/**
		 * 自定义更新文件处理类，对MainSetting进行弱引用
		 * 
		 * @see WeakReference#WeakReference(T referent)
		 * @param mainSetting
		 */
		UpdateHandler(MainSetting mainSetting) {
			wr = new WeakReference<MainSetting>(mainSetting);
		}

		/**
		 * 处理相关消息并在界面展现，进行进度条的显示与消失或进度的控制
		 * 
		 * @see Activity#showDialog(int id)
		 * @see Activity#removeDialog(int id)
		 * @see android.widget.TextView#setText(CharSequence type)
		 * @see Thread#Thread(Runnable target)
		 * @see Thread#start()
		 * @param msg
		 *            文件自动更新消息
		 * @return {@link void}
		 */
		public void handleMessage(Message msg) {
			MainSetting mainSetting = wr.get();
			super.handleMessage(msg);

			switch (msg.what) {
			// Update_Appeared shows the progress dialog and starts the update check off the main
			// thread. Update_Disimss removes that dialog. Update_Seekbar sets the seek bar label from
			// arg1.
			case Consts.Update_Appeared:
				mainSetting.showDialog(Consts.Update_Appeared);
				new Thread(mainSetting.new UpdateThread()).start();
				break;
			case Consts.Update_Disimss:
				mainSetting.removeDialog(Consts.Update_Appeared);
				break;

			case Consts.Update_Seekbar:
				mainSetting.seekbarTx.setText(String.valueOf(msg.arg1));
				break;

			default:
				break;
			}
		}

	}

	// 文件更新线程处理类
	private class UpdateThread implements Runnable {
		public void run() {
			// This gives the worker thread a Looper so that code run in updateOnClick() can use
			// one. Looper.loop() does not return until that looper is quit, so this thread stays
			// alive afterwards.
			Looper.prepare();
			updateOnClick();
			Looper.loop();
		}
	}

}
