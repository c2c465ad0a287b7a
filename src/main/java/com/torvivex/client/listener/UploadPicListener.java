/*
 * Reports each picture's upload through start, progress, completion or error, always passing the
 * item concerned.
 */
package com.torvivex.client.listener;

import com.torvivex.client.bean.AddPicItemBean;

/**
 * 图片上传监听；picItem 为 null 表示整体失败
 */
public interface UploadPicListener {

	void onUploadPicStart(AddPicItemBean picItem);

	void onUploadPicProgress(AddPicItemBean picItem);

	void onUploadPicComplete(AddPicItemBean picItem);

	void onUploadPicError(AddPicItemBean picItem);
}
