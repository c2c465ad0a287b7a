/*
 * Manages the picture strip of a post. Pictures come from the camera or a folder listing, pass
 * through AddPicService, return through mAddPicHandler, and are kept in picsHashMap. refresh is
 * the one place that turns the map into mData: it sorts pictures by position, renumbers them
 * 0..n-1 and appends the add tile only while there are fewer than MAX_PIC_NUM. initView must run
 * first because it sets the activity, grid and adapter. The map is handed to the editor, saved
 * state and upload code, and it is replaced whole when an edited or restored copy comes back.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity.PicEditActivity;
import com.torvivex.client.activity.PicFilesSelectActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.ImageDisplayer;
import com.torvivex.client.listener.AddPicListener;
import com.torvivex.client.listener.SimpleImageDisplayingListener;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.service.AddPicService;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 发帖的图片栏：拍照或从相册目录添加图片，点图片编辑（旋转、描述、删除），显示上传进度。
 * 图片表 picsHashMap 以图片路径为键，另有一项"添加图片"格（addPic 为 false，position 为 -1），
 * 真正的图片 addPic 为 true，position 从 0 起连续，与 ReplyCommentService/PostMsgService 的约定一致。
 */
public class AddMultiPicView implements UploadPicListener, AddPicListener {

	/** 拍照 */
	public static final int REQUEST_CAMERA = 8001;
	/** 选择图片目录 */
	public static final int REQUEST_PIC_FILE = 8002;
	/** 编辑图片 */
	public static final int REQUEST_PIC_EDIT = 8003;
	/** 最多图片数 */
	public static final int MAX_PIC_NUM = 9;

	/** "添加图片"格的键 */
	private static final String ADD_PIC_KEY = "add_pic";

	private Activity mActivity = null;
	private GridView mGridView = null;
	private PicAdapter mAdapter = null;
	/**
	 * Keyed by picture path, with the add tile stored under ADD_PIC_KEY; a path already present is
	 * not added again, so one file cannot appear twice.
	 */
	private HashMap<String, AddPicItemBean> picsHashMap = new HashMap<String, AddPicItemBean>();
	/** 按位置排好的图片，最后是"添加图片"格（图片满时没有） */
	private List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();

