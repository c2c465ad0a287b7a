/*
 * Serves theme bitmaps, drawables and colors from files in one theme directory, as a
 * ThemeResLoader. An image name is resolved by probing for .9.png, .png and then .jpg files. A
 * name with a matching .xml file is treated as a state list instead: its items are parsed and
 * turned back into drawables or colors through the same lookups. Decoded bitmaps are kept in an
 * LRU cache keyed by file path, plus the requested size where one is given. Colors come from
 * colors.xml, parsed into a map at construction; destroy clears both the map and the cache.
 */
package com.torvivex.client.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.LruCache;

import com.torvivex.client.listener.ThemeResLoader;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FileThemeResLoader implements ThemeResLoader {
	
	private final static String PIC_FILE_EXT_NAME_NINE = ".9.png"; 
	
	private final static String PIC_FILE_EXT_JPG_NAME = ".jpg";
	
	private final static String PIC_FILE_EXT_NAME = ".png"; 
	
	private final static String RES_XML_EXT = ".xml";
	
	private final static String COLOR_FILE_NAME = "colors.xml"; 

	String rootPath = "/torvivex/theme";
	
	/**
	 * Color name to int value, filled by loadColors from colors.xml.
	 */
	private final HashMap<String,Integer> colorMap = new HashMap<String,Integer>();
	
	/**
	 * Set true as soon as loading starts, even if parsing fails, so hasColor does not try again on
	 * a missing or broken colors.xml.
	 */
	private boolean colorLoaded = false;
	
	private String mFileThemeDir = null;
	
	String mFileName = null;
	
	public LruCache<String,Bitmap> mMemoryCache;
	
	/**
	 * Limit in bytes, 8 * 1024 * 1024 = 8,388,608, counted by sizeOf below.
	 */
	final int CACHESIZE = 8 * 1024 * 1024;

	public FileThemeResLoader(String fileName) {
		mFileName = fileName;
		// This result is replaced on the next line, so fileName must already be the full path of
		// the theme directory.
		mFileThemeDir = FileManager.getTorvivexDataDirPath(fileName);
		//实际使用传入的主题目录
		mFileThemeDir = mFileName;
		
		
		mMemoryCache = new LruCache<String,Bitmap>(CACHESIZE){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// A 100x100 RGB_565 bitmap has 200 bytes per row, so it counts 200 * 100 = 20,000
				// bytes against the limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
		
		if (!colorLoaded) {
			loadColors();
		}
	}
	
	@Override
	public boolean hasBitmap(Context context,String name) {
		// A name counts as present when a .xml state list or any of the three image files exists.
		return isStateListDrawable(name) || (getImageFileAbsPath(name) != null);
	}

	@Override
	public Bitmap getBitmap(Context context,String name,Bitmap.Config config) {
		
		String imageFileName = getImageFileAbsPath(name);
		
		Bitmap bitmap = null;

		// The key is the resolved absolute path; when no image file exists it is null and nothing
		// is decoded.
		String key = imageFileName;
		if (key == null) {
			return null;
		}
		if(mMemoryCache.get(key) != null){
			bitmap =  mMemoryCache.get(key);
		}else{
			// A null decode result is not cached, because addImageToMemory skips null bitmaps.
			bitmap = BitmapUtil.decodeSampledBitmapFromFile(imageFileName, config);
			//添加内存
			addImageToMemory(key, bitmap);
		}

		return bitmap;
	}
	
	@Override
	public Bitmap getBitmap(Context context,String name, int reqWidth, int reqHeight,Bitmap.Config config) {

		String imageFileName = getImageFileAbsPath(name);

		 Bitmap bitmap = null;

		// The size is part of the key, so one file at two sizes gets two entries, e.g. "/t/bg.png"
		// at 100x50 gives "/t/bg.png100_50".
		String key = imageFileName+reqWidth+"_"+reqHeight;

        //取得图片
		if(mMemoryCache.get(key) != null){
			 bitmap =  mMemoryCache.get(key);
			
		}else{
			bitmap = BitmapUtil
					.decodeSampledBitmapFromFile(imageFileName, reqWidth,
							reqHeight,config);
			//添加内存
			addImageToMemory(key, bitmap);
		}


		return bitmap;
	}
	
	@Override
	public Drawable getDrawable(Context context,String name) {
		Drawable drawable = null;
		
		// A state list .xml takes precedence over an image file with the same name.
		if (isStateListDrawable(name)) {
			drawable = getStateListDrawable(context,name);
		} else {
			// RGB_565 has no alpha channel.
			Bitmap bitmap = getBitmap(context,name,Bitmap.Config.RGB_565);
			drawable = (bitmap != null) ? new BitmapDrawable(bitmap) : null;
		}
		return drawable;
	}
	
	@Override
	public Drawable getDrawable(Context context,String name, int reqWidth, int reqHeight) {
		Drawable drawable = null;
		
		if (isStateListDrawable(name)) {
			// The requested size is not used for state lists.
			drawable = getStateListDrawable(context,name);
		} else {
			Bitmap bitmap = getBitmap(context,name, reqWidth, reqHeight,Bitmap.Config.RGB_565);
			drawable = (bitmap != null) ? new BitmapDrawable(bitmap) : null;
		}
		return drawable;
	}

	@Override
	public boolean hasColor(Context context,String name) {
		if (!colorLoaded) {
			loadColors();
		}
		return colorMap.containsKey(name);
	}


	@Override
	public int getColor(Context context,String name) {
		// Unknown names give 0, the same int as fully transparent black, so callers that must tell
		// them apart should check hasColor first.
		return hasColor(context,name) ? colorMap.get(name) : 0;
	}

	
	
	@Override
	public void destroy() {
		colorMap.clear();
		mMemoryCache.evictAll();
	}
	
	//添加图片到内存
	private void addImageToMemory(String key,Bitmap img){
		// An existing entry for the key is never replaced.
		if(key!=null &&img != null && mMemoryCache.get(key) == null){
			mMemoryCache.put(key, img);
		}
	}
	
	

	/**
	 * The map is cleared before parsing, so a failed parse leaves it empty; the result is false
	 * when colors.xml is absent.
	 */
	private synchronized boolean loadColors() {
		boolean result = false;
		colorMap.clear();
		colorLoaded = true;
		
		try {
			String xmlPath = getResFileAbsPath(COLOR_FILE_NAME);
			if (xmlPath != null) {
				result = XmlParserHelper.parserColorFile(xmlPath, colorMap);				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	private String getResFileAbsPath(String resName) {
		String path = mFileThemeDir + File.separator + resName;
		if (!isFileExists(path)) {
			path = null;
		}
		return path;
	}
	
	//按 .9.png、.png、.jpg 的顺序在主题目录中查找图片
	private String getImageFileAbsPath(String resName) {
			// For "bg" this checks dir/bg.9.png, then dir/bg.png, then dir/bg.jpg, and returns the
			// first that exists, or null.
			String path = mFileThemeDir + File.separator + resName + PIC_FILE_EXT_NAME_NINE;
			if (!isFileExists(path)) {
				path = mFileThemeDir + File.separator + resName + PIC_FILE_EXT_NAME;				
				
				if (!isFileExists(path)) {
					path = mFileThemeDir + File.separator + resName + PIC_FILE_EXT_JPG_NAME;				
					
					path = (isFileExists(path)) ? path : null;
				}
			
			}
			
		return path;
	}
	
	private String getStateListDrawablePath(String resName) {
		String path = mFileThemeDir + File.separator + resName + RES_XML_EXT;
		
		if (!isFileExists(path)) {			
			path = null;
		}		

		return path;
	}
	private boolean isStateListDrawable(String resName) {
		
		return getStateListDrawablePath(resName) != null;
	}
	
	private boolean isFileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}
	
    
    protected  StateListDrawable getNewStateListDrawable(Drawable normal, Drawable pressed) {  
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, so pressed, selected and
        // focused all show the pressed drawable, and the empty set added last is the fallback.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressed);
        if (normal == null) {
            normal = new ColorDrawable(Color.TRANSPARENT);
        }
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }
    
    private Drawable getStateListDrawable(Context context, String resName) {
    	// The .xml suffix is added here because getResFileAbsPath adds no extension of its own.
    	resName = resName + RES_XML_EXT;
    	
    	String filepath = getResFileAbsPath(resName);
    	
    	// Each map holds one item's attributes, keyed by their full names such as
    	// "android:drawable".
    	ArrayList<HashMap<String, String>> statelist = XmlParserHelper.parserStateListDrawableFile(filepath);

        if(statelist != null){
            int size = statelist.size();

            Drawable pressDrawable = null;
            Drawable normalDrawable = null;

            for (int i = 0; i < size; i++) {
            	HashMap<String, String> map = statelist.get(i);
            	
            	String sta = "android:state_pressed";
            	
            	String state = map.get(sta);
            	String nameKey = "android:drawable";
                
                String name = map.get(nameKey);
                Drawable drawable = null;
                if (name != null) {
					// A "@drawable/" reference goes back through getDrawable, so it can be another
					// state list or an image; every other value is treated as "@color/" and loses
					// that prefix's length.
					if (name.startsWith("@drawable/")) {
						name = name.substring("@drawable/".length());
						drawable = getDrawable(context,name);
					} else {//@color/
						name =  name.substring("@color/".length());
						drawable = new ColorDrawable(getColor(context, name));
					}
				} else {
					// One item without android:drawable makes the whole state list null.
					return null;
				}

                // Only state_pressed="true" marks the pressed item; each other item overwrites the
                // normal one, so the last such item wins.
                if("true".equals(state)){
                	pressDrawable = drawable;
                }else{
                	normalDrawable = drawable;
                }
                
            }
            return getNewStateListDrawable(normalDrawable, pressDrawable);
        }
        return null;
        
    }
}
