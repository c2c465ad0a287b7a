package com.torvivex.client.service;

import android.content.Context;

/**
 * 查看某个用户的资料：与 PersonalInfoService.getData 是同一个请求（userInfoPath，
 * 消息 4 UserBean、5 无网络、6 出错、7 服务器提示），只是不写缓存 "user_info"，
 * 以免别人的资料覆盖登录用户自己的资料。
 */
public class UserInfoService extends PersonalInfoService {

	/**
	 * 别人的资料不缓存
	 */
	@Override
	protected void saveUserData(Context mContext, String response) {
	}
}
