/*
 * Runs the picture edit screen. getView binds the layout and click handlers, and then setView
 * finds the picture by position and asks PicEditService to decode it. mHandler receives every
 * result from the service. While a service call is running, mWorking (shown by the progress bar)
 * blocks rotate, delete and finish. The first rotation saves the shown bitmap to a new edit file
 * and rotates that file, and later rotations reuse the same file. Finishing stores the edit file
 * path in the item and returns the whole list bean.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity.ImgDescActivity;
import com.torvivex.client.activity.R;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.AddPicItemListBean;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.PicEditService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑一张待发图片（PicEditActivity）：旋转、描述（ImgDescActivity）、删除。
 * 旋转写在本次编辑新建的文件里（图片的 thumbPath，上传时用它），所以返回不保存时原图不变；
 * "完成"或删除时把整张图片表（addPicItemList）作为结果返回。
 */
public class PicEditView implements View.OnClickListener {

	/** 图片描述 */
	public static final int REQUEST_IMG_DESC = 8101;

	/**
	 * Set by getView. setView and all click handling use it, so getView must run before setView.
	 */
	private Activity mActivity = null;
	private ImageView mImage = null;
	private TextView mDesc = null;
	private ProgressBar mProgress = null;

	/**
	 * The caller's list. delete changes its map in place, and finishWithResult returns it as the
	 * result.
	 */
	private AddPicItemListBean mListBean = null;
	private AddPicItemBean mPicItem = null;
	/** 本次编辑旋转用的文件，第一次旋转时建立 */
	private String mEditPath = null;
	/**
	 * The last decoded or rotated bitmap. rotate does nothing while it is null.
	 */
	private Bitmap mBitmap = null;
	/**
	 * True while a service call is running. It keeps rotate, delete and finishWithResult from
	 * starting overlapping work.
	 */
	private boolean mWorking = false;
	/** 正在把图片存到编辑文件，mCopied 为已存好 */
	private boolean mCopying = false;
	private boolean mCopied = false;

