/*
 * Fetches the tail ad with a background POST, caches its JSON in ForumDBService under the tailPath
 * URL with type "tail" and a timestamp, and reads it back on request. The shared mContext field is
 * set by getNewTail and used by getTail and insertData for database access.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.TailBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

/**
 * 尾广告数据处理
 */
public class TailService {

    // 单例模式
    private static final TailService instance = new TailService();

    /**
     * Holds the context from the latest getNewTail call and is reused by the cache read and write
     * methods.
     */
    private Context mContext = null;

    public static TailService getInstance() {
        return instance;
    }

    private TailService() {

    }


    public void getNewTail(final Context context) {
        this.mContext = context;
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(context);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {
                String temUrl = TorvivexConfig.getTorvivexPath("tailPath");
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("url", TorvivexConfig.getWebUrl());
                postParams.put("uid", TorvivexConfig.getUid());
                // The fixed type "5" is sent together with the site URL and uid.
                postParams.put("type", "5");
                TailDataBean tailInfo = (TailDataBean) DataService.postData(context, temUrl,
                        TailDataBean.class, postParams);
                // Only a non-null adname is required here. getTail filters out empty and "null"
                // names when reading.
                if (tailInfo != null && tailInfo.getData() != null && tailInfo.getData().getAdname() != null) {
                    insertData(tailInfo);
                }
                return 0;
            }
        });

        asyncTask.execute(0);
    }

    public TailBean getTail() {
        TailBean bean = null;
        // The lookup key is the same tailPath string that insertData uses as the cache id, so each
        // new insert targets this entry.
        CacheBean cBean = (CacheBean) ForumDBService.queryData(mContext, TorvivexConfig.getTorvivexPath("tailPath"));
        if (cBean != null) {
            TailDataBean tailInfo = (TailDataBean) JsonUtil.parseJson2Object(cBean.getJsonData(), TailDataBean.class);
            if (tailInfo != null && tailInfo.getData() != null && tailInfo.getData().getAdname() != null) {
                // Rejects both an empty name and the literal text "null", and in that case returns
                // null as if nothing were cached.
                if (!"".equals(tailInfo.getData().getAdname()) && !"null".equals(tailInfo.getData().getAdname())) {
                    bean = tailInfo.getData();
                }
            }
        }
        return bean;
    }


    public void insertData(TailDataBean result) {
        CacheBean cBean = new CacheBean();
        cBean.setCid(TorvivexConfig.getTorvivexPath("tailPath"));
        // getTail later parses this string back into a TailDataBean.
        cBean.setJsonData(result.toString());
        // The timestamp is stored as epoch milliseconds in text form.
        cBean.setCacheTime(String.valueOf(System.currentTimeMillis()));
        cBean.setType("tail");
        ForumDBService.insertData(mContext, cBean);
    }
}
