/*
 * Singleton that posts a new thread on a background task and reports through the caller's handler.
 * It uploads any pending pictures first, then builds the message body and sends the form to the
 * newThreadPath request path. The body is the user's text, then one [img] block per picture, then
 * a small tail line with or without a link, then the address in colour #898989. initService must
 * run before postMsg, because mContext is used for the task, the upload, the token and the
 * request. Picture upload records are cleared in the background only after the server accepts the
 * post.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.bean.PostDetailDataInfo;
import com.torvivex.client.bean.PostThemeType;
import com.torvivex.client.bean.TailBean;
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
import com.torvivex.client.view.PostBaseView.PostThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发新帖，与 ReplyCommentService.postMsg 同样的做法：先上传图片，再把内容、图片、小尾巴和位置拼成论坛代码发出。
 * 单例；postMsg 前须先 initService。
 * 回复 handler：1 开始，2 失败（无响应、解析失败或图片上传失败），3 结束，5 服务器的提示（obj 为文字），
 * 9 成功（obj 为新帖 tid），上传开始时 8。
 */
public class PostMsgService {
	private Context mContext;

	/**
	 * Created eagerly, so getInstance needs no locking.
	 */
	private static final PostMsgService instance = new PostMsgService();

	private PostMsgService() {
	}

	public static PostMsgService getInstance() {
		return instance;
	}

	/**
	 * Keeps the given context as it is. A later call replaces it for every later post.
	 */
	public void initService(Context c) {
		mContext = c;
	}

	public void postMsg(final Handler handler, final PostThread postThread,
			final PostDetailDataInfo postDetailDataInfo, final UploadPicListener uploadListener,
			final HashMap<String, AddPicItemBean> picsHashMap, final CharSequence address) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				StringBuilder threadMsgSB = new StringBuilder();
				threadMsgSB.append(postThread.getMessage());

				// 与回帖相同：表中有一项是"添加图片"格，多于一项才有图片
				if (picsHashMap != null && picsHashMap.size() > 1) {
					List<AddPicItemBean> mData = new ArrayList<AddPicItemBean>();
					// A list of placeholders sized to the map lets each item go back to its own
					// position, whatever order the map iterates in. For example, with pictures at
					// positions 0, 1 and 2 plus the add cell at −1, the size is 4 and the add cell
					// lands at index 3.
					for (int i = 0; i < picsHashMap.size(); i++) {
						mData.add(new AddPicItemBean());
					}
					for (Map.Entry<String, AddPicItemBean> entry : picsHashMap.entrySet()) {
						AddPicItemBean addPicItemBean = entry.getValue();
						int position = addPicItemBean.getPosition();
						// 没有位置的是"添加图片"格，放在最后
						if (-1 == position) {
							position = picsHashMap.size() - 1;
						}
						// Removing and then adding at the same index replaces the placeholder.
						// Every position must lie within 0 to size − 1.
						mData.remove(position);
						mData.add(position, addPicItemBean);
					}

					// 未上传完成的图片全部变为等待，再一起上传
					if (mData.get(mData.size() - 2).getUploadStatus() != 1) {
						for (int j = 0; j < mData.size() - 1; j++) {
							AddPicItemBean picItem = mData.get(j);
							// The loop stops before the add cell at the last index. Items already
							// at status 1 or 2 keep their status.
							if (picItem.isAddPic() && picItem.getUploadStatus() != 1
									&& picItem.getUploadStatus() != 2) {
								picItem.setUploadStatus(3);
							}
						}
						// Message 8 tells the UI that uploading has started, before the upload
						// call blocks this thread.
						handler.sendEmptyMessage(8);
						// A false result ends the post with message 2. Upload records are left in
						// place for a retry.
						if (!new MulUploadPicService(mContext, mData, uploadListener).uploadPic()) {
							handler.sendEmptyMessage(2);
							return 0;
						}
					}
					// Checked again after the upload. Image tags are added only when the last
					// picture now has status 1; otherwise only the text and tail are sent.
					if (mData.get(mData.size() - 2).getUploadStatus() == 1) {
						for (int k = 0; k < mData.size() - 1; k++) {
							threadMsgSB.append("\n" + "[img]");
							threadMsgSB.append(mData.get(k).getImgUrl());
							threadMsgSB.append("[/img]");
							threadMsgSB.append("\n");
							// A null or empty description adds nothing after the image.
							if (mData.get(k).getImgDesc() != null && !"".equals(mData.get(k).getImgDesc())) {
								threadMsgSB.append(mData.get(k).getImgDesc());
								threadMsgSB.append("\n");
							}
						}
					}
				}

