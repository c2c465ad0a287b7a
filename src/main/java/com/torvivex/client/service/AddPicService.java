/*
 * Turns a picture, given either as a file path or as the result Intent of a picture request, into
 * a JPEG no larger than 640 pixels on its longer side and reports it to a caller's Handler. Each
 * addPic runs on a background task: getBitmap and compressPic decode and shrink the image, then
 * picDeal writes the file and posts 8195 with the path followed by 8196 with the bitmap. The
 * caller gets 8197 instead when there was nothing to write or writing failed. createPicFile and
 * createPicTmpFile create empty files under the app's SD directories and return null if one
 * already exists.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.manager.FileManager;
import com.torvivex.client.task.AsyncTaskNoProgress;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddPicService {
	private static final AddPicService instance = new AddPicService();

	private AddPicService() {

	}

	public static AddPicService getInstance() {
		return instance;
	}

	/**
	 * 通过图片地址获取图片
	 * 
	 * @param mContext
	 * @param mHandler
	 * @param tmpPath
	 *            源文件地址
	 * @param picPath
	 *            目标文件地址
	 */
	public void addPic(final Context mContext, final Handler mHandler,
			final String tmpPath, final String picPath) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,
				mHandler);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(
							UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						try {
							// A missing source file gives null here, which picDeal treats as
							// failure, so the Handler then gets 8197.
							Bitmap bm = getBitmap(mContext, tmpPath);
							if (!picDeal(mContext, bm, new File(picPath),
									mHandler)) {
								mHandler.sendEmptyMessage(8197);
							}
						} finally {
							System.gc();
						}
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	/**
	 * 从 Intent 返回的数据中获取图片
	 * 
	 * @param mContext
	 * @param mHandler
	 * @param mData
	 * @param picPath
	 *            目标文件地址
	 */
	public void addPic(final Context mContext, final Handler mHandler,
			final Intent mData, final String picPath) {
		AsyncTaskNoProgress asyncTask = new AsyncTaskNoProgress(mContext,
				mHandler);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(
							UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						// A Uri means the picture is read from the file it resolves to; without
						// one, the Bitmap in the "data" extra is used instead.
						Uri mImageCaptureUri = mData.getData();

						Bitmap image = null;
						Bitmap bm = null;
						try {
							if (mImageCaptureUri != null) {
								try {
									// A failure resolving or decoding the Uri is only logged;
									// image stays null and leads to 8197 below.
									image = getBitmap(mContext,
											mImageCaptureUri);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Bundle extras = mData.getExtras();
								if (extras != null) {
									bm = (Bitmap) extras.getParcelable("data");
									// Only an extra bitmap wider or taller than 640 is rescaled,
									// e.g. 1280x720 becomes 640x360; smaller ones are saved as
									// they are.
									if (bm != null && (bm.getWidth() > 640
											|| bm.getHeight() > 640)) {
										image = compressPic(bm);
									} else {
										image = bm;
									}
								}
							}

							if (!picDeal(mContext, image, new File(picPath),
									mHandler)) {
								mHandler.sendEmptyMessage(8197);
							}
						} finally {
							// bm is recycled only when rescaling produced a separate bitmap; image
							// itself was posted to the Handler with 8196, so it is left alive.
							if (bm != null && image != null && image != bm) {
								bm.recycle();
							}
							System.gc();
						}
						return 0;
					}
				});
		asyncTask.execute(0);
	}

	private Bitmap getBitmap(Context mContext, Uri uri) {
		String picPath = CommonUtil.uri2path(mContext, uri);
		return picPath == null ? null : getBitmap(mContext, picPath);
	}

	private Bitmap getBitmap(Context mContext, String picPath) {
		File picFile = new File(picPath);
		return !picFile.exists() ? null : compressPic(picPath);
	}

	/**
	 * Decodes the file so that its longer side ends up at most 640. The first pass subsamples by
	 * the integer factor sampleSize, then an exact rescale follows. Example: 1500x1000 gives multiple 2.34
	 * and sampleSize 2, so 750x500 is decoded and then scaled to 640x426. A 2000x1500 image gives multiple
	 * 3.125, which rounds to sampleSize 3, so 666x500 is decoded and then scaled to 640x480.
	 */
	private Bitmap compressPic(String picPath) {
		// 处理图片
		Bitmap bitmap = null;
		float multiple = 1.0f;
		int sampleSize = 1;
		try {
			// 压缩
			BitmapFactory.Options o = BitmapUtil
					.createBitmapInJustDecodeBounds(picPath);
			// Images within 640x640 keep multiple 1.0 and sampleSize 1, so they are decoded once
			// and not rescaled.
			if (o.outWidth > 640 || o.outHeight > 640) {
				if (o.outWidth > o.outHeight) {
					multiple = (float) o.outWidth / (float) 640;
				} else {
					multiple = (float) o.outHeight / (float) 640;
				}
				// Up to a factor of 3 the sample factor is truncated, above 3 it is rounded to the
				// nearest integer, e.g. 3.7 gives 4.
				if (multiple > 3) {
					sampleSize = Math.round(multiple);
				} else {
					sampleSize = (int) multiple;
				}
			}

			bitmap = BitmapUtil.decodeFile(picPath, sampleSize);
			// The exact rescale runs whenever the image exceeded 640 at all, even when sampleSize
			// stayed 1: 800x600 gives multiple 1.25, sampleSize 1, a full decode and then 640x480.
			if (multiple > 1) {
				Bitmap tmpBitmap = compressPic(bitmap);
				// The subsampled bitmap is recycled only when the rescale returned a different
				// object, so the bitmap handed back is never the recycled one.
				if (bitmap != null && tmpBitmap != null && tmpBitmap != bitmap) {
					bitmap.recycle();
				}
				if (tmpBitmap != null) {
					bitmap = tmpBitmap;
				}
			}
		} catch (Exception e) {
			// Any exception, including one from rescaling a bitmap that failed to decode, makes
			// the result null.
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Scales the longer side to 640 and the other by integer division; a square takes the else
	 * branch and becomes 640x640.
	 */
	private Bitmap compressPic(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int toWidth = 0;
		int toHeight = 0;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			toWidth = 640;
			toHeight = 640 * bitmap.getHeight() / bitmap.getWidth();
		} else {
			toHeight = 640;
			toWidth = 640 * bitmap.getWidth() / bitmap.getHeight();
		}
		bitmap = BitmapUtil.createThumbByBitmap(bitmap, toWidth, toHeight);
		return bitmap;
	}

	private boolean picDeal(Context mContext, Bitmap image, File file,
			Handler handler) {
		boolean result = false;
		// A null image writes nothing and returns false, which both addPic callers turn into 8197.
		if (image == null) {
			return result;
		}
		FileOutputStream fileOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(file);
			if (image
					.compress(Bitmap.CompressFormat.JPEG, 80,
							fileOutputStream)) {
				// The path message is sent before the bitmap message, so the Handler receives 8195
				// ahead of 8196 for the same picture; the JPEG was written at quality 80 over any
				// old contents.
				Message path_msg = handler.obtainMessage(8195,
						file.getPath());
				handler.sendMessage(path_msg);

				Message bitmap_msg = handler.obtainMessage(8196, image);
				handler.sendMessage(bitmap_msg);
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed even when compress failed; a close error is only
			// logged and does not change the result.
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			System.gc();
		}
		return result;
	}

	public File createPicFile(Context mContext) {
		File photoDir = new File(FileManager.getTorvivexSDDirPath("/" + "pho"));
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		// The name is the MD5 of the MAC address plus the current time in milliseconds, falling
		// back to the bare timestamp when MD5 returns null.
		String fName = MD5.toMD5(CommonUtil.getMacAddress(mContext)
				+ System.currentTimeMillis());
		if (fName == null) {
			fName = String.valueOf(System.currentTimeMillis());
		}
		File file;
		try {
			file = new File(FileManager.getTorvivexSDFilePath("/" + "pho", fName));
			// createNewFile returns false when the file already exists, and that case, like an
			// IOException, yields null.
			if (file.createNewFile()) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike createPicFile this uses the "/photo" directory and the caller's name; an existing
	 * file with that name makes it return null.
	 */
	public File createPicTmpFile(String picName) {
		File photoDir = new File(FileManager.getTorvivexSDDirPath("/photo"));
		if (!photoDir.exists()) {
			photoDir.mkdirs();
		}
		File file;
		try {
			file = new File(FileManager.getTorvivexSDFilePath("/photo", picName));
			if (file.createNewFile()) {
				return file;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