	public void getView(Activity activity) {
		mActivity = activity;
		activity.setContentView(R.layout.pic_edit_view);
		ImageView back = (ImageView) activity.findViewById(R.id.btn_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) activity.findViewById(R.id.title_text)).setText(R.string.pic_edit);
		TextView complete = (TextView) activity.findViewById(R.id.complete);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		mImage = (ImageView) activity.findViewById(R.id.pic_edit_image);
		mDesc = (TextView) activity.findViewById(R.id.pic_edit_desc_tv);
		mProgress = (ProgressBar) activity.findViewById(R.id.pic_edit_pb);
		activity.findViewById(R.id.pic_edit_rotate).setOnClickListener(this);
		activity.findViewById(R.id.pic_edit_desc).setOnClickListener(this);
		activity.findViewById(R.id.pic_edit_delete).setOnClickListener(this);
	}

	/**
	 * @param position 要编辑的图片在图片栏中的位置
	 */
	public void setView(AddPicItemListBean listBean, int position) {
		mListBean = listBean;
		mPicItem = null;
		HashMap<String, AddPicItemBean> map = listBean.getPicsHashMap();
		// Only add-pic items are matched. If none matches, the screen closes at once.
		for (AddPicItemBean item : map.values()) {
			if (item.isAddPic() && item.getPosition() == position) {
				mPicItem = item;
			}
		}
		if (mPicItem == null) {
			mActivity.finish();
			return;
		}
		showDesc();
		String thumb = mPicItem.getThumbPath();
		// An existing thumb file, such as an edit file stored by an earlier session, is preferred
		// so earlier rotations show again. Otherwise the original picPath is decoded.
		String path = thumb != null && new File(thumb).exists() ? thumb : mPicItem.getPicPath();
		// Cleared again by message 2 or 4 from the service.
		setWorking(true);
		PicEditService.getInstance().createBitmap(mActivity, mHandler, path);
	}

	private void showDesc() {
		String desc = mPicItem.getImgDesc();
		mDesc.setText(desc == null ? "" : desc);
	}

	private void setWorking(boolean working) {
		mWorking = working;
		mProgress.setVisibility(working ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Back sets no result, so the caller keeps its own list.
			mActivity.onBackPressed();
			break;
		case R.id.complete:
			finishWithResult();
			break;
		case R.id.pic_edit_rotate:
			rotate();
			break;
		case R.id.pic_edit_desc:
			Intent intent = new Intent(mActivity, ImgDescActivity.class);
			Bundle bundle = new Bundle();
			// The edited description comes back through onViewResult.
			bundle.putSerializable("addPicItemBean", mPicItem);
			intent.putExtras(bundle);
			mActivity.startActivityForResult(intent, REQUEST_IMG_DESC);
			mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.pic_edit_delete:
			delete();
			break;
		}
	}

	/**
	 * 顺时针转 90 度。第一次旋转先把当前图片存到本次编辑的文件，再在该文件上旋转。
	 */
	private void rotate() {
		if (mWorking || mBitmap == null) {
			return;
		}
		setWorking(true);
		if (mEditPath == null) {
			// The timestamp suffix gives each edit session its own file.
			mEditPath = FileManager.getTorvivexSDFilePath("/pic/image",
					String.valueOf(mPicItem.getPicPath().hashCode())) + "_edit_" + System.currentTimeMillis();
			// Creates the directory so that the copy can be written there.
			new File(mEditPath).getParentFile().mkdirs();
			// Tells the 4098 handler that the next end-of-operation message belongs to this copy.
			mCopying = true;
			mCopied = false;
			// Message 7 then starts the rotation, so the progress bar stays on through both steps.
			PicEditService.getInstance().copyBitmap(mActivity, mHandler, mEditPath, mBitmap, false);
		} else {
			PicEditService.getInstance().rotateBitmap(mActivity, mHandler, mEditPath, 90);
		}
	}

	/**
	 * 删除当前图片，其后的图片位置前移
	 */
	private void delete() {
		if (mWorking) {
			return;
		}
		int position = mPicItem.getPosition();
		Map<String, AddPicItemBean> map = mListBean.getPicsHashMap();
		// Items are keyed by picPath.
		map.remove(mPicItem.getPicPath());
		// Example: deleting position 2 out of 0..4 moves items 3 and 4 to positions 2 and 3, so
		// positions stay contiguous.
		for (AddPicItemBean item : map.values()) {
			if (item.isAddPic() && item.getPosition() > position) {
				item.setPosition(item.getPosition() - 1);
			}
		}
		// Clears the edit path so finishWithResult does not write a thumb path into the removed
		// item.
		mEditPath = null;
		finishWithResult();
	}

	private void finishWithResult() {
		if (mWorking) {
			return;
		}
		// Non-null only after a rotation started in this session. A failed copy has already
		// cleared it.
		if (mEditPath != null) {
			mPicItem.setThumbPath(mEditPath);
			// 换了要上传的文件，重新上传
			mPicItem.setUploadStatus(0);
			mPicItem.setProgress(null);
		}
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("addPicItemList", mListBean);
		data.putExtras(bundle);
		mActivity.setResult(Activity.RESULT_OK, data);
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_right_out);
	}

	/**
	 * Only the description is taken from the returned item, so the other fields keep this screen's
	 * values.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMG_DESC && resultCode == Activity.RESULT_OK && data != null
				&& data.getExtras() != null) {
			AddPicItemBean bean = (AddPicItemBean) data.getExtras().getSerializable("addPicItemBean");
			if (bean != null) {
				mPicItem.setImgDesc(bean.getImgDesc());
				showDesc();
			}
		}
	}

	/**
	 * PicEditService 的结果：2 解码出错，4 解码的图片，5 旋转后的图片，7 已存到编辑文件，4098 一次操作结束
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:// 解码出错
				setWorking(false);
				break;
			case 4:
				setWorking(false);
				// A null bitmap still clears the busy state but leaves mBitmap unchanged.
				if (msg.obj != null) {
					mBitmap = (Bitmap) msg.obj;
					mImage.setImageBitmap(mBitmap);
				}
				break;
			case 5:
				// The rotated bitmap replaces the shown one, so the next rotation starts from it.
				mBitmap = (Bitmap) msg.obj;
				mImage.setImageBitmap(mBitmap);
				setWorking(false);
				break;
			case 7:
				mCopied = true;
				// The copy is ready, so the new file is rotated by 90. mWorking stays true until
				// message 5 or 4098 arrives.
				PicEditService.getInstance().rotateBitmap(mActivity, mHandler, mEditPath, 90);
				break;
			case 4098:
				// 存文件结束时总有 4098：存好了（7）就等旋转的结果，没存好就放弃这次编辑文件；
				// 其他时候的 4098 是旋转失败
				if (mCopying) {
					mCopying = false;
					if (!mCopied) {
						// Dropping the path makes the next rotate try a new file.
						mEditPath = null;
						setWorking(false);
					}
				} else {
					setWorking(false);
				}
				break;
			}
		}
	};
}
