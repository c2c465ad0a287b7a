/*
 * Builds the shared chat frame. It resolves every layout and view id by name into mIDs, inflates
 * the screen, and wires the send, face, voice, photo and record controls. Face codes reach the
 * input box from the emotion panel, which posts to the main-looper handler returned by getHandler;
 * ChatViewHandler forwards those messages to processHandlerMessage only while the view still
 * exists. Picked images arrive only if the host Activity forwards onActivityResult. Observers
 * registered through addObserver are tracked, and they are removed, together with GIF animations,
 * when the view leaves its window.
 */
package imsdk.chatview;

import am.imsdk.model.IMAudioSender;
import am.imsdk.t.DTNotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import imsdk.adapter.PhotoBaseAdapter;
import imsdk.emoticon.EmoticonSpanner;
import imsdk.emoticon.EmotionPanel;
import imsdk.util.EmoticonLoader;
import imsdk.util.ImageFileManager;
import imsdk.util.ResourceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;

/**
 * 聊天界面的基类：标题栏、消息列表、输入栏（文本、表情、语音、图片）和表情面板。
 * 发送交给子类的onSendText/onSendBitmap/onStartRecording，消息列表的适配器由子类创建。
 * 所有资源都用ResourceUtil按名字查找。
 */
public abstract class ChatView extends RelativeLayout {

	/**
	 * 消息内容被按下时的回调，用来收起键盘和表情面板
	 */
	public interface OnChatViewTouchListener {
		public void onChatViewTouch(View view);
	}

	/** pickImage的请求码 */
	private static final int REQUEST_PICK_IMAGE = 2;

	/** 表情面板点击发来的消息 */
	private static final int MSG_FACE_CODE = 5;

	/**
	 * Weak so the view does not keep its Activity alive. It holds null when built from a
	 * non-Activity context, and then the photo button and the emotion panel do nothing.
	 */
	protected WeakReference<Activity> mActivityReference;
	protected ListView mListView;
	/**
	 * 0: 消息行布局, 1-21: 消息行里的控件, 22-31: 本界面的控件, 32: 大图弹出布局,
	 * 33-35: 表情面板、表情页和圆点栏
	 */
	protected ArrayList<Integer> mIDs;
	protected EmoticonSpanner mGifEmotionUtils;
	protected PhotoBaseAdapter mAdapter;
	/**
	 * Display options the subclasses read. The setters below change them and, once mAdapter
	 * exists, pass them to it and refresh the list.
	 */
	protected boolean mUserNameVisible = false;
	protected boolean mUserMainPhotoVisible = true;
	protected boolean mTitleBarVisible = false;
	protected int mUserMainPhotoCornerRadius = 0;
	/**
	 * The default set in init hides the keyboard and the emotion panel. Being protected, a
	 * subclass can replace it.
	 */
	protected OnChatViewTouchListener mOnChatViewTouchListener;
	protected TextView mTitleTextView;
	/**
	 * Created in init on the context's main looper and returned by getHandler, so messages posted
	 * by the emotion panel reach processHandlerMessage on the UI thread.
	 */
	protected Handler mHandler;

	private View mTitleBar;
	private EditText mInputEditText;
	private Button mRecordButton;
	private Button mVoiceButton;
	private View mEmotionLayout;
	private EmotionPanel mEmotionPanel;
	/** 每条消息最多能放入的表情数，0为不限 */
	private int mMaxGifCountInMessage = 0;
	/**
	 * True only from an ACTION_DOWN whose onStartRecording returned true until the next up or
	 * cancel. It decides whether stopRecording runs.
	 */
	private boolean mRecording = false;
	/** 本界面在 DTNotificationCenter 登记的观察者，换聊天对象或离开窗口时移除 */
	private final ArrayList<Observer> mObservers = new ArrayList<Observer>();

	public ChatView(Activity activity) {
		super(activity);

		init(activity);
	}

	public ChatView(Context context, AttributeSet attributeSet, int style) {
		super(context, attributeSet, style);

		init(context);
	}

