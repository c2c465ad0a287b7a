/*
 * Supplies the signed-in user's profile from two sources through the caller's Handler. initData
 * reads the profile cached under the "user_info" key and sends it as 4100, or 4099 when no cached
 * row exists. getData posts a uid and the stored token to the user-info path. It parses the data
 * field into a UserBean, writes that same data JSON through saveUserData as the "user_info" cache
 * row, then sends 4. A successful getData therefore writes the row that initData reads. Both
 * methods do their work on a background task; getData reports 5 for no response, 7 with the server
 * text and 6 on a parse failure.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.db.TorvivexDBService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PersonalInfoService {

    /**
     * 获得个人信息
     * @param handler
     */
    public void initData(final Handler handler, final Context mContext){
        
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                
                // Obtained before the cache lookup but only filled and sent when a UserBean is
                // produced.
                Message msg = handler.obtainMessage();
                CacheBean cBean = (CacheBean) TorvivexDBService.queryData(mContext,
                        "user_info");
                // Without a cached row nothing is parsed and 4099 is sent as an empty message.
                if(cBean == null){
                    handler.sendEmptyMessage(4099);
                    return 0;
                }
                String data = cBean.getJsonData();
                UserBean user = (UserBean)JsonUtil.parseJson2Object(data, UserBean.class);
                // Only a non-null bean is sent, as 4100 with the bean in obj.
                if(user != null){
                    msg.what = 4100;
                    msg.obj = user;
                    handler.sendMessage(msg);
                }
                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }
 
    /**
     * 从网络获取个人信息
     * @param handler
     * @param uid
     */
    public void getData( final Handler handler, final Context mContext,
            final String uid){
        
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                
                Message msg = handler.obtainMessage();
                String urlPath = TorvivexConfig.getReqPath("userInfoPath");
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("uid", uid);
                postParams.put("token", SharedPreUtil.getToken(mContext));
                String response = HttpDataUtil.postData(mContext, urlPath, postParams);
                
                // Besides null, an empty body and the literal text "null" also count as no
                // response and are reported as 5 before any JSON parsing is tried.
                if (response == null || "".equals(response) || "null".equals(response)) {
                    handler.sendEmptyMessage(5);
                    return 0;
                }
                
                try {
                    JSONObject resJsonObject = new JSONObject(response);
                    String erron = resJsonObject.getString("erron");
                    if ("0".equals(erron)) {
                        // The data field is read twice: once to build the bean sent to the handler
                        // and once to store the raw JSON in the cache.
                        UserBean userBean = (UserBean) JsonUtil.parseJson2Object(
                                resJsonObject.getString("data"), UserBean.class);
                        saveUserData(mContext, resJsonObject.getString("data"));
                        msg.what = 4;
                        msg.obj = userBean;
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
                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }
    
    /**
     * Stores the JSON with the current time in milliseconds as its cache time.
     * UserInfoService (another user's profile) overrides it so the own cached profile stays.
     */
    protected void saveUserData( Context mContext, final String response ){
        
        // Cid and type both use the fixed "user_info" key, the same key initData queries.
        String cid = "user_info";
        // Cache time is epoch milliseconds written as a decimal string, for example 1500 ms
        // becomes "1500".
        String time = String.valueOf(System.currentTimeMillis());
        CacheBean cBean = new CacheBean();
        cBean.setCid(cid);
        cBean.setJsonData(response);
        cBean.setCacheTime(time);
        cBean.setType("user_info");
        TorvivexDBService.insertData(mContext, cBean);
    }
}
