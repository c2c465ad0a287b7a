/*
 * Fetches and submits daily sign-in data for two server-side sign-in plugins, reporting each
 * outcome to a Handler as message codes. getSignPluginInfo reads which plugin the server names and
 * hands the data object to the matching parser, which fills a SignPostParamBean and sends it with
 * a plugin- and state-specific code. postDSUSignInfo and postLJSignInfo submit a sign-in to the
 * same path, differing only in the mood and text fields the first one adds. Each network call
 * follows one pattern: code 5 for no response, 7 with the server's msg when erron is not "0", and
 * 6 for any parsing exception.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.EmotBean;
import com.torvivex.client.bean.Emottop;
import com.torvivex.client.bean.InfoBean;
import com.torvivex.client.bean.MrcsBean;
import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignService {
	 
	private Context mContext;
	
	public SignService(Context c) {
		super();
		this.mContext = c;
	}

	/**
	 * 获得签到相关信息
	 * @param handler
	 */
	public void getSignPluginInfo(final Handler handler) {
		// Each call builds a fresh task; nothing is kept between calls except the Context.
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				
				String url = TorvivexConfig.getReqPath("getSignPluginPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				
				String response = HttpDataUtil.postData(mContext, url, postParams);
				
				// The early return skips obtainMessage below; 0 is returned on every path and
				// carries no result.
				if(response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						// Both parsers run inside this try, so a JSONException from a missing key
						// ends as code 6, and since they send only after every field is read, no
						// partial bean reaches the handler.
						if("0".equals(erron)) {
							JSONObject data = resJsonObject.getJSONObject("data");
							String pluginClass = data.getString("pluginid");
							// The pluginid string alone selects the parser; any other value,
							// including an empty one, gets code 8 with no data.
							if("dsu_paulsign".equals(pluginClass)) {
								// 数据解析
								return parseDSUInfo(data, handler);
							} else if("ljdaka".equals(pluginClass)) { 
								return parseLJInfo(data, handler);
							} else {
								// 不支持的签到插件
								handler.sendEmptyMessage(8);
							}
						} else {
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * 格式化数据DSU
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private int parseDSUInfo(JSONObject data, Handler handler) throws JSONException {
		// Branches on todaysignin: exactly "0" yields the not-yet-signed bean with mood emots and
		// quick-reply texts under code 4100, while any other value, such as "1" or an empty
		// string, is treated as signed and yields the records and ranking under code 4101.
		Message msg = handler.obtainMessage();
		SignPostParamBean signPostParamBean = new SignPostParamBean();
		// 信息
		signPostParamBean.setMessage(data.getString("message"));
		// 签到状态，没签到为0
		String todaysignin = data.getString("todaysignin");
		signPostParamBean.setTodaySignin(todaysignin);
		if("0".equals(todaysignin)) {
			// 签到心情表情
			JSONArray emotsArray = data.getJSONArray("emots");
			List<EmotBean> emots = new ArrayList<EmotBean>();
			for(int i = 0; i < emotsArray.length(); i ++) {
				// Each element is turned back into JSON text with getString and mapped by JsonUtil
				// into its own EmotBean; an empty emots array leaves an empty list, not null.
				EmotBean emotBean = (EmotBean) JsonUtil.parseJson2Object(emotsArray.getString(i), EmotBean.class);
				emots.add(emotBean);
			}
			signPostParamBean.setEmots(emots);
			
			// 快速签到文字
			JSONArray fastreplyArray = data.getJSONArray("fastreplytext");
			List<String> fastreplytext = new ArrayList<String>();
			for(int j = 0; j < fastreplyArray.length(); j ++) {
				fastreplytext.add(fastreplyArray.getString(j));
			}
			signPostParamBean.setFastReply(fastreplytext);
			msg.what = 4100;
			msg.obj = signPostParamBean;
			handler.sendMessage(msg);
			
		} else {
			// 签到记录
			JSONArray mrcsArray = data.getJSONArray("mrcs");
			List<MrcsBean> mrcs = new ArrayList<MrcsBean>();
			for(int k = 0; k < mrcsArray.length(); k ++) {
				JSONObject mrcsObject = mrcsArray.getJSONObject(k);
				MrcsBean mrcsBean = new MrcsBean();
				mrcsBean.setDays(mrcsObject.getString("days"));
				mrcsBean.setMdays(mrcsObject.getString("mdays"));
				mrcsBean.setTime(mrcsObject.getString("time"));
				mrcsBean.setQdxq(mrcsObject.getString("qdxq"));
				mrcsBean.setUid(mrcsObject.getString("uid"));
				mrcsBean.setTodaysay(mrcsObject.getString("todaysay"));
				mrcsBean.setLastreward(mrcsObject.getString("lastreward"));
				mrcsBean.setUsername(mrcsObject.getString("username"));
				mrcsBean.setTodaysignin(mrcsObject.getString("todaysignin"));
				mrcsBean.setLevel(mrcsObject.getString("level"));
				mrcs.add(mrcsBean);
			}
			signPostParamBean.setMrcs(mrcs);
			// 签到排行榜
			JSONArray emottopsArray = data.getJSONArray("emottops");
			List<Emottop> emottops = new ArrayList<Emottop>();
			for(int m = 0; m < emottopsArray.length(); m ++) {
				Emottop emottop = (Emottop) JsonUtil.parseJson2Object(emottopsArray.getString(m), Emottop.class);
				emottops.add(emottop);
			}
			signPostParamBean.setEmottops(emottops);
			// 签到已签到状态
			msg.what = 4101;
			msg.obj = signPostParamBean;
			handler.sendMessage(msg);
		}
		return 0;
	}
	
	/**
	 * 格式化ljdaka签到信息
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	private int parseLJInfo(JSONObject data, Handler handler) throws JSONException {
		// Unlike parseDSUInfo this does not branch on todaysignin: it stores the value and sends
		// code 8196 with the status info and ranking whatever that value is.
		Message msg = handler.obtainMessage();
		SignPostParamBean signPostParamBean = new SignPostParamBean();
		// 信息
		signPostParamBean.setMessage(data.getString("message"));
		// 签到状态
		String todaysignin = data.getString("todaysignin");
		signPostParamBean.setTodaySignin(todaysignin);
		
		// 签到状态信息
		InfoBean infoBean = (InfoBean) JsonUtil.parseJson2Object(data.getString("info"), InfoBean.class);
		signPostParamBean.setInfo(infoBean);
		
		// 排名情况
		JSONArray mrcsArray = data.getJSONArray("mrcs");
		List<MrcsBean> mrcs = new ArrayList<MrcsBean>();
		for(int k = 0; k < mrcsArray.length(); k ++) {
			JSONObject mrcsObject = mrcsArray.getJSONObject(k);
			MrcsBean mrcsBean = new MrcsBean();
			mrcsBean.setId(mrcsObject.getString("id"));
			mrcsBean.setUid(mrcsObject.getString("uid"));
			mrcsBean.setUsername(mrcsObject.getString("username"));
			mrcsBean.setAllday(mrcsObject.getString("allday"));
			mrcsBean.setMoney(mrcsObject.getString("money"));
			mrcsBean.setTimestamp(mrcsObject.getString("timestamp"));
			mrcsBean.setDay(mrcsObject.getString("day"));
			mrcsBean.setFen(mrcsObject.getString("fen"));
			mrcsBean.setTodaysignin(mrcsObject.getString("todaysignin"));
			mrcs.add(mrcsBean);
		}
		signPostParamBean.setMrcs(mrcs);
		
		msg.what = 8196;
		msg.obj = signPostParamBean;
		handler.sendMessage(msg);
		return 0;
	}
	
	/**
	 * dsu_paulsign签到
	 * @param handler
	 * @param qdxq
	 * @param todaysay
	 */
	public void postDSUSignInfo(final Handler handler, final String qdxq, final String todaysay) {
		
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				
				String url = TorvivexConfig.getReqPath("signPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				// The mood value and the day's text are passed through as given, with no check
				// here.
				postParams.put("qdxq", qdxq);
				postParams.put("todaysay", todaysay);
				
				String response = HttpDataUtil.postData(mContext, url, postParams);
				
				if(response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						// Success and failure both forward the server's msg text and only the
						// code, 4 or 7, tells them apart; a missing msg key falls to code 6.
						if("0".equals(erron)) {
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						} else {
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
	/**
	 * ljdaka签到
	 * @param handler
	 */
	public void postLJSignInfo(final Handler handler) {
		AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
		asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				// Uses the same signPath as postDSUSignInfo but sends only the token, without the
				// mood and text fields.
				String url = TorvivexConfig.getReqPath("signPath");
				HashMap<String, String> postParams = new HashMap<String, String>();
				postParams.put("token", SharedPreUtil.getToken(mContext));
				
				String response = HttpDataUtil.postData(mContext, url, postParams);
				
				// A null response returns early with code 5 before any JSON is parsed.
				if(response == null) {
					handler.sendEmptyMessage(5);
					return 0;
				} else {
					Message msg = handler.obtainMessage();
					try {
						JSONObject resJsonObject = new JSONObject(response);
						String erron = resJsonObject.getString("erron");
						if("0".equals(erron)) {
							msg.what = 4;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						} else {
							msg.what = 7;
							msg.obj = resJsonObject.getString("msg");
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(6);
					}
				}
				return 0;
			}
		});
		asyncTask.execute(0);
	}
	
}