	private void init(Context context) {
		mActivityReference = new WeakReference<Activity>(context instanceof Activity ? (Activity) context : null);
		ImageFileManager.setAppContext(context.getApplicationContext());

		mIDs = new ArrayList<Integer>();
		// Every mIDs lookup depends on this order, because the list index equals the row index
		// here. For example, index 22 is layout im_chat_view and 26 is id im_chat_input. Inserting
		// or moving a row shifts every get below.
		String[][] names = {
				{ "layout", "im_chat_item" },
				{ "id", "chatting_time_tv" }, { "id", "chatting_tip_tv" },
				{ "id", "left_head_iv" }, { "id", "left_resend_iv" }, { "id", "left_name_tv" },
				{ "id", "left_content_tv" }, { "id", "content_left_image_layout" },
				{ "id", "content_left_image_progress" }, { "id", "content_left_image_mask" },
				{ "id", "content_left_image" },
				{ "id", "right_head_iv" }, { "id", "right_resend_iv" }, { "id", "right_name_tv" },
				{ "id", "right_content_tv" }, { "id", "content_right_image_layout" },
				{ "id", "content_right_image_progress" }, { "id", "content_right_image_mask" },
				{ "id", "content_right_image" },
				{ "id", "right_send_progress" }, { "id", "left_container" }, { "id", "right_container" },
				{ "layout", "im_chat_view" }, { "id", "im_chat_title_bar" }, { "id", "im_chat_title" },
				{ "id", "im_chat_list" }, { "id", "im_chat_input" }, { "id", "im_chat_send_btn" },
				{ "id", "im_chat_face_btn" }, { "id", "im_chat_voice_btn" }, { "id", "im_chat_record_btn" },
				{ "id", "im_chat_photo_btn" },
				{ "layout", "im_chat_image_popup" },
				{ "id", "im_chat_emotion_panel" }, { "id", "im_chat_emotion_pager" }, { "id", "im_chat_emotion_dots" } };
		for (int i = 0; i < names.length; i++) {
			mIDs.add(Integer.valueOf(ResourceUtil.getResourceId(context, names[i][0], names[i][1])));
		}

		// 读表情的参数表；没有表情包时开始下载，下载完成后读取
		loadEmoticons(context);
		mGifEmotionUtils = new EmoticonSpanner(9);
		// The handler holds this view weakly, so messages still queued do not keep it alive.
		mHandler = new ChatViewHandler(this, context.getMainLooper());

		// This must come after mIDs is filled, since the layout id and every findViewById id below
		// are read from it.
		LayoutInflater.from(context).inflate(mIDs.get(22), this, true);

		mTitleBar = findViewById(mIDs.get(23));
		mTitleTextView = (TextView) findViewById(mIDs.get(24));
		mListView = (ListView) findViewById(mIDs.get(25));
		mInputEditText = (EditText) findViewById(mIDs.get(26));
		View sendButton = findViewById(mIDs.get(27));
		View faceButton = findViewById(mIDs.get(28));
		mVoiceButton = (Button) findViewById(mIDs.get(29));
		mRecordButton = (Button) findViewById(mIDs.get(30));
		View photoButton = findViewById(mIDs.get(31));
		mEmotionLayout = findViewById(mIDs.get(33));

		// mTitleBarVisible is still false at this point, so the title bar starts hidden until
		// setTitleBarVisible(true).
		mTitleBar.setVisibility(mTitleBarVisible ? View.VISIBLE : View.GONE);

		mOnChatViewTouchListener = new OnChatViewTouchListener() {
			@Override
			public void onChatViewTouch(View view) {
				hideInputPanels();
			}
		};

		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendInputText();
			}
		});

		faceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleEmotionPanel();
			}
		});

		mVoiceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleVoiceMode();
			}
		});

		photoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = mActivityReference.get();
				if (activity != null) {
					// The picked image comes back only if the host Activity passes its
					// onActivityResult to this view with REQUEST_PICK_IMAGE.
					ImageFileManager.pickImage(activity, REQUEST_PICK_IMAGE);
				}
			}
		});

		mRecordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onRecordTouch(v, event);
			}
		});

		mInputEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 点输入框时收起表情面板，键盘由输入框自己弹出
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mEmotionLayout.setVisibility(View.GONE);
				}
				// Returning false leaves the touch to the EditText itself, so focus and cursor
				// placement still happen.
				return false;
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动后只刷新屏幕上那几行的动态表情
				if (scrollState == SCROLL_STATE_IDLE && mAdapter != null && mAdapter.getCount() > 0) {
					onUpdateScreenGif(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 已下载的表情包（face.xml）在这里解析；还没有时开始下载，下载完后打开表情面板时再解析
	 */
	private static void loadEmoticons(Context context) {
		if (EmoticonLoader.isLoaded()) {
			return;
		}

		File faceFile = new File(ImageFileManager.getGifDir(), "face.xml");
		if (!faceFile.exists()) {
			EmoticonLoader.loadExpressions(context.getApplicationContext());
			ImageFileManager.setAppContext(context.getApplicationContext());
			return;
		}

		InputStream is = null;
		try {
			is = new FileInputStream(faceFile);
			// A read failure is only printed; the view is still built.
			EmoticonLoader.parseFaceXml(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------
	protected abstract void onSendBitmap(Bitmap bitmap);

	/**
	 * @return true表示已发出，输入框会被清空
	 */
	protected abstract boolean onSendText(String text);

	protected abstract boolean onStartRecording();

	/**
	 * 列表停止滚动后调用，参数为屏幕上第一行和最后一行的位置
	 */
	protected abstract void onUpdateScreenGif(int firstVisibleItem, int lastVisibleItem);

	// -----------------------------------------------------------------------------------------------------------
	@Override
	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 处理getHandler()收到的消息，表情面板点击(what==5)把表情代码放进输入框
	 */
	public void processHandlerMessage(Message msg) {
		// Other what values are ignored. obj must be the face code String.
		if (msg.what == MSG_FACE_CODE) {
			showNormalMsg((String) msg.obj);
		}
	}

	/**
	 * 把一个表情代码放到输入框的光标处；超出每条消息的表情上限时不放入
	 */
	protected void showNormalMsg(String faceCode) {
		if (faceCode == null || faceCode.length() == 0) {
			return;
		}

		Editable editable = mInputEditText.getText();

		// The count covers the whole text, not what the selection will replace. For example, with
		// a limit of 3 and three codes present, a fourth is refused even when the selection covers
		// one of them.
		if (mMaxGifCountInMessage > 0 && countFaceCodes(editable.toString()) >= mMaxGifCountInMessage) {
			Toast.makeText(getContext(), getContext().getString(ResourceUtil.getStringId(getContext(), "im_too_many_emotions"),
					mMaxGifCountInMessage), Toast.LENGTH_SHORT).show();
			return;
		}

		// Selection positions are -1 when the box has none, and clamping to 0 then inserts at the
		// start. Min and max handle a backwards selection: start 5, end 2 replaces 2..5.
		int start = Math.max(mInputEditText.getSelectionStart(), 0);
		int end = Math.max(mInputEditText.getSelectionEnd(), 0);
		editable.replace(Math.min(start, end), Math.max(start, end), faceCode);
	}

	/**
	 * 数文本中已知的表情代码，例如"{a}x{b}"里有两个
	 */
	private static int countFaceCodes(String text) {
		// A null map means no emoticon table is loaded. The count is then 0, so no limit applies.
		if (EmoticonLoader.getFaceCodeMap() == null) {
			return 0;
		}

		int count = 0;
		Iterator it = EmoticonLoader.getFaceCodeMap().keySet().iterator();
		while (it.hasNext()) {
			String code = (String) it.next();
			// Each search resumes after the previous match. For "{a}x{a}" with code "{a}": found
			// at 0, then at 4 searching from 3, then none from 7, giving 2. Every code in the map
			// is counted on its own.
			for (int i = text.indexOf(code); i != -1; i = text.indexOf(code, i + code.length())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 返回列表中某位置当前显示的行，不在屏幕上时返回null
	 */
	protected View getViewByPosition(int position, ListView listView) {
		int first = listView.getFirstVisiblePosition();
		// getChildCount covers only the rows laid out now. With first 10 and 5 children, last is
		// 14, and position 12 maps to child 2.
		int last = first + listView.getChildCount() - 1;

		if (position < first || position > last) {
			return null;
		}

		return listView.getChildAt(position - first);
	}

	// -----------------------------------------------------------------------------------------------------------
	public void setTitleBarVisible(boolean visible) {
		mTitleBarVisible = visible;
		mTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setTitle(String title) {
		if (mTitleTextView != null && title != null) {
			mTitleTextView.setText(title);
		}
	}

	public void setMaxGifCountInMessage(int count) {
		mMaxGifCountInMessage = count;
	}

	/**
	 * 适配器把它当作selectable读
	 */
	public void setUserMainPhotoVisible(boolean visible) {
		mUserMainPhotoVisible = visible;
		if (mAdapter != null) {
			mAdapter.setSelectable(visible);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 适配器把它当作columns读
	 */
	public void setUserMainPhotoCornerRadius(int radius) {
		mUserMainPhotoCornerRadius = radius;
		if (mAdapter != null) {
			mAdapter.setColumns(radius);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 适配器把它当作editable读
	 */
	public void setUserNameVisible(boolean visible) {
		mUserNameVisible = visible;
		if (mAdapter != null) {
			mAdapter.setEditable(visible);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 宿主Activity须把onActivityResult转给这里，选好的图片由onSendBitmap发出
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with this request code and a data URI goes on; anything else
		// returns silently.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}

		Bitmap bitmap = decodeBitmap(data.getData());
		if (bitmap == null) {
			Log.e("im", "bitmap == null, uri=" + data.getData());
			return;
		}

		onSendBitmap(bitmap);
	}

	private Bitmap decodeBitmap(Uri uri) {
		InputStream is = null;
		try {
			is = getContext().getContentResolver().openInputStream(uri);
			// decodeStream gives null for data it cannot decode, and an unopenable URI throws
			// FileNotFoundException, an IOException. Both end as null, which onActivityResult
			// logs.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
	}

	// -----------------------------------------------------------------------------------------------------------
	private void sendInputText() {
		String text = mInputEditText.getText().toString();

		// Whitespace-only text is refused, but text with content is passed on untrimmed.
		if (text.trim().length() == 0) {
			Toast.makeText(getContext(), ResourceUtil.getStringId(getContext(), "im_empty_text"), Toast.LENGTH_SHORT).show();
			return;
		}

		// The box is cleared only when onSendText accepts, so a refused send keeps the text for
		// another try.
		if (onSendText(text)) {
			mInputEditText.setText("");
		}
	}

	private void toggleEmotionPanel() {
		if (mEmotionLayout.getVisibility() == View.VISIBLE) {
			mEmotionLayout.setVisibility(View.GONE);
			return;
		}

		Activity activity = mActivityReference.get();
		if (activity == null) {
			return;
		}

		// 面板在第一次打开时才建，它需要已下载的表情数据
		if (mEmotionPanel == null) {
			EmotionPanel panel = new EmotionPanel(activity, (ViewPager) findViewById(mIDs.get(34)), findViewById(mIDs.get(35)), getHandler());
			// 表情数据还没有时面板已开始下载并关闭了宿主Activity
			if (activity.isFinishing()) {
				// mEmotionPanel stays null, so a later tap tries to build the panel again.
				return;
			}
			mEmotionPanel = panel;
			mEmotionPanel.attach();
		}

		// The keyboard is hidden before the panel shows, so the two are not open together.
		hideKeyboard();
		mEmotionLayout.setVisibility(View.VISIBLE);
	}

	private void toggleVoiceMode() {
		// The mode is derived from the record button's visibility instead of a separate flag.
		boolean toVoice = mRecordButton.getVisibility() != View.VISIBLE;

		mRecordButton.setVisibility(toVoice ? View.VISIBLE : View.GONE);
		mInputEditText.setVisibility(toVoice ? View.GONE : View.VISIBLE);
		mVoiceButton.setText(ResourceUtil.getStringId(getContext(), toVoice ? "im_keyboard" : "im_voice"));

		if (toVoice) {
			// Going to voice hides the keyboard and the emotion panel; going back to text opens
			// neither.
			hideInputPanels();
		}
	}

	/**
	 * 按住说话：按下开始录音，在按钮上松开发送，移出按钮后松开或被取消则放弃
	 */
	private boolean onRecordTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mRecording = onStartRecording();
			if (mRecording) {
				mRecordButton.setText(ResourceUtil.getStringId(getContext(), "im_release_to_send"));
			}
			// Returning true for ACTION_DOWN, even when recording did not start, keeps the rest of
			// the gesture coming to this listener.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mRecording) {
				// The release point is checked against the button's own bounds in local
				// coordinates, and ACTION_CANCEL always discards. For example, lifting at y = -20,
				// above the button, discards the recording.
				boolean inside = event.getAction() == MotionEvent.ACTION_UP
						&& event.getX() >= 0 && event.getX() <= v.getWidth()
						&& event.getY() >= 0 && event.getY() <= v.getHeight();
				stopRecording(inside);
			}
			// Reset even when no recording ran, so a refused start still ends on the idle label.
			mRecordButton.setText(ResourceUtil.getStringId(getContext(), "im_hold_to_talk"));
			return true;
		default:
			return true;
		}
	}

	private void stopRecording(boolean send) {
		// Cleared first, so a later up or cancel cannot stop the same recording twice.
		mRecording = false;

		IMAudioSender.getInstance().stopRecording(send, 30, new IMAudioSender.OnAudioSenderListener() {
			@Override
			public void onRecordSuccess() {
			}

			@Override
			public void onRecordFailure(String errorMsg) {
				Toast.makeText(getContext(), ResourceUtil.getStringId(getContext(), "im_record_failed"), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSendSuccess() {
			}

			@Override
			public void onSendFailure(String errorMsg) {
				Log.e("im", "audio send failed: " + errorMsg);
			}
		}, System.currentTimeMillis() / 1000);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(), 0);
		}
	}

	private void hideInputPanels() {
		hideKeyboard();
		mEmotionLayout.setVisibility(View.GONE);
	}

	/** 登记观察者，并记下以便 removeObservers 移除 */
	protected final void addObserver(String notifyName, Observer observer) {
		// The list lets removeObservers undo only this view's registrations. Adding the same
		// observer twice stores it twice.
		mObservers.add(observer);
		DTNotificationCenter.getInstance().addObserver(notifyName, observer);
	}

	/** 移除本界面登记过的观察者 */
	protected final void removeObservers() {
		for (Observer observer : mObservers) {
			DTNotificationCenter.getInstance().removeObserver(observer);
		}
		// Clearing makes a later call, such as the one from onDetachedFromWindow after a
		// subclass's own call, do nothing more.
		mObservers.clear();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Once detached, GIF animations end and every tracked observer is unregistered, so a
		// closed screen gets no further notifications.
		mGifEmotionUtils.clearAnimationsSafely();
		removeObservers();
	}

	// -----------------------------------------------------------------------------------------------------------
	/**
	 * 把消息交给仍然存在的ChatView
	 */
	static class ChatViewHandler extends Handler {
		/**
		 * Weak so a message still queued after the view is gone does not keep it alive;
		 * handleMessage drops such messages.
		 */
		private final WeakReference<ChatView> mChatViewReference;

		ChatViewHandler(ChatView chatView, Looper looper) {
			super(looper);
			mChatViewReference = new WeakReference<ChatView>(chatView);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatView chatView = mChatViewReference.get();
			if (chatView != null) {
				chatView.processHandlerMessage(msg);
			}
		}
	}
}
