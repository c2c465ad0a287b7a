/*
 * Stand-in for the Youmi ad SDK (net.slidingmenu.tools.st), not the real SDK.
 */
package net.slidingmenu.tools.st;

/**
 * 插屏/开屏广告回调
 */
public interface SpotDialogListener {
	void onShowSuccess();

	void onShowFailed();

	void onSpotClosed();
}
