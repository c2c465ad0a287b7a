/*
 * Progress callback for the gif download that ignores every report.
 */
package am.imsdk.gif;

import am.imsdk.action.BaseAction;

final class GifProgressListener implements BaseAction.ProgressListener {
	
	@Override
	public final void onProgress(double ratio) {
	}
}
