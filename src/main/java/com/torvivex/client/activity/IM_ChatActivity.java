/*
 * Opens a chat screen for the user id and name in the "mCustomUserID" and "mCustomUserName"
 * extras, using the SDK's IMChatView as the whole content view; results of activities started from
 * that view are forwarded back to it.
 */
package com.torvivex.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Window;

import imsdk.views.IMChatView;

public class IM_ChatActivity extends Activity{
	private String chatUid, chatName;
	private IMChatView mChatView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware volume keys adjust the media stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Window features must be requested before setContentView below, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		chatUid = getIntent().getStringExtra("mCustomUserID");
		chatName = getIntent().getStringExtra("mCustomUserName");
		mChatView = new IMChatView(this, chatUid);
		this.setContentView(mChatView);
		mChatView.setMaxGifCountInMessage(10);// 设置每条消息中最多放入10个表情
		mChatView.setUserMainPhotoVisible(false);// 设置是否显示聊天界面的用户头像
		mChatView.setUserMainPhotoCornerRadius(10);// 设置聊天界面的用户头像的圆角度数
		mChatView.setTitleBarVisible(true);// 设置聊天界面的标题栏可见
		mChatView.setTitle(chatName);// 设置聊天界面的标题栏显示为聊天对象的名字
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    mChatView.onActivityResult(requestCode, resultCode, data);
	}
}
