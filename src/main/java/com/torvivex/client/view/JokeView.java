/*
 * Shows a paged list of jokes fetched through JokeService, with a footer row that reports loading,
 * errors and whether more pages exist. setView(p) records the requested page in loadingPage and
 * starts the request. The handler then reacts to progress, failure and data messages, replacing
 * the list on page 1 and appending on later pages. loadingPage also serves as a busy flag: it is 0
 * only when no request is in flight, and the footer click checks it together with hasMore to avoid
 * duplicate or useless requests.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.bean.JokeDataBean;
import com.torvivex.client.bean.JokeDetailBean;
import com.torvivex.client.service.JokeService;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日一笑：笑话列表，按页加载（每页 PAGE_SIZE 条，不足一页即最后一页）
 */
public class JokeView extends BaseView {
	/** 每页条数，同 JokeService 请求的 limit */
	private static final int PAGE_SIZE = 10;

	private ListView jokeList = null;
	private View footView = null;
	private ProgressBar footPb = null;
	private TextView footTv = null;
	private JokeAdapter adapter = null;
	private List<JokeDetailBean> jokes = new ArrayList<JokeDetailBean>();
	/**
	 * Set once in initView and passed unchanged to every JokeService request.
	 */
	private String jokeId = null;
	/** 已加载的页数 */
	private int page = 0;
	/** 正在请求的页 */
	private int loadingPage = 0;
	/**
	 * Stays true until a page arrives with fewer than PAGE_SIZE rows; only a data message changes
	 * it.
	 */
	private boolean hasMore = true;

	public void initView(Context context, String jokeId) {
		super.initView(context);
		this.jokeId = jokeId;
		mActivity.setContentView(R.layout.joke_view);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.joke_title);

		jokeList = (ListView) mActivity.findViewById(R.id.joke_list);
		// The footer starts hidden and appears on the first setFoot call. It is added as
		// non-selectable, and before setAdapter, which older platform versions require for
		// footers.
		footView = LayoutInflater.from(mContext).inflate(R.layout.list_load_more_foot, null);
		footPb = (ProgressBar) footView.findViewById(R.id.list_load_more_pb);
		footTv = (TextView) footView.findViewById(R.id.list_load_more_tv);
		footView.setOnClickListener(this);
		footView.setVisibility(View.GONE);
		jokeList.addFooterView(footView, null, false);
		adapter = new JokeAdapter();
		jokeList.setAdapter(adapter);

		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		switchTheme();
	}

	/**
	 * 请求第 p 页；第 1 页时列表重新开始
	 */
	public void setView(int p) {
		loadingPage = p;
		JokeService service = new JokeService(mContext);
		service.getJokeInfo(handler, p, jokeId);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Page 1 uses the full-screen loading view; later pages only show a spinner in the
				// footer.
				if (loadingPage == 1) {
					showLoadingView();
				} else {
					setFoot(true, R.string.list_loading_more);
				}
				break;
			case 2:
				// 第 1 页失败显示重试，之后的页失败在底部重试
				if (loadingPage == 1) {
					loadingErrorView();
				} else {
					setFoot(false, R.string.list_load_error);
				}
				// Clearing the busy flag lets the footer retry. page is left unchanged, so the
				// retry asks for the same page again.
				loadingPage = 0;
				break;
			case 4:
				JokeDataBean data = (JokeDataBean) msg.obj;
				List<JokeDetailBean> list = data.getData();
				// The list is cleared only when page 1 data has arrived, so the old rows stay
				// visible until a refresh succeeds.
				if (loadingPage == 1) {
					jokes.clear();
					dismissLoadingView();
				}
				jokes.addAll(list);
				page = loadingPage;
				loadingPage = 0;
				// Example: a page of 7 rows sets hasMore to false and the footer reads load over.
				// A full page of 10 keeps it true, so one more request may come back empty and
				// only then end the list.
				hasMore = list.size() >= PAGE_SIZE;
				setFoot(false, hasMore ? R.string.list_load_more : R.string.list_load_over);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	private void setFoot(boolean loading, int textId) {
		footView.setVisibility(View.VISIBLE);
		footPb.setVisibility(loading ? View.VISIBLE : View.GONE);
		footTv.setText(textId);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.load_layout:
			// Retrying from the full-screen error view always restarts at page 1.
			setView(1);
			break;
		case R.id.list_load_more:
			// 正在加载或没有更多时不再请求
			if (loadingPage == 0 && hasMore) {
				// page + 1 is the next unread page; after pages 1 and 2 have loaded this asks for
				// page 3.
				setView(page + 1);
			}
			break;
		default:
			break;
		}
	}

	/** 已加载的页数 */
	public int getPage() {
		return page;
	}

	class JokeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return jokes.size();
		}

		@Override
		public Object getItem(int position) {
			return jokes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the ViewHolder stored in the tag saves the findViewById calls
			// on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.joke_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.joke_item_title);
				holder.content = (TextView) convertView.findViewById(R.id.joke_item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JokeDetailBean bean = jokes.get(position);
			holder.title.setText(bean.getTitle() == null ? "" : bean.getTitle());
			// Content is rendered as HTML. A null title or null content shows as empty text rather
			// than failing.
			holder.content.setText(bean.getContent() == null ? "" : Html.fromHtml(bean.getContent()));
			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView content;
		}
	}
}
