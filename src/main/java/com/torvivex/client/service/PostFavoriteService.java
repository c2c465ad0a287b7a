/*
 * Sends requests that add and delete favorites on background tasks and reports each outcome to the
 * caller's Handler. One shared instance holds the Context set by initService, which must run
 * before any request because every method passes mContext to the task, the token lookup and the
 * HTTP call. All three requests post the stored token and read an erron field from the reply: 0
 * means success, 000013 or 00006 clear the stored token, and any other value passes on the server
 * msg.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PostFavoriteService {

	private Context mContext;
	/**
	 * Created eagerly when the class loads, and the private constructor makes this the only
	 * instance, so a later initService call replaces the Context that all callers share.
	 */
	private static final PostFavoriteService instance = new PostFavoriteService();
	// 私有化构造方法
	private PostFavoriteService(){
		
	}
	public static PostFavoriteService getInstance()
	{
		return instance;
	}
	/**
	 * 
	 * 方法功能描述：初始化PostFavoriteService接口操作对象,必须调用
	 * @param c：Context，传入上下文
	 */
	public void initService(Context c){
		this.mContext = c;
	}
	/**
	 * 
	 * 方法功能描述：收藏主题
	 * @param handler：Handler，收藏回调
	 * @param id：String，id主题id
	 */
	public void postFavoriteThread(final Handler handler,final String id){
		// Posts the thread id with the token to the saveFavThreadPath endpoint. It sends 5 for no
		// response, 4 with msg on success, 16 after the token is cleared, 7 with msg for other
		// erron values, and 6 when the reply cannot be parsed or lacks erron or msg.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("saveFavThreadPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("id", id);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext,urlPath, postParams);
				if(response == null){
					handler.sendEmptyMessage(5);
				}else{
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						// getString throws when erron is absent, which lands in the catch below
						// and sends 6 instead of a result code.
						String erron = resJsonObject.getString("erron");
						if("0".equals(erron)){
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}else if("000013".equals(erron) || "00006".equals(erron)){
							// token失效，清除本地token
							SharedPreUtil.clearToken(mContext);
							// No text is attached here, so the handler gets a null obj with code
							// 16.
							msg.what = 16;
							handler.sendMessage(msg);
						}else{
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}   
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * 
	 * 方法功能描述：收藏论坛
	 * @param handler：Handler，收藏回调
	 * @param id：String，id论坛id
	 */
	public void postFavoriteForum(final Handler handler,final String id) {
		// Uses the same flow and message codes as postFavoriteThread and differs only in the
		// saveFavForumPath endpoint, so a handler cannot tell the two apart by code.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("saveFavForumPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("id", id);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext,urlPath, postParams);
				if(response == null){
					handler.sendEmptyMessage(5);
				}else{
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if("0".equals(erron)){
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}else if("000013".equals(erron) || "00006".equals(erron)){
							// token失效，清除本地token
							SharedPreUtil.clearToken(mContext);
							msg.what = 16;
							handler.sendMessage(msg);
						}else{
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}   
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	/**
	 * 方法功能描述：删除收藏
	 * @param handler:Handler 回调接口
	 * @param favorite:List<String> 收藏的id集合
	 * @param idtype:String 收藏的类型，tid 主题，fid 论坛
	 */
	public void postDeleteFavorite(final Handler handler,final List<String> favorite,final String idtype) {
		// Deletes several favorites in one request, with checkall set to 1 and idtype passed
		// through. It uses its own codes: 4101 for no response, 4100 for success, 4103 for a
		// server error with msg, 4102 for a parse failure, and the shared 16 for a cleared token.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext,handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

			@Override
			public Integer call(UserTask<Integer, Void, Integer> task, Integer... params) throws Exception {
				String urlPath = TorvivexConfig.getReqPath("deleFavPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				// 以逗号拼接收藏id
				StringBuilder sb = new StringBuilder();
				// Joins ids with commas and no trailing comma: a list of 12, 34 and 56 becomes
				// 12,34,56, a single id is sent alone, and an empty list sends an empty string.
				for(int i= 0;i <favorite.size();i++){
					sb.append(favorite.get(i));
					if(i != favorite.size()-1){
						sb.append(",");
					}
				}
				
				postParams.put("checkall", "1");
				postParams.put("favorite", sb.toString());
				postParams.put("idtype", idtype);
				postParams.put("token", SharedPreUtil.getToken(mContext));
				String response = HttpDataUtil.postData(mContext,urlPath, postParams);
				if(response == null){
					handler.sendEmptyMessage(4101);
				}else{
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if("0".equals(erron)){
							msg.what = 4100;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}else if("000013".equals(erron) || "00006".equals(erron)){
							// token失效，清除本地token
							SharedPreUtil.clearToken(mContext);
							msg.what = 16;
							handler.sendMessage(msg);
						}else{
							msg.what = 4103;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(4102);
					}
				}   
				return 0;
			}
		});
		asyncTask.execute(0);
	}

}
