/*
 * Fetches the details of one personal message by id on a background task and delivers the result
 * to the caller's Handler. The callback posts the pmid and the stored token to the configured
 * detail path, then maps the JSON reply. erron "0" yields a NoticeBean built from the data field,
 * sent as 4; any other erron sends the server's msg text as 7. A null response sends 5 and a parse
 * failure sends 6. No token check is made before the request, and no erron value gets special
 * handling.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.NoticeBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class NoticeService {

    /**
     * Context used by the task, the token lookup and the HTTP helper.
     */
    private Context mContext;

    public NoticeService(Context c){
        mContext = c;
    }
    
    /**
     * 拉取私信详细信息
     * @param handler
     * @param id
     */
    public void getMsg(final Handler handler, final String id) {

        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                String url = TorvivexConfig.getReqPath("personalMsgDetailPath");
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("pmid", id);
                // The token is read on the worker thread when the task runs, not when getMsg is
                // called.
                postParams.put("token", SharedPreUtil.getToken(mContext));
                String response = HttpDataUtil.postData(mContext, url, postParams);
                if (response == null) {
                    handler.sendEmptyMessage(5);
                    return 0;
                }
                // Obtained only once a response exists, so the no-response path above uses
                // sendEmptyMessage instead.
                Message msg = handler.obtainMessage();
                try {
                    JSONObject resJsonObject = new JSONObject(response);
                    String erron = resJsonObject.getString("erron");
                    if ("0".equals(erron)) {

                        // Only the data field is parsed into the bean, so top-level keys such as
                        // erron and msg are not part of it.
                        NoticeBean noticeData = (NoticeBean) JsonUtil.parseJson2Object(
                                resJsonObject.getString("data"), NoticeBean.class);
                        msg.obj = noticeData;
                        msg.what = 4;
                        handler.sendMessage(msg);

                    } else {
                        msg.what = 7;
                        msg.obj = resJsonObject.getString("msg");
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON and missing erron, data or msg keys all end up here and are
                    // reported as 6.
                    handler.sendEmptyMessage(6);
                }
                return 0;
            }
        });
        asyncTask.execute(new Integer[] { 0 });
    }
}
