/*
 * Loads one picture post's detail from the server, flattens it into an ordered list of typed rows
 * and posts that list to a handler. It also records a digg or bury choice both in the local cache
 * and on the server. The single shared instance needs initService with a context before either
 * method is used. setDiggBury saves its cache row under the "setDigBury" path plus "_" plus the
 * post id. initData reads that same key back and attaches the saved choice to the stats row.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.SquareImgDetailBean;
import com.torvivex.client.bean.SquareImgDetailComBean;
import com.torvivex.client.bean.SquareImgDetailDataBean;
import com.torvivex.client.bean.SquareImgDetailListBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广场图文详细页service
 * 
 */

public class SquareImgDetailService {

	/**
	 * Null until initService runs; every later task and database call uses it.
	 */
	private Context mContext;

	/**
	 * Eagerly built singleton; the private constructor means this is the only instance.
	 */
	private static final SquareImgDetailService instance = new SquareImgDetailService();

	public static SquareImgDetailService getInstance() {
		return instance;
	}

	private SquareImgDetailService() {
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void initService(Context context) {
		mContext = context;
	}

	/**
	 * 获取图文详情
	 * 
	 * @param handler
	 * @param id
	 *            图文id
	 */
	public void initData(final Handler handler, final String id) {
		AsyncTaskWithHandler mTask = new AsyncTaskWithHandler(mContext, handler);
		mTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] args) throws Exception {
				// The request sends the configured web url, uid and aid plus the post id to the
				// "getPicVeiw" path, and the reply is parsed into SquareImgDetailDataBean.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("url", TorvivexConfig.getWebUrl());
				params.put("uid", TorvivexConfig.getUid());
				params.put("aid", TorvivexConfig.getAid());
				params.put("id", id);
				SquareImgDetailDataBean dataBean = (SquareImgDetailDataBean) DataService.postData(
						mContext, TorvivexConfig.getTorvivexPath("getPicVeiw"),
						SquareImgDetailDataBean.class, params);
				if (dataBean != null && dataBean.getData() != null) {
					SquareImgDetailListBean detailBean = dataBean.getData();
					List<SquareImgDetailBean> listBeans = new ArrayList<SquareImgDetailBean>();
					SquareImgDetailBean tBean = new SquareImgDetailBean();
					// Rows are added in a fixed order: 0 title, 1 optional text, 2 image, 3 source
					// with digg/bury counts, then one type-4 row per comment. A post with text and
					// two comments gives six rows typed 0,1,2,3,4,4.
					tBean.setItemType(0);
					tBean.setTitle(detailBean.getTitle());
					listBeans.add(tBean);
					// The content row is skipped when the content is null, empty or the literal
					// string "null".
					if (detailBean.getContent() != null
							&& !"".equals(detailBean.getContent())
							&& !"null".equals(detailBean.getContent())) {
						SquareImgDetailBean cBean = new SquareImgDetailBean();
						cBean.setItemType(1);
						cBean.setContent(detailBean.getContent());
						listBeans.add(cBean);
					}
					SquareImgDetailBean iBean = new SquareImgDetailBean();
					iBean.setItemType(2);
					iBean.setImgUrl(detailBean.getImgUrl());
					listBeans.add(iBean);
					SquareImgDetailBean sBean = new SquareImgDetailBean();
					sBean.setItemType(3);
					sBean.setTitle(detailBean.getSourceFrom());
					sBean.setBury(detailBean.getBury());
					sBean.setDigg(detailBean.getDigg());
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Looks up the choice saved by setDiggBury for this post, using the same path
					// + "_" + id key.
					CacheBean cBean = (CacheBean) TorvivexDBService.queryData(mContext,
							TorvivexConfig.getTorvivexPath("setDigBury") + "_" + id);
					if (cBean != null) {
						// The map stays empty when nothing was cached, so a missing "setDigBury"
						// key means no earlier choice.
						map.put("setDigBury", cBean.getJsonData());
					}
					sBean.setMap(map);
					listBeans.add(sBean);
					if (detailBean.getCommentList() != null
							&& detailBean.getCommentList().size() > 0) {
						for (int i = 0; i < detailBean.getCommentList().size(); i++) {
							SquareImgDetailComBean detailCom = detailBean
									.getCommentList().get(i);
							SquareImgDetailBean commBean = new SquareImgDetailBean();
							commBean.setItemType(4);
							commBean.setTitle(detailCom.getUserName());
							commBean.setTime(detailCom.getCommentTime());
							commBean.setContent(detailCom.getCommentContent());
							commBean.setImgUrl(detailCom.getUserAvatar());
							listBeans.add(commBean);
						}
					}
					Message msg = handler.obtainMessage();
					msg.what = 4;
					msg.obj = listBeans;
					// arg1 carries the post id as a number in both success and failure messages,
					// so id must be an integer string or Integer.valueOf throws inside the task.
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 5;
					msg.arg1 = Integer.valueOf(id);
					handler.sendMessage(msg);
				}
				return 0;
			}
		});
		mTask.execute(0);
	}

	/**
	 * 设置点赞和踩
	 * 
	 * @param id
	 * @param type
	 * 
	 */
	public void setDiggBury(final String id, final String type) {
		AsyncTaskWithoutHandler mTask = new AsyncTaskWithoutHandler(mContext);
		mTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] args) throws Exception {
				// The choice is cached before the network call, so a later initData sees it even
				// if the post below throws.
				CacheBean cBean = new CacheBean();
				cBean.setCid(TorvivexConfig.getTorvivexPath("setDigBury") + "_" + id);
				cBean.setJsonData(type);
				cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
				cBean.setType("setDigBury");
				TorvivexDBService.insertData(mContext, cBean);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("url", TorvivexConfig.getWebUrl());
				params.put("uid", TorvivexConfig.getUid());
				params.put("aid", TorvivexConfig.getAid());
				params.put("id", id);
				params.put("type", type);
				// The server response is not read and no handler is involved, so the caller gets
				// no result either way.
				HttpDataUtil.postData(mContext,
						TorvivexConfig.getTorvivexPath("setDigBury"), params);
				return 0;
			}
		});
		mTask.execute(0);
	}
}
