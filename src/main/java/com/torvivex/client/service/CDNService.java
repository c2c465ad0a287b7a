/*
 * Fetches a CDN address from the server in the background and stores it in shared preferences
 * under "cdn_path"/"cdn", retrying every ten seconds until that succeeds.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.CDNBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.JsonUtil;

import java.util.HashMap;

public class CDNService {
	private Context mContext;

	public CDNService(Context mContext) {
		this.mContext = mContext;
	}

	public void getCDN() {
		AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(
				mContext);
		asyncTask
				.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
					@Override
					public Integer call(UserTask<Integer, Void, Integer> task,
							Integer[] params) throws Exception {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("cdnkey", "newcdn");

						// The loop ends only once an address is stored; an empty or failed
						// response, unparsable JSON, or a cdn that is "null" or five characters or
						// fewer each wait 10 seconds and retry, keeping the task thread busy until
						// then.
						while (true) {
							String response = HttpDataUtil.postData(mContext,
									TorvivexConfig.getTorvivexPath("cdnPath"),
									hashMap);
							if (response != null && !"".equals(response)) {
								CDNDataBean cDataBean = (CDNDataBean) JsonUtil
										.parseJson2Object(response,
												CDNDataBean.class);
								if (cDataBean != null
										&& cDataBean.getData() != null
										&& cDataBean.getData().getCdn() != null) {
									CDNBean cdnBean=cDataBean.getData();
									if("".equals(cdnBean.getCdn()) || cdnBean.getCdn().length()<=5 || "null".equals(cdnBean.getCdn())){
										// An interrupt during either sleep throws out of call and
										// ends the retries.
										Thread.sleep(10000);
										continue;
									}
									SharedPreManager.setData(mContext,
											"cdn_path",
											"cdn", cdnBean.getCdn());
									break;
								}
							}
							Thread.sleep(10000);
						}

						return 0;
					}
				});
		asyncTask.execute(0);
	}
}
