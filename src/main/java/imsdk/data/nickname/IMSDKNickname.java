package imsdk.data.nickname;

import am.imsdk.callback.NicknameManager;

import imsdk.data.IMMyself;

/**
 * 指定用户昵称相关操作管理类
 */
public final class IMSDKNickname {
    /**
     * 获取当前用户的昵称
     *
     * @return 成功则返回相应的昵称字符串，失败时可通过getLastError方法获取错误信息
     */
    public static String get() {
        // The no-argument form uses IMMyself.getCustomUserID(), so the result depends on which
        // user is currently signed in.
        return NicknameManager.getNickname(IMMyself.getCustomUserID());
    }

    /**
     * 获取指定自定义ID的用户的昵称
     *
     * @param customUserID 自定义ID
     * @return 成功则返回相应的昵称字符串，失败时可通过getLastError方法获取错误信息
     */
    public static String get(String customUserID) {
        // Any user's nickname can be read by ID. Failures are reported through getLastError.
        return NicknameManager.getNickname(customUserID);
    }

    /**
     * 获取错误码
     *
     * @return 返回错误码
     */
    public static String getLastError() {
        return NicknameManager.getLastError();
    }

    /**
     * 用户昵称数据管理模块是否已经初始化成功
     *
     * @return 若已经初始化则返回真，否则返回假
     */
    public static boolean isInitialized() {
        // Nickname reads before initialization may not be reliable. Use setOnInitializedListener
        // to wait.
        return NicknameManager.isCustomUserInfoInited();
    }

    /**
     * 向服务器请求当前用户的昵称
     *
     * @param requestCode 请求参数
     * @param listener    获取昵称的回调
     */
    public static void request(long requestCode, IMMyself.OnActionResultListener listener) {
        // Like get(), this targets the currently signed-in user's ID.
        NicknameManager.requestNicknameWithCallback(IMMyself.getCustomUserID(), requestCode, listener);
    }

    /**
     * 获取指定用户ID的昵称
     *
     * @param customUserID 自定义ID
     * @param requestCode  请求参数
     * @param listener     获取昵称的回调
     */
    public static void request(String customUserID, long requestCode, IMMyself.OnActionResultListener listener) {
        NicknameManager.requestNicknameWithCallback(customUserID, requestCode, listener);
    }

    /**
     * 设置用户昵称数据管理模块的完成初始化的回调函数
     *
     * @param initializedCmd 初始化的回调函数
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener initializedCmd) {
        NicknameManager.setInitializedListener(initializedCmd);
    }

    /**
     * 提交当前用户的昵称至服务器
     *
     * @param myNickname  要提交的当前用户的昵称
     * @param requestCode 请求参数
     * @param listener    提交指定的昵称的回调
     */
    public static void commit(String myNickname, long requestCode, IMMyself.OnActionListener listener) {
        // The commit sends only the nickname and request code, with no user ID. It always applies
        // to the current user.
        NicknameManager.requestNickname(myNickname, requestCode, listener);
    }
}
