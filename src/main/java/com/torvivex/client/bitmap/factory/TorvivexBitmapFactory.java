/*
 * Decodes an image file, or takes an already decoded Bitmap, and then resizes it in transform. The
 * target size comes from targetSize, and the resizing follows the named CompressType. File decodes
 * that will be scaled are first subsampled from the file's bounds to save memory. With a
 * thumbPath, the result is also saved there, as PNG if it has alpha and JPEG otherwise.
 */
package com.torvivex.client.bitmap.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.torvivex.client.util.BitmapUtil;

/**
 * 按压缩方式解码图片；给出 thumbPath 时把结果保存为缩略图，下次可直接解码缩略图。
 */
public class TorvivexBitmapFactory {

	/**
	 * 压缩方式，w/h 为 0 时使用屏幕宽高
	 */
	public enum CompressType {
		/** 原图，不缩放 */
		TYPE_0,
		/** 按宽度等比缩放（不放大） */
		TYPE_1,
		/** 等比缩放到 w x h 以内（不放大） */
		TYPE_2,
		/** 等比缩放并居中裁剪为 w x h */
		TYPE_3
	}

	/**
	 * 解码图片并按 compress 处理；thumbPath 不为 null 时把结果写入该文件
	 */
	public static Bitmap decodeFile(String fPath, String thumbPath, Context context, int w, int h,
			CompressType compress) {
		if (compress == null) {
			compress = CompressType.TYPE_0;
		}
		int[] size = targetSize(context, w, h);
		Bitmap src;
		if (compress == CompressType.TYPE_0) {
			src = BitmapUtil.decodeFile(fPath);
		} else {
			// 先按目标尺寸采样，减少内存
			BitmapFactory.Options options = BitmapUtil.createBitmapInJustDecodeBounds(fPath);
			// TYPE_1 fits by width only, so a height of 1 is passed to keep height out of the
			// sample size.
			int reqH = compress == CompressType.TYPE_1 ? 1 : size[1];
			src = BitmapUtil.decodeFile(fPath, BitmapUtil.calculateInSampleSize(options, size[0], reqH));
		}
		Bitmap result = transform(src, size[0], size[1], compress);
		if (result != null && thumbPath != null) {
			BitmapUtil.saveBitmap(result,
					result.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, thumbPath);
		}
		return result;
	}

	/**
	 * 按宽度等比缩放（TYPE_1）并写缩略图
	 */
	public static Bitmap decodeFile(String fPath, Context context, int w, int h, String thumbPath) {
		return decodeFile(fPath, thumbPath, context, w, h, CompressType.TYPE_1);
	}

	/**
	 * 按屏幕宽度等比缩放（TYPE_1）并写缩略图
	 */
	public static Bitmap decodeFile(String fPath, Context context, String thumbPath) {
		return decodeFile(fPath, thumbPath, context, 0, 0, CompressType.TYPE_1);
	}

	/**
	 * 对已解码的图片按 compress 处理
	 */
	public static Bitmap decodeBitmap(Bitmap bitmap, Context context, int w, int h, CompressType compress) {
		int[] size = targetSize(context, w, h);
		return transform(bitmap, size[0], size[1], compress == null ? CompressType.TYPE_0 : compress);
	}

	private static int[] targetSize(Context context, int w, int h) {
		// Only sizes of zero or below take the screen size. Without a context they stay as given,
		// and transform then returns the bitmap unscaled.
		if ((w <= 0 || h <= 0) && context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			if (w <= 0) {
				w = dm.widthPixels;
			}
			if (h <= 0) {
				h = dm.heightPixels;
			}
		}
		return new int[] { w, h };
	}

	/**
	 * 缩放后原图被回收（返回原图时除外）
	 */
	private static Bitmap transform(Bitmap src, int w, int h, CompressType compress) {
		if (src == null || compress == CompressType.TYPE_0 || w <= 0 || h <= 0) {
			return src;
		}
		int sw = src.getWidth();
		int sh = src.getHeight();
		Bitmap result = src;
		switch (compress) {
		case TYPE_1:
			if (sw > w) {
				// Integer math keeps the ratio: 2000x1500 scaled to width 1080 gives a height of
				// 1500*1080/2000 = 810.
				result = Bitmap.createScaledBitmap(src, w, Math.max(1, sh * w / sw), true);
			}
			break;
		case TYPE_2:
			if (sw > w || sh > h) {
				float scale = Math.min((float) w / sw, (float) h / sh);
				result = Bitmap.createScaledBitmap(src, Math.max(1, (int) (sw * scale)),
						Math.max(1, (int) (sh * scale)), true);
			}
			break;
		case TYPE_3: {
			// The larger scale makes the image cover w x h, and the centred crop is the source
			// area that maps onto it. For example, 2000x1000 to 500x500 gives scale 0.5 and a
			// 1000x1000 crop at x=500.
			float scale = Math.max((float) w / sw, (float) h / sh);
			int cw = Math.min(sw, Math.max(1, Math.round(w / scale)));
			int ch = Math.min(sh, Math.max(1, Math.round(h / scale)));
			Bitmap cropped = Bitmap.createBitmap(src, (sw - cw) / 2, (sh - ch) / 2, cw, ch);
			result = Bitmap.createScaledBitmap(cropped, w, h, true);
			// Recycling is skipped when the crop is src itself or is the returned bitmap.
			if (cropped != src && cropped != result) {
				cropped.recycle();
			}
			break;
		}
		default:
			break;
		}
		// The source is recycled once it has been replaced, so callers must not reuse the bitmap
		// they passed in.
		if (result != src) {
			src.recycle();
		}
		return result;
	}
}
