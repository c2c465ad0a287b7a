/*
 * Text view that renders emoticon text, animated or static, through a lazily created
 * EmoticonSpanner. Both setters clear the text on null or empty input. Otherwise they call init to
 * load the emoticon table from face.xml in the GIF directory, if it is not loaded yet, and fall
 * back to plain text when that fails.
 */
package imsdk.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import imsdk.emoticon.EmoticonSpanner;
import imsdk.util.EmoticonLoader;
import imsdk.util.ImageFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class IMEmotionTextView extends TextView {
	/**
	 * Built on first use with 10 as its argument and shared by both setters.
	 */
	private EmoticonSpanner mGifEmotionUtils;
	private Context mContext;
	/**
	 * Created on the thread that builds the view and passed to the spanner for animation.
	 */
	private Handler mHandler = new Handler();

	public IMEmotionTextView(Context context) {
		super(context);
		mContext = context;
	}

	public IMEmotionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public IMEmotionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Returns true when the table is already loaded or face.xml parses without a missing-file
	 * error. With no face.xml it stores gifLoaded=false in shared preferences and returns false.
	 */
	private boolean init(Context context) {
		if (!EmoticonLoader.isLoaded()) {
			File facefile = new File(ImageFileManager.getGifDir(), "face.xml");
			if (facefile.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(facefile);
					EmoticonLoader.parseFaceXml(new FileInputStream(facefile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();					
					return false;
				} finally{
					if(fis!=null){
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return true;
			} else {
				context.getSharedPreferences("gifLoaded", 0).edit().putBoolean("gifLoaded", false).commit();
				return false;
			}
		} else {
			return true;
		}
	}

	public void setGifEmotionText(String text) {
		if (text == null || "".equals(text)) {
			this.setText("");
		} else {
			if (this.init(mContext)) {
				if (mGifEmotionUtils == null)
					mGifEmotionUtils = new EmoticonSpanner(10);
				// Animated rendering needs the handler; the static path at setStaticEmotionText
				// does not.
				mGifEmotionUtils.setAnimatedText(this, text, mHandler);
			} else {
				this.setText(text);
			}
		}
	}
	
	public void setStaticEmotionText(String text) {
		if (text == null || "".equals(text)) {
			this.setText("");
		} else {
			if (this.init(mContext)) {
				if (mGifEmotionUtils == null)
					mGifEmotionUtils = new EmoticonSpanner(10);
				mGifEmotionUtils.setEmoticonText(this, text);
			} else {
				this.setText(text);
			}
		}
	}
	
}
