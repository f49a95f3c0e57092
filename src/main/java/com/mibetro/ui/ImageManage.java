/*
 * Lists the images that MediaStore has indexed under a folder path read from preferences, and lets
 * the user open, rename, delete or view the details of each one. onCreate checks storage, fills
 * totalList from a MediaStore query and binds it to an adapter that fetches thumbnails through
 * AsyncBitmapLoader. Every UI change goes through a Handler that holds the activity weakly. The
 * item dialogs change the file and its MediaStore row, then post a message whose case rebuilds
 * totalList and the adapter. The refresh button asks the scanner to rescan the folder's entries
 * and posts messages that show progress dialogs and then reload the list; row positions must match
 * totalList indexes throughout.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.callback.AsyncBitmapLoader;
import com.mibetro.callback.AsyncBitmapLoader.ImageCallback;
import com.mibetro.entities.LocalImage;
import com.mibetro.entities.MediaHolder;
import com.mibetro.entities.Parcelable.ObjectParcelable;
import com.mibetro.receiver.MediaScanReceive;
import com.mibetro.util.Consts;
import com.mibetro.util.ExternalStorageStateCheck;
import com.mibetro.util.IntentFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 显示图像文件,如果与文件浏览的根目录有变,则此列表需要刷新。
 * 
 */
