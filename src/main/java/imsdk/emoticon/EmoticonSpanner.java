package imsdk.emoticon;

import am.imsdk.t.DTLog;
import app.im.socket.Command.CmdStateListener;
import imsdk.util.EmoticonLoader;
import imsdk.util.ImageFileManager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces "{code}" substrings in a TextView with emoticon image spans, static first, then
 * optionally animated on a background thread. Instances made with the no-argument constructor have
 * threshold 0 until it is set.
 */
public class EmoticonSpanner
{	
	/**
	 * Span range of one recognised code in the text. Both ends are inclusive, so the span is set
	 * over [start, end + 1).
	 */
	final class EmoticonMatch
	{
		/**
		 * @param start
		 *            start position of emoticon code
		 * @param end
		 *            end position of emoticon code
		 * @param code
		 *            emoticon code
		 */
		public EmoticonMatch(int start, int end, String code)
		{
			this.start = start;
			this.end = end;
			this.code = code;
		}

		/** start position */
		int start;

		/** end position */
		int end;

		/** emoticon code */
		String code;
	}
	
	/**
	 * animation threads threshold
	 */
	private int threshold;
	
	/**
	 * command state listener, set through {@link #setListener}
	 */
	private CmdStateListener listener;
	
	/**
	 * clearing flag. If in {@link #clearAnimationsSafely}, {@link #clearing} is true
	 */
	private boolean clearing;
	
	/**
	 * text views animations map. Saves animation {@link Drawable}s, for clearing safely.
	 */
	Map animations;
	
	/**
	 *             when the text views with animated emoticons need to be refreshed
	 *             at the same time, set [App config, animation threads threshold]
	 *             small. Use {@link #setThreshold} help to modify the threshold
	 *             when initializing.
	 */
	public EmoticonSpanner()
	{
		animations = new LinkedHashMap();
	}

	/**
	 * The threshold argument overrides the default of 9. The code map is read from EmoticonLoader
	 * on each use, so a bundle loaded later is seen.
	 */
	public EmoticonSpanner(int threshold)
	{
		this.threshold = 9;
	    this.listener = null;
	    animations = new LinkedHashMap();
		this.threshold = threshold;
	}
	private void setListener(CmdStateListener listener) {
		this.listener = listener;
	}
	
	/**
	 * apply {@link Spannable}
	 * 
	 * @param view
	 *            {@link TextView} to apply those {@link Spannable}s.
	 * 
	 * @param text
	 *            text to applied
	 * 
	 * @param spans
	 *            {@link ArrayList} of {@link EmoticonMatch}
	 */
	 
