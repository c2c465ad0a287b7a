/*
 * Describes one picture folder: picture count, first picture path, folder name and folder path,
 * with camel-case accessors over snake_case fields.
 */
package com.torvivex.client.bean;

public class PicFileDetailBean {
	/** 目录中的图片数量*/
	private int counts=0;
	/** 目录中的第一张图片路径*/
	private String first_pic_path;
	/** 目录名称*/
	private String file_name;
	/** 目录路径*/
	private String file_path;
	
	public int getCounts() {
		return counts;
	}

	public void setCounts(int counts) {
		this.counts = counts;
	}

	public String getFirstPicPath() {
		return first_pic_path;
	}

	public void setFirstPicPath(String first_pic_path) {
		this.first_pic_path = first_pic_path;
	}

	public String getFileName() {
		return file_name;
	}

	public void setFileName(String file_name) {
		this.file_name = file_name;
	}

	public String getFilePath() {
		return file_path;
	}

	public void setFilePath(String file_path) {
		this.file_path = file_path;
	}
	
	@Override
	public String toString() {
		// Quotes counts as well, so a folder with 3 pictures prints "counts":"3", and the default
		// prints "0".
		return "{\"counts\":\""+counts+"\",\"first_pic_path\":\""+first_pic_path+"\",\"file_name\":\""+file_name+"\",\"file_path\":\""+file_path+"\"}";
	}
}
