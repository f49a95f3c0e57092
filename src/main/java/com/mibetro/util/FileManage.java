/*
 * Writes log text, raw data and JPEG snapshots to external storage after checking that the medium
 * is mounted and has at least Consts.AVAILABLESIZE bytes free, and reports the outcome as a Consts
 * code read through getError. It keeps its own error field, which the overridden getError and
 * setError use, separate from the one checkStorageMedia sets in the parent. When the medium check
 * fails, each write method copies the parent's code across with super.getError(). As a Runnable it
 * saves the bitmap given to the three-argument constructor and sends the resulting code to the
 * handler. Snapshots are also added to the media store, which needs setContext to be called first.
 */
package com.mibetro.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @类名称：FileManage
 * @类描述：文件管理类
 */
public class FileManage extends ExternalStorageStateCheck implements Runnable {

	/**
	 * Outcome of the last write; it hides the parent's private field of the same name, so the
	 * parent's code reaches callers only through the copy made when checkStorageMedia returns
	 * false.
	 */
	private int error = Consts.STORAGESTATE_SNAP_SUCCESS;
	
	//换行符
	private String newLine = "\r\n";
 
	//写文件输出流
	private FileOutputStream bmpfos = null;
	/**
	 * Inputs for run; only the three-argument constructor sets them, so run needs an instance
	 * built with it.
	 */
	private String snapPath = null;
	private Bitmap bitmap = null;
	/**
	 * Names snapshot files to the millisecond, so snapshots taken in quick succession get distinct
	 * names.
	 */
	private SimpleDateFormat tmpSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss-SSS");

	private Handler handler = null;
	private Context context = null;

	public FileManage() {
	}

	public FileManage(String snapPath, Bitmap bitmap, Handler handler) {
		this.snapPath = snapPath;
		this.bitmap = bitmap;
		this.handler = handler;
	}

	@Override
	public void run() {
		writeJPG(snapPath, bitmap);
		// Sends the code left by writeJPG, such as STORAGESTATE_SNAP_SUCCESS or STORAGESTATE_FULL,
		// as the what value of an empty message.
		handler.sendEmptyMessage(error);
	}

