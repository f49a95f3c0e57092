/*
 * Checks a JSON descriptor on a server for a newer app version and, when the user agrees,
 * downloads the APK and opens the system installer. checkUpdate reads the installed versionCode
 * for pkgInfo, fetches serverPath plus jsonName on the calling thread, and either prompts, shows
 * an error or up-to-date dialog for manual checks, or does nothing, then records today's date
 * under lastUpdateTime. setSvrAndName must be called first because the URLs and package name come
 * from it. Choosing update shows a spinner and downloads on a background thread to external
 * storage when mounted, or to the app's files otherwise. Completion and failure are posted back
 * through a Handler, which cancels the spinner and starts the installer or shows a failure dialog.
 */
package com.mibetro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.mibetro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序自动更新对象，通过访问系统服务器实现提示用户更新功能
 */
public class AutoUpdate
{
	// 调试用到的LOG tag
	private static final String TAG = "AutoUpdate";

	// 主ACTIVITY
	private Activity mainAct = null;

	// apk的名称
	private String apkName = null;

	// 升级服务器上面的路径
	private String serverPath = null;

	// 升级包在本地的路径
	private String localFilePath;

	// json文件名称
	private String jsonName = null;

	// /app信息
	private String pkgInfo = null;

	// 服务器路径
	private String newSvrPath = null;

	// 进度条
	private ProgressDialog pBar = null;

	// 消息机制的Handle
	private Handler handler = null;

	// 当前VERSION CODE
	private int localVercode = 0;

	// 是否登录成功
	private boolean loginsuccess = false;

	public AutoUpdate(Activity act)
	{
		mainAct = act;
	}

	/**
	 * 设置服务器路径、json文件名和包名
	 * 
	 * @param svrAddr
	 * @param jason
	 * @param pkg
	 */
	public void setSvrAndName(String svrAddr, String jason, String pkg)
	{
		// Must be called before checkUpdate: serverPath is the URL prefix for both the JSON and
		// the APK, and pkg names the installed package whose version is compared.
		serverPath = svrAddr;
		jsonName = jason;
		pkgInfo = pkg;
	}

	/**
	 * 更新程序，入口程序
	 * 
	 * @param : auto: true自动检测，false非自动检测
	 */
	public void checkUpdate(boolean auto)
	{
		// Falls back to 1 when pkgInfo names no installed package.
		localVercode = getVerCode(mainAct.getApplicationContext());

		// The result is -1 for network or JSON failures, -2 for a skipped automatic check, 0 for
		// an empty JSON array, and otherwise the server's verCode; only a value above the local
		// code prompts.
		int svrVercode = GetVerJson(auto);
		Log.d(TAG, "get server version " + svrVercode);

		// 有新版本需要进行更新
		if (svrVercode > localVercode)
		{
			Log.d(TAG, "need to update program!");
			doNewVersionFound();
		}
		else if (-1 == svrVercode)
		{ // 服务器地址错误或者网络异常
			Log.d(TAG, "url mistake or network mistake!");
			// Manual checks report the outcome in a dialog; automatic ones only log it.
			if (!auto)
				new AlertDialog.Builder(mainAct)
						.setTitle(mainAct
								.getString(R.string.update_title_update))
						.setMessage(
								mainAct.getString(R.string.update_url_or_network_mistake))
						.setPositiveButton(
								mainAct.getString(R.string.update_set_sure),
								null).show();
		}
		else if (-2 == svrVercode)
		{
			// 未登录成功
			return;
		}
		else
		{
			Log.d(TAG, "lastest version, no need to update!");
			if (!auto)
				new AlertDialog.Builder(mainAct)
						.setTitle(mainAct
								.getString(R.string.update_title_update))
						.setMessage(
								mainAct.getString(R.string.update_latest_version))
						.setPositiveButton(
								mainAct.getString(R.string.update_set_sure),
								null).show();
		}

		// Reached for every outcome except -2, so a skipped automatic check does not move
		// lastUpdateTime; after a prompt it is written before the user answers.
		updateTime();
	}

	/**
	 * 更新升级时间
	 */
	private void updateTime()
	{
		SharedPreferences sp = mainAct.getSharedPreferences(
				"uiState", Context.MODE_PRIVATE);
		Log.d(TAG, "update last time!");
		// Day precision only; the string is stored under lastUpdateTime in the uiState
		// preferences.
		SimpleDateFormat formater =  new SimpleDateFormat("yyyy/MM/dd");
		String curTime =  formater.format(new Date());
	
		SharedPreferences.Editor set = sp.edit();
		set.putString("lastUpdateTime", curTime);
		set.commit();
	}

