/*
 * Builds a NoticeInfoView and asks it for the notice named by the "id" string extra, which is null
 * when the extra is absent. Activity results go to the view before the base class.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.NoticeInfoView;

public class NoticeActivity extends BaseActivity
{
	private NoticeInfoView noticeView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		String id = getIntent().getStringExtra("id");
		noticeView = new NoticeInfoView();
		noticeView.initView(this);
		noticeView.getNoticeInfo(id);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		noticeView.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
