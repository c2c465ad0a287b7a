/*
 * Shows the cover screen. initView stores the activity; setView inflates the layout and asks
 * CoverService to decode the cover; the handler then swaps the spinner for the image, or for a
 * hint when there is none. Any tap on the layout finishes the activity, and myGc drops pending
 * messages and references so a late message is ignored.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.service.CoverService;

/**
 * 封面：显示启动时 CoverService 下载好的封面图（解码由 getCoverData 完成），没有时显示提示；点击关闭
 */
public class CoverView implements OnClickListener {

	private Activity mActivity = null;
	private ImageView mCoverImg = null;
	private ProgressBar mProgress = null;
	private TextView mHint = null;

	public void initView(Activity activity) {
		mActivity = activity;
	}

	public void setView() {
		mActivity.setContentView(R.layout.cover_view);
		mCoverImg = (ImageView) mActivity.findViewById(R.id.cover_img);
		mProgress = (ProgressBar) mActivity.findViewById(R.id.cover_pb);
		mHint = (TextView) mActivity.findViewById(R.id.cover_hint);
		mActivity.findViewById(R.id.cover_layout).setOnClickListener(this);
		CoverService.getInstance().getCoverData(mHandler, mActivity);
	}

	/** AsyncTaskWithHandler：3 解码结束（封面在 CoverService.getCover()），2 出错 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After myGc the activity is null, so a message that still arrives does nothing
			// instead of touching released views.
			if (mActivity == null) {
				return;
			}
			switch (msg.what) {
			case 3:
			// Success and error are handled alike: whether an image shows depends only on getCover
			// returning one.
			case 2:
				mProgress.setVisibility(View.GONE);
				Bitmap cover = CoverService.getInstance().getCover();
				if (cover != null) {
					mCoverImg.setImageBitmap(cover);
					mHint.setVisibility(View.GONE);
				} else {
					mHint.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}

	public void myGc() {
		mHandler.removeCallbacksAndMessages(null);
		if (mCoverImg != null) {
			mCoverImg.setImageBitmap(null);
			mCoverImg = null;
		}
		mActivity = null;
	}
}
