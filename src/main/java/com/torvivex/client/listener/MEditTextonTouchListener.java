/*
 * Callback with one argument-free method, changeText.
 */
package com.torvivex.client.listener;

public interface MEditTextonTouchListener {
	
	public void changeText();
}
