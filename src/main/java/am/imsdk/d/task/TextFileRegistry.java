/*
 * Caches LegacyTextFile objects in a lazily created singleton map keyed by content. Lookups load
 * missing entries from disk, renames move an entry to a new key, and creation picks the first free
 * numeric local name.
 */
package am.imsdk.d.task;

import am.imsdk.t.DTLog;

import java.util.HashMap;

public final class TextFileRegistry {
	private static volatile TextFileRegistry instance;

	private HashMap textFiles = new HashMap();

	private TextFileRegistry() {

	}

	public static TextFileRegistry getInstance() {
		if (instance == null) {
			synchronized (TextFileRegistry.class) {
				if (instance == null) {
					instance = new TextFileRegistry();
				}
			}
		}
		return instance;
	}

	public final LegacyTextFile getTextFile(String key) {
		LegacyTextFile fileText = (LegacyTextFile) this.textFiles.get(key);
		if (fileText != null) {
			if (!(fileText instanceof LegacyTextFile)) {
				DTLog.e("!(fileText instanceof IMFileText)");
				return null;
			}
		} else {
			fileText = new LegacyTextFile();
			fileText.content = key;
			fileText.readFromFile();
			this.textFiles.put(key, fileText);
		}
		return fileText;
	}

	public final void renameTextFile(String oldKey, String newKey) {
		LegacyTextFile oldFile = (LegacyTextFile) this.textFiles.get(oldKey);
		if (oldFile != null) {
			// The old key stays mapped to null, so a later getTextFile call for it loads a fresh
			// file.
			this.textFiles.put(oldKey, null);
			this.textFiles.put(newKey, oldFile);
		}
	}

	public final LegacyTextFile createTextFile(String fileId) {
		LegacyTextFile fileText = new LegacyTextFile();
		// pick the first numeric name that has no local file yet
		for (int ff = 0; ff < 100000000; ff++) {
			fileText.content = "" + ff;
			if (!fileText.isLocalFileExist()) {
				break;
			}
		}
		// Example: with files for names 0 and 1 present, the loop stops at 2; null comes back only
		// if every name below 100000000 is taken.
		if (fileText.isLocalFileExist()) {
			DTLog.e("fileText.isLocalFileExist()");
			return null;
		} else {
			fileText.fileId = fileId;
			this.textFiles.put(fileText.content, fileText);
			return fileText;
		}
	}
}
