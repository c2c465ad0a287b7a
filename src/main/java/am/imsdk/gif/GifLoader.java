/*
 * Provisions the emoticon gif pack and builds the face lookup tables. downloadGifs uses a
 * SharedPreferences flag and the gif directory's file count to decide whether to fetch the pack.
 * After a fetch, GifDownloadDoneListener calls writeGifFiles, which unpacks the downloaded buffer
 * into the gif directory and sets the flag. parseFaceXml fills two static maps: one from face
 * token to image ids, and one from display position to token, with a delete button inserted after
 * every 20 faces.
 */
package am.imsdk.gif;

import am.imsdk.action.download.FileDownloader;
import am.imsdk.t.DTLog;
import imsdk.util.ImageFileManager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class GifLoader {

	private volatile static int loadStage = 0;
	private volatile static int loadRetries = 0;
	
	private final static String gifLoadedKey = "gifLoaded";
	
	/**
	 * Maps a face token such as {/fac:12.34} to "12.34", and maps each [DELn] token to the delete
	 * button image.
	 */
	private static LinkedHashMap faceTextMap;
	/**
	 * Maps insertion position to token, delete buttons included, so positions follow display
	 * order.
	 */
	private static LinkedHashMap faceIndexMap;
	/**
	 * Both maps must hold at least this many entries before parseFaceXml skips reparsing and
	 * isFaceMapReady reports true.
	 */
	private static int faceCountLimit = 63;
	/**
	 * downloadGifs treats the gif directory as complete once it holds at least this plus one, that
	 * is 62, files.
	 */
	private static int secondaryCountLimit = 61;
	
	private static ConcurrentHashMap downloadCache = new ConcurrentHashMap();
	
	/**
	 * Returns null when the file is absent from the gif directory. Otherwise it returns whatever
	 * BitmapFactory decodes, which is also null for undecodable data.
	 */
	private static Bitmap loadBitmap(String fileName) {
		File imagePath = new File(ImageFileManager.getGifDir(), fileName);
		if (!imagePath.exists())
			return null;
		
		return BitmapFactory.decodeFile(imagePath.getAbsolutePath());
	}
	
	private static LinkedHashMap getFaceTextMap() {
		return faceTextMap;
	}
	
	public static void downloadGifs(Context context) {
		
		DTLog.d("begin downLoadGif");
		
		// The preference file and its boolean key share one name.
		SharedPreferences prefs = context.getSharedPreferences(gifLoadedKey, 0);
		
		// The gif directory is resolved while the app context is set, and the context is cleared
		// again afterwards.
		ImageFileManager.setAppContext(context);
		File gifPath = new File(ImageFileManager.getGifDir());
		ImageFileManager.clearAppContext();
		
		// With the flag set, the method returns only if the directory still holds 62 or more
		// files; otherwise it clears the flag and downloads again. With the flag unset, it sets
		// the flag and returns if the files are already present.
		if (prefs.getBoolean(gifLoadedKey, false) == true) {
			if (gifPath.exists()) {
				if (gifPath.listFiles().length >= secondaryCountLimit+1) {
					return;
				} else {
					prefs.edit().putBoolean(gifLoadedKey, false).commit();
				}
			} else {
				prefs.edit().putBoolean(gifLoadedKey, false).commit();
			}
		} else {
			if (gifPath.exists()) {
				if (gifPath.listFiles().length >= secondaryCountLimit+1) {
					prefs.edit().putBoolean(gifLoadedKey, true).commit();
					return;
				}
			}
		}
		
		// Fetches the whole pack as one file, which writeGifFiles later splits. Progress and
		// failure reports are ignored by their listeners.
		FileDownloader task = new FileDownloader();
		task.fileLength = 582045;
		task.timeout = Long.valueOf(30);
		task.fileId = "c00491677735021792154de316703732c531514bce841cfe25872";
		task.progressListener = new GifProgressListener();
		task.doneEndListener = new GifDownloadDoneListener(task, context);
		task.failedListener = new FailureListener();
		task.start();
	}
	
	/**
	 * Skips parsing, returning true, when both maps already hold faceCountLimit entries. It
	 * returns false only if parsing throws.
	 */
	private static boolean parseFaceXml (InputStream is) {
		boolean isOk = true;
		if ((faceTextMap == null || faceTextMap.size() < faceCountLimit)
				|| (faceIndexMap == null || faceIndexMap.size() < faceCountLimit)) {
			XmlPullParser parser = Xml.newPullParser();

			try {
				parser.setInput(is, "UTF-8");
				int eventType = parser.getEventType();
				int deleteButtonIndex = 0;
				int insertCount = 0;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// A new document replaces both maps, so a reparse starts from empty.
						faceTextMap = new LinkedHashMap();
						faceIndexMap = new LinkedHashMap();
						break;
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("Face")) {						
							// Attributes are read by position: the third and fourth on each Face
							// tag give the png and gif ids, so 12 and 34 yield {/fac:12.34}.
							String pngId = parser.getAttributeValue(2);
							String gifId = parser.getAttributeValue(3);
							String faceName = "{/fac:" + pngId + "." + gifId + "}";
							
							faceTextMap.put(faceName, pngId + "." + gifId);
							faceIndexMap.put(insertCount, faceName);
							
							insertCount++;
						}
	
						break;
					case XmlPullParser.END_TAG:
						String endName = parser.getName();
						if (endName.equals("Face")) {
							deleteButtonIndex++;
							
							// every page of faces ends with a delete button
							if (deleteButtonIndex % 21 == 20) {
								faceTextMap.put("[DEL]"
										+ deleteButtonIndex / 21,
										"emoticon_delete_button@2x.png");
								faceIndexMap.put(insertCount, "[DEL]" + deleteButtonIndex / 21);
								
								insertCount++;
								
								deleteButtonIndex++;
							}
						}
	
						break;
					}
	
					eventType = parser.next();
				}
			} catch (XmlPullParserException e) {
				isOk = false;
				e.printStackTrace();
			} catch (IOException e) {
				isOk = false;
				e.printStackTrace();
			}
		}
		return isOk;
	}
	
	private static LinkedHashMap getFaceIndexMap() {
		return faceIndexMap;
	}
	
	/**
	 * The buffer's first 1402 bytes hold a JSON array of single-key objects, each mapping a file
	 * name to its byte length. The file contents follow back to back in the same order.
	 */
	static void writeGifFiles(FileDownloader task, Context context) {
		byte[] res = task.buffer;

		// parse json and write to folder
		String res1;
		JSONArray jsonArray = null;
		int i = 0;
		LinkedHashMap fileDataMap = null;
		try {
			res1 = new String(res, "UTF-8");
			res1 = res1.substring(0, 1402);
			
			
			try {
				jsonArray = new JSONArray(res1);
				fileDataMap = new LinkedHashMap();
				for (i = 0; i < jsonArray.length(); i++) {
					JSONObject elem = jsonArray.getJSONObject(i);
					Iterator iterator = elem.keys();
					// Only the first key of each object is read, and its int value is the file's
					// length.
					String name = (String) iterator.next();
					int len = elem.getInt(name);
					fileDataMap.put(name, len);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("JSONException error! res1=" + res1
						+ " jsonArray=" + jsonArray + " i=" + i);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			DTLog.e("UnsupportedEncodingException error!");
		}

		// file data follows the 1402-byte JSON index
		int valueForAPerson = 1402;
		if (fileDataMap != null) {
			Set set = fileDataMap.entrySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String fileName = (String) entry.getKey();
				int len = (Integer) entry.getValue();
	
				String gifDir = ImageFileManager.getGifDir();
				File gifFile = new File(gifDir, fileName);
				// The length of a skipped entry is still added, so later offsets stay aligned.
				if (!isInDir(gifDir, gifFile)) {
					DTLog.e("skipping entry outside gif dir: " + fileName);
					valueForAPerson = valueForAPerson + len;
					continue;
				}
				// Files that already exist are left untouched, and their length is skipped too.
				if (!gifFile.exists()) {
					gifFile.getParentFile().mkdirs();
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(gifFile);
						fos.write(res, valueForAPerson, len);
						valueForAPerson = valueForAPerson + len;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
								DTLog.e("fos.close error!");
							}
						}
					}
				} else {
					valueForAPerson = valueForAPerson + len;
				}
			}
			
			// Drops the buffer and sets the flag that lets downloadGifs return early next time.
			task.buffer = null;
			context.getSharedPreferences(gifLoadedKey, 0).edit().putBoolean(gifLoadedKey, true).commit();
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and links are resolved. The file must start with
	 * the directory path plus a separator, and an IOException counts as outside.
	 */
	private static boolean isInDir(String dir, File file) {
		try {
			String base = new File(dir, ".").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Matches the condition under which parseFaceXml skips parsing.
	 */
	private static boolean isFaceMapReady() {
		return faceTextMap != null && faceTextMap.size() >= faceCountLimit
				&& faceIndexMap != null && faceIndexMap.size() >= faceCountLimit;
	}
}
