/*
 * Loads the locally cached list of read posts, newest cacheTime first, on a background task and
 * hands it to the caller's Handler. Each cached JSON string is parsed into a PostsBean, and the
 * whole list is sent as 4, or 6 when nothing is cached. No network request is made.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class MyTrackService {

    private Context mContext;
    
    public MyTrackService(Context c){
        mContext = c;
    }
    
    public void initData(final Handler handler){
        
        AsyncTaskWithHandler asyncTask = new AsyncTaskWithHandler(mContext, handler);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params)
                    throws Exception {
                
                // The -1 and the "cacheTime desc" clause go straight to ForumDBService; the beans
                // below keep the order of the returned strings.
                List<String> jsonList = ForumDBService.queryTableData(mContext, new String[]{"read"} , -1, "cacheTime desc");
                // A null result and an empty one are treated alike and reported as 6 with no obj.
                if(jsonList == null || jsonList.size() < 1){                    
                    
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 6;
                    handler.sendMessage(msg2);
                    return 0;
                }
                List<PostsBean> data = new ArrayList<PostsBean>();
                for (int i = 0; i < jsonList.size(); i++) {
                    // Parsing happens entirely on the worker thread, so the handler receives the
                    // finished list in a single message.
                    PostsBean pb = (PostsBean) JsonUtil.parseJson2Object(jsonList.get(i), PostsBean.class);
                    data.add(pb);
                }
                    Message msg2 = handler.obtainMessage();
                    msg2.what = 4;
                    msg2.obj = data;
                    handler.sendMessage(msg2);
                return 0;
            }
        });
        asyncTask.execute(new Integer[]{0});
    }
}
