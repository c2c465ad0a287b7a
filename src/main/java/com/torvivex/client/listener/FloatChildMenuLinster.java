/*
 * Callback from a floating menu: either a child item chosen with its index, or the main item.
 */
package com.torvivex.client.listener;

import com.torvivex.client.floatview.FloatMenuItem;

public interface FloatChildMenuLinster {
	public void didSelectedItem(FloatMenuItem item, int index);
	public void didSelectedMain();
}
