/*
 * Sends one startup POST on a background task and spreads each section of the JSON reply into
 * local storage: the CDN path, cover slides, push and promo ads, update info, the tail ad, the
 * home page choice, community titles and two feature switches. Before the request, update data is
 * overwritten with a new default UpdateBean, and it is replaced only when the reply says an update
 * is needed. Each section is parsed in its own try block, so a missing or malformed key skips only
 * that section. The server's home type goes through saveHomeConfig, which maps it to a local index
 * before it is saved.
 */
package com.torvivex.client.service;

import android.content.Context;

import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.CDNDataBean;
import com.torvivex.client.bean.CommunityConfigBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.bean.HomeConfigBean;
import com.torvivex.client.bean.TailDataBean;
import com.torvivex.client.bean.UpdateBean;
import com.torvivex.client.bean.UpdateDataBean;
import com.torvivex.client.config.HomeConfig;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.plugin.config.TorvivexConfig;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.AppInfoUtil;
import com.torvivex.client.util.JsonUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 启动服务
 */
public class StrartUpService {
    // 单例模式
    private static final StrartUpService instance = new StrartUpService();

    /**
     * Returns the eagerly created shared instance, which holds no state between calls.
     */
    public static StrartUpService getInstance() {
        return instance;
    }

    private StrartUpService() {

    }

