/*
 * Collects device and app details through setters only. Nothing reads them back except toString,
 * whose gson JSON is the only way the values leave the object.
 */
package com.torvivex.client.bean;

import com.google.gson.Gson;

/**
 * Device statistics. HttpDataUtil.postObject posts the keys of toString()'s JSON as form fields,
 * so the field names are the posted names.
 */
public class MDBYMobileInfoBean {
	private String uid;
	private String url;
	private String mac;
	private String deviceCode;
	private String imsi;
	private String mobile;
	private String model;
	private String plat;
	private String versionCode;
	private String versionName;
	/**
	 * Every value is a String, numeric ones included, so gson writes them quoted and callers must
	 * convert numbers to text before setting them.
	 */
	private String density;
	private String screenWidth;
	private String screenHeight;
	private String brand;
	private String sdkVersionId;
	private String userAgent;
	private String language;

	/**
	 * A new Gson is built on each call and reads the fields by reflection, so the setters take no
	 * part in the output. Renaming a field changes the posted form field, so keep the names in
	 * step with what the server expects.
	 */
	@Override
	public String toString() {
		// Null fields are left out; getParams drops empty values anyway.
		return new Gson().toJson(this);
	}

	/**
	 * Each setter stores the value as passed, with no trimming or checks, and a later call
	 * replaces it.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPlat(String plat) {
		this.plat = plat;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setDensity(String density) {
		this.density = density;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setSdkVersionId(String sdkVersionId) {
		this.sdkVersionId = sdkVersionId;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