	private void insertToContentResolver(String filepath) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, filepath);
		// context must have been set through setContext, otherwise this call throws
		// NullPointerException.
		Uri resultUri = context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Log.i("Media", "insert jpg:" + resultUri);
		// 刷新媒体库 ， 发送广播
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + filepath)));
	}

	/**
	 * 写入日志文本
	 * 
	 * @param path 保存路径
	 * @param fileName 保存文件名
	 * @param txtByte 日志内容
	 * @return 始终返回true，结果通过getError()获取
	 */
	public boolean writeLog(String path, String fileName, byte[] txtByte) {
		FileOutputStream fos = null;
		if (checkStorageMedia()) {
			File file2 = Environment.getExternalStorageDirectory();
			String sdcardPath = file2.getPath();
			StatFs s = new StatFs(sdcardPath);
			// Free space is block size times available blocks; for example, 4096-byte blocks with
			// 2560 available give 10485760 bytes, which is then compared with
			// Consts.AVAILABLESIZE.
			long blockSize = s.getBlockSize();
			long blockCount = s.getAvailableBlocks();
			// 剩余容量是否大于Consts.AVAILABLESIZE字节
			if ((blockSize * blockCount) >= Consts.AVAILABLESIZE) {
				// 检查目录，没有则创建目录
				boolean success = createFolder(path);
				if (success) {
					try {
						// The file is path/fileName.txt, opened in overwrite mode, so a repeated
						// name replaces the earlier log.
						String filePath = path + File.separator + fileName
								+ ".txt";
						fos = new FileOutputStream(filePath, false);
						fos.write(txtByte);
						fos.flush();
					} catch (IOException e) {
						// 保存文件失败
						setError(Consts.STORAGESTATE_IOException);
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// 创建文件夹失败
					setError(Consts.STORAGESTATE_CREATE_FOLDER_FAILED);
				}
			} else {
				// 剩余容量不足
				setError(Consts.STORAGESTATE_FULL);
			}
		} else {
			// Medium not mounted: copy the reason checkStorageMedia stored in the parent's field
			// into this class's error.
			setError(super.getError());
		}
		// A successful write leaves error unchanged (the initial success code on a fresh
		// instance), so callers must read getError rather than the return value.
		return true;
	}
	/**
	 * @方法描述：写入文件，并在数据后追加换行符
	 * @param：path 保存路径
	 * @param：fileName 保存文件名
	 * @param：bmpByte 写入数据
	 * @param：isBigMediaFile 是否追加写入
	 * @return：写入成功返回true
	 */
	public boolean write(String path, String fileName, byte[] bmpByte, boolean isBigMediaFile) {
		// Returns true only after the data and the trailing CRLF are flushed; every failure
		// returns false with a code left in error.
		boolean result = false;

		if (checkStorageMedia()) {
			// 剩余空间
			File file2 = Environment.getExternalStorageDirectory();
			String sdcardPath = file2.getPath();
			StatFs s = new StatFs(sdcardPath);
			long blockSize = s.getBlockSize();
			long blockCount = s.getAvailableBlocks();
			// 剩余容量是否大于Consts.AVAILABLESIZE字节
			if ((blockSize * blockCount) < Consts.AVAILABLESIZE) {
				// Too little space ends the write before any directory or file is touched.
				error = Consts.STORAGESTATE_FULL;
				return result;
			}
			// 创建文件路径
			String filePath = path + "/" + fileName;
			//创建文件目录
			File file = new File(path);
			// When the directory cannot be created, opening the stream fails with
			// FileNotFoundException, which is reported as STORAGESTATE_FILEPATHERROR.
			try {
				if (!file.exists()) {
					file.mkdirs();
				}
				// isBigMediaFile true appends to an existing file and false truncates it first;
				// for example, two appending calls with data "ab" leave "ab\r\nab\r\n".
				bmpfos = new FileOutputStream(filePath,isBigMediaFile);
				bmpfos.write(bmpByte);
				bmpfos.write(newLine.getBytes());
				bmpfos.flush();
				setError(Consts.STORAGESTATE_SNAP_SUCCESS);
				result = true;
			} catch (FileNotFoundException e) {
				// 创建文件路径或写入文件失败
				error = Consts.STORAGESTATE_FILEPATHERROR;
			} catch (IOException e) {
				error = Consts.STORAGESTATE_IOException;
			} finally {
				if (bmpfos != null) {
					try {
						bmpfos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			setError(super.getError());
		}
		return result;
	}
	
	/**
	 * 写入JPG截图
	 * 
	 * @param path 保存路径
	 * @param bitmap 截图
	 * @return 始终返回true，结果通过getError()获取
	 */
	public boolean writeJPG(String path, Bitmap bitmap) {
		FileOutputStream fos = null;
		if (checkStorageMedia()) {
			File file2 = Environment.getExternalStorageDirectory();
			String sdcardPath = file2.getPath();
			StatFs s = new StatFs(sdcardPath);
			long blockSize = s.getBlockSize();
			long blockCount = s.getAvailableBlocks();
			// 剩余容量是否大于Consts.AVAILABLESIZE字节
			if ((blockSize * blockCount) >= Consts.AVAILABLESIZE) {
				// 检查目录，没有则创建目录
				boolean success = createFolder(path);
				if (success) {
					try {
						// The name comes from the current time to the millisecond plus ".jpg", so
						// the caller supplies only the directory.
						String filePath = path + File.separator + tmpSimpleDateFormat.format(new Date())
								+ ".jpg";
						fos = new FileOutputStream(filePath, false);
						// Compresses at Consts.jpg_quality straight into the open stream.
						bitmap.compress(Bitmap.CompressFormat.JPEG, Consts.jpg_quality, fos);
						fos.flush();
						setError(Consts.STORAGESTATE_SNAP_SUCCESS);
						// Runs only after the file has been written and flushed, adding it to the
						// media store.
						insertToContentResolver(filePath);
					} catch (IOException e) {
						// 保存文件失败
						setError(Consts.STORAGESTATE_IOException);
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// 创建文件夹失败
					setError(Consts.STORAGESTATE_CREATE_FOLDER_FAILED);
				}
			} else {
				// 剩余容量不足
				setError(Consts.STORAGESTATE_FULL);
			}
		} else {
			setError(super.getError());
		}
		// Like writeLog, this always returns true; the result is in getError.
		return true;
	}

	/**
	 * @方法描述：创建文件目录
	 * @param：path 文件路径
	 * @return：目录存在或创建成功返回true
	 */
	private boolean createFolder(String path) {
		// True when the path already exists or mkdirs creates it along with any missing parents;
		// false only when mkdirs fails.
		boolean success = true;
		File file = new File(path);
		if (!file.exists()) {
			if (file.mkdirs()) {
				success = true;
			} else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(Context context) {
		// Must be called before writeJPG, whose media-store step uses this context.
		this.context = context;
	}

	/**
	 * @return the error
	 */
	@Override
	public int getError() {
		return error;
	}

	/**
	 * @param error
	 *            the error to set
	 */
	@Override
	public void setError(int error) {
		this.error = error;
	}

}