    /**
     * 发送启动的POST请求，在后台线程中获取并保存各项数据
     */
    public void startUp(final Context mContext) {
        // The callback registered below runs when execute is called at the end of startUp, not at
        // registration.
        AsyncTaskWithoutHandler asyncTask = new AsyncTaskWithoutHandler(mContext);
        asyncTask.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {

            @Override
            public Integer call(UserTask<Integer, Void, Integer> task, Integer[] params) throws Exception {

                // 保存升级信息
                SharedPreUtil.saveUpdateData(mContext, new UpdateBean());

                // Besides the config and app identity values, the request always carries the fixed
                // pair cdnkey=newcdn and isPulg=1.
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("cdnkey", "newcdn");
                postParams.put("url",TorvivexConfig.getWebUrl());
                postParams.put("uid", TorvivexConfig.getUid());
                postParams.put("aid", TorvivexConfig.getAid());
                postParams.put("versionCode", String.valueOf(AppInfoUtil.getVersionCode(mContext)));
                postParams.put("fixVersion", TorvivexConfig.getFixVersion());
                postParams.put("isPulg", "1");

                String mJsonData = HttpDataUtil.postData(mContext, TorvivexConfig.getTorvivexPath("startUpPath"), postParams);
                // Bodies of 10 characters or fewer count as no data, so "{}" (length 2) stores
                // nothing. A malformed longer body makes the JSONObject constructor throw, and
                // call exits before any section is stored.
                if(mJsonData!=null && mJsonData.length()>10) {
                    JSONObject jsonObject = new JSONObject(mJsonData);
                    if(jsonObject!=null) {
                        try {
                            // getString throws when the key is absent, which lands in the catch
                            // below and leaves the saved CDN path unchanged.
                            CDNDataBean cdnDataBean = (CDNDataBean) JsonUtil.parseJson2Object(jsonObject.getString("cdn"), CDNDataBean.class);
                            // The CDN value is stored only when it is longer than 6 characters.
                            if(cdnDataBean!=null && cdnDataBean.getData()!=null && cdnDataBean.getData().getCdn()!=null && cdnDataBean.getData().getCdn().length()>6){
                                SharedPreManager.setData(mContext, "cdn_path", "cdn", cdnDataBean.getData().getCdn());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            CoverDataBean tourDataBean = (CoverDataBean) JsonUtil.parseJson2Object(jsonObject.getString("cover"), CoverDataBean.class);
                            // Status "1" inserts the cover data as received. Status "0" with a
                            // non-empty list triggers a download. Any other status is ignored.
                            if(tourDataBean!=null && "1".equals(tourDataBean.getStatus())) {
                                // 幻灯片数据
                                CoverService.getInstance().insertData(mContext, tourDataBean);
                            }else if(tourDataBean!=null && "0".equals(tourDataBean.getStatus()) && tourDataBean.getData()!=null && tourDataBean.getData().size()>0) {
                                // 幻灯片数据
                                CoverService.getInstance().download(tourDataBean, mContext);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Push ads are stored with type "2" and regular ads (next block) with
                            // type "1", so both lists share one insert path.
                            AdListBean mAdListBean = (AdListBean) JsonUtil.parseJson2Object(jsonObject.getString("push_ad"), AdListBean.class);
                            if(mAdListBean!=null){
                                // 推送消息
                                AdService.getInstance().insertData(mAdListBean, "2");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            AdListBean mAdListBean = (AdListBean) JsonUtil.parseJson2Object(jsonObject.getString("ad"), AdListBean.class);
                            if(mAdListBean!=null){
                                // 更新推广信息
                                AdService.getInstance().insertData(mAdListBean, "1");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The flag ends up as the update data when neekUpdate is "true", as
                            // "false" otherwise, and as "error" if parsing throws.
                            UpdateDataBean updateData = (UpdateDataBean) JsonUtil.parseJson2Object(jsonObject.getString("version"), UpdateDataBean.class);
                            if(updateData!=null && updateData.getData()!=null && "true".equals(updateData.getData().getNeekUpdate())){
                                SharedPreUtil.saveUpdateData(mContext, updateData.getData());
                            } else {
                                SharedPreManager.setData(mContext, "update", "neekUpdate", "false");
                            }
                        } catch (Exception e) {
                            SharedPreManager.setData(mContext, "update", "neekUpdate", "error");
                            e.printStackTrace();
                        }

                        try {
                            // This block runs after the version block and can overwrite its
                            // result. A "true" fix version saves its own data, and a parse error
                            // sets "error". A non-true fix version leaves the earlier value as it
                            // was.
                            UpdateDataBean updateData = (UpdateDataBean) JsonUtil.parseJson2Object(jsonObject.getString("getFixVersion"), UpdateDataBean.class);
                            if(updateData!=null && updateData.getData()!=null && "true".equals(updateData.getData().getNeekUpdate())){
                                SharedPreUtil.saveUpdateData(mContext, updateData.getData());
                            }
                        } catch (Exception e) {
                            SharedPreManager.setData(mContext, "update", "neekUpdate", "error");
                            e.printStackTrace();
                        }
                        try {
                            TailDataBean tailData = (TailDataBean) JsonUtil.parseJson2Object(jsonObject.getString("tail"), TailDataBean.class);
                            // Tail ads whose name is empty or the literal string "null" are
                            // skipped, so an earlier cached tail stays.
                            if(tailData!=null && tailData.getData()!=null && tailData.getData().getAdname()!=null && !"".equals(tailData.getData().getAdname()) && !"null".equals(tailData.getData().getAdname())){
                                // 尾巴广告
                                TailService.getInstance().insertData(tailData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 默认首页
                        try {
                            HomeConfigBean homeConfigBean = (HomeConfigBean) JsonUtil.parseJson2Object(jsonObject.getString("home"), HomeConfigBean.class);
                            if(homeConfigBean!=null){
                                // 保存首页数据
                                saveHomeConfig(mContext,homeConfigBean);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 加载社区数据
                        try {
                            String communityData = jsonObject.getString("plazaTitles");
                            System.out.println("plazaTitles data = "+communityData);
                            // An empty string stores nothing. A missing key throws, and the catch
                            // opens all community frames, as a parsed but empty data list also
                            // does.
                            if(communityData!=null && !"".equals(communityData)) {
                                CommunityConfigBean communityConfigBean = (CommunityConfigBean) JsonUtil.parseJson2Object(communityData, CommunityConfigBean.class);
                                if(communityConfigBean!=null && communityConfigBean.getData()!=null && communityConfigBean.getData().size() != 0){
                                    HomeConfig.saveCommunityConfig(mContext,communityConfigBean);
                                }else{
                                    HomeConfig.openAllCommFrame(mContext);
                                }
                            }
                        } catch (Exception e) {
                            HomeConfig.openAllCommFrame(mContext);
                        }

                        // 站内搜索开关
                        try {
                            // The raw switch string is stored as is. A missing key throws and
                            // keeps whatever value was saved before.
                            String searchUrlObject = jsonObject.getString("getSiteSearchSwitch");

                            SharedPreManager.setData(mContext, "torvivex_app", "getSiteSearchSwitch", searchUrlObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 图片开关
                        try {
                            String pictureSwitch = jsonObject.getString("getPicSwitch");

                            SharedPreManager.setData(mContext, "torvivex_app", "getPicSwitch", pictureSwitch);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                // The constant result carries no status, and failures show only through stored
                // values.
                return 0;
            }
        });

        asyncTask.execute(0);
    }

    /**
     * Maps the server home code to a local index. For example 1 becomes 4, 3 becomes 1 and 4
     * becomes 3. Codes 0 and 2 both give 0, and unknown codes keep the default 0.
     */
    private void saveHomeConfig(Context context,HomeConfigBean homeConfigBean) {
        // 服务端首页类型映射到本地首页索引
        int homeType = 0;
        switch (homeConfigBean.getHome()) {
            case 0:
                homeType = 0;
                break;
            case 1:
                homeType = 4;
                break;
            case 2:
                homeType = 0;
                break;
            case 3:
                homeType = 1;
                break;
            case 4:
                homeType = 3;
                break;
            default:
                break;
        }
        // The server's home name is saved together with the mapped index, not the raw code.
        HomeConfig.saveHomeConfig(context, homeConfigBean.getName(), homeType);

    }
}
