/*
 * Part of the stand-in for the app's forum/platform server (see ForumServer): skins, styles.
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The skin and display-style downloads of the stand-in server (SkinService GETs
 * skinPath + "<theme>_android.zip" and themePath + "<theme>_style.zip"; ForumServer serves them
 * from files/theme/skin/ and files/theme/style/).
 *
 * At start each folder themes/skin/<theme>/ and themes/style/<theme>/ of the data directory is
 * packed into its zip, every entry under "<theme>/" as the app unpacks it: a skin holds
 * config.xml (SwitchThemeUtil refuses a skin without it), and skins and styles hold what
 * FileThemeResLoader reads (colors.xml, selector *.xml, *.png). A folder's png.json
 * {name:"#RRGGBB"} adds one solid PNG per entry (name.png), so the data needs no binary art.
 * A folder without files gives no zip, so its download fails (404).
 */
class SkinApi {
	/** side of a generated PNG in pixels */
	static final int PNG_SIZE = 16;

	private final DataStore store;

	SkinApi(ForumServer server) throws IOException {
		this.store = server.getStore();
		pack("themes/skin", "theme/skin", "_android.zip");
		pack("themes/style", "theme/style", "_style.zip");
	}

	/** The downloads are plain GET files; there is no API key of their own. */
	void register(Map<String, ForumServer.Api> h) {
	}

	/** Packs each theme folder under srcDir into files/outDir/<theme><suffix>. */
	private void pack(String srcDir, String outDir, String suffix) throws IOException {
		File[] themes = store.file(srcDir).listFiles();
		if (themes == null) {
			return;
		}
		Arrays.sort(themes);
		File out = new File(store.getFilesDir(), outDir);
		out.mkdirs();
		for (File theme : themes) {
			if (theme.isDirectory()) {
				File zip = new File(out, theme.getName() + suffix);
				if (!zip(theme, zip)) {
					zip.delete();
				}
			}
		}
	}

	/** Writes the zip of one theme folder; false when the folder has nothing to pack. */
	static boolean zip(File theme, File zipFile) throws IOException {
		File[] files = theme.listFiles();
		if (files == null || files.length == 0) {
			return false;
		}
		Arrays.sort(files);
		String prefix = theme.getName() + "/";
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}
				if ("png.json".equals(f.getName())) {
					for (Map.Entry<String, JsonElement> e : readJson(f).entrySet()) {
						put(zos, prefix + e.getKey() + ".png", png(e.getValue().getAsString()));
					}
				} else {
					put(zos, prefix + f.getName(), DataStore.readAll(new FileInputStream(f)));
				}
			}
		} finally {
			zos.close();
		}
		return true;
	}

	private static void put(ZipOutputStream zos, String name, byte[] data) throws IOException {
		zos.putNextEntry(new ZipEntry(name));
		zos.write(data);
		zos.closeEntry();
	}

	private static JsonObject readJson(File f) throws IOException {
		String text = new String(DataStore.readAll(new FileInputStream(f)), DataStore.UTF8);
		JsonElement e = com.google.gson.JsonParser.parseString(text);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** A solid PNG of one colour "#RRGGBB" or "#AARRGGBB". */
	static byte[] png(String colour) throws IOException {
		String hex = colour.trim().replace("#", "");
		long v = Long.parseLong(hex, 16);
		int argb = (int) (hex.length() <= 6 ? (0xFF000000L | v) : v);
		BufferedImage img = new BufferedImage(PNG_SIZE, PNG_SIZE, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < PNG_SIZE; y++) {
			for (int x = 0; x < PNG_SIZE; x++) {
				img.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
