/*
 * Runs on a background thread started by EmoticonSpanner.setAnimatedText to replace its still
 * emoticon spans with animated ones. Each match's GIF is decoded into a FrameAnimationDrawable, or
 * a one-frame still if decoding fails, and set as an ImageSpan. The frames go into the spanner's
 * shared animations map under its lock, then an ApplyFramesRunnable posted on the handler applies
 * them.
 */
package imsdk.emoticon;

import imsdk.util.EmoticonLoader;
import imsdk.util.ImageFileManager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

final class AnimationRunnable implements Runnable
{
	AnimationRunnable(EmoticonSpanner spanner, String text, List spans, TextView view, Handler handler, int selection)
	{
		this.spanner = spanner;
		this.text = text;
		this.spans = spans;
		this.view = view;
		this.handler = handler;
		this.selection = selection;
	}

	private EmoticonSpanner spanner;

	private final String text;

	private final List spans;

	private final TextView view;

	private final Handler handler;
	
	private final int selection;

	public final void run()
	{
		SpannableString spanText = new SpannableString(this.text);

		List frames = new ArrayList();
		
		for (int i = 0; i < spans.size(); i++)
		{
			FrameAnimationDrawable drawable = new FrameAnimationDrawable(view);
			GifDecoder gifDecoder = new GifDecoder();
			FileInputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(new File(ImageFileManager.getGifDir(),
						((EmoticonSpanner.EmoticonMatch)spans.get(i)).code));
			} catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			
			// A read state of 0 takes the GIF path; any other state falls back to a single still
			// bitmap.
			int readState = gifDecoder.read(inputStream);
			String emoticonCode = ((EmoticonSpanner.EmoticonMatch)spans.get(i)).code;
			Bitmap cachePicMap = (Bitmap) EmoticonLoader.bitmapCache.get(emoticonCode);
			if(readState == 0){
				BitmapDrawable frame;
				// The first frame reuses the bitmap cached under the code, which applySpans
				// shares; on a miss, frame 0 is decoded and cached.
				if(cachePicMap!=null){
					frame = new BitmapDrawable(cachePicMap);
				}else{
					Bitmap bitmap = gifDecoder.getFrame(0);
					frame = new BitmapDrawable(bitmap);
					EmoticonLoader.bitmapCache.put(emoticonCode,bitmap);
				}					
				drawable.addFrame(frame, gifDecoder.getDelay(0));
				for (int j = 1; j < gifDecoder.getFrameCount(); j++)
				{	
					drawable.addFrame(new BitmapDrawable(gifDecoder.getCurrentFrame()), gifDecoder.getDelay(j));
				}	
			}else{
				try
				{
					BitmapDrawable frame;
					if(cachePicMap!=null){
						frame = new BitmapDrawable(cachePicMap);
					}else{
						Bitmap bitmap = EmoticonLoader.loadBitmap(emoticonCode);
						frame = new BitmapDrawable(bitmap);
						EmoticonLoader.bitmapCache.put(emoticonCode,bitmap);
					}
					// If loading throws, the drawable is left with no frame.
					drawable.addFrame(frame, 1000);
				}catch(Exception e){
				}
			}
			// set span
			drawable.setBounds(0, 0, EmoticonLoader.loadedGifCount, EmoticonLoader.loadedFaceCount);
			drawable.setOneShot(false);
			// The end field is the index of the closing brace, so end + 1 covers the whole code,
			// e.g. start 3 and end 6 span "{ab}".
			spanText.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), ((EmoticonSpanner.EmoticonMatch)spans.get(
					i)).start, ((EmoticonSpanner.EmoticonMatch)spans.get(i)).end + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			frames.add(drawable);
			
			// judge if this TextView changed
			if (!view.getText().toString().equals(this.text))
			{
				return;
			}
		}

		// Once registered, stopAll, clearAnimationsSafely or a later setAnimatedText on this view
		// can stop these frames.
		synchronized (spanner.animations)
		{
			spanner.animations.put(view, frames);
		}
		
		// wait 50 ms before applying the frames and starting animations
		handler.postDelayed(new ApplyFramesRunnable(this, view, this.text, spanText, this.selection, frames),
				50);
	}
}
