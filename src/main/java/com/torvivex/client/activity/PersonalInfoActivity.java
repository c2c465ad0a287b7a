/*
 * Builds a PersonalInfoView with initView and then setView, in that order, and hands activity
 * results to the view before the base class sees them.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.PersonalInfoView;

public class PersonalInfoActivity extends BaseActivity {
	
	private PersonalInfoView viewInstance=null;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewInstance = new PersonalInfoView();
		viewInstance.initView(this);
		viewInstance.setView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		viewInstance.onViewResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
