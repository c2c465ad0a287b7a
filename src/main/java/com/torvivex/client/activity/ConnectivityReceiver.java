/*
 * Handles connectivity broadcasts: only when NetHelper.HttpTest reports success for the context
 * does it start UpdateService with the op extra set to OP_NET_BACK; otherwise it does nothing.
 */
package com.torvivex.client.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvivex.client.util.LogUtil;
import com.torvivex.client.util.NetHelper;

public class ConnectivityReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) { 
		LogUtil.e("ConnectivityReceiver==>", "onReceive");
		if(NetHelper.HttpTest(context)){
			Intent i=new Intent(context,UpdateService.class);
			i.putExtra("op", UpdateService.OP_NET_BACK);
			context.startService(i);
		}
	}
}
