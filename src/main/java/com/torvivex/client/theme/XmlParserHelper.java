/*
 * Reads two kinds of theme XML from a file path with a pull parser set to UTF-8. Each method walks
 * every event until the end of the document and closes the stream in finally. Colors go into a map
 * the caller passes in. Selector items come back as a list of attribute maps in file order.
 */
package com.torvivex.client.theme;

import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 解析文件主题中的 xml（colors.xml 与 selector）
 */
public class XmlParserHelper {

	/**
	 * 解析 &lt;resources&gt;&lt;color name="x"&gt;#RRGGBB&lt;/color&gt;... 到 colorMap，成功返回 true
	 */
	public static boolean parserColorFile(String path, HashMap<String, Integer> colorMap) {
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int event = parser.getEventType();
			// Any I/O or parse error ends the loop and returns false, but colors found before the
			// error are already in the map. A repeated name keeps the last value.
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "color".equals(parser.getName())) {
					String name = parser.getAttributeValue(null, "name");
					// nextText moves the parser to the closing tag, so the following next()
					// continues after this color.
					String value = parser.nextText();
					if (name != null && value != null) {
						try {
							colorMap.put(name, Color.parseColor(value.trim()));
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}
				event = parser.next();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(is);
		}
	}

	/**
	 * 解析 selector 文件，每个 &lt;item&gt; 的属性按属性全名（如 "android:state_pressed"、
	 * "android:drawable"）放入一个 map；失败返回 null
	 */
	public static ArrayList<HashMap<String, String>> parserStateListDrawableFile(String path) {
		if (path == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(path);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String prefix = parser.getAttributePrefix(i);
						String name = parser.getAttributeName(i);
						// With namespaces processed, the prefix comes separately: prefix android
						// and name state_pressed become "android:state_pressed". A name that
						// already holds a colon is kept as is.
						if (prefix != null && name.indexOf(':') < 0) {
							name = prefix + ":" + name;
						}
						map.put(name, parser.getAttributeValue(i));
					}
					list.add(map);
				}
				event = parser.next();
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
