/*
 * Strategy for putting a decoded bitmap or a drawable resource into an ImageView, so loaders can
 * vary how images appear.
 */
package com.torvivex.client.image.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 把图片显示到 ImageView 上的方式
 */
public interface BitmapDisplayer {

	void display(Bitmap bitmap, ImageView imageView);

	void display(int resId, ImageView imageView);
}
