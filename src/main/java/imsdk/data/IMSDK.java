/*
 * Holds the SDK's version values and reads the last error. getLastError returns whatever
 * IMParamJudge recorded during its most recent parameter check. The file also declares two
 * callback interfaces, one for data changes and one for action progress.
 */
package imsdk.data;

/**
 * 该类为静态类，负责管理sdk的版本以及错误信息。
 */
public final class IMSDK {

	/**
	 * 数据变化监听<br>
	 */
	public static interface OnDataChangedListener {
		public void onDataChanged();
	}

	/**
	 * 进度变化
	 */
	public interface OnActionProgressListener {
		/**
		 * 成功
		 */
		public void onSuccess();
		/**
		 * 失败
		 * @param errorMsg：错误信息
		 */
		public void onFailure(java.lang.String errorMsg);
		/**
		 * 进度
		 * @param progress：进度
		 */
		public void onProgress(double progress);
	}
	
	/**
	 * 获取SDK版本的名称
	 */
	public static java.lang.String getVersionName(){
		return "群信息相关界面";
	}
	
	public static java.lang.String getVersionNumber(){
		return "1.3.6";
	}
	
	/**
	 * The ID 136 is the digits of "1.3.6" with the dots dropped.
	 */
	public static int getVersionID(){
		return 136;
	}
	
	/**
	 * 获取SDK操作中最后一次的错误信息<br>
	 */
	public static java.lang.String getLastError(){
		return am.imsdk.model.IMParamJudge.getLastError();
	}
}
