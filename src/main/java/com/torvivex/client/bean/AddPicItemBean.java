/*
 * Holds the state of one picture entry in a pick-and-upload list: local file and thumbnail paths,
 * the path returned after upload, an add-button flag, a status code, list position, progress text,
 * a remote image URL and a description. Every member is a plain field with a getter and setter,
 * with no checks or derived values, so callers keep the fields consistent with each other.
 */
package com.torvivex.client.bean;

import java.io.Serializable;

public class AddPicItemBean implements Serializable{
	
	/**
	 * Fixed so that serialized copies stay readable after compatible edits; changing it makes
	 * older serialized data fail to load.
	 */
	private static final long serialVersionUID = -7356096446189573691L;
	
	/**本地图片路径*/
	private String picPath;
	/**缩略图本地路径*/
	private String thumbPath;
	/**上传成功后的路径*/
	private String uploadPath;
	/**是否为添加图片标志*/
	private boolean addPic;
	/**图片上传状态*/
	private int uploadStatus;
	/**图片在列表中的位置*/
	private int position;
	/**
	 * Progress is kept as text rather than a number; nothing here parses or bounds it.
	 */
	private String progress;
	/**网络帖子列表图片*/
	private String imgUrl;
	/**图片描述*/
	private String imgDesc;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getUploadPath() {
		return uploadPath;
	}

	public void setUploadPath(String uploadPath) {
		this.uploadPath = uploadPath;
	}

	public boolean isAddPic() {
		return addPic;
	}

	public void setAddPic(boolean addPic) {
		this.addPic = addPic;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}
	
	
}
