/*
 * Shows a PicEditView for the AddPicItemListBean serialized under "addPicItemList", starting at
 * the "click_pic_position" extra, which defaults to 0. Activity results reach the view after the
 * base class.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.view.PicEditView;

public class PicEditActivity extends BaseActivity 
{
	private PicEditView picEditView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		picEditView = new PicEditView();
		picEditView.getView(this);
		Intent intent = getIntent();
		// getExtras returns null for an intent without extras, so this screen needs to be started
		// with the bean extra.
		AddPicItemListBean addPicItemListBean = (AddPicItemListBean)intent.getExtras().getSerializable("addPicItemList");
		int cliPicPosition = intent.getIntExtra("click_pic_position", 0);
		picEditView.setView(addPicItemListBean,cliPicPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		picEditView.onViewResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean isDone = true;
		
		// Back is routed to onBackPressed and reported as handled, and any other key goes to the
		// base class.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			onBackPressed();
		}
		else
		{			
			isDone = super.onKeyDown(keyCode, event);
		}
		 
		return isDone;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
