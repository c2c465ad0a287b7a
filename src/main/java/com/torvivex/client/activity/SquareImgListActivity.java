/*
 * Opens an image list screen: the view gets both ids and the option from the intent, then is told
 * which image to show.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.SquareImgListView;

/**
 * 新一楼
 */
public class SquareImgListActivity extends BaseActivity {
	private SquareImgListView contentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		contentView = new SquareImgListView();
		int optionId = intent.getIntExtra("optionId", 0);
		String imgId = intent.getStringExtra("jiong_id");
		contentView.initView(this, intent.getStringExtra("meng_id"),imgId,optionId);
		// Option 1 shows the meng_id image; any other option shows the jiong_id image.
		if(optionId==1){
			imgId=intent.getStringExtra("meng_id");
		}
		contentView.setView(imgId);
	}

}
