/*
 * Sets the image first, then runs an alpha animation from fully transparent to opaque over the
 * given duration, slowing toward the end. The bitmap and resource paths share the same animation.
 */
package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 淡入显示图片
 */
public class FadeInBitmapDisplayer implements BitmapDisplayer {

	private final int durationMillis;

	public FadeInBitmapDisplayer(int durationMillis) {
		this.durationMillis = durationMillis;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		imageView.setImageBitmap(bitmap);
		animate(imageView);
	}

	@Override
	public void display(int resId, ImageView imageView) {
		imageView.setImageResource(resId);
		animate(imageView);
	}

	/**
	 * A new animation is made for every call, so displays on different views share no state.
	 * startAnimation replaces any animation already running on the view.
	 */
	private void animate(ImageView imageView) {
		AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
		fadeImage.setDuration(durationMillis);
		fadeImage.setInterpolator(new DecelerateInterpolator());
		imageView.startAnimation(fadeImage);
	}
}
