/*
 * A singleton that runs bitmap decode, rotate and save-to-file work off the UI thread and reports
 * each outcome to a caller-supplied Handler by message code. createBitmap decodes a file and sends
 * it as 4. rotateBitmap decodes a thumbnail, rotates it, overwrites the same file as PNG and sends
 * the rotated bitmap as 5, or 4098 on failure. copyBitmap writes a given bitmap as JPEG to a path,
 * then sends either a thumbnail as 8 or a plain 7, and its finally block sends 4098 after closing
 * the stream.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity.R;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PicEditService {

	/**
	 * Created eagerly; the private constructor makes getInstance the only way to obtain it.
	 */
	private static final PicEditService instance = new PicEditService();

	private PicEditService() {
	}

	public static PicEditService getInstance() {
		return instance;
	}

	public void createBitmap(final Context mContext, final Handler mHandler,
			final String picPath) {

		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext, mHandler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				// The decoded bitmap goes straight into msg.obj with code 4; mContext is only used
				// to build the task.
				Bitmap bmp = BitmapUtil.decodeFile(picPath);
				Message msg = mHandler.obtainMessage(4);
				msg.obj = bmp;
				mHandler.sendMessage(msg);

				return 0;
			}
		});
		task.execute(new Integer[] { 0 });
	}

	public void rotateBitmap(final Context mContext, final Handler mHandler,
			final String thumbPath, final int rota) {

		// This task type takes no Handler, yet the callback still posts its results to mHandler
		// directly.
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				// thumb starts as null so the finally block can tell whether decoding got far
				// enough to need recycling.
				Bitmap rbmp, thumb = null;
				try {
					thumb = BitmapUtil.decodeFile(thumbPath, 1);
					rbmp = BitmapUtil.rotateBitmap(thumb, rota);
					// The rotated image replaces the file it was read from, written as PNG
					// whatever the file held before.
					BitmapUtil.saveBitmap(rbmp, Bitmap.CompressFormat.PNG, thumbPath);

					Message msg = mHandler
							.obtainMessage(5);
					msg.obj = rbmp;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4098);
				} finally {
					// Only the source thumb is recycled; rbmp has been handed to the receiver and
					// must stay usable.
					if (thumb != null)
						thumb.recycle();
				}

				return 0;
			}
		});
		task.execute(new Integer[] { 0 });
	}

	public void copyBitmap(final Context mContext, final Handler mHandler,
			final String picPath, final Bitmap bmp, final boolean needThumb) {

		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {

				File file = new File(picPath);
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(file);
					// JPEG at quality 80; an existing file at picPath is overwritten, since
					// FileOutputStream truncates it.
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
					if (needThumb) {
						// Thumbnail size comes from the add_pic_item_w dimension, converted to
						// pixels for the current screen density.
						Bitmap thump = BitmapUtil
								.createThumbByBitmap(
										bmp,
										mContext.getResources()
												.getDimensionPixelSize(
														R.dimen.add_pic_item_w));
						Message thumb_msg = mHandler
								.obtainMessage(8);
						thumb_msg.obj = thump;
						mHandler.sendMessage(thumb_msg);
					} else {
						mHandler.sendEmptyMessage(7);
					}
				} finally {
					if (output != null) {
						output.flush();
						output.close();
					}
					System.gc();
					mHandler.sendEmptyMessage(4098);
				}

				return 0;
			}
		});
		task.execute(new Integer[] { 0 });
	}
}
