/*
 * Shows one joke: the "jokeId" extra is handed to a new JokeView through initView, then setView(1)
 * builds the screen.
 */
package com.torvivex.client.activity;

import android.os.Bundle;

import com.torvivex.client.view.JokeView;

public class JokeActivity extends BaseActivity{
	private JokeView jokeView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
				String jokeId = getIntent().getStringExtra("jokeId");
				jokeView=new JokeView();
				jokeView.initView(JokeActivity.this, jokeId);
				jokeView.setView(1);
	}
}
