/*
 * Declares the contract for a pull-down refresh header view: four state constants, plus methods
 * for animating it, switching its state, showing its progress bar, arrow and last-update text, and
 * exposing its height and layout.
 */
package com.torvivex.client.pulltorefresh;

import android.view.View;
import android.view.animation.Animation;

public interface IPullDownElastic {
	static final int RELEASE_To_REFRESH = 0;
	static final int PULL_To_REFRESH = 1;
	static final int REFRESHING = 2;
	static final int DONE = 3;

	
	void startAnimation(Animation mAnimation);
	void clearAnimation();
	int getElasticHeight();
	void changeElasticState(int state, boolean ishowAniamtion);
	void showProgressBar(int progressbarVisibility);
	void showArrow(int arrowVisibility);
	void setTips(String msg);
	void showLastUpdate(final int lastUpdateVisibility);
	void setLastUpdateText(String format);
	View getElasticLayout();
}