	private static void applySpans(final TextView view, final String text, final List spans)
	{
		// The TextView text is replaced several times below. The selection is read after this
		// call, so it belongs to the new plain text.
		view.setText(text);
		
		final SpannableString span = new SpannableString(text);
		final int numSpans = spans.size();
		final int selection = view.getSelectionStart(); // keep selection
		
		

		// The plain spannable is shown before any image is resolved, so the text stays visible if
		// decoding fails.
		view.setText(span);
		
		if (view instanceof EditText)
		{
			((EditText)view).setSelection(selection);
		}
		
		for (int i = 0; i < numSpans; i++) {
			// get drawable
			
			Bitmap drawable;
			// The cache is keyed by the mapped file name, not by the "{code}" text.
			String filename = ((EmoticonMatch)spans.get(i)).code;
			drawable = (Bitmap) EmoticonLoader.bitmapCache.get(filename);
			//not Cached
			if(drawable == null){
				FileInputStream inputStream = null;
				try
				{
					inputStream = new FileInputStream(new File(ImageFileManager.getGifDir(),filename));
				} catch (FileNotFoundException ex)
				{
					ex.printStackTrace();
				}

				GifDecoder gifDecoder = new GifDecoder();
				gifDecoder.setFirstFrameOnly(true);
				
				
				// A read result of 0 is treated as a successful GIF decode. Any other result falls
				// back to the loader.
				if(gifDecoder.read(inputStream) == 0){
					drawable =  gifDecoder.getFirstFrame();
					 // Zero means no size is known yet. The first decoded bitmap's height and
					 // width then become the bounds for every emoticon.
					 if(EmoticonLoader.loadedFaceCount == 0){
						 EmoticonLoader.loadedFaceCount = drawable.getHeight();
						 EmoticonLoader.loadedGifCount = drawable.getWidth();
						 
					 }
					EmoticonLoader.bitmapCache.put(filename, drawable);
					 
				}else{
					try{
						drawable = EmoticonLoader.loadBitmap(((EmoticonMatch)spans.get(i)).code);

						if(EmoticonLoader.loadedFaceCount == 0){
							 EmoticonLoader.loadedFaceCount = drawable.getHeight();
							 EmoticonLoader.loadedGifCount = drawable.getWidth();

						 }
						
						EmoticonLoader.bitmapCache.put(filename, drawable);	 
					}catch(Exception e){
					}
				}
			}

			// adjust bounds of drawable
			BitmapDrawable bitmapDrawable = new BitmapDrawable(drawable);

			// Width is loadedGifCount and height is loadedFaceCount, here as in AnimationRunnable.
			bitmapDrawable.setBounds(0, 0, EmoticonLoader.loadedGifCount, EmoticonLoader.loadedFaceCount);
			// add span
			span.setSpan(new ImageSpan(bitmapDrawable, ImageSpan.ALIGN_BOTTOM),
					((EmoticonMatch) spans.get(i)).start, ((EmoticonMatch) spans.get(i)).end + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(span);
	}
	
	/**
	 * delete recursively
	 * 
	 * @param file
	 *            file need be deleted.
	 */
	private static void deleteRecursively(File file)
	{
		if (file.isDirectory())
		{
			// listFiles() returns null on an I/O error or when access is denied. In that case the
			// directory and its children are left in place.
			if (null == file.listFiles())
			{
				return;
			}
			
			for (File child : file.listFiles())
			{
				deleteRecursively(child);
			}
		}
		
		// Children are deleted first, because File.delete() fails on a directory that is not
		// empty.
		if (file.exists())
		{
			if (!file.delete())
			{
				DTLog.e("file.delete error! file=" + file.toString());
			}
		}
	}
	
	
	public static void deleteDirectory(String directoryFullPath)
	{
		// An empty path would resolve to the working directory, so it is refused.
		if (0 == directoryFullPath.length())
		{
			DTLog.e("directoryFullPath.length() == 0");
			return;
		}
				
		File file = new File(directoryFullPath);
		deleteRecursively(file);		
	}
	
	
	/**
	 * a relatively safe writing function
	 * 
	 * @param bytes
	 *            bytes data need be written to
	 * 
	 * @param localFullPath
	 *            file saved full path
	 * 
	 * @return success
	 */
	public static boolean writeBytes(byte[] bytes, String localFullPath)
	{
		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(localFullPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			DTLog.e("FileOutputStream error! localFullPath=" + localFullPath);
			return false;
		}
		
		// A failed close() returns false even when the write succeeded.
		boolean result = true;
		try
		{
			fileOutputStream.write(bytes);
			fileOutputStream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			DTLog.e("fileOutputStream.write error!");
			result = false;
		}
		finally
		{
			try
			{
				fileOutputStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				DTLog.e("fileOutputStream.close error!");
				return false;
			}
		}
		
		return result;
	}
	
	
	@SuppressWarnings("unused")
	private static byte[] readBytesFromOffset(String filePath, int offset)
	{
		byte[] ret = null;
		FileInputStream fileInputStream = null;
		if (offset < 0)
		{
			DTLog.e("offset < 0");
			return ret;
		}
		
		File file = new File(filePath);
		if (file.exists())
		{	
			try
			{
				fileInputStream = new FileInputStream(file);
			}
			catch (FileNotFoundException e)
			{
				return ret;
			}
			
			try
			{
				// available() is used as the file length. An offset at or past the end returns
				// null, not an empty array.
				if (fileInputStream.available() <= offset)
				{
					fileInputStream.close();
					return ret;
				}
				
				// Example: a 100-byte file with offset 30 gives a 70-byte array read from position
				// 0.
				ret = new byte[fileInputStream.available() - offset];		
				fileInputStream.read(ret);
				fileInputStream.close();
			}
			catch (IOException e1)
			{
				ret = null;
			}
		}
		
		return ret;
	}
	
	
	public static byte[] readBytes(String filePath)
	{
		byte[] ret = null;
		FileInputStream fileInputStream = null;
		
		File file = new File(filePath);
		if (file.exists())
		{	
			try
			{
				fileInputStream = new FileInputStream(file);
			}
			catch (FileNotFoundException e)
			{
				return ret;
			}
			
			try
			{
				ret = new byte[fileInputStream.available()];		
				fileInputStream.read(ret);
				fileInputStream.close();
			}
			catch (IOException e1)
			{
				ret = null;
			}
		}
		
		return ret;
	}
	
	
	public static boolean isFile(String filePath)
	{
		File file = new File(filePath);
		if (file.exists() && !file.isDirectory())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	private static void clearParentDirectory(String fileFullPath)
	{
		DTLog.d("fileFullPath:" + fileFullPath);
		if (0 == fileFullPath.length())
		{
			DTLog.e("fileFullPath.length() == 0");
			return;
		}
			
		File file = new File(fileFullPath);
		// The parent of the given file is deleted as a whole, including sibling files.
		String parentDirectory = file.getParent();
		
		file = new File(parentDirectory);
		deleteRecursively(file);
	}
	
	/**
	 * stop all animations refreshing
	 */
	public final void stopAll()
	{
		// This clears the shared bitmap cache as well as the animations. clearAnimationsSafely
		// keeps the cache.
		synchronized (animations)
		{
			Iterator it = animations.keySet().iterator();
			while (it.hasNext())
			{
				TextView key = (TextView)it.next();
				
				List frames = (List)animations.get(key);
				
				if (frames != null)
				{
					for (int i = 0; i < frames.size(); i++)
					{
						((FrameAnimationDrawable)frames.get(i)).stop();
					}
				}
			}
			animations.clear();
			
			EmoticonLoader.bitmapCache.clear();
		}
	}
	
	/**
	 * use to reset threads threshold {@link #threshold}
	 * 
	 * @param i
	 *            threshold, threads quantity limit
	 */
	public final void setThreshold(int i)
	{
		threshold = i;
	}
	
	/**
	 * set raw text with emoticon, animated emoticon will not to be set. This
	 * function will be held until it finishes reading the text
	 * 
	 * @param view
	 *            {@link TextView} to applie those {@link Spannable}s.
	 * @param text
	 *            text to be set
	 */
	public final void setEmoticonText(TextView view, String text)
	{
		// The scan runs only when both braces occur somewhere, in any order.
		if (text.indexOf('{') >= 0 && text.indexOf('}') >= 0)
		{
			HashMap emoticonMap = EmoticonLoader.getFaceCodeMap();
			// obtain {@link Spannable}s
			List spans = new ArrayList();
			for (int i = 0; i < text.length(); i++)
			{
				int start = text.indexOf('{', i);
				
				if (start == -1) // break when no more "{"
					break;
				
				// The loop's i++ moves the next search past this '}'. Example: "{a}{b}" finds
				// "{a}" with i=2, then searches again from 3.
				i = text.indexOf('}', start + 1);
				
				if (i == -1) // break when no more "}"
					break;
				
				String faceCode = text.substring(start, i + 1);
				
				// don't add span when it's not a emoticon (none is one before the bundle is loaded)
				if (emoticonMap != null && emoticonMap.containsKey(faceCode))
				{
					spans.add(new EmoticonMatch(start, i, (String)emoticonMap.get(faceCode)));
				}
				else
				{
					// search again right after this "{"
					i = start;
				}
			}
			
			// don't apply text when there is no spans
			if (spans.size() != 0)
			{
				applySpans(view, text, spans);
				return;
			}
		}
		view.setText(text);
	}
	
	
	/**
	 * set animated text. If the numbers of emoticons exceeds the threshold, it
	 * will not set up animated emoticons
	 * 
	 * @param view
	 *            {@link TextView} to applied this emoticons.
	 * @param text
	 *            text to be set
	 * @param handler
	 *            {@link android.os.Handler}
	 */
	public final void setAnimatedText(final TextView view, final String text, android.os.Handler handler)
	{
		// stop animated spannables
		synchronized (animations)
		{
			final List frames = (List)animations.get(view);

			if (frames != null)
			{
				for (int i = 0; i < frames.size(); i++)
				{
					((FrameAnimationDrawable)frames.get(i)).stop();
				}

				animations.remove(view);
			}
		}
		final int selection = view.getSelectionStart(); // keep selection
		
		// The view is emptied before scanning. If no span is found, the text is restored later by
		// the posted runnable.
		view.setText(""); //clean the emotions first
		// avoid the unnecessary operations
		if (text.indexOf('{') >= 0 && text.indexOf('}') >= 0)
		{
			HashMap emoticonMap = EmoticonLoader.getFaceCodeMap();
			// obtain {@link Spannable}s
			final List spans = new ArrayList();
			for (int i = 0; i < text.length(); i++)
			{
				int start = text.indexOf('{', i);
				
				if (start == -1) // break when no more "{"
					break;
				
				i = text.indexOf('}', start + 1);
				
				if (i == -1) // break when no more "}"
					break;
				
				String faceCode = text.substring(start, i + 1);
				
				// don't add span when it's not a emoticon (none is one before the bundle is loaded)
				if (emoticonMap != null && emoticonMap.containsKey(faceCode))
				{
					spans.add(new EmoticonMatch(start, i, (String)emoticonMap.get(faceCode)));
				}
				else
				{
					// search again right after this "{"
					i = start;
				}
			}
			
			// don't apply text when there is no spans
			if (spans.size() == 0)
			{
				view.post(new SetTextRunnable(this, view, text, selection));
				return;
			}
			
	        
			final int threads = spans.size();
			applySpans(view, text, spans);
			
			// load modes 1 and 2 get no animations
			if (threads <= threshold && loadMode != 1 && loadMode != 2 && !clearing)
			{
				new Thread(new AnimationRunnable(this, text, spans, view, handler, selection)).start();
			}
		}
		else
		{
			view.setText(text);
		}
	}
	

	/**
	 * Holds the lock for the whole clear. The clearing flag, read without that lock in
	 * setAnimatedText, is therefore true only while this block runs.
	 */
	public final void clearAnimationsSafely()
	{
		synchronized (animations)
		{
			if(animations.size()<=0)
				return;
			clearing = true;
			
			Iterator it = animations.keySet().iterator();
			while (it.hasNext())
			{
				TextView key = (TextView)it.next();
				
				List frames = (List)animations.get(key);
				
				if (frames != null)
				{
					for (int i = 0; i < frames.size(); i++)
					{
						((FrameAnimationDrawable)frames.get(i)).stop();
					}
				}
			}
			animations.clear();
			clearing = false;
		}
	}
	
	public final void setLoadMode(int loadMode) {
		this.loadMode = loadMode;
	}
	
	private int loadMode;
}
