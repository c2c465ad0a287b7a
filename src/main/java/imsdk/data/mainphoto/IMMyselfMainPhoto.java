package imsdk.data.mainphoto;

import am.imsdk.callback.MyselfPhotoHelper;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;

/**
 * 当前用户头像的相关操作类
 */
public final class IMMyselfMainPhoto {

    /**
     * 获取图片（原图）
     *
     * @return 成功则返回Bitmap，失败时可通过getLastError()方法获取错误码
     */
    public static Bitmap get() {
        // The no-argument form reads the helper's thumbnail. The sized overload below asks the
        // helper to produce the requested width and height.
        return MyselfPhotoHelper.getPhotoThumbnail();
    }

    /**
     * 获取图片（原图压缩）
     *
     * @param width  希望得到的Bitmap的宽度
     * @param height 希望得到的Bitmap的高度
     * @return 成功则返回Bitmap，失败时可通过getLastError()方法获取错误码
     */
    public static Bitmap get(int width, int height) {
        // Width and height are passed on unchanged. A failure is reported through getLastError,
        // not by an exception.
        return MyselfPhotoHelper.getPhoto(width, height);
    }

    /**
     * 获取错误码
     *
     * @return 返回出现错误的错误码
     */
    public static String getLastError() {
        return MyselfPhotoHelper.getLastError();
    }

    /**
     * 获取本地缓存的头像图片缩略图的字节数组
     *
     * @return 本地头像文件的字节数组
     */
    public static byte[] getLocalBuffer() {
        return MyselfPhotoHelper.getPhotoThumbnailBytes();
    }

    /**
     * 获取本地缓存的头像图片的字节数组
     *
     * @param width  希望得到的字节数组的对应的图片的宽度
     * @param height 希望得到的字节数组的对应的图片的高度
     * @return 本地头像文件的字节数组
     */
    public static byte[] getLocalBuffer(int width, int height) {
        return MyselfPhotoHelper.getPhotoBytes(width, height);
    }

    /**
     * 获取本地缓存的头像的URI
     *
     * @return 返回本地存储的图像缩略图的URI
     */
    public static Uri getLocalUri() {
        return MyselfPhotoHelper.getPhotoThumbnailUri();
    }

    /**
     * 获取本地缓存的头像的URI
     *
     * @param width  希望得到的URI对应的图片的宽度
     * @param height 希望得到的URI对应的图片的高度
     * @return 返回本地存储的图像的URI
     */
    public static Uri getLocalUri(int width, int height) {
        return MyselfPhotoHelper.getPhotoUri(width, height);
    }

    /**
     * 当前用户头像的数据管理模块是否已经初始化成功
     *
     * @return 若已经初始化则返回true，否则返回false
     */
    public static boolean isInitialized() {
        // Read the photo only after this is true, or wait for the listener set below.
        return MyselfPhotoHelper.isCustomUserInfoInited();
    }

    /**
     * 设置数据管理模块的完成初始化的回调函数。
     *
     * @param listener 完成初始化的回调
     */
    public static void setOnInitializedListener(IMMyself.OnInitializedListener listener) {
        // This is the only notice that the photo data has finished initializing.
        MyselfPhotoHelper.setOnInitializedListener(listener);
    }

    /**
     * 上传当前用户的头像
     *
     * @param bitmap           要上传的图片
     * @param progressListener 上传进度回调
     */
    public static void upload(android.graphics.Bitmap bitmap, IMSDK.OnActionProgressListener progressListener) {
        // The upload runs through the helper. Progress and the result arrive on progressListener.
        MyselfPhotoHelper.uploadPhoto(bitmap, progressListener);
    }
}
