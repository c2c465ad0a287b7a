/*
 * Lists the IM SDK's recent contact IDs with their unread counts and opens a chat with the tapped
 * one. loadContacts copies the SDK's user list into mContacts, which the adapter and the item
 * click both read by position. onResume registers a data-changed listener that reloads on the UI
 * thread, and onPause removes it, so the list only follows changes while the screen is shown. A
 * tap clears that contact's unread count and then starts IM_ChatActivity with the ID and a display
 * name from nameOf.
 */
package com.torvivex.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import imsdk.data.IMSDK;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人：列出 IM 最近聊过的用户和各自的未读数，点击打开与他的聊天（IM_ChatActivity）。
 * 由消息页的“最近联系人”和 LoginService 的 IM 登录（"RecentContacts"）打开。
 */
public class RecentContactActivity extends BaseActivity {
	private ListView mListView = null;
	private TextView mEmptyTv = null;
	private ContactAdapter mAdapter = null;
	/**
	 * Filled in place by loadContacts and never replaced, so the adapter and the click handler
	 * always read the same list; row positions equal indexes here.
	 */
	private final List<String> mContacts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_contact_activity);
		leftBtn = (ImageView) findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(R.string.recent_contact_title);

		mListView = (ListView) findViewById(R.id.recent_contact_list);
		mEmptyTv = (TextView) findViewById(R.id.recent_contact_empty);
		mAdapter = new ContactAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into mContacts, which holds because no
				// header views are added to this list.
				openChat(mContacts.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 列表在聊天中变化（新消息、新联系人）时重新读取
		IMMyselfRecentContacts.setOnDataChangedListener(new IMSDK.OnDataChangedListener() {
			@Override
			public void onDataChanged() {
				// The reload is posted to the UI thread so mContacts and the adapter change only
				// on the thread where getView and onItemClick read them.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadContacts();
					}
				});
			}
		});
		// Loading on every resume also picks up changes made while the listener was cleared, such
		// as unread counts zeroed in the chat.
		loadContacts();
	}

	@Override
	protected void onPause() {
		super.onPause();
		IMMyselfRecentContacts.setOnDataChangedListener(null);
	}

	private void loadContacts() {
		mContacts.clear();
		// Entries come back untyped and are turned into IDs with toString; null entries are
		// skipped, and a null list leaves mContacts empty so the empty text shows.
		List<?> users = IMMyselfRecentContacts.getUsersList();
		if (users != null) {
			for (Object user : users) {
				if (user != null) {
					mContacts.add(user.toString());
				}
			}
		}
		mAdapter.notifyDataSetChanged();
		mEmptyTv.setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 打开聊天，附带的参数同 LoginService/UserInfoView：IM 的自定义 ID 和对方名字
	 */
	private void openChat(String customUserID) {
		// Cleared before the chat starts, so the reload in onResume on return shows this row
		// without a count.
		IMMyselfRecentContacts.clearUnreadChatMessage(customUserID);
		Intent intent = new Intent(this, IM_ChatActivity.class);
		intent.putExtra("mCustomUserID", customUserID);
		intent.putExtra("mCustomUserName", nameOf(customUserID));
		startActivity(intent);
		onGoTransition();
	}

	/**
	 * IM 的自定义 ID 是“uid_包名后 16 位”（见 LoginService.iM_login），显示时去掉包名部分
	 */
	private String nameOf(String customUserID) {
		// Example: package "a.bb.ccc.dddd.eeeee" (19 chars) keeps its last 16, "b.ccc.dddd.eeeee",
		// so ID "42_b.ccc.dddd.eeeee" shows as "42"; an ID that is only the suffix is returned
		// unchanged, never as an empty name.
		String pkName = getPackageName();
		if (pkName.length() > 16) {
			pkName = pkName.substring(pkName.length() - 16);
		}
		String suffix = "_" + pkName;
		if (customUserID.endsWith(suffix) && customUserID.length() > suffix.length()) {
			return customUserID.substring(0, customUserID.length() - suffix.length());
		}
		return customUserID;
	}

	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(RecentContactActivity.this).inflate(
						R.layout.recent_contact_row, parent, false);
			}
			String customUserID = mContacts.get(position);
			((TextView) convertView.findViewById(R.id.recent_contact_name))
					.setText(nameOf(customUserID));
			// A zero count sets empty text, which also clears a count left on a reused row.
			long unread = IMMyselfRecentContacts.getUnreadChatMessageCount(customUserID);
			TextView unreadTv = (TextView) convertView.findViewById(R.id.recent_contact_unread);
			unreadTv.setText(unread > 0 ? getString(R.string.recent_contact_unread, (int) unread) : "");
			return convertView;
		}
	}
}