@SuppressLint({ "ParserError", "ParserError" })
public class ImageManage extends Activity implements OnItemClickListener,
		OnClickListener {

	// 文件列表
	private ListView listview = null;

	// 数据为空时的显示界面
	private ImageView imgTip = null;

	// 刷新列表按钮
	private ImageView refresh = null;

	// 数据为空时提示信息
	private TextView txtTip = null;

	// Built on totalList; whenever the list changes, the handler replaces this adapter with a new
	// one instead of notifying it.
	private ArrayAdapter<Object> imageAdapter = null;

	// 异步图像加载器
	private AsyncBitmapLoader asyncLoader = null;

	// 需要TAG时使用
	private String TAG = "ImageManage";

	// 异步处理类,UI相关的以异步的方式呈现
	private Handler handler = null;

	// SDCard检测类
	private ExternalStorageStateCheck stateCheck = null;

	// 图像文件所处的根目录
	private String scanPath = Consts.DEFAULTFILEEXPLORER;

	// 数据源,存放所有图像对象LocalImage
	private List<Object> totalList = new ArrayList<Object>();

	// 多媒体扫描接收器
	private MediaScanReceive mediaScanReceive = null;

	// 所有的对话框
	private Dialog dialog = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before anything that posts messages, because it creates the handler
		// and reads scanPath, and scanMedia posts to the handler when it finds no images.
		setContentView(R.layout.imagemanagelist);
		initView();
		registerListener();
		stateCheck = new ExternalStorageStateCheck();

		// When storage is unusable, no loader or adapter is built and no context menu is
		// registered; a later refresh builds them through the scan-finished message.
		if (stateCheck.checkStorageMedia() == false) {
			// SD卡不可用
			sendMsg(Consts.SDCARDERROR, stateCheck.getError());
		} else {

			// 将多媒体列表添加至totalList中
			scanMedia(getContentResolver(), scanPath);

			// 异步图像加载
			asyncLoader = new AsyncBitmapLoader(getContentResolver());

			// 图像适配器
			imageAdapter = new ImageAdapter<Object>(this,
					R.layout.image_manage_item, totalList);
			// The adapter keeps a reference to totalList itself, so scanMedia's in-place clear and
			// refill change what it shows.
			listview.setAdapter(imageAdapter);

			// 上下文菜单
			registerForContextMenu(listview);
		}
	}

	/**
	 * 扫描多媒体文件
	 */
	private void scanMedia(ContentResolver cr, String path) {
		// The list is cleared in place rather than replaced, so an adapter already built on this
		// list instance sees the new rows.
		if (totalList != null) {
			totalList.clear();
		}
		String[] fileds = new String[] { MediaStore.Images.Media._ID, // 数据库id
				MediaStore.Images.Media.DISPLAY_NAME,// 显示名称
				MediaStore.Images.Media.DATA, // 文件路径
				MediaStore.Images.Media.DATE_ADDED, // 添加时间
				MediaStore.Images.Media.DATE_MODIFIED, // 修改时间
				MediaStore.Images.Media.MIME_TYPE // MIME
		};
		// With the trailing % wildcard, the pattern matches every indexed path that starts with
		// scanPath, including files in its subfolders.
		String where = MediaStore.Images.Media.DATA + " like ?";
		String[] whereArgs = new String[] { path + "%" };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				fileds, where, whereArgs, null);
		// A null or empty result posts NOMEDIA, which hides the list and shows the tip; a non-null
		// cursor is still closed.
		if (cursor == null || cursor.getCount() == 0) {
			// 没有图像文件
			handler.sendEmptyMessage(Consts.NOMEDIA);
			if (cursor != null) {
				cursor.close();
			}
		} else {
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				long id = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				String name = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				String url = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				long date_added = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
				long date_modified = cursor
						.getLong(cursor
								.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				String mineType = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
				// MediaStore stores these dates as seconds, which parseLongTimeToRealTime converts
				// to text.
				String createTime = parseLongTimeToRealTime(date_added);
				String modifyTime = parseLongTimeToRealTime(date_modified);
				LocalImage lr = new LocalImage(id, name, url, createTime,
						modifyTime, mineType);
				// 存在才添加至列表中去
				if (new File(url).exists()) {
					// Rows whose file is gone from disk are skipped. If every row is skipped, the
					// list ends up empty, but NOMEDIA is not posted, so the list stays visible and
					// blank.
					totalList.add(lr);
				}
			}
			cursor.close();
		}
	}

	/**
	 * 重命名时检查是否同名，返回真则同名，假则没有同名
	 * 
	 * @param newFileName 新文件的完整路径
	 * @return 同名返回true
	 */
	private boolean checkDuplicateName(String newFileName) {
		// Scans every indexed path under scanPath instead of querying the exact name. With no
		// indexed images, it posts NOMEDIA, which hides the list, and returns false.
		boolean suc = false;
		String[] fileds = new String[] { MediaStore.Images.Media._ID, // 数据库id
				MediaStore.Images.Media.DISPLAY_NAME,// 显示名称
				MediaStore.Images.Media.DATA, // 文件路径
		};
		String where = MediaStore.Images.Media.DATA + " like ?";
		String[] whereArgs = new String[] { scanPath + "%" };
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileds, where,
				whereArgs, null);
		if (cursor == null || cursor.getCount() == 0) {
			handler.sendEmptyMessage(Consts.NOMEDIA);
			if (cursor != null) {
				cursor.close();
			}
		} else {
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				String url = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				// Case is ignored, so a new path "/sdcard/pics/a.jpg" clashes with an indexed
				// "/sdcard/Pics/A.JPG".
				if (url.equalsIgnoreCase(newFileName)) {
					suc = true;
					break;
				}
			}
			cursor.close();
		}
		return suc;
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.imagemanagelist);

		imgTip = (ImageView) findViewById(R.id.imgTip);
		refresh = (ImageView) findViewById(R.id.image_manage_list_refresh);
		txtTip = (TextView) findViewById(R.id.txtImgTip);
		
		SharedPreferences uiState = getSharedPreferences("uiState", Activity.MODE_PRIVATE);
		// scanPath is read only here, at creation, so a folder saved later under "File Explorer"
		// takes effect only when the activity is created again.
		scanPath = uiState.getString("File Explorer", Consts.DEFAULTFILEEXPLORER);
		// The handler holds the activity weakly, so messages still queued do not keep a destroyed
		// activity reachable.
		handler = new UIHandler(this);
	}

	/**
	 * 注册事件监听处理
	 */
	private void registerListener() {
		refresh.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	private void prepareScan() { // 打开多媒体扫描服务，完毕后再扫描一次
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");
		// One receiver is created and reused. It is registered on every call to this method, and
		// onDestroy unregisters it.
		if (mediaScanReceive == null) {
			mediaScanReceive = new MediaScanReceive(handler);
		}
		registerReceiver(mediaScanReceive, intentFilter);
		// This asks the media scanner to scan each file of the folder; ACTION_MEDIA_MOUNTED is the
		// system's own broadcast, which an app may not send. A file scan sends no started or
		// finished broadcast, so the handler's 8193 and 8194 cases are sent here: they close the
		// progress dialogs and reload the list.
		File[] files = new File(scanPath).listFiles();
		// listFiles returns null when scanPath is not a readable directory, and then nothing is
		// sent. Only the folder's direct entries are sent; a subfolder is sent as a single entry.
		for (int i = 0; files != null && i < files.length; i++) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(files[i])));
		}
		// 显示准备扫描对话框
		handler.sendEmptyMessage(Consts.SDCARDSCAN);
		handler.sendEmptyMessage(Consts.ACTION_MEDIA_SCANNER_STARTED);
		handler.sendEmptyMessage(Consts.ACTION_MEDIA_SCANNER_FINISHED);
	}

	private void sendMsg(int what, int errorCode) {
		// errorCode is boxed into msg.obj; the SDCARDERROR case shows a fixed message and does not
		// read it.
		handler.sendMessage(handler.obtainMessage(what, errorCode));
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver exists only if prepareScan has run. The field is cleared so that it is
		// never unregistered twice.
		if (mediaScanReceive != null) {
			unregisterReceiver(mediaScanReceive);
			mediaScanReceive = null;
		}
	}

	/**
	 * 解析时间，格式为 yyyy-MM-dd HH:mm:ss
	 * 
	 */
	private String parseLongTimeToRealTime(long second) {
		// Calendar and the formatter use the device's default time zone. For example, 86400
		// seconds becomes 86400000 ms, which is one day after the epoch, shown in local time.
		SimpleDateFormat sof = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		// 当初插入表中的是second,所以这里取出来也应该是second,而c.setTimeInMillis()
		// 的参数是milliSecond,因此需要乘以1000
		long theReadableTime = second * 1000;
		c.setTimeInMillis(theReadableTime);
		Date date = c.getTime();
		return sof.format(date);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_context_menu, menu);
		menu.setHeaderIcon(R.drawable.thumbnail).setHeaderTitle(
				getString(R.string.ImageManage)); // 加载菜单

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getMenuInfo() instanceof AdapterContextMenuInfo) {
			AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item
					.getMenuInfo();
			int pos = menuInfo.position;
			// The menu position indexes totalList directly, which relies on the list having no
			// header rows and on the adapter showing exactly totalList.
			LocalImage lr = (LocalImage) totalList.get(pos);
			Bundle bundle = new Bundle();

			// The item and its row index travel to onCreateDialog in the Bundle; the index later
			// tells the handler which row to replace or remove.
			ObjectParcelable op = new ObjectParcelable(lr);
			bundle.putParcelable("RECORDER_KEY", op);
			bundle.putInt("IMAGE_KEY_POS", pos);

			switch (item.getItemId()) {
			case R.id.image_rename:
				// Every dialog is removed when it closes, so onCreateDialog runs again on each
				// open and reads this bundle instead of reusing a dialog built for an earlier
				// item.
				showDialog(Consts.IMAGE_RENAME_DIALOG, bundle);
				break;
			case R.id.image_del:
				showDialog(Consts.IMAGE_DEL_DIALOG, bundle);
				break;
			case R.id.image_property:
				showDialog(Consts.IMAGE_PROPERTY_DIALOG, bundle);
				break;
			}
		} else if (item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo) {
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {
		switch (id) {
		// The progress cases return before the cancel listener below is attached, so cancelling
		// them does not remove them; the scan-finished message closes them.
		case Consts.SDCARDSCAN: // 准备扫描
			ProgressDialog prograssDialog = new ProgressDialog(this);
			prograssDialog.setMessage(getString(R.string.PrepareToScanMediaAndWait));
			prograssDialog.show();
			return prograssDialog;
		case Consts.ACTION_MEDIA_SCANNER_STARTED: // 正在扫描
			ProgressDialog prograssDialogIsScan = new ProgressDialog(this);
			prograssDialogIsScan.setMessage(getString(R.string.IsScanMedia));
			prograssDialogIsScan.show();
			return prograssDialogIsScan;
		case Consts.IMAGE_PROPERTY_DIALOG: // 属性
			AlertDialog.Builder property = new AlertDialog.Builder(this);
			View propertyView = LayoutInflater.from(this).inflate(
					R.layout.dialogimageproperty, null);
			// The bundle is null only for the progress dialogs, which do not read it.
			ObjectParcelable op = bundle.getParcelable("RECORDER_KEY");
			LocalImage lr = (LocalImage) op.getObject();
			TextView txtName = (TextView) propertyView
					.findViewById(R.id.dialog_image_name);
			TextView txtCreateTime = (TextView) propertyView
					.findViewById(R.id.dialog_image_create_time);
			TextView txtPath = (TextView) propertyView
					.findViewById(R.id.dialog_image_path);
			Button propertyPositiveButton = (Button) propertyView
					.findViewById(R.id.image_property_positiveButton);
			txtName.setText(lr.getName());
			txtCreateTime.setText(lr.getCreateTime());
			txtPath.setText(lr.getPath());
			propertyPositiveButton
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// removeDialog rather than dismiss, so the next open rebuilds the
							// dialog for whichever item was chosen.
							removeDialog(Consts.IMAGE_PROPERTY_DIALOG);
						}
					});
			property.setTitle(getString(R.string.Property));
			property.setView(propertyView);
			dialog = property.create();
			dialog.show();
			break;
		case Consts.IMAGE_DEL_DIALOG: // 删除
			AlertDialog.Builder del = new AlertDialog.Builder(this);
			View delView = LayoutInflater.from(this).inflate(
					R.layout.dialogimagedel, null);
			// The view with this id must be an EditText, or the cast throws.
			TextView txtName2 = (EditText) delView
					.findViewById(R.id.dialog_image_del_name);
			 final	TextView edtPath2 = (TextView) delView
					.findViewById(R.id.dialog_image_del_path);
			Button delPositiveButton = (Button) delView
					.findViewById(R.id.image_del_positiveButton);
			Button delNegativeButton = (Button) delView
					.findViewById(R.id.image_del_negativeButton);
			 ObjectParcelable	op2 = bundle.getParcelable("RECORDER_KEY");
			final int pos2 = bundle.getInt("IMAGE_KEY_POS");
			final LocalImage lr2 = (LocalImage) op2.getObject();
			txtName2.setText(lr2.getName());
			edtPath2.setText(lr2.getPath());
			delPositiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						// The path is read back from the displayed text and trimmed, so it is the
						// item's path without surrounding spaces.
						String oldPath = edtPath2.getText().toString().trim();
						File oldFile = new File(oldPath);
						// delete returns false when the file is missing or cannot be removed; then
						// only DEL_FILE_FAILED is posted, and the list and index are left
						// unchanged.
						boolean success = oldFile.delete();
						if (success){
							// Removes the MediaStore row whose DATA equals this exact path, so
							// later queries no longer return it.
							delContentResolver(oldPath);
							Message msg = new Message();
							msg.what = Consts.REFRESH_DEL_IMAGE_LISTVIEW;
							msg.obj = lr2;
							// The position goes in arg1; the handler removes that index from a
							// copy of totalList.
							msg.arg1 = pos2;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(Consts.DEL_FILE_FAILED);
						}
					
					removeDialog(Consts.IMAGE_DEL_DIALOG);
				}
			});
			delNegativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(Consts.IMAGE_DEL_DIALOG);
				}
			});
			del.setTitle(getString(R.string.Delete));
			del.setView(delView);
			dialog = del.create();
			dialog.show();
			break;
		case Consts.IMAGE_RENAME_DIALOG: // 重命名
			AlertDialog.Builder rename = new AlertDialog.Builder(this);
			View renameView = LayoutInflater.from(this).inflate(
					R.layout.dialogimagerename, null);
			final EditText renameTxtName = (EditText) renameView
					.findViewById(R.id.dialog_image_rename_name);
			final TextView edtPath = (TextView) renameView
					.findViewById(R.id.dialog_image_rename_path);
			Button renamePositiveButton = (Button) renameView
					.findViewById(R.id.image_rename_positiveButton);
			Button renameNegativeButton = (Button) renameView
					.findViewById(R.id.image_rename_negativeButton);
			ObjectParcelable	op3 = bundle.getParcelable("RECORDER_KEY");
			final int pos = bundle.getInt("IMAGE_KEY_POS");
			final LocalImage lr3 = (LocalImage) op3.getObject();
			renameTxtName.setText(lr3.getName());
			edtPath.setText(lr3.getPath());
			renamePositiveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String newName = renameTxtName.getText().toString().trim();
					String oldPath = edtPath.getText().toString().trim();
					// For example, "/sdcard/Pictures/a.jpg" splits into "", "sdcard", "Pictures"
					// and "a.jpg". The loop covers indexes 1 to 2 and builds "/sdcard/Pictures",
					// skipping the empty first part and the old name. A new name "b.jpg" then
					// gives "/sdcard/Pictures/b.jpg".
					String[] oldStr = oldPath.split(File.separator);
					StringBuffer newPath = new StringBuffer();
					for (int i = 1; i < oldStr.length-1; i++) {
						newPath.append(File.separator).append(oldStr[i]);
					}
					newPath.append(File.separator).append(newName);
					File oldFile = new File(oldPath);
					File newFile = new File(newPath.toString());
					// Paths already indexed in MediaStore under scanPath count as taken, compared
					// ignoring case, and so does any file already on disk.
					if (checkDuplicateName(newPath.toString()) || newFile.exists()) {
						// On a clash, neither the file nor the index is touched.
						handler.sendEmptyMessage(Consts.RENAME_FILE_DUPLICATE);
					} else {
						// renameTo returns false when the move cannot be done; only
						// RENAME_FILE_FAILED is posted then.
						boolean success = oldFile.renameTo(newFile);
						if (success){
							// Rewrites DATA and DISPLAY_NAME on the row matching the old path, so
							// the index follows the file.
							updateContentResolver(newName, newPath.toString(),oldPath);
							Message msg = new Message();
							msg.what = Consts.REFRESH_IMAGE_LISTVIEW;
							// The edited item is sent with its position, and the handler puts it
							// in place of whatever totalList holds at that index.
							lr3.setName(newName);
							lr3.setPath(newPath.toString());
							msg.obj = lr3;
							msg.arg1 = pos;
							handler.sendMessage(msg);
						}else{
							handler.sendEmptyMessage(Consts.RENAME_FILE_FAILED);
						}
					}
					// Reached in all three outcomes (clash, failure and success), so the dialog
					// always closes after Confirm.
					removeDialog(Consts.IMAGE_RENAME_DIALOG);
				}
			});
			renameNegativeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(Consts.IMAGE_RENAME_DIALOG);
				}
			});
			rename.setTitle(getString(R.string.Rename));
			rename.setView(renameView);
			dialog = rename.create();
			dialog.show();
			break;
		default:
			// Unknown ids produce no dialog.
			return null;
		}
		// Back or a tap outside the dialog closes it without its buttons; it is removed then too.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				removeDialog(id);
			}
		});
		return dialog;
	}
	
	/**
	 * 刷新数据库 1.重命名 2.修改绝对路径
	 */
	private void updateContentResolver(String newName,String newPath,String oldPath) {
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, newPath.toString());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, newName);
		String where = MediaStore.Images.Media.DATA + " = ?";
		// res is the number of rows changed; it is 0 when the old path was not indexed, and it is
		// only logged.
		int res = resolver.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, where, new String[] { oldPath });
		Log.d(TAG,"updateContentResolver:"+res+",newName:"+newName+",newPath:"+newPath+",where:"+where+",uri:"+MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
	
	/**
	 * 刷新数据库：删除记录
	 */
	private void delContentResolver(String path) {
		ContentResolver resolver = getContentResolver();
		String where = MediaStore.Images.Media.DATA + " = ?";
		// res is 0 when no row had this path; nothing else depends on it.
		int res = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[] { path });
		Log.d(TAG,"delContentResolver:"+res+",where:"+where+",uri:"+MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Removes the three item dialogs, then default Back handling continues.
			removeDialog(Consts.IMAGE_PROPERTY_DIALOG);
			removeDialog(Consts.IMAGE_RENAME_DIALOG);
			removeDialog(Consts.IMAGE_DEL_DIALOG);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes totalList, which the adapter also shows. IntentFactory turns the
		// file path into the Intent that is started.
		LocalImage li = (LocalImage) totalList.get(position);
		String path = li.getPath();
		Intent intent = IntentFactory.createImageFileIntent(path);
		startActivity(intent);
	}

	private static class UIHandler extends Handler {
		WeakReference<ImageManage> wr = null;

		UIHandler(ImageManage im) {
			wr = new WeakReference<ImageManage>(im);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is read from the weak reference on every message.
			ImageManage im = wr.get();
			switch (msg.what) {
				case Consts.RENAME_FILE_FAILED: // 重命名失败
					Toast.makeText(im, 
							im.getString(R.string.RenameFileFailed), 
							Toast.LENGTH_LONG).show();
					break;
				case Consts.NOMEDIA: // 没有图像文件
					im.imgTip.setImageResource(R.drawable.noimage);
					im.txtTip.setText(im.getString(R.string.ImageFileUnChecked));
					im.imgTip.setVisibility(View.VISIBLE);
					im.txtTip.setVisibility(View.VISIBLE);
					im.listview.setVisibility(View.GONE);
					break;
				case Consts.REFRESH_IMAGE_LISTVIEW: // 重命名成功
					LocalImage lr = (LocalImage) msg.obj;
					int pos = msg.arg1;
					// Example: with totalList [A, B, C], pos 1 and the renamed B2, inserting gives
					// [A, B2, B, C], and removing index 2 gives [A, B2, C].
					ArrayList<Object> tmp = new ArrayList<Object>();
					tmp.addAll(im.totalList);
					tmp.add(pos, lr);
					tmp.remove(pos + 1);
					// The copy in tmp is made first because the old list is cleared next. clear on
					// the adapter acts on ArrayAdapter's own list, which this adapter never fills.
					if (im.imageAdapter != null) {
						im.imageAdapter.clear();
						im.imageAdapter = null;
					}
					if (im.totalList != null) {
						im.totalList.clear();
						im.totalList = null;
					}
					im.totalList = tmp;
					im.imageAdapter = im.new ImageAdapter<Object>(im,
							R.layout.image_manage_item, im.totalList);
					im.listview.setAdapter(im.imageAdapter);
					break;
				case Consts.REFRESH_DEL_IMAGE_LISTVIEW: // 删除成功
					int pos2 = msg.arg1;
					ArrayList<Object> tmp2 = new ArrayList<Object>();
					tmp2.addAll(im.totalList);
					// pos2 is an int, so this removes by index, not by object.
					tmp2.remove(pos2);
					if (im.imageAdapter != null) {
						im.imageAdapter.clear();
						im.imageAdapter = null;
					}
					if (im.totalList != null) {
						im.totalList.clear();
						im.totalList = null;
					}
					im.totalList = tmp2;

					im.imageAdapter = im.new ImageAdapter<Object>(im,
							R.layout.image_manage_item, im.totalList);
					im.listview.setAdapter(im.imageAdapter);
					break;
				case Consts.SDCARDERROR: // SD卡不可用
					im.imgTip.setImageResource(R.drawable.nosdcard);
					im.txtTip.setText(im.getString(R.string.SDcardUnChecked));
					im.txtTip.setVisibility(View.VISIBLE);
					im.imgTip.setVisibility(View.VISIBLE);
					im.listview.setVisibility(View.GONE);
					break;
				case Consts.RENAME_FILE_DUPLICATE: // 重命名时文件同名
					Toast.makeText(im, im.getString(R.string.RENAME_FILE_DUPLICATE), Toast.LENGTH_LONG).show();
					break;
				case Consts.SDCARDSCAN: // 准备扫描
					// The bundle is null because the progress dialog cases do not read it.
					im.showDialog(Consts.SDCARDSCAN, null);
					break;
				case Consts.ACTION_MEDIA_SCANNER_STARTED: // 正在扫描
					im.removeDialog(Consts.SDCARDSCAN);
					im.showDialog(Consts.ACTION_MEDIA_SCANNER_STARTED, null);
					break;
				case Consts.ACTION_MEDIA_SCANNER_FINISHED: // 扫描完毕
					// Both progress dialogs are removed, whichever one is open.
					im.removeDialog(Consts.SDCARDSCAN);
					im.removeDialog(Consts.ACTION_MEDIA_SCANNER_STARTED);
					// A scan that finds no images hides the list again through 1025.
					im.imgTip.setVisibility(View.GONE);
					im.txtTip.setVisibility(View.GONE);
					im.listview.setVisibility(View.VISIBLE);
					// 将多媒体列表添加至totalList中
					im.scanMedia(im.getContentResolver(), im.scanPath);

					// 异步图像加载
					im.asyncLoader = new AsyncBitmapLoader(im
							.getContentResolver());

					// 图像适配器
					im.imageAdapter = im.new ImageAdapter<Object>(im,
							R.layout.image_manage_item, im.totalList);
					// This reload also builds the adapter, loader and context menu that onCreate
					// skips when storage was unusable.
					im.listview.setAdapter(im.imageAdapter);

					// 上下文菜单
					im.registerForContextMenu(im.listview);

					// 监听器
					im.listview.setOnItemClickListener(im);
					break;
			}
		}
	}

	@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError" })
	private class ImageAdapter<T> extends ArrayAdapter<T> {

		// The layout inflated for each row.
		private int layoutID = 0;
		// The list the counts and items come from; all shown callers pass the activity's current
		// totalList.
		private List<T> objects = null;
		private LayoutInflater layoutInflater = null;

		public ImageAdapter(Context context, int layoutID, List<T> objects) {
			// The base class gets no list, so getCount and getItem are overridden to read objects
			// instead.
			super(context, layoutID);
			this.layoutID = layoutID;
			this.objects = objects;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return objects == null ? 0 : objects.size();
		}

		@Override
		public T getItem(int position) {
			return objects == null ? null : objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public int getPosition(T item) {
			return super.getPosition(item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reads the outer totalList rather than objects; they are the same list because each
			// adapter is built on the current totalList.
			LocalImage li = (LocalImage) totalList.get(position);
			MediaHolder holder = null;
			MyMediaCallback callback = null;
			// A new row stores its holder as the default tag, and its callback under the
			// thumbnail's id as a keyed tag. A recycled row gets both back, so its callback still
			// writes into that row's own ImageView.
			if (convertView == null) {
				convertView = layoutInflater.inflate(layoutID, null);
				holder = new MediaHolder();
				holder.topLayout = (RelativeLayout) convertView
						.findViewById(R.id.image_manage_item_top_layout);
				holder.imgThumbnail = (ImageView) convertView
						.findViewById(R.id.image_manage_item_thumbnail);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.image_manage_item_Name);
				holder.txtModifyTime = (TextView) convertView
						.findViewById(R.id.image_manage_item_time);

				callback = new MyMediaCallback(holder);
				convertView.setTag(holder.imgThumbnail.getId(), callback);
				convertView.setTag(holder);
			} else {
				holder = (MediaHolder) convertView.getTag();
				callback = (MyMediaCallback) convertView.getTag(holder.imgThumbnail
						.getId());
			}
			holder.txtName.setText(li.getName());
			holder.txtModifyTime.setText(li.getModifyTime());
			// A thumbnail is requested every time a row is bound, including when a recycled row
			// shows a different image.
			asyncLoader.loadBitmap(li.getPath(), li.getId(), callback, holder);
			return convertView;
		}
	}

	private class MyMediaCallback implements ImageCallback {
		private MediaHolder holder = null;

		public MyMediaCallback(MediaHolder holder) {
			this.holder = holder;
		}

		@Override
		public void imageLoaded(Bitmap bitmap, String path) {
			// The path argument is ignored; the bitmap goes into the ImageView of the holder this
			// callback was made for.
			holder.imgThumbnail.setImageBitmap(bitmap);
		}
	}

	private class ScanSdFilesReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the refresh view starts a rescan; other clicks do nothing.
		if (refresh == v) {
			prepareScan();
		}
	}
}
