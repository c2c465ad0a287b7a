/*
 * Shows a grid of skins, matched by index to their preview drawables. A tap switches to a skin
 * that is on storage; a file skin not yet there is downloaded instead. curSkinName turns the theme
 * loader's state into the name the adapter highlights. SkinService reports download results
 * through mHandler, which clears the adapter's downloading marks. Each theme switch calls
 * switchTheme, which restyles the title bar, the root background and the grid highlight. The
 * listener added in initView is removed only when the root view leaves its window.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity.R;
import com.torvivex.client.adapter.StyleListAdapter;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.theme.SwitchThemeUtil;
import com.torvivex.client.theme.ThemeLoader;

import java.io.File;

/**
 * 换肤：皮肤列表（第一个为应用内皮肤，其余从服务器下载 &lt;皮肤名&gt;_android.zip），
 * 已下载的点击即切换；切换后（ThemeSwitchListener）按新皮肤重画所在界面的标题栏。
 */
public class SkinGridView extends BaseView {

	/** 应用内皮肤的名字（SwitchThemeUtil 把它当作未换过肤） */
	static final String DEFAULT_SKIN = "yellow";

	/** skins、mThemeNames 按下标对应 */
	private int[] skins = { R.drawable.skin_yellow, R.drawable.skin_green, R.drawable.skin_red };
	/**
	 * Index 0 must stay the built-in skin, because GridViewListener uses that position to pick the
	 * APK theme type.
	 */
	private String[] mThemeNames = { DEFAULT_SKIN, "green", "red" };

	private View mParent = null;
	/** 所在界面的根视图，换肤后重画 */
	private View mRoot = null;
	private GridView mGridView = null;
	private StyleListAdapter mAdapter = null;

	public void initView(Activity activity, View parent, View root) {
		super.initView(activity);
		mParent = parent;
		mRoot = root;

		// Title bar views are looked up under root, not parent, so switchTheme restyles the whole
		// screen's title bar.
		titleBar = root.findViewById(R.id.title_bar);
		title = (TextView) root.findViewById(R.id.title_text);
		title.setText(R.string.skin_title);
		leftBtn = (ImageView) root.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		mGridView = (GridView) mParent.findViewById(R.id.skin_grid);
		mAdapter = new StyleListAdapter(activity, skins, mThemeNames, curSkinName()) {
			// 皮肤包在 /theme/skin 下（样式在 /theme/style 下）
			@Override
			public boolean hasDownloaded(String fileName) {
				return new File(FileManager.getTorvivexSDFilePath("/theme/skin", fileName + ".zip")).exists();
			}
		};
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new GridViewListener());

		// 换肤、换样式后重画；界面关闭（根视图离开窗口）时不再监听
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		mRoot.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mThemeResMgr.getThemeLoader().removeThemeSwitchListener(SkinGridView.this);
			}
		});
		// Called once directly so the screen matches the current theme before any switch event
		// arrives.
		switchTheme();
	}

	/** 当前皮肤名；应用内皮肤时为 DEFAULT_SKIN */
	private String curSkinName() {
		ThemeLoader loader = mThemeResMgr.getThemeLoader();
		String name = loader.getThemeName();
		// Any non-file theme, or a file theme with no name, maps to DEFAULT_SKIN, so the built-in
		// item is highlighted.
		return loader.getThemeType() == ThemeLoader.THEME_TYPE_FILE && name != null ? name : DEFAULT_SKIN;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_left) {
			onBackPressed();
		}
	}

	/**
	 * 皮肤或样式切换后：标题栏的底色、文字色和返回按钮按当前主题重画，列表标出正在用的皮肤
	 */
	@Override
	public void switchTheme() {
		super.switchTheme();
		// A theme event that arrives while the activity is closing leaves the views alone.
		if (mActivity.isFinishing()) {
			return;
		}
		if (titleBar != null) {
			// A themed drawable wins over a themed colour. If the skin has neither, the colour
			// lookup falls back to the app's own resource.
			Drawable bg = mThemeResMgr.getDrawable(mContext, "title_bar_bg");
			if (bg != null) {
				titleBar.setBackgroundDrawable(bg);
			} else {
				titleBar.setBackgroundColor(mThemeResMgr.getColor(mContext, "title_bar_bg",
						mContext.getResources().getColor(R.color.title_bar_bg)));
			}
		}
		if (title != null) {
			title.setTextColor(mThemeResMgr.getColor(mContext, "title_text",
					mContext.getResources().getColor(R.color.white)));
		}
		mRoot.setBackgroundColor(mThemeResMgr.getColor(mContext, "main_bg",
				mContext.getResources().getColor(R.color.main_bg)));
		if (mAdapter != null) {
			mAdapter.switchTheme(curSkinName());
		}
	}

	/**
	 * 下载皮肤
	 */
	private void downloadSkin(String name) {
		SkinService service = new SkinService(mActivity);
		service.downloadSkin(mHandler, name);
	}

	// ----------通知handler------------
	/** SkinService：4097 进度，4098 下载完成，4099 下载失败（obj 均为皮肤名），5 无网络 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4098:
				// Clears the downloading mark, so the next tap on this skin switches to it instead
				// of downloading.
				mAdapter.removeDLItem((String) msg.obj);
				showToastShort(R.string.skin_download_ok);
				break;
			case 4099:
				String name = (String) msg.obj;
				mAdapter.removeDLItem(name);
				// 下载失败时留下的残缺文件会被当作已下载，删掉
				new File(FileManager.getTorvivexSDFilePath("/theme/skin", name + ".zip")).delete();
				showToastShort(R.string.skin_download_fail);
				break;
			case 5:
				showToastLong(R.string.no_net);
				break;
			}
		}
	};

	// ----------内部类-----------
	class GridViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String name = mThemeNames[position];
			// 仍在下载中的文件不完整，不切换
			if (mAdapter.downloading(name) && mAdapter.hasDownloaded(name)) {
				return;
			}
			// Position 0 needs no file check because the built-in skin ships inside the app.
			if (position == 0) {
				// 应用内皮肤
				SwitchThemeUtil.getInstance().switchSkin(mContext, ThemeLoader.THEME_TYPE_APK, name);
			} else if (mAdapter.hasDownloaded(name)) {
				SwitchThemeUtil.getInstance().switchSkin(mContext, ThemeLoader.THEME_TYPE_FILE, name);
			} else {
				// The mark is set before the request starts, so mHandler's removeDLItem always has
				// a mark to clear.
				mAdapter.addDownloadItem(name);
				downloadSkin(name);
			}
		}
	}
}
