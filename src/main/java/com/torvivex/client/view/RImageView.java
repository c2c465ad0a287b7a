/*
 * Shows an image cut to a centered square and drawn with rounded corners through RDrawable, with
 * the side set to 49 times an integer density factor. Each constructor computes density, mSide and
 * the corner radius, and casts the context to Activity, so any other context fails there. The
 * scale type is forced to CENTER_CROP whatever is requested.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvivex.client.util.CommonUtil;

public class RImageView extends ImageView {

	private int mCornerRadius;
	private Drawable mDrawable;
	private ScaleType mScaleType;
	private boolean roundBackground;
	private int density = 0;
	private float mSide = 0;
	//设置圆角矩形宽度
	private int dpSize =49;
	public RImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Integer division truncates: a density of 480 gives 3 and 240 gives 1; with 3, mSide is
		// 147 and the radius is (int)(147 × 3 / 2) = 220.
		density =CommonUtil.getDensity((Activity) context)/160;
		mSide = dpSize*density;
		mCornerRadius = (int) (mSide*density/2);
	}

	public RImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RImageView(Context context) {
		super(context);
		density =CommonUtil.getDensity((Activity) context)/160;
		mSide = dpSize*density;
		mCornerRadius = (int) (mSide*density/2);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The argument is ignored, so every call sets CENTER_CROP.
		mScaleType = ScaleType.CENTER_CROP;
		super.setScaleType(mScaleType);
	}

	@Override
	public ScaleType getScaleType() {
		return mScaleType;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if(drawable!=null){
			// Drawables are wrapped by RDrawable.fromDrawable with the radius and side; null
			// clears the image.
			mDrawable = RDrawable.fromDrawable(drawable, mCornerRadius,density,(int)mSide);
		}else{
			mDrawable = null;
		}
		super.setImageDrawable(mDrawable);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A centered square is cut from the longer side and scaled to mSide. A 200x100 image
		// keeps x 50 to 150 and scales by 0.98.
		if(bm!=null){
			
			//得到原始图片的大小
			int width=bm.getWidth();
			int height=bm.getHeight();
			Matrix matrix = new Matrix();
	        float scaleWidth = mSide / width;
	        float scaleHeight = mSide / height;
	        if(scaleWidth==scaleHeight){
	        	matrix.postScale(scaleWidth,scaleHeight);
	    		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	        }else if(scaleWidth<scaleHeight){
				matrix.postScale(scaleHeight,scaleHeight);
				bm = Bitmap.createBitmap(bm, (width-height)/2, 0, height, height, matrix, true);
	        }else{
	        	matrix.postScale(scaleWidth,scaleWidth);
	        	bm = Bitmap.createBitmap(bm, 0, (height-width)/2, width, width, matrix, true);
	        }
	        // The bitmap is already cropped and scaled here, so RDrawable gets no side.
	        mDrawable = new RDrawable(bm, mCornerRadius,density);
		}else{
			mDrawable = null;
		}
		super.setImageDrawable(mDrawable);
	}

	
	public int getCornerRadius() {
		return mCornerRadius;
	}

	public void setCornerRadius(int radius) {
		// An unchanged radius returns early; otherwise only an RDrawable already shown is updated,
		// and later images use the new value.
		if (mCornerRadius == radius) {
			return;
		}
		mCornerRadius = radius;
		if (mDrawable instanceof RDrawable) {
			((RDrawable) mDrawable).setCornerRadius(radius);
		}
	}
	
	public boolean isRoundBackground() {
		return roundBackground;
	}

	
}
