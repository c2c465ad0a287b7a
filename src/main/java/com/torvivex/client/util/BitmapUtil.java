/*
 * Static helpers for decoding, resizing and saving bitmaps. Decoding a large file takes three
 * steps that must run in order: read only the bounds, pick a sample size from them, then decode
 * with bounds mode off. The decoders catch OutOfMemoryError and return null. The resizing methods
 * return a new bitmap and leave the input for the caller to recycle.
 */
package com.torvivex.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片解码、缩放、保存
 */
public class BitmapUtil {

	/** 上传图片的最大边长 */
	private static final int UPLOAD_MAX_SIDE = 640;

	/** 按屏幕解码时的默认最大边长 */
	private static final int DEFAULT_MAX_SIDE = 1280;

	public static Bitmap decodeFile(String path) {
		return decodeFile(path, 1);
	}

	public static Bitmap decodeFile(String path, int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample sizes below 1 are treated as 1, that is, full size.
		options.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 只读取图片尺寸（outWidth/outHeight），不解码像素
	 */
	public static BitmapFactory.Options createBitmapInJustDecodeBounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// In bounds mode, decodeFile returns null and only fills outWidth and outHeight. If
		// decoding fails they are -1, which leaves the later sample size at 1.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * 计算不小于 reqWidth x reqHeight 的最大 2 的幂采样率
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Example: a 4000x3000 image with a 1280x1280 request gives halves of 2000x1500. At size 1
		// both halves reach 1280, so the size doubles to 2. At size 2 the height half is 750 and
		// the loop stops, so the image decodes at 2000x1500.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, Bitmap.Config config) {
		return decodeSampledBitmapFromFile(path, DEFAULT_MAX_SIDE, DEFAULT_MAX_SIDE, config);
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = createBitmapInJustDecodeBounds(path);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Bounds mode must be switched off here, otherwise this decode would again return no
		// pixels.
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmapFromStream(InputStream is) {
		try {
			return BitmapFactory.decodeStream(is);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按宽度 w 等比缩放，返回新的图片（原图不回收）
	 */
	public static Bitmap createThumbByBitmap(Bitmap bitmap, int w) {
		if (bitmap == null || w <= 0 || bitmap.getWidth() <= 0) {
			return null;
		}
		// The height keeps the aspect ratio: 800x600 at w 400 gives 300. Math.max keeps a very
		// flat image at least 1 pixel high.
		int h = Math.max(1, bitmap.getHeight() * w / bitmap.getWidth());
		return createThumbByBitmap(bitmap, w, h);
	}

	/**
	 * 缩放到 w x h，返回新的图片（原图不回收）
	 */
	public static Bitmap createThumbByBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return null;
		}
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (thumb == bitmap) {
			// 尺寸相同时 createScaledBitmap 返回原图，调用者可能回收原图，所以复制一份
			thumb = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		}
		return thumb;
	}

	/**
	 * 上传用缩略图：长边超过 640 时等比缩到 640，返回新的图片
	 */
	public static Bitmap createUploadThumbByBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max > UPLOAD_MAX_SIDE) {
			// Example: 1920x1080 has a longest side of 1920, so it becomes 640x360. Images within
			// 640 keep their size but are still copied.
			w = Math.max(1, w * UPLOAD_MAX_SIDE / max);
			h = Math.max(1, h * UPLOAD_MAX_SIDE / max);
		}
		return createThumbByBitmap(bitmap, w, h);
	}

	/**
	 * 顺时针旋转 degree 度，返回新的图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering is on for smoother output; for 90 or 270 degrees, width and height swap in the
		// result.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 圆角图片，roundPx 为圆角半径（px）；半径不小于边长一半时即为圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int roundPx) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, and the
		// cleared, transparent ARGB_8888 canvas hides the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 保存图片（质量 90），成功返回 true
	 */
	public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// If the parent folder cannot be created, opening the stream throws and the method
				// returns false.
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			// The quality value applies to lossy formats; PNG ignores it.
			return bitmap.compress(format, 90, fos);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.fopStreamClose(fos);
		}
	}
}
