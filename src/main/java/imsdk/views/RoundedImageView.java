package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;

import imsdk.view.RoundedImageView2;

/**
 * 聊天界面头像用的圆角ImageView，实现在RoundedImageView2
 */
public class RoundedImageView extends RoundedImageView2
{
	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
