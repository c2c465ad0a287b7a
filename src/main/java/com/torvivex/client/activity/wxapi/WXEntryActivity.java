/*
 * Shares a title and URL from the intent extras through the system chooser and closes at once. A
 * missing title becomes empty; without a non-empty URL nothing is sent and the activity only
 * finishes.
 */
package com.torvivex.client.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.activity.R;

/**
 * 分享入口：取 shareTitle 和 shareUrl，用系统的分享（ACTION_SEND）交给用户选择的应用，随即关闭。
 * 微信 SDK 不在代码中，这里不直接调用微信。
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("shareTitle");
		String url = getIntent().getStringExtra("shareUrl");
		if (title == null) {
			title = "";
		}
		if (url != null && url.length() > 0) {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_SUBJECT, title);
			// With title "Cat" and URL U the text is "Cat U"; with an empty title it is just U.
			send.putExtra(Intent.EXTRA_TEXT, title.length() > 0 ? title + " " + url : url);
			startActivity(Intent.createChooser(send, getString(R.string.share_to)));
		}
		finish();
	}
}