	/**
	 * Order matters: the image displayer is set up before the adapter can request bitmaps, and the
	 * add tile is in the map before refresh builds mData from it.
	 */
	public void initView(Activity activity, GridView gridView) {
		mActivity = activity;
		mGridView = gridView;
		ImageDisplayer.getInstance().init(activity);
		putAddPicItem();
		mAdapter = new PicAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatches on the tile kind: the add tile (isAddPic false) opens the source
				// dialog, a failed picture (status 2) resets all failed pictures, and any other
				// picture opens the editor at its renumbered position.
				AddPicItemBean item = mData.get(position);
				if (!item.isAddPic()) {
					onAddPic();
				} else if (item.getUploadStatus() == 2) {
					onReSend();
				} else {
					onEditPic(item.getPosition());
				}
			}
		});
		refresh();
	}

	private void putAddPicItem() {
		AddPicItemBean addItem = new AddPicItemBean();
		addItem.setAddPic(false);
		// Position -1 keeps the add tile apart from real pictures, which are numbered from 0;
		// refresh leaves it out of sorting because it filters on isAddPic.
		addItem.setPosition(-1);
		picsHashMap.put(ADD_PIC_KEY, addItem);
	}

	public HashMap<String, AddPicItemBean> getPicsHashMap() {
		// Returns the live map, so upload code that changes items changes what the grid shows.
		return picsHashMap;
	}

	/** 图片数（不含"添加图片"格） */
	private int getPicCount() {
		int count = 0;
		// Counts by isAddPic, so the add tile is left out whether or not it is in the map.
		for (AddPicItemBean item : picsHashMap.values()) {
			if (item.isAddPic()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 按位置重排图片并重新编号，刷新图片栏
	 */
	private void refresh() {
		List<AddPicItemBean> pics = new ArrayList<AddPicItemBean>();
		for (AddPicItemBean item : picsHashMap.values()) {
			if (item.isAddPic()) {
				pics.add(item);
			}
		}
		// Sort, then renumber: positions 0, 2, 5 left after deletions become 0, 1, 2, so positions
		// stay contiguous.
		Collections.sort(pics, new Comparator<AddPicItemBean>() {
			@Override
			public int compare(AddPicItemBean a, AddPicItemBean b) {
				return a.getPosition() - b.getPosition();
			}
		});
		for (int i = 0; i < pics.size(); i++) {
			pics.get(i).setPosition(i);
		}
		mData.clear();
		mData.addAll(pics);
		// A map restored or returned from the editor may lack the add tile, so the tile is
		// re-created before it is used.
		if (!picsHashMap.containsKey(ADD_PIC_KEY)) {
			putAddPicItem();
		}
		// With 9 pictures the add tile is left out and the grid shows exactly nine cells; with 8
		// pictures it still shows nine, counting the tile.
		if (pics.size() < MAX_PIC_NUM) {
			mData.add(picsHashMap.get(ADD_PIC_KEY));
		}
		// The adapter is null if state is restored before initView; mData is still rebuilt and
		// appears once the adapter is set.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 添加图片：拍照或从相册目录选择
	 */
	@Override
	public void onAddPic() {
		// Checked again here because, besides tile clicks, this method is public through
		// AddPicListener.
		if (getPicCount() >= MAX_PIC_NUM) {
			Toast.makeText(mActivity, mActivity.getString(R.string.add_pic_max, MAX_PIC_NUM), Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(mActivity).setTitle(R.string.add_pic)
				.setItems(R.array.add_pic_from, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of the add_pic_from array is the camera, and any other index
						// opens the folder picker.
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Starting the capture intent throws when no app can handle it, and
							// this is reported as no camera instead of crashing.
							try {
								mActivity.startActivityForResult(intent, REQUEST_CAMERA);
							} catch (Exception e) {
								Toast.makeText(mActivity, R.string.no_camera, Toast.LENGTH_SHORT).show();
							}
						} else {
							Intent intent = new Intent(mActivity, PicFilesSelectActivity.class);
							mActivity.startActivityForResult(intent, REQUEST_PIC_FILE);
							mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
						}
					}
				}).show();
	}

	@Override
	public void onEditPic(int position) {
		AddPicItemListBean listBean = new AddPicItemListBean();
		// The whole map, add tile included, goes to the editor; whatever it returns replaces the
		// map in onViewResult.
		listBean.setPicsHashMap(picsHashMap);
		Intent intent = new Intent(mActivity, PicEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("addPicItemList", listBean);
		intent.putExtras(bundle);
		intent.putExtra("click_pic_position", position);
		mActivity.startActivityForResult(intent, REQUEST_PIC_EDIT);
		mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/**
	 * 上传失败的图片改为待上传，下次发送时重新上传
	 */
	@Override
	public void onReSend() {
		for (AddPicItemBean item : picsHashMap.values()) {
			// Only items with status 2 change, and clearing progress keeps the cell from showing
			// an old percentage.
			if (item.isAddPic() && item.getUploadStatus() == 2) {
				item.setUploadStatus(0);
				item.setProgress(null);
			}
		}
		refresh();
	}

	/**
	 * 发送成功后清空图片
	 */
	public void remove() {
		picsHashMap.clear();
		// Upload state is dropped too; the add tile is put back at once so refresh can append it.
		putAddPicItem();
		refresh();
	}

	public void onSaveInstanceState(Bundle outState) {
		AddPicItemListBean listBean = new AddPicItemListBean();
		listBean.setPicsHashMap(picsHashMap);
		outState.putSerializable("addPicItemList", listBean);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// getSerializable may return null or another type, and setPics then leaves the current
		// pictures as they are.
		setPics(savedInstanceState.getSerializable("addPicItemList"));
	}

	private void setPics(Serializable s) {
		if (s instanceof AddPicItemListBean && ((AddPicItemListBean) s).getPicsHashMap() != null) {
			picsHashMap = ((AddPicItemListBean) s).getPicsHashMap();
			refresh();
		}
	}

	public void onViewResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and results without data are ignored for every request, including a
		// camera result with no data, because data is passed on to addPic.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAMERA:
			// A new target file is made for the processed photo; if that fails, the photo is
			// dropped without a message.
			File file = AddPicService.getInstance().createPicFile(mActivity);
			if (file != null) {
				AddPicService.getInstance().addPic(mActivity, mAddPicHandler, data, file.getPath());
			}
			break;
		case REQUEST_PIC_FILE:
			showFolderPics(data.getStringExtra("pic_file_path"));
			break;
		case REQUEST_PIC_EDIT:
			if (data.getExtras() != null) {
				setPics(data.getExtras().getSerializable("addPicItemList"));
			}
			break;
		}
	}

	/**
	 * 列出目录中的图片，勾选后添加（最多补满 MAX_PIC_NUM 张）
	 */
	private void showFolderPics(String folderPath) {
		if (folderPath == null) {
			return;
		}
		File[] files = new File(folderPath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Only non-empty .jpg, .jpeg and .png files are listed; the extension match
				// ignores case because the name is lowercased first.
				String name = f.getName().toLowerCase();
				return f.isFile() && f.length() > 0
						&& (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"));
			}
		});
		// listFiles returns null when the path is not a readable directory, and that is handled
		// like an empty folder.
		if (files == null || files.length == 0) {
			Toast.makeText(mActivity, R.string.no_pic_files, Toast.LENGTH_SHORT).show();
			return;
		}
		// File sorts by path name, so the dialog lists pictures in name order within the folder.
		Arrays.sort(files);
		final File[] pics = files;
		// Holds the ticks, because the dialog reports changes one at a time; all entries start
		// unticked.
		final boolean[] checked = new boolean[pics.length];
		String[] names = new String[pics.length];
		for (int i = 0; i < pics.length; i++) {
			names[i] = pics[i].getName();
		}
		new AlertDialog.Builder(mActivity).setTitle(new File(folderPath).getName())
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton(R.string.complete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Room is measured when Complete is pressed: with 6 pictures, left is 3,
						// so a fourth ticked file triggers the limit toast and the loop stops.
						int left = MAX_PIC_NUM - getPicCount();
						// one new name for all the pictures picked at once, each adding its index:
						// createPicFile names by the millisecond, a second call within it gets no file
						File file = AddPicService.getInstance().createPicFile(mActivity);
						for (int i = 0; i < pics.length; i++) {
							if (!checked[i]) {
								continue;
							}
							if (left <= 0) {
								Toast.makeText(mActivity, mActivity.getString(R.string.add_pic_max, MAX_PIC_NUM), Toast.LENGTH_SHORT).show();
								break;
							}
							// If no file could be created, nothing is added and left stays the
							// same.
							if (file != null) {
								AddPicService.getInstance().addPic(mActivity, mAddPicHandler, pics[i].getPath(), file.getPath() + "_" + i);
								left--;
							}
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * AddPicService 的结果：8195 压缩后的图片路径，8196 图片，8197 失败
	 */
	private Handler mAddPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 8195 and 8197 are acted on; any other code, 8196 included, is ignored.
			switch (msg.what) {
			case 8195:
				String path = (String) msg.obj;
				// The limit is checked again on arrival because results come back later and may
				// have filled the strip in the meantime; a path already in the map is skipped.
				if (getPicCount() < MAX_PIC_NUM && !picsHashMap.containsKey(path)) {
					AddPicItemBean item = new AddPicItemBean();
					item.setPicPath(path);
					item.setAddPic(true);
					// The new picture goes after the existing ones: with pictures numbered 0 to 2
					// it gets 3, and refresh then keeps the numbering contiguous.
					item.setPosition(getPicCount());
					picsHashMap.put(path, item);
					refresh();
				}
				break;
			case 8197:
				Toast.makeText(mActivity, R.string.add_pic_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	// 上传进度来自上传线程，转到主线程刷新
	private Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onUploadPicStart(AddPicItemBean picItem) {
		// Upload callbacks only post an empty message, and the adapter reads status and progress
		// from the shared items on the main thread.
		mUploadHandler.sendEmptyMessage(0);
	}

	@Override
	public void onUploadPicProgress(AddPicItemBean picItem) {
		mUploadHandler.sendEmptyMessage(0);
	}

	@Override
	public void onUploadPicComplete(AddPicItemBean picItem) {
		mUploadHandler.sendEmptyMessage(0);
	}

	@Override
	public void onUploadPicError(AddPicItemBean picItem) {
		mUploadHandler.sendEmptyMessage(0);
	}

	/** 显示的图片：编辑（旋转）过的用 thumbPath */
	private static String shownPath(AddPicItemBean item) {
		String thumb = item.getThumbPath();
		// Falls back to picPath when the thumbnail is unset or its file is gone.
		if (thumb != null && !"".equals(thumb) && new File(thumb).exists()) {
			return thumb;
		}
		return item.getPicPath();
	}

	private SimpleImageDisplayingListener mDisplayListener = new SimpleImageDisplayingListener() {
		@Override
		public void onLoadingComplete(AddPicItemBean picItem, Bitmap loadedImage) {
			// getView tags each image with the shown path and passes that same path as picPath, so
			// this finds a view only if a cell still shows it; a recycled cell with another tag is
			// left alone.
			View iv = mGridView.findViewWithTag(picItem.getPicPath());
			if (iv instanceof ImageView) {
				((ImageView) iv).setImageBitmap(loadedImage);
			}
		}

		@Override
		public void onLoadingFailed(AddPicItemBean picItem, FailReason failReason) {
		}
	};

	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.add_pic_item, parent, false);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.add_pic_item_iv);
			TextView state = (TextView) convertView.findViewById(R.id.add_pic_item_state);
			AddPicItemBean item = mData.get(position);
			if (!item.isAddPic()) {
				// Clearing the tag stops a late bitmap for the cell's previous picture from
				// landing on the add tile.
				iv.setTag(null);
				iv.setImageResource(R.drawable.add_pic_selector);
				state.setVisibility(View.GONE);
				return convertView;
			}
			String path = shownPath(item);
			// The bitmap is blanked only when the cell changes to another path, so redrawing the
			// same cell for progress does not flicker.
			if (!path.equals(iv.getTag())) {
				iv.setImageBitmap(null);
			}
			iv.setTag(path);
			// A throwaway bean carries only the path to show, so the displayer loads the thumbnail
			// when there is one instead of the original.
			AddPicItemBean shown = new AddPicItemBean();
			shown.setPicPath(path);
			ImageDisplayer.getInstance().displayImage(shown, mDisplayListener);

			// 上传状态：1 成功，2 失败，3 上传中；有描述时显示描述
			String text = null;
			// Uploading takes priority over failure and over a description; the description shows
			// only when neither applies.
			if (item.getUploadStatus() == 3) {
				text = item.getProgress() == null ? "0%" : item.getProgress();
			} else if (item.getUploadStatus() == 2) {
				text = mActivity.getString(R.string.upload_pic_fail);
			} else if (item.getImgDesc() != null && !"".equals(item.getImgDesc())) {
				text = item.getImgDesc();
			}
			state.setText(text);
			// Hidden whenever no text applies, for example status 1, or status 0 without a
			// description.
			state.setVisibility(text == null ? View.GONE : View.VISIBLE);
			return convertView;
		}
	}
}
