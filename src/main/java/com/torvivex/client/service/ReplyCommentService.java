/*
 * Builds a thread reply as forum markup and posts it with the stored token and thread id on a
 * background task. The markup is an optional quote block, the user text, picture img tags, a tail
 * line and an address line. Pictures are ordered by their stored position and uploaded through
 * MulUploadPicService when needed, and they appear as img tags only once the upload status reads
 * 1. There is one shared instance, so initService must set the Context before postMsg or
 * clearPicData runs.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.listener.UploadPicListener;
import com.torvivex.client.manager.DataCleanManager;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ReplyCommentService {
	private Context mContext;

	private ReplyCommentService() {
	}

	public void initService(Context c) {
		mContext = c;
	}

	private static final ReplyCommentService instance = new ReplyCommentService();

	public static ReplyCommentService getInstance() {
		return instance;
	}

	public void postMsg(final Handler handler,
			final ThreadDetailBean threadDetailBean, final String tid,
			final String message, final UploadPicListener uploadListener,
			final HashMap<String, AddPicItemBean> picsHashMap,
			final CharSequence address) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(
				mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// When a detail bean is given, its author, dateline and quote text are wrapped in
				// a quote block ahead of the reply text. With null, only the message is sent.
				StringBuilder threadMsgSB = new StringBuilder();
				if (threadDetailBean != null) {
					threadMsgSB.append("[quote]");
					threadMsgSB.append("[size=2][color=#999999]");
					threadMsgSB.append(threadDetailBean.getAuthor() + "发表于"
							+ threadDetailBean.getDateline());
					threadMsgSB.append("[/color]");
					threadMsgSB.append("[/size]");
					threadMsgSB.append(threadDetailBean.getQuote());
					threadMsgSB.append("[/quote]");
				}
				threadMsgSB.append(message);

				// Pictures are handled only when the map holds more than one entry. mData first
				// gets one blank bean per entry, so removing and adding at an index keeps its size
				// fixed.
				if (picsHashMap != null && picsHashMap.size() > 1) {
					List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();
					mData.clear();
					for (int i = 0; i < picsHashMap.size(); i++) {
						AddPicItemBean addPicItemBean = new AddPicItemBean();
						mData.add(addPicItemBean);
					}
					Iterator<?> iterator = picsHashMap.entrySet().iterator();
					while (iterator.hasNext()) {
						@SuppressWarnings("unchecked")
						Map.Entry<String, AddPicItemBean> entry = (Map.Entry<String, AddPicItemBean>) iterator
								.next();
						String key = entry.getKey();
						AddPicItemBean addPicItemBean = picsHashMap.get(key);
						// Each entry goes to its own position, and an entry with position -1 goes
						// to the last slot. With entries at 0, 1 and -1, mData becomes [p0, p1,
						// pLast]. Positions must lie in 0..size-1. If two entries share a
						// position, only one survives and a blank bean stays elsewhere.
						int position = addPicItemBean.getPosition();
						if (-1 != position) {
							mData.remove(position);
							mData.add(position, addPicItemBean);
						} else {
							mData.remove(picsHashMap.size() - 1);
							mData.add(picsHashMap.size() - 1, addPicItemBean);
						}
					}

					// 所有未上传完成的图片全部变为waiting
					if (mData.get(mData.size() - 2).getUploadStatus() != 1) {
						for (int j = 0; j < mData.size() - 1; j++) {
							AddPicItemBean picItem = mData.get(j);
							if (picItem.isAddPic()) {
								if (picItem.getUploadStatus() != 1
										&& picItem.getUploadStatus() != 2) {
									picItem.setUploadStatus(3);
								}
							}
						}

						Message startMsg = handler.obtainMessage();
						startMsg.what = 8;
						handler.sendMessage(startMsg);
						// 支持多图片同时上传
						if (!new MulUploadPicService(mContext, mData,
								uploadListener).uploadPic()) {
							handler.sendEmptyMessage(2);
							return 0;
						}
					}
					// Img tags, each followed by its description when that is non-empty, are added
					// for every slot but the last. This happens only if the second-to-last slot
					// reached status 1; otherwise the reply goes out without pictures.
					if (mData != null
							&& mData.get(mData.size() - 2).getUploadStatus() == 1) {
						for (int k = 0; k < mData.size() - 1; k++) {
							threadMsgSB.append("\n" + "[img]");
							threadMsgSB.append(mData.get(k).getImgUrl());
							threadMsgSB.append("[/img]");
							threadMsgSB.append("\n");
							if (mData.get(k).getImgDesc() != null
									&& !"".equals(mData.get(k).getImgDesc())) {
								threadMsgSB.append(mData.get(k).getImgDesc());
								threadMsgSB.append("\n");
							}
						}
					}
				}

				// tail info
				TailBean tail = TailService.getInstance().getTail();
				// The tail becomes a link when adurl is neither empty nor the literal text "null",
				// and plain name text otherwise. The address follows after one newline, or after
				// two when there is no tail.
				if (tail != null && !"".equals(tail.toString())) {
					String url = tail.getAdurl();
					if (!"".equals(url) && !"null".equals(url)) {
						threadMsgSB.append("\n\n[size=1][url=");
						threadMsgSB.append(url);
						threadMsgSB.append("]");
						threadMsgSB.append(tail.getAdname());
						threadMsgSB.append("[/url][/size]");
					} else {
						threadMsgSB.append("\n\n[size=1]" + tail.getAdname()
								+ "[/size]");
					}
					if (address != null) {
						threadMsgSB
								.append("\n[size=1][color=#898989]"
										+ address + "[/color][/size]");
					}
				} else {
					if (address != null) {
						threadMsgSB.append("\n\n[size=1][color=#898989]"
								+ address + "[/color][/size]");
					}
				}

				// send
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("message", threadMsgSB.toString());
				hm.put("token",
						SharedPreUtil.getToken(ReplyCommentService.this.mContext));
				hm.put("tid", tid);
				String urlPath = TorvivexConfig.getReqPath("replyThreadPath");
				String response = HttpDataUtil.postData(
						ReplyCommentService.this.mContext, urlPath, hm);
				// A null response sends 6. An erron of "0" sends 4 and then clears local picture
				// data. "000013" or "00006" clears the stored token and sends 16. Any other code
				// sends 5 with the server text, and unparsable JSON or a missing field sends 7.
				if (null == response) {
					handler.sendEmptyMessage(6);
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if ("0".equals(erron)) {
							handler.sendEmptyMessage(4);
							clearPicData();
						} else if ("000013".equals(erron)
								|| "00006".equals(erron)) {
							SharedPreUtil
									.clearToken(ReplyCommentService.this.mContext);
							msg.what = 16;
							handler.sendMessage(msg);
						} else {
							msg.what = 5;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(7);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

	/**
	 * remove pic data
	 */
	private void clearPicData() {
		// This runs on its own task with no handler, so no result reaches the caller. The upload
		// size setting is cleared even without an SD card, but upload_pho files are deleted only
		// when a card is present.
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				SharedPreUtil
						.clearUploadSize(ReplyCommentService.this.mContext);
				if (!CommonUtil.hasSDCard()) {
					return 0;
				}
				File temp = new File(
						FileManager
								.getTorvivexSDDirPath("/upload_pho"));
				DataCleanManager.deleteFilesByDirectory(temp);
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

}
