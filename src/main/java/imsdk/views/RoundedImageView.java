/*
 * Rounds an ImageView's corners by drawing the view into an offscreen bitmap and masking it with a
 * rounded rectangle. When a file ID is set, each size change loads a thumbnail at the view's new
 * size.
 */
package imsdk.views;

import am.imsdk.model.serverfile.image.IMImagesMgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * android原生无法设置圆角的ImageView的扩展
 */ 

public class RoundedImageView extends ImageView 
{	
	private final float mDensity = getContext().getResources().getDisplayMetrics().density;
	
	private String mFileID;
	
	private float mRoundness; // from 0 to 100, scaled by density
	
	public RoundedImageView(Context context) {
		super(context);
		
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	private void init() {
		setCornerRadius(0);
	}
	
	@Override
	public void draw(Canvas canvas) {
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		// Two view-sized bitmaps are allocated on every draw: one receives the normal drawing, the
		// other the mask and the result.
		Bitmap rounder = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Bitmap baseBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		
		Canvas canvasRounder = new Canvas(rounder);
		Canvas baseCanvas = new Canvas(baseBitmap);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff000000);
		
		super.draw(baseCanvas);
		
		// rounder
		canvasRounder.drawARGB(0, 0, 0, 0);
		canvasRounder.drawRoundRect(new RectF(0, 0, w, h), mRoundness, mRoundness, paint);
		// SRC_IN keeps the image only where the opaque rounded rectangle was drawn, so the corners
		// come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvasRounder.drawBitmap(baseBitmap, 0, 0, paint);
		
		canvas.drawBitmap(rounder, 0, 0, new Paint());
		
	}
	
	public float getCornerRadius() {
		// Returns the stored value divided by density, which is radius / 0.9: after
		// setCornerRadius(45) this reads 50.
		return mRoundness / mDensity;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{	
		super.onSizeChanged(w, h, oldw, oldh);

		// setFileID only stores the ID; the thumbnail loads on the next size change.
		if (mFileID != null && mFileID.length() > 0)
		{
			setImageBitmap(IMImagesMgr.getInstance()
			                               .getThumbnail(mFileID, w, h).getBitmap());			
		}
		
	}
	
	public void setCornerRadius(float radius) {
		if (radius>=90) {
			radius = 90;
		} else if (radius <=0) {
			radius = 0;
		}
		// The radius is clamped to 0 to 90, mapped to 0 to 100, then scaled: 45 at density 2 gives
		// 50 × 2 = 100 px.
		mRoundness = (radius/0.9f) * mDensity;
	}
	
	public void setFileID(String fileID)
	{
		mFileID = fileID;
	}
}