				// tail info，同回帖
				TailBean tail = TailService.getInstance().getTail();
				// A tail whose text form is empty counts as no tail.
				if (tail != null && !"".equals(tail.toString())) {
					String url = tail.getAdurl();
					// The literal string "null" is treated like an empty URL and gives the tail
					// without a link.
					if (!"".equals(url) && !"null".equals(url)) {
						threadMsgSB.append("\n\n[size=1][url=");
						threadMsgSB.append(url);
						threadMsgSB.append("]");
						threadMsgSB.append(tail.getAdname());
						threadMsgSB.append("[/url][/size]");
					} else {
						threadMsgSB.append("\n\n[size=1]" + tail.getAdname() + "[/size]");
					}
					// After a tail the address gets one line break; without a tail it gets two.
					if (address != null) {
						threadMsgSB.append("\n[size=1][color=#898989]" + address + "[/color][/size]");
					}
				} else if (address != null) {
					threadMsgSB.append("\n\n[size=1][color=#898989]" + address + "[/color][/size]");
				}

				// send
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("token", SharedPreUtil.getToken(mContext));
				hm.put("fid", postThread.getFid() == null ? "" : postThread.getFid());
				hm.put("typeid", getTypeid(postThread.getTypeid(), postDetailDataInfo));
				hm.put("subject", postThread.getSubject());
				hm.put("message", threadMsgSB.toString());
				String response = HttpDataUtil.postData(mContext, TorvivexConfig.getReqPath("newThreadPath"), hm);
				// No response at all reports failure with message 2.
				if (null == response) {
					handler.sendEmptyMessage(2);
					return 0;
				}
				Message msg = handler.obtainMessage();
				try {
					JSONObject resJsonObject = new JSONObject(response);
					String erron = resJsonObject.getString("erron");
					// An erron of "0" means success. getString throws if erron is missing, which
					// falls into the catch below and sends message 2.
					if ("0".equals(erron)) {
						msg.what = 9;
						msg.obj = getTid(resJsonObject);
						handler.sendMessage(msg);
						// 发送成功后才清除上传记录，失败时可用同样的图片重发
						clearPicData();
					} else {
						// 登录失效时清除 token，提示服务器的文字
						if ("000013".equals(erron) || "00006".equals(erron)) {
							SharedPreUtil.clearToken(mContext);
						}
						msg.what = 5;
						// optString gives an empty string when the server sends no msg.
						msg.obj = resJsonObject.optString("msg");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}

	/**
	 * 版块有主题分类而没有选分类时，用第一个分类（PostMsgView.restoreData 的默认选择）
	 */
	static String getTypeid(String typeid, PostDetailDataInfo info) {
		// Without theme types, the given typeid is used, or an empty string if it is null. With
		// types "3" and "7", typeid "7" returns "7", while null or "9" returns "3", the first
		// type.
		if (info == null || info.getThemetype() == null || info.getThemetype().size() == 0) {
			return typeid == null ? "" : typeid;
		}
		for (PostThemeType type : info.getThemetype()) {
			if (type.getTypeId() != null && type.getTypeId().equals(typeid)) {
				return typeid;
			}
		}
		return info.getThemetype().get(0).getTypeId();
	}

	/** 新帖 tid：回复顶层的 tid 或 data.tid */
	private static String getTid(JSONObject res) throws Exception {
		// optString gives an empty string when tid is missing. data is then read as text and
		// parsed again, so it may be a nested object or a JSON string. The result is an empty
		// string if neither place has a tid.
		String tid = res.optString("tid");
		if ("".equals(tid) && res.has("data")) {
			JSONObject data = new JSONObject(res.getString("data"));
			tid = data.optString("tid");
		}
		return tid;
	}

	/**
	 * remove pic data
	 */
	private void clearPicData() {
		// Runs on its own task. The upload-size record is cleared even without an SD card, but the
		// upload_pho folder is emptied only when a card is present.
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
				SharedPreUtil.clearUploadSize(mContext);
				if (!CommonUtil.hasSDCard()) {
					return 0;
				}
				// Only the files are deleted; the upload_pho folder and its subfolders stay.
				DataCleanManager.deleteFilesByDirectory(new File(FileManager.getTorvivexSDDirPath("/upload_pho")));
				return 0;
			}
		});
		asyncTask.execute(new Integer[] { 0 });
	}
}
