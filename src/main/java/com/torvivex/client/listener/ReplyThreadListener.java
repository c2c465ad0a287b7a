/*
 * Callback to reply to a thread detail bean, with a quote flag string.
 */
package com.torvivex.client.listener;

import com.torvivex.client.bean.ThreadDetailBean;

public interface ReplyThreadListener {
	public void reply(final ThreadDetailBean bean, final String quoteflag);
}
