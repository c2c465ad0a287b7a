package com.torvivex.client.listener;

/**
 * 供带图上传时使用
 *
 */
public interface AddPicListener {
	
	/**添加图片*/
	void onAddPic();
	
	/**编辑图片*/
	void onEditPic(int position);
	
	/**重发*/
	void onReSend();

}
