/*
 * Turns map SDK status callbacks into short toasts on the given context. Network error codes 2 and
 * 3 each get their own message, and other codes show nothing. The permission check shows either a
 * success or a failure message.
 */
package com.torvivex.client.location;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.torvivex.client.activity.R;

public class ImpMKGeneralListener implements MKGeneralListener  {
	
	private Context mContext;
	
	public ImpMKGeneralListener(Context context) {
		mContext = context;
	}

	@Override
	public void onGetNetworkState(int iError) {
        // 2: 网络连接错误, 3: 网络数据错误
        if (iError == 2) {
        	Toast.makeText(mContext, R.string.your_net_word_out, Toast.LENGTH_SHORT).show();
        } else if (iError == 3) {
        	Toast.makeText(mContext, R.string.please_input_right_searching_condition, Toast.LENGTH_SHORT).show();
        }
	}

	@Override
	public void onGetPermissionState(int iError) {
        // Any non-zero code counts as failed key approval; only 0 shows the success message.
        if (iError != 0) {
        	Toast.makeText(mContext,R.string.bai_key_approve_error, Toast.LENGTH_SHORT).show();
        }
        else{
        	Toast.makeText(mContext,R.string.bai_key_approve_success, Toast.LENGTH_SHORT).show();
        }
	}

}
