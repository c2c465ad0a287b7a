/*
 * Text file model kept under the IFT and IMFileText directories, with its stored name the MD5 of
 * content and its decrypted name content itself; empty content gives no path.
 */
package am.imsdk.d.task;

import am.imsdk.util.JsonFileModel;
import am.imsdk.t.DTTool;

public final class LegacyTextFile extends JsonFileModel {
	String content;

	String fileId;

	public LegacyTextFile() {
		this.setDirectory("IFT", 0);
		this.setDecryptedDirectory("IMFileText", 0);
	}

	@Override
	public final boolean generateLocalFullPath() {
		if (this.content.length() == 0) {
			return false;
		}
		this.mLocalFileName = DTTool.getMD5String(this.content);
		this.mDecryptedLocalFileName = this.content;
		return true;
	}

}
