/*
 * Rounds a bitmap's corners by filling a rounded rectangle with a clamped BitmapShader whose local
 * matrix stretches the whole bitmap onto the drawable's bounds. fromDrawable first renders any
 * other drawable into a square bitmap cropped around its centre. The shader matrix is rebuilt only
 * in onBoundsChange, so the image is mapped correctly only once bounds are set. draw reads the
 * radius and density on every frame, so setCornerRadius shows on the next redraw.
 */
package com.torvivex.client.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆角图片Drawable：用BitmapShader把位图画进圆角矩形（RImageView使用）。
 * The radius is given in the units RImageView computes (side * density / 2), so it is divided by
 * the density step (dpi/160) before drawing; that makes RImageView's default radius half the side,
 * a circle. drawRoundRect clamps larger radii to half the side.
 */
public class RDrawable extends Drawable {

	/**
	 * Fixed at construction, these are reported as the intrinsic size and also form the source
	 * rectangle of the shader matrix.
	 */
	private final int mBitmapWidth;
	private final int mBitmapHeight;
	private final Paint mBitmapPaint;
	private final BitmapShader mBitmapShader;
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mBitmapRect = new RectF();
	private final RectF mDrawableRect = new RectF();

	/**
	 * Kept in RImageView's units; draw divides it by mDensity on each frame.
	 */
	private int mCornerRadius;
	private int mDensity;

	public RDrawable(Bitmap bitmap, int radius, int density) {
		mBitmapWidth = bitmap.getWidth();
		mBitmapHeight = bitmap.getHeight();
		mBitmapRect.set(0, 0, mBitmapWidth, mBitmapHeight);
		mCornerRadius = radius;
		mDensity = density;

		mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setShader(mBitmapShader);
	}

	/**
	 * 把任意Drawable转成圆角Drawable：先按中心裁成正方形并缩放到width（与RImageView.setImageBitmap相同），
	 * 再包成RDrawable。已是RDrawable的只更新圆角；width不大于0时原样返回。
	 */
	public static Drawable fromDrawable(Drawable drawable, int radius, int density, int width) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof RDrawable) {
			((RDrawable) drawable).setCornerRadius(radius);
			return drawable;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// 没有固有尺寸的（如颜色）铺满width
		if (w <= 0 || h <= 0) {
			w = width;
			h = width;
		}
		if (width <= 0) {
			return drawable;
		}

		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Scales so the shorter side fills width. For example, a 200x100 drawable with width 50
		// gets scale 0.5. The translate runs in unscaled units: (100-200)/2 = -50, so 50 units of
		// the wider side fall off each end and the middle 100 units fill the 50 pixels.
		float scale = (float) width / Math.min(w, h);
		canvas.scale(scale, scale);
		canvas.translate((Math.min(w, h) - w) / 2f, (Math.min(w, h) - h) / 2f);
		// The drawable's bounds are borrowed for this one draw and then put back, so a caller
		// still showing it sees no change.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return new RDrawable(bitmap, radius, density);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		mDrawableRect.set(bounds);
		// FILL stretches without keeping the aspect ratio, so the square bitmap from fromDrawable
		// stays undistorted only in square bounds.
		mShaderMatrix.setRectToRect(mBitmapRect, mDrawableRect, Matrix.ScaleToFit.FILL);
		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}

	@Override
	public void draw(Canvas canvas) {
		// When density is 0 or less, the raw radius is used and nothing is divided by zero. For
		// example, radius 300 with density 2 draws corners of 150.
		float r = mDensity > 0 ? (float) mCornerRadius / mDensity : mCornerRadius;
		canvas.drawRoundRect(mDrawableRect, r, r, mBitmapPaint);
	}

	public void setCornerRadius(int radius) {
		mCornerRadius = radius;
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return mBitmapWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmapHeight;
	}

	@Override
	public void setAlpha(int alpha) {
		mBitmapPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mBitmapPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the cut-off corners are transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
