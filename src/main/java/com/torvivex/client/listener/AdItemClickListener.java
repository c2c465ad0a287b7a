/*
 * Callback for a click on an advertisement item, given its name and id.
 */
package com.torvivex.client.listener;

/**
 * 广告主界面
 *
 */
public interface AdItemClickListener {

	public void onAdItemClick(final String adName, final String adId);
}
