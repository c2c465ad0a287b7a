/*
 * Keeps the emoticon set in static state. loadExpressions uses a SharedPreferences flag and the
 * number of files in the gif directory to decide whether to start a download. The download
 * callback calls parseGifData, which splits the package into files in that directory, sets the
 * flag and parses face.xml. parseFaceXml fills two maps: faceCodeMap maps tag to "page.code", and
 * faceIndexMap maps slot index to tag, with a delete key added on each page. loadBitmap decodes
 * single files from the directory, and isInsideDir keeps every file path inside it.
 */
package imsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Xml;

import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class EmoticonLoader
{
	public static volatile int loadedFaceCount;
	public static volatile int loadedGifCount;
	
	// 已加载标志
	static private String GIF_LOADED_KEY = "gifLoaded";
	/**
	 * 63 is the entry count isLoaded requires, and FACE_COUNT - 1 = 62 is the file count
	 * loadExpressions treats as a complete directory.
	 */
	private static int FACE_COUNT = 63;
	private static int FILE_THRESHOLD = FACE_COUNT - 2;
	
	// 表情参数表
	private static LinkedHashMap faceCodeMap;
	private static LinkedHashMap faceIndexMap;
	public static ConcurrentHashMap bitmapCache = new ConcurrentHashMap();
	
	// 加载表情图片
	public static Bitmap loadBitmap(String id)
	{
		// An id such as "../x" that resolves outside the gif directory is rejected the same way as
		// a missing file, by returning null.
		File file = new File(ImageFileManager.getGifDir(), id);
		
		if (!isInsideDir(new File(ImageFileManager.getGifDir()), file) || !file.exists())
		{
			return null;
		}
		
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
	
	// 读取表情参数表
	public static LinkedHashMap getFaceCodeMap()
	{
		return faceCodeMap;
	}
	
	// 加载表情
	public static void loadExpressions(Context ctx)
	{
		// The flag is stored in a preferences file that has the same name as the key.
		SharedPreferences shared = ctx.getSharedPreferences(GIF_LOADED_KEY, Context.MODE_PRIVATE);
		// ImageFileManager is given the context only around the getGifDir call.
		ImageFileManager.setAppContext(ctx);
		File file = new File(ImageFileManager.getGifDir());
		ImageFileManager.clearAppContext();
		
		// If the flag is set and the directory holds at least 62 files, nothing happens. If the
		// flag is set but the directory is missing or short, the flag is cleared and a download
		// starts. If the flag is clear and the directory already has at least 62 files, the flag
		// is set and nothing else happens. In every other case a download starts.
		if (shared.getBoolean(GIF_LOADED_KEY, false))
		{
			if (file.exists() == false)
			{
				shared.edit().putBoolean(GIF_LOADED_KEY, false).commit();
			}
			else
			{
				if (file.listFiles().length >= FACE_COUNT - 1)
				{
					return;
				}
				
				shared.edit().putBoolean(GIF_LOADED_KEY, false).commit();
			}
		}
		else
		{
			if (file.exists())
			{
				if (file.listFiles().length >= FACE_COUNT - 1)
				{
					shared.edit().putBoolean(GIF_LOADED_KEY, true).commit();
					return;
				}
			}
		}
	
		// 下载表情包
		IMMyselfLocalChatMessageHistory.downloadExpressionFile(new EmoticonDownloadListener(ctx));
	}

	
	// 解析表情xml
	public static boolean parseFaceXml(InputStream is)
	{
		// Once both maps are full, a second call neither reads the stream nor rebuilds the maps.
		if (isLoaded())
		{
			return true;
		}
		
		boolean result = true;
		XmlPullParser parser = Xml.newPullParser();
		
		try
		{
			parser.setInput(is, "UTF-8");
			
			int event = parser.getEventType();
			
			// idx counts every entry added to faceIndexMap, delete keys included.
			int idx = 0;
			// 每页 21 格：20 个表情加 1 个删除键
			int slotCount = 0;
			int delkey = 0;
			
			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
				case XmlPullParser.START_DOCUMENT:
					// 新建参数表
					faceCodeMap = new LinkedHashMap();
					faceIndexMap = new LinkedHashMap();
					
					break;
					
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					
					// 读取单表情
					if (name.equals("Face"))
					{
						// Attributes are read by position (the third and fourth), so their order
						// in the XML matters; page "1" with code "5" gives key "{/fac:1.5}" mapped
						// to "1.5".
						String page = parser.getAttributeValue(2);
						String code = parser.getAttributeValue(3);
						String key = "{/fac:" + page + "." + code + "}";
						
						faceCodeMap.put(key, page + "." + code);
						faceIndexMap.put(idx, key);
						++idx;
					}
					
					break;
					
				case XmlPullParser.END_TAG:
					name = parser.getName();
					
					if (name.equals("Face"))
					{
						++slotCount;
						
						// After the 20th face, slotCount is 20 and [DEL]0 goes at index 20, then
						// slotCount jumps to 21. Faces 21 to 40 bring it to 41, and [DEL]1 goes at
						// index 41. With 60 faces, [DEL]2 lands at 62, giving 63 entries.
						if (slotCount % 21 == 20)
						{
							// 添加删除键
							faceCodeMap.put("[DEL]" + delkey, "emoticon_delete_button@2x.png");
							// The number makes each delete key a distinct map key, and all of them
							// map to the same image.
							faceIndexMap.put(idx, "[DEL]" + delkey);
							++idx;
							++slotCount;
							++delkey;							
						}
					}
					break;
					
				default:
					break;
				}
				
				event = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			// A parse error returns false, but the maps keep whatever was added before the error.
			e.printStackTrace();
			result = false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	public static LinkedHashMap getFaceIndexMap()
	{
		return faceIndexMap;
	}

	/** 完成表情包下载 */
	static void parseGifData(byte[] data, Context ctx)
	{
		// A null buffer is only logged, so no files are written and the flag stays unchanged.
		if (null == data) 
		{
			Log.e("im", "parseGif downloadFile.mBuffer is null");
		}
		else
		{
			JSONArray jsonArray = null;
			LinkedHashMap<String, Integer> fileMap = null;
			
			try
			{
				int i = 0;
				// 前 1402 字节是 JSON 格式的文件表（文件名 -> 大小），其后依次是各文件的数据
				String data1 = new String(data, "UTF-8");
				data1 = data1.substring(0, 1402);
				
		        try
		        {
					jsonArray = new JSONArray(data1);
					fileMap = new LinkedHashMap<String, Integer>();
					
					for (i = 0; i < jsonArray.length(); ++i)
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						// Each array element is an object with one key; that key is the file name
						// and its int value is the file's byte length.
						String key = jsonObject.keys().next();
						fileMap.put(key, jsonObject.getInt(key));
					}
				}
				catch (JSONException e)
				{
					// If the array itself fails to parse, fileMap stays null and nothing is
					// written. If a later element fails, the entries read before it are still
					// unpacked.
					e.printStackTrace();
					Log.e("im", "jsonArray.getJSONObject error! jsonArray=" + jsonArray + " i=" + i);
				}
		       
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				Log.e("im", "UnsupportedEncodingException error!");
			}
			
			if (fileMap != null)
			{
				// allsize is the running offset into the buffer and starts right after the header.
				// With entries a=100 and b=50, a is bytes 1402–1501 and b is bytes 1502–1551.
				int allsize = 1402;
				
				for (Map.Entry<String, Integer> entry : fileMap.entrySet())
				{
					String key = entry.getKey();
					int size = entry.getValue();

					//写入表情目录
					File myFile = new File(ImageFileManager.getGifDir(), key);
					
					// Rejected entries still advance the offset, so the files after them stay
					// aligned with their bytes.
					if (!isInsideDir(new File(ImageFileManager.getGifDir()), myFile))
					{
						allsize += size;
						continue;
					}
					
					if (!myFile.exists())
					{
						myFile.getParentFile().mkdirs();
						FileOutputStream fos = null;
						
						try
						{
							fos = new FileOutputStream(myFile);
							fos.write(data, allsize, size);
						}
						catch (FileNotFoundException e1)
						{
							e1.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						finally
						{
							if (fos != null)
							{
								try
								{
									fos.close();
								}
								catch (IOException e)
								{
									e.printStackTrace();
									Log.e("im", "fos.close error!");
								}
							}
						}
						
						allsize += size;
					}
					else
					{
						// 已存在，略过
						allsize += size;
					}
				}
				
				// The flag is set once every entry has been handled, even if some writes failed.
				ctx.getSharedPreferences(GIF_LOADED_KEY, Context.MODE_PRIVATE).edit()
					.putBoolean(GIF_LOADED_KEY, true).commit();
				
				// 读取新表情包的参数表
				try
				{
					// face.xml must be one of the unpacked files; parsing it rebuilds both maps.
					InputStream is = new FileInputStream(new File(ImageFileManager.getGifDir(), "face.xml"));
					parseFaceXml(is);
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. The added separator stops "/a/gif" from
	 * matching "/a/gifx/f", and the directory itself fails the test because "/a/gif" does not
	 * start with "/a/gif/". An IOException also yields false.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			
			if (!base.endsWith(File.separator))
			{
				base += File.separator;
			}
			
			return path.startsWith(base);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Both maps need 63 entries, which 60 faces plus 3 delete keys fill exactly.
	 */
	public static boolean isLoaded()
	{
		return faceCodeMap != null && faceCodeMap.size() >= FACE_COUNT
				&& faceIndexMap != null && faceIndexMap.size() >= FACE_COUNT;
	}
}
