/*
 * Lets the user pick a folder on external storage. onCreate builds the path label, folder list and
 * two buttons in code, then open(root) fills the shared folders list that the adapter shows. A row
 * tap opens that folder, and the confirm button, the cancel button and the back key all end in
 * back, which puts the path in the result intent and finishes. The current field ties these
 * together: open sets it, the adapter compares rows against its parent to draw "..", and confirm
 * returns its path.
 */
package com.mibetro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.R;
import com.mibetro.util.Consts;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件夹选择界面：从存储卡根目录开始浏览文件夹，确定返回当前文件夹的绝对路径，
 * 取消或返回键返回空字符串（不修改）。结果放在 extra "File Explorer" 中（MainSetting 请求码 9 和 11）。
 */
public class FileExplorer extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private File root = null;
	private File current = null;
	private final List<File> folders = new ArrayList<File>();
	private ArrayAdapter<File> adapter = null;
	private TextView pathTV = null;
	private Button sure = null;
	private Button cancel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.browser);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathTV = new TextView(this);
		pathTV.setPadding(8, 8, 8, 8);
		layout.addView(pathTV);

		ListView list = new ListView(this);
		layout.addView(list, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		sure = new Button(this);
		sure.setText(R.string.Sure);
		cancel = new Button(this);
		cancel.setText(R.string.Cancel);
		buttons.addView(sure, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);
		setContentView(layout);

		// The adapter wraps the folders list itself, so open only edits that list and calls
		// notifyDataSetChanged. getView labels the row equal to current's parent as ".."; in
		// /sdcard/DCIM, for example, the /sdcard entry shows as "..".
		adapter = new ArrayAdapter<File>(this, R.layout.file_item, R.id.title, folders) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				File f = getItem(position);
				((TextView) row.findViewById(R.id.title)).setText(f.equals(current
						.getParentFile()) ? ".." : f.getName());
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		sure.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// root is both the starting folder and the upper limit, since open adds no ".." entry
		// while current equals it.
		root = Environment.getExternalStorageDirectory();
		open(root);
	}

	/** Lists the folders of dir (with ".." first below the storage root). */
	private void open(File dir) {
		current = dir;
		pathTV.setText(getString(R.string.FilePath) + ": " + dir.getAbsolutePath());
		folders.clear();
		// The parent entry goes in before the subfolders, so when present it is row 0. A folder
		// with a null parent, the filesystem root, gets none.
		if (!dir.equals(root) && dir.getParentFile() != null) {
			folders.add(dir.getParentFile());
		}
		// listFiles gives null for an unreadable folder, which leaves only the ".." row.
		// Arrays.sort orders File objects by path name, and plain files and hidden folders are
		// skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files) {
				if (f.isDirectory() && !f.isHidden()) {
					folders.add(f);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open(folders.get(position));
	}

	public void onClick(View v) {
		if (v == sure) {
			back(current.getAbsolutePath());
		} else if (v == cancel) {
			back("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back("");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Every way out returns the chosen folder, or "" for no change. */
	private void back(String path) {
		Intent data = new Intent();
		data.putExtra(Consts.FILEEXPLORER, path);
		setResult(Consts.resultFileExplorer, data);
		finish();
	}
}
