package imsdk.data.mainphoto;

import am.imsdk.callback.MainPhotoManager;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMSDK;

/**
 * 用户主头像相关操作类
 */
public final class IMSDKMainPhoto {
    /**
     * 主头像加载完成回调接口
     */
    public static interface OnBitmapRequestProgressListener {
        /**
         * 图片请求过程中发生错误或失败时的回调函数
         *
         * @param errorMessage 发生错误或失败的主要原因
         */
        public void onFailure(String errorMessage);

        /**
         * 请求到数据但下载中的情况的回调
         *
         * @param progress 下载进度
         */
        public void onProgress(double progress);

        /**
         * 请求图片成功时的回调函数
         *
         * @param picture 请求的图片
         * @param picBuf  请求图像的字节数组
         */
        public void onSuccess(Bitmap picture, byte[] picBuf);
    }

    /**
     * 添加指定用户的数据更新回调接口
     *
     * @param customUserID 指定的用户的ID
     * @param listener     数据更新回调接口
     */
    public static void addOnDataChangedListener(String customUserID, IMSDK.OnDataChangedListener listener) {
        // Listeners are registered per user ID, so one listener can be added for several users.
        MainPhotoManager.addDataChangedListener(customUserID, listener);
    }

    /**
     * 获取用户的主图像
     *
     * @param customUserID 自定义ID
     * @return 用户的主图像
     */
    public static Bitmap get(String customUserID) {
        // The unsized form returns the stored main photo. The overload below asks for a thumbnail
        // at the given size.
        return MainPhotoManager.getMainPhotoBitmap(customUserID);
    }

    /**
     * 获取用户的主图像, 指定宽度和高度
     *
     * @param customUserID 自定义ID
     * @param width        图片宽度
     * @param height       图片高度
     * @return 用户的主图像
     */
    public static Bitmap get(String customUserID, int width, int height) {
        // Width and height go directly to the thumbnail lookup. The result is a thumbnail, not the
        // full photo.
        return MainPhotoManager.getMainPhotoThumbnailBitmap(customUserID, width, height);
    }

    /**
     * 获取错误码
     *
     * @return 返回请求错误码
     */
    public static String getLastError() {
        return MainPhotoManager.getLastError();
    }

    /**
     * 获取主图文件字节数组
     *
     * @param customUserID 自定义ID
     * @return 成功则返回图像字节数组，失败时可通过getLastError获取错误信息
     */
    public static byte[] getLocalBuffer(String customUserID) {
        // On failure, read the reason from getLastError right away, because it holds only the most
        // recent error.
        return MainPhotoManager.getMainPhotoBuffer(customUserID);
    }

    /**
     * 获取主图文件字节数组 指定宽度和高度
     *
     * @param customUserID 自定义ID
     * @param width        图片宽度
     * @param height       图片高度
     * @return 成功则返回图像字节数组，失败时可通过getLastError获取错误信息
     */
    public static byte[] getLocalBuffer(String customUserID, int width, int height) {
        return MainPhotoManager.getMainPhotoThumbnailBuffer(customUserID, width, height);
    }

    /**
     * 获取主图图片文件的URI
     *
     * @param customUserID 自定义ID
     * @return 对应的主图文件的URI
     */
    public static Uri getLocalUri(String customUserID) {
        return MainPhotoManager.getMainPhotoUri(customUserID);
    }

    /**
     * 获取主图图片文件的URI，并指定宽度和高度
     *
     * @param customUserID 自定义ID
     * @param width        图片宽度
     * @param height       图片高度
     * @return 对应的主图文件的URI
     */
    public static Uri getLocalUri(String customUserID, int width, int height) {
        return MainPhotoManager.getMainPhotoThumbnailUri(customUserID, width, height);
    }

    /**
     * 移除数据更新回调
     *
     * @param listener 数据更新的回调
     */
    public static void removeOnDataChangedListener(IMSDK.OnDataChangedListener listener) {
        // Removal takes only the listener, with no user ID. This differs from add, which is keyed
        // by user.
        MainPhotoManager.removeDataChangedListener(listener);
    }

    /**
     * 请求主图文件
     *
     * @param customUserID              要请求的主图的客户ID
     * @param timeout                   超时时间（秒）
     * @param onBitmapRequestProgressCmd 请求执行完毕后的回调
     * @return 请求的回调ID
     */
    public static long request(String customUserID, long timeout, OnBitmapRequestProgressListener onBitmapRequestProgressCmd) {
        // The returned long identifies the request.
        return MainPhotoManager.requestMainPhotoFile(customUserID, timeout, onBitmapRequestProgressCmd);
    }

    /**
     * 请求主图文件并指定主图文件宽度和高度
     *
     * @param customUserID              要请求的主图的客户ID
     * @param width                     请求的主图文件的宽度
     * @param height                    请求的主图文件的高度
     * @param onBitmapRequestProgressCmd 请求执行完毕后的回调
     * @return 请求的回调ID
     */
    public static long request(String customUserID, int width, int height, OnBitmapRequestProgressListener onBitmapRequestProgressCmd) {
        // This request is keyed by size instead of version. Results arrive through the same
        // listener type, which returns both the Bitmap and its bytes on success.
        return MainPhotoManager.requestMainPhotoBitmap(customUserID, width, height, onBitmapRequestProgressCmd);
    }
}
