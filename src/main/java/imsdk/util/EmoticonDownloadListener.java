/*
 * Download callback that passes a finished emoticon package and its context to
 * EmoticonLoader.parseGifData; progress and failure are ignored.
 */
package imsdk.util;

import android.content.Context;

import imsdk.data.IMMyself;

final class EmoticonDownloadListener implements IMMyself.OnActionDownloadProgressListener
{
	private final Context context;

	EmoticonDownloadListener(Context con)
	{
		context = con;
	}

	@Override
	public final void onProgress(double progress)
	{
	}

	@Override
	public final void onSuccess(byte[] buffer)
	{
		EmoticonLoader.parseGifData(buffer, context);
	}

	@Override
	public final void onFailure(String error)
	{
	}
}
