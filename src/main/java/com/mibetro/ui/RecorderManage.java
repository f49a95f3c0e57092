/*
 * Lists the video recordings that the media store holds under a storage folder, with thumbnails,
 * and lets the user play, rename, delete or inspect each one, or rescan the folder. onCreate
 * checks storage, fills totalList through scanMedia and binds a RecorderAdapter over that list.
 * Long-pressing a row opens a context menu, whose choice opens a dialog through showDialog with a
 * Bundle. Rename, delete, scan progress and error states all reach the UI as messages to
 * LabelHandler, which swaps in a new list and adapter. The refresh button runs prepareScan, whose
 * queued messages end in a fresh scanMedia.
 */
package com.mibetro.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.R;
import com.mibetro.callback.AsyncMediaThumbnailLoader;
import com.mibetro.entities.LocalRecorder;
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

public class RecorderManage extends Activity implements android.widget.AdapterView.OnItemClickListener,
        android.view.View.OnClickListener{
	private ListView listview = null;
	private ImageView imgTip = null;
	private TextView txtTip = null;
	private ImageView refresh = null;
	private ArrayAdapter<Object> recorderAdapter = null;
	private AsyncMediaThumbnailLoader asyncLoader = null;
	private String TAG = RecorderManage.class.getSimpleName();
	
	/**
	 * Created in initView. It must exist before scanMedia or sendMsg run, because both post
	 * messages to it.
	 */
	private Handler handler = null;
	
	
	private ExternalStorageStateCheck stateCheck = null;
	/**
	 * Replaced in initView by the saved preference. Every query and rescan uses it as a path
	 * prefix.
	 */
	private String scanPath = Consts.DEFAULTRECORDSTOREADDRESS;
	/**
	 * The rows shown by the list. Each adapter is built over this same list, and context menu and
	 * item click positions index it directly. LabelHandler swaps it for a new list after a rename
	 * or delete.
	 */
	private List<Object> totalList = new ArrayList<Object>();
	
	/**
	 * Created and registered on the first refresh only, so onDestroy unregisters it only when it
	 * is non-null.
	 */
	private MediaScanReceive mediaScanReceive = null;
	/**
	 * Holds the last rename, delete or property dialog that was built.
	 */
	private Dialog dialog = null;
		
		
	/**
	 * The Bundle overload below builds every dialog, so this one returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		return null;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.recordermanagelist);
		// initView must run first, because it creates the handler and reads scanPath, and both are
		// used below.
		initView();
		registerListener();
		
		//检测是否存在SD卡 
		stateCheck = new ExternalStorageStateCheck();
		// On failure only the no-storage tip is shown. No adapter or loader is made, and the
		// context menu is not registered.
		if(!stateCheck.checkStorageMedia()) {
			sendMsg(Consts.SDCARDERROR, stateCheck.getError());//未检测到SD卡
		}
		else {
			
			// The list is filled before the adapter is built over it, so the first layout already
			// has rows.
			scanMedia(getContentResolver(), scanPath);
			asyncLoader = new AsyncMediaThumbnailLoader(getContentResolver());
			recorderAdapter = new RecorderAdapter<Object>(RecorderManage.this,
									  R.layout.recorder_manage_item,
									  totalList);
			listview.setAdapter(recorderAdapter);
			registerForContextMenu(listview);
		}
	}
	
	/**
	 * Registers the scan receiver, asks the scanner to scan each file in the folder, then queues
	 * the messages that drive the progress dialogs and the rescan.
	 */
	private void prepareScan() {
    	
    	//监听媒体扫描开始和结束
    	IntentFilter intentFilter = new IntentFilter( Intent.ACTION_MEDIA_SCANNER_STARTED);
    	intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
    	intentFilter.addDataScheme("file");
	   	 // The receiver is built once and then reused on later refreshes.
	   	 if(mediaScanReceive == null)
	   		mediaScanReceive = new MediaScanReceive(handler);
	   	 
	   	registerReceiver(mediaScanReceive, intentFilter);
	   	
	   	// Asks the media scanner to scan each file of the folder; ACTION_MEDIA_MOUNTED is the
	   	// system's own broadcast, which an app may not send. A file scan sends no started or
	   	// finished broadcast, so 8193 and 8194 are sent here as well.
	   	File[] files = new File(scanPath).listFiles();
	   	// listFiles returns null when the folder is missing or is not a directory; the loop then
	   	// sends nothing.
	   	for(int i = 0; files != null && i < files.length; ++i)
	   		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(files[i])));
	   	// The handler runs these in order: it shows the preparing dialog, swaps it for the
	   	// scanning dialog, then removes that dialog and queries the folder again.
	   	handler.sendEmptyMessage(Consts.SDCARDSCAN);
	   	handler.sendEmptyMessage(Consts.ACTION_MEDIA_SCANNER_STARTED);
	   	handler.sendEmptyMessage(Consts.ACTION_MEDIA_SCANNER_FINISHED);

	   	
    }
	
	/**
	 * Rebuilds totalList from media store video rows whose _data starts with path. Each row
	 * becomes a LocalRecorder with its second-based dates formatted. For example, path
	 * "/sdcard/rec/" matches "/sdcard/rec/a.mp4" and files in subfolders too.
	 */
	private void scanMedia(ContentResolver cr, String path){
		
		if(totalList != null)
			totalList.clear();
		
		String fileds[] = { "_id", "_display_name", "_data", "date_added", "date_modified", "mime_type" }; 
		String where = "_data like ?";
		Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileds, where, new String[] { path + "%" }, null);
		// With no rows it posts NOMEDIA, which hides the list, and returns with totalList left
		// empty.
		if(null == cursor || 0 == cursor.getCount()){
			handler.sendEmptyMessage(Consts.NOMEDIA);	
			if(cursor != null)
				cursor.close();
			return;
		}
		
		cursor.moveToFirst();  
	    while( !cursor.isAfterLast() ){  
	      long id = cursor.getLong(cursor.getColumnIndex("_id"));
	      String name = cursor.getString(cursor.getColumnIndex("_display_name"));  
	      String url = cursor.getString(cursor.getColumnIndex("_data"));
	      long date_added = cursor.getLong(cursor.getColumnIndex("date_added"));
	      long date_modified = cursor.getLong(cursor.getColumnIndex("date_modified"));
	      String mineType = cursor.getString(cursor.getColumnIndex("mime_type")); 
	      
	      String createTime = parseLongTimeToRealTime(date_added);
	      String modifyTime = parseLongTimeToRealTime(date_modified);
	      
	      LocalRecorder lr = new LocalRecorder(id, name, url, createTime, modifyTime, mineType);
	      
	      //只添加实际存在的文件
	      if(new File(url).exists())
	    	  totalList.add(lr);
	      
	      cursor.moveToNext();  
	    }  
	    
	    cursor.close();  
	}
	
	/**
	 * Returns true once any media store row under scanPath has a _data equal to newFileName,
	 * ignoring case. For example, "/sdcard/rec/A.MP4" matches a stored "/sdcard/rec/a.mp4". An
	 * empty result also posts NOMEDIA, which hides the list, and returns false.
	 */
	private boolean checkDuplicateName(String newFileName){
		
		boolean suc = false;
		
		String fileds[] = { "_id", "_display_name", "_data" }; 
		String where= "_data like ?";
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileds, where, new String[] { scanPath + "%" }, null);
		if(null == cursor || 0 == cursor.getCount()){
			handler.sendEmptyMessage(Consts.NOMEDIA);	
			if(cursor != null)
				cursor.close();
			return false;
		}
		
		cursor.moveToFirst();  
	    while( !cursor.isAfterLast() ){  
	      String url = cursor.getString(cursor.getColumnIndex("_data"));
	      
	      if(url.equalsIgnoreCase(newFileName)){
	    	  suc = true;
	    	  break;
	      }
	      cursor.moveToNext();  
	    }
	    
	    cursor.close();  
	    
	    return suc;
	}

	//初始化视图
	private void initView(){
		listview = (ListView)findViewById(R.id.recordermanagelist);
		imgTip = (ImageView)findViewById(R.id.recordTip);
		refresh = (ImageView)findViewById(R.id.recorder_manage_list_refresh);
		txtTip = (TextView)findViewById(R.id.txRecordtTip);
		SharedPreferences uiState = getSharedPreferences("uiState",Activity.MODE_PRIVATE); 
		// Reads the folder from the private "uiState" preferences, falling back to the default
		// constant.
		scanPath = uiState.getString("record store address", Consts.DEFAULTRECORDSTOREADDRESS);
		
		// The handler holds the activity only weakly, so queued messages do not keep it alive.
		handler = new LabelHandler(this);
	}
	
	//视图注册监听事件
	private void registerListener(){
		listview.setOnItemClickListener(this);
		refresh.setOnClickListener(this);
	}
	
	/**
	 * The code is boxed into obj, but the SDCARDERROR branch of the handler does not read it.
	 */
	private void sendMsg(int what,int errorCode ){
		Message msg = new Message();
		msg.what = what;
		msg.obj = errorCode;
		handler.sendMessage(msg);
    }

	
	@Override
	protected void onDestroy() {
	
		
		super.onDestroy();
		
		// Unregistering a receiver that was never registered throws, so this runs only after a
		// refresh created one.
		if( mediaScanReceive != null ){
			unregisterReceiver(mediaScanReceive);
			mediaScanReceive = null;
		}
	}
	@Override
	protected void onPause() {
	
	
		super.onPause();
	}
	
	/**
	 * Media store dates are in seconds, so they are scaled to milliseconds in long arithmetic and
	 * formatted in the device time zone. For example, 1000 becomes 1970-01-01 00:16:40 at UTC.
	 */
	private String parseLongTimeToRealTime(long second){
		SimpleDateFormat sof = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		long theReadableTime = 1000 * second;
		c.setTimeInMillis(theReadableTime);
		Date date = c.getTime();

		String returnTime = sof.format(date);
		return returnTime;
	}
	
	//本地录像操作项
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		
		
		// Add menu items
		this.getMenuInflater().inflate(R.menu.recorder_context_menu, menu);
		menu.setHeaderIcon(R.drawable.thumbnail)
			.setHeaderTitle(getString(R.string.RecordManage));
	}
	
	//本地录像操作项选中
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// These keys and the three dialog ids must match their copies in onCreateDialog and
		// onKeyDown.
		final String RECORDER_KEY_POS  = "RECORDER_KEY_POS";
		final String RECORDER_KEY   = "RECORDER_KEY";
		final int RENAME = 0x1000;
		final int PROPERTY = 0x1001;
		final int DELETE = 0x1002;

	
		if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo) { 
			 
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
			int pos = menuInfo.position;
			
			// Indexing totalList by the menu position relies on the adapter showing totalList in
			// order.
			LocalRecorder lr = (LocalRecorder)totalList.get(pos);
			Bundle bundle = new Bundle();
			// The record travels to the dialog together with its position, which the handler later
			// uses to replace or remove the row.
			ObjectParcelable op = new ObjectParcelable(lr);
			bundle.putParcelable(RECORDER_KEY, op);
			bundle.putInt(RECORDER_KEY_POS, pos);
			
			// Each dialog is removed when closed, so showDialog builds it again with this Bundle
			// instead of reusing one cached for an earlier row.
			switch(item.getItemId()) {
			case R.id.recorder_rename:
				showDialog(RENAME, bundle);
				break;
			case R.id.recorder_delete:
				showDialog(DELETE, bundle);
				break;
			case R.id.recorder_property:
				showDialog(PROPERTY, bundle);
				break;
			}
		} 
		else if( item.getMenuInfo() instanceof ExpandableListView.ExpandableListContextMenuInfo) {
		}
		// Every selection is reported as handled.
		return true;
	}
	
	
	//本地录像操作对话框
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {

		// Builds and shows the dialog for id. The three file dialogs read the record and its
		// position from the Bundle; the two scan dialogs are called with a null Bundle.
		final String RECORDER_KEY_POS  = "RECORDER_KEY_POS";	
		final String RECORDER_KEY = "RECORDER_KEY";
		final int RENAME = 0x1000;
		final int PROPERTY = 0x1001;
		final int DELETE = 0x1002;
		AlertDialog.Builder builder = null;
		View view = null;
		Dialog tempDialog = null;
		
		switch(id) {

		// Confirming deletes the file first. Only if that succeeds does it remove the media store
		// row and post the row's position for removal from the list.
		case DELETE:
			
			builder = new AlertDialog.Builder(this);
			view= LayoutInflater.from(this).inflate(R.layout.dialogrecorderdel, null);
			final TextView txtName = (TextView)view.findViewById(R.id.dialog_recorder_del_name);
			final TextView edtPath = (TextView)view.findViewById(R.id.dialog_recorder_del_path);
			final Button positiveButton = (Button)view.findViewById(R.id.recorder_del_positiveButton);
			final Button negativeButton = (Button)view.findViewById(R.id.recorder_del_negativeButton);
			
			ObjectParcelable op = bundle.getParcelable(RECORDER_KEY);
			final int pos = bundle.getInt(RECORDER_KEY_POS);
			final LocalRecorder lr = (LocalRecorder)op.getObject();
			txtName.setText(lr.getName());
			edtPath.setText(lr.getPath());
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// The path is read back from the shown text, trimmed.
					String oldPath = edtPath.getText().toString().trim();

					File oldFile = new File(oldPath);
					boolean success = oldFile.delete();
					if(success){
						delContentResolver(oldPath);
						Message msg = new Message();
						msg.what = Consts.REFRESH_DEL_RECORDER_LISTVIEW;
						msg.arg1 = pos;
						handler.sendMessage(msg);
					}
					else{
							handler.sendEmptyMessage(Consts.DEL_FILE_FAILED);
					}
					
					// The dialog is removed on success and on failure alike.
					removeDialog(DELETE);
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(DELETE);
				}
			});

			builder.setTitle(getString(R.string.Delete));
			builder.setView(view);	
			dialog = builder.create();
			dialog.show();
			tempDialog = dialog;
			break;
		
		// Builds the new path by splitting the old one on the separator and rejoining every
		// segment between the leading empty one and the file name. For "/sdcard/rec/a.mp4" with
		// new name "b.mp4", the segments are "", "sdcard", "rec", "a.mp4", and the result is
		// "/sdcard/rec/b.mp4". The name is used as typed, so the extension must be typed too.
		case RENAME:
			
			builder = new AlertDialog.Builder(this);
			view= LayoutInflater.from(this).inflate(R.layout.dialogrecorderrename, null);
			final EditText txtName2 = (EditText)view.findViewById(R.id.dialog_recorder_rename_name);
			final TextView edtPath2 = (TextView)view.findViewById(R.id.dialog_recorder_rename_path);
			final Button positiveButton2 = (Button)view.findViewById(R.id.recorder_rename_positiveButton);
			final Button negativeButton2 = (Button)view.findViewById(R.id.recorder_rename_negativeButton);
			final ObjectParcelable op2 = bundle.getParcelable(RECORDER_KEY);
			final int pos2 = bundle.getInt(RECORDER_KEY_POS);
			final LocalRecorder lr2 = (LocalRecorder)op2.getObject();
			
			txtName2.setText(lr2.getName());
			edtPath2.setText(lr2.getPath());
			
			positiveButton2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String newName = txtName2.getText().toString().trim();
					
					//修改文件名实现
					String oldPath = edtPath2.getText().toString().trim();
                	//取得新文件名
					String[] oldStr = oldPath.split(File.separator);
					
					StringBuffer newPath = new StringBuffer();
					for(int i = 1;i < oldStr.length - 1;++i)
						newPath.append(File.separator).append(oldStr[i]);
					newPath.append(File.separator).append(newName);
					File oldFile = new File(oldPath);
					File newFile = new File(newPath.toString());
					
					//检查重名
					if(checkDuplicateName(newPath.toString()) || newFile.exists()){
						handler.sendEmptyMessage(Consts.RENAME_FILE_DUPLICATE);
					}
					else{
						// The media store row and the list entry are updated only after the file
						// rename succeeds. The message carries the updated record and its position
						// so that the handler can replace the row.
						boolean success = oldFile.renameTo(newFile);				
						if(success){
							updateContentResolver(newName, newPath.toString(), oldPath);
							Message msg = new Message();
							msg.what = Consts.REFRESH_RECORDER_LISTVIEW;
							lr2.setName(newName);
							lr2.setPath(newPath.toString());
							msg.obj = lr2;
							msg.arg1 = pos2;
							handler.sendMessage(msg);
						}
						else{
							handler.sendEmptyMessage(Consts.RENAME_FILE_FAILED);
						}
					}
					
					removeDialog(RENAME);
				}
			});
			
			negativeButton2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeDialog(RENAME);
				}
			});

			builder.setTitle(getString(R.string.Rename));
			builder.setView(view);	
			dialog = builder.create();
			dialog.show();
			tempDialog = dialog;
			break;

		// Shows the name, creation time and path, read only; its only button closes it.
		case PROPERTY:
			
			builder = new AlertDialog.Builder(this);
			view= LayoutInflater.from(this).inflate(R.layout.dialogrecorderproperty, null);
			final ObjectParcelable op3 = bundle.getParcelable(RECORDER_KEY);
			final LocalRecorder lr3 = (LocalRecorder)op3.getObject();
			final TextView txtName3 = (TextView)view.findViewById(R.id.dialog_recorder_name);
			final TextView txtTime = (TextView)view.findViewById(R.id.dialog_recorder_create_time);
			final TextView txtPath = (TextView)view.findViewById(R.id.dialog_recorder_path);
			final Button positiveButton3 = (Button)view.findViewById(R.id.recorder_property_positiveButton);
			
			txtName3.setText(lr3.getName());
			txtTime.setText(lr3.getCreateTime());
			txtPath.setText(lr3.getPath());		
			
			positiveButton3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					removeDialog(PROPERTY);
				}
			});

			builder.setTitle(getString(R.string.Property));
			builder.setView(view);	
			dialog = builder.create();
			dialog.show();
			tempDialog = dialog;
			break;
		// The two scan ids show progress dialogs. LabelHandler removes them as the queued scan
		// messages arrive.
		case Consts.SDCARDSCAN:
			tempDialog = new ProgressDialog(this);
			ProgressDialog progd = (ProgressDialog)tempDialog;
			progd.setMessage(getString(R.string.PrepareToScanMediaAndWait));
			progd.show();
			break;
		case Consts.ACTION_MEDIA_SCANNER_STARTED:
			tempDialog = new ProgressDialog(this);
			progd = (ProgressDialog)tempDialog;
			progd.setMessage(getString(R.string.IsScanMedia));
			progd.show();
			break;
		}
		// Back or a tap outside closes a dialog without its buttons; it is removed then too, so the
		// next showDialog builds it for the entry chosen then.
		if(tempDialog != null)
			tempDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					removeDialog(id);
				}
			});
		// For any id not matched above, null is returned.
		return tempDialog;
	}
	
	/**
	 * Rewrites the path and display name of the media store row whose _data equals oldPath
	 * exactly, then logs how many rows changed.
	 */
	private void updateContentResolver(String newName, String newPath, String oldPath){
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();//更新资源库 
		values.put( MediaStore.Video.Media.DATA, newPath.toString());
		values.put( MediaStore.Video.Media.DISPLAY_NAME, newName );
			
		String where = "" + MediaStore.Video.Media.DATA + " = ?"; 
			
		//更新
		int res = resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, new String[] { oldPath });
		Log.d(TAG, "updateContentResolver:" + res + ",newName:" + newName + ",newPath:" + newPath
					+ ",where:" + where + ",uri:"+ MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

	}
	
	/**
	 * Deletes the media store row whose _data equals the path exactly and logs the count.
	 */
	private void delContentResolver(String Path){
		ContentResolver resolver = getContentResolver();//更新资源库 
		String where = "" + MediaStore.Video.Media.DATA + " = ?"; 
		//删除
		int res = resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, new String[] { Path });
		Log.d(TAG, "delContentResolver:" + res
				+ ",where:" + where + ",uri:"+ MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

	}
	
	/**
	 * Applies every UI change to the activity on the thread that created it. Reaching the activity
	 * through a weak reference keeps pending messages from holding it.
	 */
	private static class LabelHandler extends android.os.Handler {
		WeakReference<RecorderManage> wr = null;

		LabelHandler(RecorderManage rm) {
			wr = new WeakReference<RecorderManage>(rm);
		}

		public void handleMessage(Message msg) {
			RecorderManage rm = wr.get();
			switch (msg.what) {
			case Consts.SDCARDERROR:
				rm.imgTip.setImageResource(R.drawable.nosdcard);
				rm.txtTip.setText(rm.getString(R.string.SDcardUnChecked));
				rm.txtTip.setVisibility(View.VISIBLE);
				rm.imgTip.setVisibility(View.VISIBLE);
				rm.listview.setVisibility(View.GONE);
				break;
			case Consts.NOMEDIA:	
				rm.imgTip.setImageResource(R.drawable.novideo);
				rm.txtTip.setText(rm.getString(R.string.RecordFileUnChecked));
				rm.imgTip.setVisibility(View.VISIBLE);
				rm.txtTip.setVisibility(View.VISIBLE);
				rm.listview.setVisibility(View.GONE);
				break;
			// Copying the list and inserting before removing gives a net replacement. For [A,B,C]
			// with pos 1 and B', the copy becomes [A,B',B,C], then removing index 2 leaves
			// [A,B',C]. The copy is made first because the old list is cleared below.
			case Consts.REFRESH_RECORDER_LISTVIEW:	
				LocalRecorder lr = (LocalRecorder)msg.obj;
				int pos = msg.arg1;
				ArrayList<Object> tmp = new ArrayList<Object>();
			
				tmp.addAll(rm.totalList);
				tmp.add(pos, lr);
				tmp.remove(pos + 1);
				if(rm.recorderAdapter != null){
					rm.recorderAdapter.clear();
					rm.recorderAdapter = null;
				}
				if(rm.totalList != null){
					rm.totalList.clear();
					rm.totalList = null;
				}
				rm.totalList = tmp;
				rm.recorderAdapter = rm.new RecorderAdapter<Object>(rm,
								R.layout.recorder_manage_item, rm.totalList);
				rm.listview.setAdapter(rm.recorderAdapter);
				break;
			// Same swap as above, but the row at pos is dropped. For example, [A,B,C] with pos 1
			// becomes [A,C].
			case Consts.REFRESH_DEL_RECORDER_LISTVIEW:	
				pos = msg.arg1;
				tmp = new ArrayList<Object>();
			
				tmp.addAll(rm.totalList);
				tmp.remove(pos);
				if(rm.recorderAdapter != null){
					rm.recorderAdapter.clear();
					rm.recorderAdapter = null;
				}
				if(rm.totalList != null){
					rm.totalList.clear();
					rm.totalList = null;
				}
				rm.totalList = tmp;
				rm.recorderAdapter = rm.new RecorderAdapter<Object>(rm,
								R.layout.recorder_manage_item, rm.totalList);
				rm.listview.setAdapter(rm.recorderAdapter);
				break;
			case Consts.RENAME_FILE_FAILED:		
				Toast.makeText(rm, rm.getString(R.string.RenameFileFailed), Toast.LENGTH_LONG).show();
				break;
			case Consts.RENAME_FILE_DUPLICATE:	
				Toast.makeText(rm, rm.getString(R.string.RENAME_FILE_DUPLICATE), Toast.LENGTH_LONG).show();
				break;
			case Consts.SDCARDSCAN:	
				rm.showDialog(Consts.SDCARDSCAN,null);
				break;
			// The preparing dialog is removed before the scanning one is shown.
			case Consts.ACTION_MEDIA_SCANNER_STARTED:	
				rm.removeDialog(Consts.SDCARDSCAN);
				rm.showDialog(Consts.ACTION_MEDIA_SCANNER_STARTED,null);
				break;
			// Shows the list again, rescans, and rebinds a new loader and adapter. Registering the
			// context menu here repeats the onCreate setup, which is skipped when the storage
			// check failed there.
			case Consts.ACTION_MEDIA_SCANNER_FINISHED:	
				rm.removeDialog(Consts.ACTION_MEDIA_SCANNER_STARTED);
				// A scan that finds no recordings hides the list again through 1025.
				rm.imgTip.setVisibility(View.GONE);
				rm.txtTip.setVisibility(View.GONE);
				rm.listview.setVisibility(View.VISIBLE);
				rm.scanMedia(rm.getContentResolver(), rm.scanPath);
				rm.asyncLoader = new AsyncMediaThumbnailLoader(rm.getContentResolver());
				rm.recorderAdapter = rm.new RecorderAdapter<Object>(rm,
						R.layout.recorder_manage_item,
						rm.totalList);
				rm.listview.setAdapter(rm.recorderAdapter);
				rm.registerForContextMenu(rm.listview);
		 		rm.listview.setOnItemClickListener(rm);
				break;
			}
		}
	}
	
	/**
	 * Keeps its own list reference and overrides count and item lookup, since the superclass is
	 * given no items. Every construction passes totalList, so objects and totalList are the same
	 * list.
	 */
	@SuppressLint({ "ParserError", "ParserError", "ParserError", "ParserError", "ParserError" })
	private class RecorderAdapter<T> extends ArrayAdapter<T> {
    
		// 保存数据源
		private List<T> objects = null;
		
		// 保存item布局的id
		private int layoutID;

		// item布局渲染器
		private LayoutInflater layoutInflater;
		
		// 构造函数
		public RecorderAdapter(Context context, int layoutID,
				List<T> objects) {
			super(context, layoutID);
			
			this.layoutID = layoutID;
			this.objects = objects;
				
			 // 取得layout渲染器
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return (objects == null) ? 0 : objects.size();
		}
		
		@Override
		public T getItem(int position) {
			return (objects == null) ? null : objects.get(position);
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
		
		// Inflates a row and its holder once per recycled view, sets the name and modified time,
		// then asks the loader to fill the thumbnail through the callback stored on the view.
		public View getView(int position, View convertView, ViewGroup parent) {

			MediaHolder holder;
			AsyncMediaThumbnailLoader.MediaCallback callback;
			LocalRecorder lr = (LocalRecorder)totalList.get(position);

			if (convertView == null) {
			
				convertView = layoutInflater.inflate(layoutID, null);
				holder = new MediaHolder();
				holder.topLayout = (RelativeLayout)convertView.findViewById(R.id.recorder_manage_item_top_layout);
				holder.leftLayout = (LinearLayout)convertView.findViewById(R.id.recorder_manage_left_layout);
				holder.imgThumbnail = (ImageView) convertView.findViewById(R.id.recorder_manage_item_thumbnail);
				holder.txtName = (TextView)convertView.findViewById(R.id.recorder_manage_item_Name);
				holder.txtModifyTime = (TextView)convertView.findViewById(R.id.recorder_manage_item_time);
				callback = new MyMediaCallback(holder);
				
				// The callback is stored under the thumbnail's view id so that a recycled view
				// gives back the same callback with its holder.
				convertView.setTag(holder.imgThumbnail.getId(), callback);
				convertView.setTag(holder);
			} 
			else {
				
                holder = (MediaHolder) convertView.getTag();
                callback = (AsyncMediaThumbnailLoader.MediaCallback) convertView.getTag(holder.imgThumbnail.getId());
				
			}
			holder.txtName.setText(lr.getName());
			holder.txtModifyTime.setText(lr.getModifyTime());
			 
			asyncLoader.loadBitmap(lr.getPath(), lr.getId(), callback, holder);
		
			return convertView;
		}
	}
	
	
	/**
	 * Opens the tapped recording with the intent built for its path and asks for landscape
	 * orientation through an extra.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, final int position,
			final long id) {
	
		LocalRecorder lr = (LocalRecorder)totalList.get(position);
		
		String path = lr.getPath();
		Intent intent = IntentFactory.createVideoFileIntent(path);
		intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		startActivity(intent);
	}


	/**
	 * Puts a loaded thumbnail into the image view of the holder it was built with.
	 */
	private class MyMediaCallback implements AsyncMediaThumbnailLoader.MediaCallback {
		private MediaHolder holder = null;
		public MyMediaCallback(MediaHolder holder){
			this.holder = holder;
		}
		
		public void mediaLoaded(Bitmap bitmap, String path){
    		holder.imgThumbnail.setImageBitmap(bitmap);
    	}

	}
	//监听返回键 取消对话框
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// These ids must match onContextItemSelected. Removing an id that was never shown does
		// nothing.
		final int RECORDER_DIALOG_RENAME = 0x1000;
		final int RECORDER_DIALOG_PROPERTY = 0x1001;
		final int RECORDER_DIALOG_DELETE = 0x1002;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			removeDialog(RECORDER_DIALOG_PROPERTY);
			removeDialog(RECORDER_DIALOG_RENAME);
			removeDialog(RECORDER_DIALOG_DELETE);
		}
		// The key is still passed on, so Back keeps its default behaviour after the dialogs are
		// cleared.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		
		// Only the refresh image starts a rescan.
		if(refresh == v){
			prepareScan();
		}
		
	}

}
