/*
 * Both constructors force FIT_CENTER scaling, so the image keeps its aspect ratio and is centred
 * in the view. Because it is set after the super constructor reads the attributes, any scaleType
 * given in XML is overridden.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片浏览页（ImagePagerAdapter 的 item_pager_image）中显示大图的 ImageView，
 * 图片按比例居中显示在整个页面里。
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
