/*
 * Rebinds one row when its sent message's send status changes. getView registers it under the
 * message's status notification key, and update ignores its arguments and calls bindItemView with
 * the captured position, row view and message.
 */
package imsdk.adapter;

import am.imsdk.model.amim.IMUserMsg;

import android.view.View;

import java.util.Observable;
import java.util.Observer;

final class SendStatusObserver implements Observer {
	
	private ChatHistoryAdapter adapter;
	
	private final int position;
	private final View convertView;
	private final IMUserMsg msg;
	SendStatusObserver(ChatHistoryAdapter adapter, int position, 
			View convertView, IMUserMsg msg){
		this.adapter = adapter;
		
		this.position = position;
		this.convertView = convertView;
		this.msg = msg;
	}
	
	@Override
	public final void update(Observable observable, Object data) {
		adapter.bindItemView(position, convertView, msg);
	}
}
