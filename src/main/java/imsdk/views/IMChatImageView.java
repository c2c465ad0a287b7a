/*
 * All constructors funnel into the three-argument one, so every instance fits its picture inside
 * the view, keeping aspect ratio, and centers it.
 */
package imsdk.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 全屏查看聊天图片的ImageView，图片按比例缩放到整个视图内
 */
public class IMChatImageView extends ImageView
{
	public IMChatImageView(Context context) {
		this(context, null);
	}

	public IMChatImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMChatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setScaleType(ScaleType.FIT_CENTER);
	}
}