	/**
	 * 获取升级json存储的版本信息
	 * 
	 * @param auto true自动检测，false非自动检测
	 * @return : 服务器端升级程序版本号，-1：网络或地址错误，-2：自动检测且未登录成功
	 */
	private int GetVerJson(boolean auto)
	{
		// 设置服务器地址
		String urlStr = serverPath + jsonName;
		int newVerCode = 0;

		SharedPreferences sp = mainAct.getSharedPreferences(
				"uiState", Context.MODE_PRIVATE);
		// The EnterDeviceUI flag in uiState gates automatic checks; manual checks ignore it.
		loginsuccess = sp.getBoolean("EnterDeviceUI", false);
		if (auto && !loginsuccess)
		{
			return -2;
		}

		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 设置链接超时时间为20s
			conn.setConnectTimeout(20000);
			InputStream input = conn.getInputStream();
			byte[] buffer = new byte[256];
			// 获取json数据
			int len = input.read(buffer);
			int last = 0;
			while (len != -1)
			{
				last += len;
				Log.d(TAG, "get buffer len:" + len);
				if (last == buffer.length)
					buffer = Arrays.copyOf(buffer, last * 2);
				len = input.read(buffer, last, buffer.length - last);
			}
			input.close();
			conn.disconnect();
			String verjson = new String(buffer, 0, last);
			Log.d(TAG, "json content: " + verjson);

			// Only the first element of the top-level array is read; a missing key throws
			// JSONException, which is reported as -1.
			JSONArray array = new JSONArray(verjson);
			Log.d(TAG, "after new JSONArray");
			if (array.length() > 0)
			{
				JSONObject obj = array.getJSONObject(0);
				newVerCode = Integer.parseInt(obj.getString("verCode"));
				String newVerName = obj.getString("verName");
				apkName = obj.getString("apkname");
				newSvrPath = obj.getString("serverAddr");
				String appName = obj.getString("appname");
				Log.d(TAG, "get server vercode:" + newVerCode);
				Log.d(TAG, "get server newVerName:" + newVerName);
				Log.d(TAG, "get server apkName:" + apkName);
				Log.d(TAG, "get server appName:" + appName);
				Log.d(TAG, "get server newSvrPath:" + newSvrPath);
				SharedPreferences sp_ = mainAct.getSharedPreferences(
						"uiState", Context.MODE_PRIVATE);
				SharedPreferences.Editor set = sp_.edit();
				// The serverAddr value is saved as webSvrPath in uiState; the APK download below
				// still builds its URL from serverPath.
				set.putString("webSvrPath", newSvrPath);
				set.commit();
			}
		}
		catch (MalformedURLException e)
		{
			newVerCode = -1;
			e.printStackTrace();
		}
		catch (IOException e)
		{
			newVerCode = -1;
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			newVerCode = -1;
			e.printStackTrace();
		}
		return newVerCode;
	}

	/**
	 * 获取本地软件的版本号
	 */
	private int getVerCode(Context context)
	{
		int verCode = 1;
		try
		{
			verCode = context.getPackageManager().getPackageInfo(pkgInfo, 0).versionCode;
			Log.d(TAG, "Local vercode is " + verCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d(TAG, e.getMessage());
		}
		return verCode;
	}

	/**
	 * 获取本地的版本名称
	 */
	private String getVerName(Context context)
	{
		String verName = "";
		try
		{
			verName = context.getPackageManager().getPackageInfo(pkgInfo, 0).versionName;
			Log.d(TAG, "Local verName is " + verName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d(TAG, e.getMessage());
		}
		return verName;
	}

	/**
	 * 发现新版本对用户进行提示
	 */
	private void doNewVersionFound()
	{
		Dialog dialog = new AlertDialog.Builder(mainAct)
				.setTitle(mainAct.getString(R.string.update_title_update))
				.setMessage(mainAct.getString(R.string.update_request_update))
				.setPositiveButton(
						mainAct.getString(R.string.update_btn_update),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								// pBar is a field because both the download thread's failure path
								// and the posted completion cancel it.
								pBar = new ProgressDialog(mainAct);
								Log.d(TAG, "after new pBar");
								pBar.setTitle(
										mainAct.getString(R.string.update_title_waiting));
								pBar.setMessage(
										mainAct.getString(R.string.update_request_waiting));
								pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								pBar.show();
								Log.d(TAG, "after show pBar");
								// The Handler binds to the thread running this click listener, the
								// UI thread, so work posted from the download thread runs there.
								handler = new Handler();
								downFile(serverPath + apkName);
							}
						})
				.setNegativeButton(
						mainAct.getString(R.string.update_btn_not_update),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
							}
						}).create();
		dialog.show();
	}

	/**
	 * 下载新版本
	 */
	private void downFile(final String url)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				try
				{
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null)
					{
						// localFilePath records where the file went: the external storage root, or
						// "" meaning the app's files directory, which update() uses to rebuild the
						// path.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED))
						{
							Log.d(TAG, "download on SD Card");
							localFilePath = Environment.getExternalStorageDirectory()
									.getAbsolutePath();
							// apkName comes from the server JSON; resolveInside turns a name
							// pointing outside the directory into an IOException, which leads to
							// the failure dialog.
							File file = resolveInside(localFilePath, apkName);
							fileOutputStream = new FileOutputStream(file);
						}
						else
						{
							Log.d(TAG, "download on user data");
							localFilePath = "";
							// openFileOutput writes under the app's files directory, the same
							// place update() looks when localFilePath is "".
							fileOutputStream = mainAct.openFileOutput(
									apkName,
									Context.MODE_WORLD_READABLE);
						}
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1)
						{
							fileOutputStream.write(buf, 0, ch);
							count += ch;
						}
						Log.d(TAG, "get apk len is " + count);
					}
					fileOutputStream.flush();
					if (fileOutputStream != null)
					{
						fileOutputStream.close();
					}
					// Posts to the handler, so the spinner is cancelled and the installer started
					// on the handler's thread.
					downloadFinished();
				}
				catch (ClientProtocolException e)
				{
					Log.d(TAG, "Catch ClientProtocolException");
					e.printStackTrace();
					// Either failure cancels the spinner and posts the failure dialog; no retry is
					// made.
					pBar.cancel();
					showAlertDialog();
				}
				catch (IOException e)
				{
					Log.d(TAG, "Catch IOException");
					e.printStackTrace();
					pBar.cancel();
					showAlertDialog();
				}
			}
		}.start();
	}

	/**
	 * 在指定目录下定位文件，文件必须位于该目录之内
	 */
	private static File resolveInside(String baseDir, String name) throws IOException
	{
		// Canonical paths resolve "..", "." and symbolic links: with base /mnt/base, "../x.apk"
		// becomes /mnt/x.apk and is rejected. The separator is appended so /mnt/base2 does not
		// pass as inside /mnt/base, and a name that resolves to the base itself is rejected too.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator))
		{
			throw new IOException("invalid file name: " + name);
		}
		// The returned File uses the given path, not the canonical one.
		return new File(baseDir, name);
	}

	private void showAlertDialog()
	{
		// called on the download thread, which has no Looper: show it on the handler's thread
		handler.post(new Runnable() { public void run() {
		new AlertDialog.Builder(mainAct)
				.setTitle(
						mainAct.getString(R.string.update_fail_update_title))
				.setMessage(
						mainAct.getString(R.string.update_fail_update_msg))
				.setPositiveButton(mainAct.getString(R.string.update_set_sure),
						null).show();
		} });
	}

	private void downloadFinished()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				pBar.cancel();
				Log.d(TAG, "down load finished!");
				update();
			}
		});
	}

	/**
	 * 安装新版本，通过Intent调用系统安装程序<br/>
	 */
	private void update()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file;

		// An empty localFilePath means the APK was written with openFileOutput, so it is looked up
		// in getFilesDir().
		if (localFilePath.compareTo("") == 0)
			file = new File(mainAct.getFilesDir(), apkName);
		else
			file = new File(localFilePath, apkName);

		// Existence is only logged; the intent is sent either way.
		if (file.exists()) 
			Log.d(TAG, "update file exists!");
		else 
			Log.d(TAG, "update file not exist");
		
		// ACTION_VIEW with the package-archive MIME type hands the file Uri to the system
		// installer, and FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mainAct.startActivity(intent);
	}
}
