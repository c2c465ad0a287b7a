/*
 * Shows one system notice. getNoticeInfo requests it by id through NoticeService. The handler then
 * either fills in the subject, author, date and HTML body, or switches to the error view with a
 * toast. The id is kept so that tapping the error view repeats the same request.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.NoticeBean;
import com.torvivex.client.service.NoticeService;

/**
 * 系统消息详情（NoticeActivity）：按 id 取消息全文显示，失败时点击重试。
 */
public class NoticeInfoView extends BaseView {
	private NoticeService noticeService = null;
	private String mId = null;

	private View contentView = null;
	private TextView subjectTv = null;
	private TextView authorTv = null;
	private TextView datelineTv = null;
	private TextView messageTv = null;

	public void initView(Activity activity) {
		super.initView(activity);
		activity.setContentView(R.layout.notice_info_view);
		titleBar = activity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) activity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		title = (TextView) activity.findViewById(R.id.title_text);
		title.setText(R.string.notice_info_title);

		load_layout = (LinearLayout) activity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) activity.findViewById(R.id.load_pb);
		load_tv = (TextView) activity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		contentView = activity.findViewById(R.id.notice_content_view);
		subjectTv = (TextView) activity.findViewById(R.id.notice_subject);
		authorTv = (TextView) activity.findViewById(R.id.notice_author);
		datelineTv = (TextView) activity.findViewById(R.id.notice_dateline);
		messageTv = (TextView) activity.findViewById(R.id.notice_message);
	}

	/**
	 * 取消息全文；服务器读过后这条消息即为已读
	 */
	public void getNoticeInfo(String id) {
		mId = id;
		// The service is created on first use and reused for retries.
		if (noticeService == null) {
			noticeService = new NoticeService(mContext);
		}
		// Hiding the content first means a retry never shows stale text under the loading view.
		contentView.setVisibility(View.GONE);
		showLoadingView();
		noticeService.getMsg(noticeHandler, id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:// 返回
			onBackPressed();
			break;
		case R.id.load_layout:// 点击重试
			// Retries with the id from the last request.
			getNoticeInfo(mId);
			break;
		default:
			break;
		}
	}

	/**
	 * 本页不为结果启动其他界面，没有要处理的结果
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
	}

	private void showNotice(NoticeBean bean) {
		dismissLoadingView();
		contentView.setVisibility(View.VISIBLE);
		String subject = bean.getSubject();
		// A null or empty subject hides its row instead of leaving a blank line.
		if (subject == null || "".equals(subject)) {
			subjectTv.setVisibility(View.GONE);
		} else {
			subjectTv.setVisibility(View.VISIBLE);
			subjectTv.setText(subject);
		}
		authorTv.setText(bean.getAuthor());
		datelineTv.setText(bean.getDateline());
		// The body is rendered as HTML; a null message becomes empty text.
		messageTv.setText(Html.fromHtml(bean.getMessage() == null ? "" : bean.getMessage()));
	}

	/**
	 * NoticeService 的结果：4 消息，2 后台任务出错，5 无网络，6 解析失败，7 服务器的错误信息
	 */
	private Handler noticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				showNotice((NoticeBean) msg.obj);
				break;
			case 5:
				loadingErrorView();
				showToastShort(R.string.no_net_and_check);
				break;
			case 2:// 后台任务出错
			case 6:
				loadingErrorView();
				showToastShort(R.string.notice_info_error);
				break;
			case 7:
				loadingErrorView();
				// The server's error text is toasted only when present; the error view shows
				// either way.
				if (msg.obj != null) {
					showToastShort((String) msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};
}
